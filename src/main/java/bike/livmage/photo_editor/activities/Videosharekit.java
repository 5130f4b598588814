package bike.livmage.photo_editor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import bike.livmage.photo_editor.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class Videosharekit extends Activity {
    /**
     * Static, so every instance writes the same pair. Nothing in this class reads them after
     * onCreate.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Written by ScanCompletedListener on the scanner's callback and read by ShareClickListener. A
     * tap before the scan finishes sees null.
     */
    public Uri sharedUri = null;
    DisplayMetrics metrics;
    private ImageView moreAppButton, shareButton;
    private String filePath;
    private Context context;
    private boolean shareBusy = false;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        context = this;

        Intent intent = getIntent();
        if (intent != null) {
            // scanVideo reads filePath and context, so it must run after both are set above.
            filePath = intent.getStringExtra("filepath");
            // UpdateGallery to get Video Uri for Share on Other App.
            scanVideo();
        } else {
            Toast.makeText(this, "No video selected to share.", Toast.LENGTH_SHORT).show();
        }
        // The layout is set after the scan has started. Views are looked up only after this call,
        // in the ad block and in initViews.
        setContentView(R.layout.videosharekit);


        //Ads
        try {

            // Initialise the Mobile Ad
            MobileAds.initialize(this, getResources().getString(R.string.AppId));

            AdView adView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    // When the banner is closed, a new copy of this screen is started with the
                    // same file path.
                    Intent intent = new Intent(Videosharekit.this, Videosharekit.class);
                    intent.putExtra("filepath", filePath);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }


        packageName = this.getApplicationContext().getPackageName();
        initViews();
        // initViews has already filled shareButton and moreAppButton. Without it, these calls
        // would act on null fields.
        shareButton.setOnClickListener(new ShareClickListener());
        moreAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    boolean isInternetConnected = isNetworkConnected();
                    // The store page opens only while a network is connected; otherwise a toast is
                    // shown. Exceptions from startActivity are dropped.
                    if (isInternetConnected) {
                        Intent myWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                        startActivity(myWebIntent);
                    } else {
                        Toast.makeText(Videosharekit.this, "Please Try again", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {

                }

            }
        });
    }

    private void initViews() {
        shareButton = findViewById(R.id.share);
        moreAppButton = findViewById(R.id.moreapp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public static String getAppLabel(Context con) {
        // Returns the application label from the package manager, cast to String.
        return (String) con.getApplicationInfo().loadLabel(con.getPackageManager());
    }

    /**
     * The same check as VideoWithNativeAd.isNetworkConnected, except that exceptions are dropped
     * without printing.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    for (NetworkInfo netInfo : allNetworkInfo) {
                        if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void scanVideo() {

        File videoFile = new File(filePath);

        // With null MIME types, the scanner works out the type from the file. The listener
        // receives the scanned path and the resulting Uri.
        MediaScannerConnection.scanFile(context, new String[]{videoFile.toString()}, null,
                new ScanCompletedListener());
    }

    class ScanCompletedListener
            implements MediaScannerConnection.OnScanCompletedListener {
        ScanCompletedListener() {
        }

        public void onScanCompleted(String path, Uri uri) {
            System.out.println("------------------------------->" + uri);
            // sharedUri stays null until this callback has run, and when the scan fails.
            sharedUri = (uri);

        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!shareBusy) {
                shareBusy = true;
                v.postDelayed(new ResetShareFlagTask(), 1000);
                // The plain file Uri is used below Android M. From M onward, the content Uri from
                // the scan is used instead once it has come.
                Uri U = Uri.fromFile(new File(filePath));
                // Read from Build.VERSION.SDK_INT on each tap.
                int sdkInt = Build.VERSION.SDK_INT;
                String appLabel = Videosharekit.getAppLabel(context);
                // Share Video

                Intent shareIntent = null;
                try {
                    boolean isInternetConnected = isNetworkConnected();
                    // Sharing is refused while offline even though the file is local. The toast is
                    // the only result.
                    if (!isInternetConnected) {
                        Toast.makeText(Videosharekit.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
                    } else {
                        // From M onward, EXTRA_STREAM carries sharedUri, or the plain file Uri
                        // while the scan has given none.
                        if (sdkInt >= Build.VERSION_CODES.M) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appLabel);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri != null ? sharedUri : U);
                            // The store link is sent as EXTRA_TEXT alongside the video stream.
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=bike.livmage.photo_editor");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=bike.livmage.photo_editor");
                            // The chooser is given an empty title.
                            startActivity(Intent.createChooser(shareIntent, ""));
                        } else {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appLabel);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, U);
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=bike.livmage.photo_editor");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=bike.livmage.photo_editor");
                            startActivity(Intent.createChooser(shareIntent, ""));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Posted with postDelayed on the tapped view. It runs 1000 ms after the tap and lets the
         * next tap share again.
         */
        class ResetShareFlagTask implements Runnable {
            public void run() {
                shareBusy = false;
            }
        }
    }
}
