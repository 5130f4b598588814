/*
 * Robolectric tests of the photo editor screen. Most tests open it with an `imagePath` extra that
 * points at a solid 640x640 PNG in the cache directory. `setUp` registers `Host.Files` under the
 * media authority, so media queries return no rows. `tearDown` clears the ffmpeg path property
 * that one test sets. The tests cover the watermarked preview and its saved copy, choosing a clip
 * and moving it with synthetic touches, restoring the chosen clip, rendering through a real ffmpeg
 * process, back handling, the missing-ffmpeg dialog, and progress parsing reached through
 * reflection.
 */
package bike.livmage.photo_editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import bike.livmage.photo_editor.Host;
import bike.livmage.photo_editor.R;
import bike.livmage.photo_editor.util.AppConstants;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alphamovie.lib.AlphaMovieView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifMainActivityTest {

    /**
     * The same colour that `Host.image` paints, so any pixel that differs from it came from the
     * watermark.
     */
    private static final int PHOTO = Color.rgb(40, 90, 200);

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Host.Files.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Cleared after each test, so the bad path set by the missing-ffmpeg test does not carry
        // into later tests in the same JVM.
        System.clearProperty("ffmpeg.path");
    }

    private static Intent photoIntent() throws Exception {
        File photo = Host.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 640, 640);
        return new Intent().putExtra("imagePath", photo.getPath());
    }

    private GifMainActivity open() throws Exception {
        GifMainActivity editor = Robolectric.buildActivity(GifMainActivity.class, photoIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void photoIsWatermarkedShownSavedAndClipsListed() throws Exception {
        GifMainActivity editor = open();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // The expected preview width is the screen width divided by 1.5, truncated by the int
        // cast.
        int width = (int) (editor.getResources().getDisplayMetrics().widthPixels / 1.5f);
        assertEquals(width, shown.getWidth());
        int marked = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                // Each pixel that differs from the photo must lie at x of at least 0.7 of the
                // width and y of at most 0.9 of it, with a pixel of slack for rounding.
                if (shown.getPixel(x, y) != PHOTO) {
                    assertTrue(x >= width * 0.7 - 1 && y <= width * 0.9 + 1);
                    marked++;
                }
            }
        }
        // More than 50 marked pixels are required, so a preview with no watermark fails.
        assertTrue(marked > 50);
        // Exactly one image is expected in the private `imageDir`, with the same width as the
        // preview.
        File[] saved = editor.getDir("imageDir", 0).listFiles();
        assertEquals(1, saved.length);
        assertEquals(width, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        RecyclerView clips = editor.findViewById(R.id.recycler_view);
        assertEquals(21, clips.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, clips.getVisibility());
        assertFalse(ShadowLog.getLogsForTag("ffmpeg loading success!").isEmpty());
    }

    @Test
    public void withoutImagePathItFinishes() {
        GifMainActivity editor = Robolectric.buildActivity(GifMainActivity.class).setup().get();
        // Without the `imagePath` extra, the screen finishes during setup.
        assertTrue(editor.isFinishing());
    }

    /**
     * Builds an event with one pointer per (x, y) pair and pointer ids 0..n-1. For example, four
     * floats give two pointers, at (xy[0], xy[1]) and (xy[2], xy[3]).
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        int[] ids = new int[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, precision is 1 on both axes, and meta state, device, edge
        // flags, source and flags are all 0.
        return MotionEvent.obtain(now, now, action, count, ids, coords, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Taps clip 3 in the list and drags the overlay by (40, 30). */
    private AlphaMovieView chooseClip3AndDrag(GifMainActivity editor) {
        RecyclerView clips = editor.findViewById(R.id.recycler_view);
        // Child index 2 is the third laid-out item, which is clip 3 as long as the list is not
        // scrolled.
        View item = clips.getChildAt(2);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // A down and an up at the same point count as a tap on that item.
        clips.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        clips.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals("a3.m4v", editor.assetVideoName);

        AlphaMovieView overlay = editor.findViewById(R.id.video_view_a);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Dragging one finger from (100, 100) to (140, 130) should translate the overlay by (40,
        // 30).
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 130));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 130));
        return overlay;
    }

    @Test
    public void chosenClipFollowsDragAndPinch() throws Exception {
        AlphaMovieView overlay = chooseClip3AndDrag(open());
        float[] values = new float[9];
        overlay.getTransform(null).getValues(values);
        assertEquals(40f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, values[Matrix.MTRANS_Y], 0.01f);

        // A pinch from 40 px apart to 200 px apart scales at most 1.5x about the midpoint (120, 100).
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // POINTER_DOWN with pointer index 1 placed in the action's index bits, meaning a second
        // finger lands at (140, 100).
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        overlay.dispatchTouchEvent(touch(secondDown, 100, 100, 140, 100));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 100, 220, 100));
        overlay.getTransform(null).getValues(values);
        assertEquals(1.5f, values[Matrix.MSCALE_X], 0.001f);
        // Expected translation: (40 - 120) * 1.5 + 120 = -120 + 120 = 0, that is, the earlier x
        // offset of 40 scaled about the midpoint x of 120.
        assertEquals((40 - 120) * 1.5f + 120, values[Matrix.MTRANS_X], 0.01f);
    }

    /** Recreated, as on rotation, the editor plays the clip that was chosen and renders that one. */
    @Test
    public void recreatedEditorKeepsTheChosenClip() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each media player's shadow in creation order. The last one created belongs to
        // the overlay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A clip's data source is named by where the asset starts in the app's package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // Builds the name the same way the transform does, from the start offset of `a3.m4v`, so
        // it equals the data source the player receives.
        DataSource clip3 = DataSource.toDataSource("asset at "
                + RuntimeEnvironment.getApplication().getAssets().openFd("a3.m4v").getStartOffset());
        // Registers the clip with a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(clip3, new ShadowMediaPlayer.MediaInfo(1000, 0));
        Bundle state = new Bundle();
        // Saved position 2 is the third clip, `a3.m4v`.
        state.putInt("position", 2);
        GifMainActivity editor = Robolectric.buildActivity(GifMainActivity.class, photoIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer overlay = players.get(players.size() - 1);
        assertEquals(clip3, overlay.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, overlay.getState());
        assertEquals("a3.m4v", editor.assetVideoName);
    }

    @Test
    public void renderOverlaysPlacedClipOnPhotoAndOpensResult() throws Exception {
        GifMainActivity editor = open();
        chooseClip3AndDrag(editor);
        // The clip is expected as a copy in the app's hidden temp folder. A 1000 ms duration is
        // registered for that path, which the test later reads back as a `videoDuration` of 1.
        String clip = new File(new File(AppConstants.appDirectory) + "/.temp/a3.m4v").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");

        View render = editor.findViewById(R.id.btn_transcode);
        render.performClick();
        render.performClick(); // a second tap while rendering starts nothing
        // Two taps, yet only one progress dialog was shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Rendering runs on a worker thread, so the test polls the looper until the result screen
        // is started, for up to 600 tries 50 ms apart.
        Host.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoWithNativeAd.class.getName(), result.getComponent().getClassName());
        String video = result.getStringExtra("filepath");
        assertEquals(video, GifMainActivity.outputPath);
        assertEquals(1, GifMainActivity.videoDuration);

        File frame = new File(video + ".png");
        // Runs an `ffmpeg` binary from the host's PATH to extract the rendered video's first frame
        // as a PNG.
        Process extract = new ProcessBuilder("ffmpeg", "-y", "-i", video, "-frames:v", "1", frame.getPath())
                .redirectErrorStream(true).start();
        // The output is drained before `waitFor` so the process cannot block on a full pipe.
        extract.getInputStream().readAllBytes();
        assertEquals(0, extract.waitFor());
        Bitmap picture = BitmapFactory.decodeFile(frame.getPath());
        // Clip 3 (96 px) is scaled to the 320 px width and moved by (40, 30): its shape, at
        // (3, 15)-(63, 75) in the clip, lands at (50, 80)-(250, 280); the key green around it is gone.
        assertEquals(320, picture.getWidth());
        // (150, 180) lies inside the landed shape, whose red channel is expected to be strong.
        assertTrue(Color.red(picture.getPixel(150, 180)) > 120);
        // Points outside the shape keep the photo colour, which shows the key green was removed
        // rather than drawn.
        assertNear(PHOTO, picture.getPixel(300, 60));
        assertNear(PHOTO, picture.getPixel(20, 20));

        render.performClick(); // back from the result, the editor renders again
        // `getShownDialogs` counts every dialog shown in this test, so the second render makes it
        // 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Host.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
    }

    private static void assertNear(int expected, int actual) {
        // Each channel may differ by less than 24, which allows for lossy encoding. The failure
        // message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void backClosesPopupFirstThenLeavesAndClearsTempFolder() throws Exception {
        GifMainActivity editor = open();
        File temp = new File(AppConstants.appTempDirectory);
        // Empties the temp folder, so these two files are the only leftovers the screen must
        // remove.
        for (File earlier : temp.listFiles()) { // from other tests of this run
            earlier.delete();
        }
        File[] leftovers = {Host.image(new File(temp, "backround.png"), 4, 4), Host.image(new File(temp, "old.jpg"), 4, 4)};
        editor.popupContainer.setVisibility(View.VISIBLE);
        // The first back press only hides the popup.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.popupContainer.getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The second back press finishes the screen and removes both files and the temp folder
        // itself.
        assertFalse(leftovers[0].exists() || leftovers[1].exists() || temp.exists());
    }

    @Test
    public void backLinkOpensLaunchScreen() throws Exception {
        GifMainActivity editor = open();
        editor.findViewById(R.id.linback).performClick();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutFfmpegErrorDialogFinishes() throws Exception {
        // Points the ffmpeg path at a file that does not exist, so loading fails and the screen
        // shows an error dialog whose positive button finishes it.
        System.setProperty("ffmpeg.path", "/nonexistent/ffmpeg");
        GifMainActivity editor = open();
        View finish = ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE);
        assertNotNull(finish);
        finish.performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void progressIsTimeOverClipLengthCappedAtTenSeconds() throws Exception {
        GifMainActivity editor = open();
        // `parseProgress` and `total_sec` are private, so reflection reaches them.
        Method parse = GifMainActivity.class.getDeclaredMethod("parseProgress", String.class);
        parse.setAccessible(true);
        java.lang.reflect.Field total = GifMainActivity.class.getDeclaredField("total_sec");
        total.setAccessible(true);
        total.setLong(editor, 20);
        // With a 20 s total, the cap makes the length 10 s, so 5 s gives 50. With a 4 s total, 1 s
        // gives 25. A line with no `time=`, or with a time not in hh:mm:ss form, gives 0.
        assertEquals(50, parse.invoke(editor, "frame=1 time=00:00:05.00 bitrate=1"));
        total.setLong(editor, 4);
        assertEquals(25, parse.invoke(editor, "time=00:00:01.00"));
        assertEquals(0, parse.invoke(editor, "Input #0, png_pipe"));
        assertEquals(0, parse.invoke(editor, "time=05.00"));
    }
}
