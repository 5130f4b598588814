/*
 * Tests the result screen VideoWithNativeAd and the share screen Videosharekit that its done
 * button opens, all against one real MP4 rendered once for the class by the host's ffmpeg.
 * openResult() passes that video under the "filepath" extra. The GIF and progress tests set static
 * fields of GifMainActivity (outputPath, outputGif, videoDuration) that the result screen reads,
 * each before the call that uses them. GIF making finishes off the main thread, so those tests
 * poll with Host.waitUntil.
 */
package bike.livmage.photo_editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import bike.livmage.photo_editor.Host;
import bike.livmage.photo_editor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /**
     * Shared by every test. It is created once in makeVideo and deleted when the JVM exits.
     */
    private static File video;

    /** A rendered video, as the editor leaves one. */
    @BeforeClass
    public static void makeVideo() throws Exception {
        video = File.createTempFile("rendered", ".mp4");
        video.deleteOnExit();
        // Uses ffmpeg's lavfi colour source to produce 1 s of blue 64×64 video at 10 fps, that is
        // 10 frames, in yuv420p.
        Process process = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1:r=10",
                "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        // Drains the merged output so ffmpeg cannot block on a full pipe before waitFor. A nonzero
        // exit fails the whole class.
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
    }

    private static VideoWithNativeAd openResult() {
        // setup() runs the lifecycle up to resumed, so views and listeners are ready.
        return Robolectric.buildActivity(VideoWithNativeAd.class,
                new Intent().putExtra("filepath", video.getPath())).setup().get();
    }

    @Test
    public void previewIsSquareAndPlayShowsAgainAtTheEnd() {
        VideoWithNativeAd result = openResult();
        VideoView player = result.findViewById(R.id.videoView);
        int width = result.getResources().getDisplayMetrics().widthPixels;
        // The player is laid out as a square whose side is the full screen width.
        assertEquals(width, player.getLayoutParams().width);
        assertEquals(width, player.getLayoutParams().height);
        View play = result.findViewById(R.id.play);

        play.performClick();
        // Play sets the video path on the player, starts it and hides the button.
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, play.getVisibility());

        // Fires the completion listener by hand with a fresh MediaPlayer. The play button must
        // show again.
        shadowOf(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void gifIsMadeOnceWithProgressAndToast() throws Exception {
        // The rendered video is the GIF's input and outputGif its target.
        GifMainActivity.outputPath = video.getPath();
        GifMainActivity.outputGif = new File(video.getPath() + ".gif");
        GifMainActivity.outputGif.deleteOnExit();
        VideoWithNativeAd result = openResult();
        TextView gif = result.findViewById(R.id.txtGif);
        gif.performClick();
        // The click shows exactly one dialog, the progress dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Host.waitUntil(() -> "GIF Save in Gallery".equals(ShadowToast.getTextOfLatestToast()));
        // The GIF file exists and is not empty once the toast appeared, and the progress dialog
        // has closed.
        assertTrue(GifMainActivity.outputGif.length() > 0);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        gif.performClick();
        // A second click opens no new dialog, and the label carries the colour #0c0c40.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Color.parseColor("#0c0c40"), gif.getCurrentTextColor());
    }

    @Test
    public void failedGifIsNotReportedSaved() throws Exception {
        // A missing input makes the conversion fail.
        GifMainActivity.outputPath = video.getPath() + ".missing";
        GifMainActivity.outputGif = new File(video.getPath() + ".gif");
        openResult().findViewById(R.id.txtGif).performClick();
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Runs any queued main-thread task, so a late toast would be caught. None may appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoLabelToastsOnce() {
        VideoWithNativeAd result = openResult();
        result.findViewById(R.id.txtVideo).performClick();
        result.findViewById(R.id.txtVideo).performClick();
        // Two clicks on the video label yield a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("VIDEO Save in Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressIsTimeOverVideoLengthCappedAtTenSeconds() throws Exception {
        // parseProgress is private, so it is called through reflection.
        Method parse = VideoWithNativeAd.class.getDeclaredMethod("parseProgress", String.class);
        parse.setAccessible(true);
        VideoWithNativeAd result = openResult();
        // The expected values fit time ÷ min(videoDuration, 10) × 100. For example, 65.5 s over 10
        // gives 655, and 1 s over 2 gives 50.
        GifMainActivity.videoDuration = 100;
        assertEquals(655, parse.invoke(result, "frame=9 time=00:01:05.50 speed=1x"));
        GifMainActivity.videoDuration = 2;
        assertEquals(50, parse.invoke(result, "time=00:00:01.00"));
        // A line without "time=" gives 0.
        assertEquals(0, parse.invoke(result, "Stream #0:0: Video"));
    }

    private Videosharekit openShare() {
        VideoWithNativeAd result = openResult();
        result.findViewById(R.id.done_btn).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Videosharekit.class.getName(), share.getComponent().getClassName());
        // Builds the share screen from the very intent the done button started.
        return Robolectric.buildActivity(Videosharekit.class, share).setup().get();
    }

    @Test
    public void doneOpensShareWhichScansAndSendsTheVideo() {
        Videosharekit kit = openShare();
        // When created, the share screen hands the video path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        kit.new ScanCompletedListener().onScanCompleted(video.getPath(), null); // the scanner failed
        kit.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(kit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("LivMage", send.getStringExtra(Intent.EXTRA_SUBJECT));

        kit.findViewById(R.id.moreapp).performClick();
        Intent page = shadowOf(kit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // "More apps" opens the developer's store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), page.getData());
    }

    @Test
    public void offlineShareAndMoreAppsOnlyToast() {
        Videosharekit kit = openShare();
        Host.offline(kit);
        kit.findViewById(R.id.share).performClick();
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
        kit.findViewById(R.id.moreapp).performClick();
        assertEquals("Please Try again", ShadowToast.getTextOfLatestToast());
        // Nothing was started by either click, because openShare took nothing from this activity's
        // queue.
        assertEquals(null, shadowOf(kit).getNextStartedActivity());
    }
}
