/*
 * Drives the launch screen under Robolectric through its three paths: taking a camera photo,
 * picking from the gallery, and the exit dialog that Back opens. setUp registers Host.Files as the
 * content provider before the activity is built, so the URIs the tests hand back resolve to files
 * on the host. The helpers crop(), pick() and pressBack() replay the screens in between and leave
 * the assertions to the tests. Calling grantStorage() before a click lets that click go straight
 * to the camera or picker; without it, the click first asks for permission with request code 101.
 */
package bike.livmage.photo_editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import bike.livmage.photo_editor.Host;
import bike.livmage.photo_editor.R;
import bike.livmage.photo_editor.util.AppConstants;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Built fresh for each test by setUp. The helpers read its shadow's queues of started
     * activities, and each getNext...() call consumes one entry, so tests must take entries in the
     * order the activity started them.
     */
    private LaunchActivity launch;

    @Before
    public void setUp() {
        // The "picked" authority matches the content URIs that pick() builds from file paths, and
        // the MediaStore authority serves the media queries the activity makes.
        Robolectric.setupContentProvider(Host.Files.class, "picked");
        Robolectric.setupContentProvider(Host.Files.class, MediaStore.AUTHORITY);
        // setupActivity creates, starts and resumes the activity, so its views and click listeners
        // exist before any test clicks.
        launch = Robolectric.setupActivity(LaunchActivity.class);
    }

    private void grantStorage() {
        // Grants both storage permissions on the shadow application, so later permission checks by
        // the activity pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Plays the crop the app asked for and hands its result back; returns what the app opened. */
    private Intent crop() {
        // Precondition: the crop request must be the next unconsumed start-for-result, so any
        // earlier camera or picker entry has to be taken first.
        Intent request = shadowOf(launch).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        // Only create() runs, and the result code and intent the cropper holds at that point are
        // what gets fed back.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request).create().get();
        ShadowActivity shadow = shadowOf(cropper);
        // Passing the original request intent makes Robolectric deliver the result under the
        // request code the activity used.
        shadowOf(launch).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void cameraPhotoIsCroppedSquareAndOpensEditor() throws Exception {
        launch.findViewById(R.id.actionCamera).performClick();
        // Without a permission the camera button only asks for it, under request code 101.
        assertEquals(101, shadowOf(launch).getLastRequestedPermission().requestCode);

        grantStorage();
        launch.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the activity starts the capture itself, with request
        // code 102.
        ShadowActivity.IntentForResult camera = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(102, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera app: it writes a 640×480 image to the file the activity named in
        // EXTRA_OUTPUT and returns an empty OK result, because the photo travels through the file.
        Host.image(new File(output.getPath()), 640, 480);
        shadowOf(launch).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        Intent editor = crop();
        assertEquals(GifMainActivity.class.getName(), editor.getComponent().getClassName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header to read the size. A square crop of 640×480 keeps the shorter
        // side, so 480×480 is expected.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editor.getStringExtra("imagePath"), bounds);
        assertEquals(480, bounds.outWidth);
        assertEquals(480, bounds.outHeight);
    }

    @Test
    public void secondTapWithinOneSecondIsIgnored() {
        grantStorage();
        launch.findViewById(R.id.actionCamera).performClick();
        shadowOf(launch).getNextStartedActivityForResult();
        launch.findViewById(R.id.actionCamera).performClick();
        // A second tap right after the first starts nothing.
        assertNull(shadowOf(launch).getNextStartedActivityForResult());
        // Moves the main looper's clock on by 1000 ms. After that a tap is accepted again, and the
        // gallery opens its picker with request code 291.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        launch.findViewById(R.id.actionGallery).performClick();
        assertEquals(291, shadowOf(launch).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void deniedPermissionStartsNothing() {
        launch.findViewById(R.id.actionGallery).performClick();
        // The gallery button also asks for permission under code 101, and here the answer is a
        // denial.
        launch.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(launch).getNextStartedActivityForResult(); // the permission request
        // After the denial the activity must not start the picker.
        assertNull(shadowOf(launch).getNextStartedActivityForResult());
    }

    /** Picks the file through the gallery and waits for the app's answer: a crop request or a toast. */
    private String pick(File file) throws Exception {
        // Clears earlier toasts so that a null result means this pick was accepted. One test calls
        // pick() three times.
        ShadowToast.reset();
        launch.findViewById(R.id.actionGallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(291, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The URI's path is the file's absolute path under the "picked" authority registered in
        // setUp.
        Uri content = Uri.parse("content://picked" + file.getPath());
        shadowOf(launch).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(content));
        // The answer arrives asynchronously, so this polls until either a toast or a pending crop
        // request appears. peek does not consume the entry, so crop() can still take it.
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(launch).peekNextStartedActivityForResult() != null);
        // Lets the one-second tap guard expire so that the next pick() click is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void galleryImageIsCroppedAndOpensEditor() throws Exception {
        grantStorage();
        File dir = launch.getCacheDir();
        // A null toast means the 640×480 PNG was accepted and a crop request is waiting.
        assertNull(pick(Host.image(new File(dir, "photo.png"), 640, 480)));
        assertEquals(GifMainActivity.class.getName(), crop().getComponent().getClassName());
    }

    @Test
    public void galleryRefusesGifNonImageAndNarrowImage() throws Exception {
        grantStorage();
        File dir = launch.getCacheDir();
        // A GIF is refused even though it is a valid image.
        assertEquals("Unsupported file.", pick(Host.image(new File(dir, "anim.gif"), 64, 64)));
        File text = new File(dir, "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
        assertEquals("Unsupported file.", pick(text));
        // An 8×64 image is refused as too narrow.
        assertEquals("Unsupported file.", pick(Host.image(new File(dir, "narrow.png"), 8, 64)));
        // None of the three refused files left a crop request behind.
        assertNull(shadowOf(launch).getNextStartedActivityForResult());
    }

    /** Presses and releases Back: the dialog shows and the screen stays until a button is chosen. */
    private Dialog pressBack() {
        // Sends both key-down and key-up, the full Back press the activity handles.
        launch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(launch.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Thanks for using this app",
                ((TextView) dialog.findViewById(R.id.pic_reset_confirm)).getText().toString());
        return dialog;
    }

    @Test
    public void backClearsTempImagesAndExitDialogLeftButtonFinishes() throws Exception {
        // An image placed in the app's temp directory before Back, which the assertion after the
        // press expects to be deleted before any button is chosen.
        File temp = Host.image(new File(AppConstants.tempDirectory, "old.png"), 4, 4);
        Dialog dialog = pressBack();
        assertTrue(!temp.exists());
        // The left ("yes") button only finishes the activity and opens nothing.
        dialog.findViewById(R.id.pic_dialog_yes).performClick();
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void exitDialogRightButtonOpensMarketWhenOnline() {
        // The right ("no") button opens AppConstants.marketLink and finishes the activity.
        pressBack().findViewById(R.id.pic_dialog_no).performClick();
        Intent market = shadowOf(launch).getNextStartedActivity();
        assertEquals(Uri.parse(AppConstants.marketLink), market.getData());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void exitDialogRightButtonOfflineOnlyFinishes() {
        // Host.offline makes the activity see no connection, so the right button shows a toast
        // instead of opening the market, and still finishes.
        Host.offline(launch);
        pressBack().findViewById(R.id.pic_dialog_no).performClick();
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertTrue(launch.isFinishing());
    }
}
