/*
 * Renders two screens to PNG files. `open` builds an activity from the class named in an intent's
 * component and idles the main looper. `save` draws the activity's decor view into a bitmap of the
 * view's size and writes it, named after the activity class. The splash has to be opened before
 * the 2 s idle, so that the activity it starts is recorded for the second `open`.
 */
package bike.livmage.photo_editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric from the manifest's launcher entry, lets the splash's 2 s pass,
 * opens the screen it starts and saves a PNG of each screen under target/screens. Not part of the
 * test run: README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);
        save(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // `getNextStartedActivity` returns the intent the splash started during the idle. If it
        // started nothing, `open` fails on a null intent.
        save(open(shadowOf(splash).getNextStartedActivity()));
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The screen class is loaded by name, so this runner needs no compile-time reference to
        // any particular activity.
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's size after setup. `createBitmap` throws if the width or height is
        // zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The file name is the activity's simple class name, so a later run overwrites the earlier
        // picture.
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
