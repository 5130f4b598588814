/*
 * Stand-in for the material dialogs library (not served under these names): a plain dialog built
 * from framework views, with a title, content, a progress bar and one button, each optional.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class f extends Dialog {
    private ProgressBar progressBar;

    f(Context context) {
        super(context);
    }

    /** Sets the progress shown. */
    public void a(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /** Hears a button press. */
    public interface j {
        void a(f dialog, b which);
    }

    /** Builds and shows a dialog. */
    public static class a_2 {
        private final Context context;
        private int titleRes;
        private int contentRes;
        private int buttonRes;
        private j callback;
        private boolean showProgress;
        private boolean indeterminate;
        private int progressMax;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public a_2 b(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        /** The button's text. */
        public a_2 c(int buttonRes) {
            this.buttonRes = buttonRes;
            return this;
        }

        public a_2 a(j callback) {
            this.callback = callback;
            return this;
        }

        /** A progress bar; showMinMax has no numbers to show here. */
        public a_2 a(boolean indeterminate, int max, boolean showMinMax) {
            this.showProgress = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public a_2 b(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a_2 a(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public f c() {
            final f dialog = new f(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            if (titleRes != 0) {
                dialog.setTitle(titleRes);
            }
            if (contentRes != 0) {
                TextView content = new TextView(context);
                content.setText(contentRes);
                layout.addView(content);
            }
            if (showProgress) {
                dialog.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                dialog.progressBar.setIndeterminate(indeterminate);
                dialog.progressBar.setMax(progressMax);
                layout.addView(dialog.progressBar);
            }
            if (buttonRes != 0) {
                Button button = new Button(context);
                button.setId(android.R.id.button1);
                button.setText(buttonRes);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.a(dialog, b.POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
                layout.addView(button);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            return dialog;
        }
    }
}
