/*
 * Shows the splash layout for 2000 ms, then opens SecondViewpagerScreen and finishes itself.
 */
package bike.livmage.photo_editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import bike.livmage.photo_editor.R;

public class SplashScreen extends Activity {
    private static int splashDelayMillis = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spashscreen);
        openNextScreen();
    }

    private void openNextScreen() {
        // The Handler is created on the main thread in onCreate, so the delayed task runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashScreen.this, SecondViewpagerScreen.class);
                startActivity(i);
                // Finishing removes the splash from the back stack, so back does not return to it.
                finish();
            }
        }, SplashScreen.splashDelayMillis);
    }
}
