/*
 * Robolectric tests of the intro flow. The splash is checked to start the pager screen at exactly
 * 2 s of looper time and then finish. The pager screen is checked for three pages, for a timer
 * that turns a page every 3 s of real time, for Next showing only on the last page and opening the
 * launch screen, and for no page turns once the screen is destroyed.
 */
package bike.livmage.photo_editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import bike.livmage.photo_editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void splashOpensPagerAfterTwoSeconds() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // At 1.5 s of looper time the splash has started nothing yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The extra 0.5 s brings the total to 2 s, and the start is expected then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SecondViewpagerScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The timer turns a page every 3 s; Next shows only on the last page and opens the photo screen.
     * Once the screen is destroyed its timer turns no page.
     */
    @Test
    public void pagerTurnsEveryThreeSecondsAndShowsNextOnLastPage() throws Exception {
        ActivityController<SecondViewpagerScreen> controller = Robolectric.buildActivity(SecondViewpagerScreen.class).setup();
        SecondViewpagerScreen screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.pager);
        TextView next = screen.findViewById(R.id.txtNext);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        StringBuilder titles = new StringBuilder();
        // Collects the titles of the pages the pager has already created. The expected title has
        // to be on one of them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.append(((TextView) pager.getChildAt(i).findViewById(R.id.txtString)).getText());
        }
        assertTrue(titles.toString().contains("Create Your Picture With Live Effect"));
        assertEquals(View.INVISIBLE, next.getVisibility());

        // The timer runs on its own thread in real time and posts each tick to the main looper.
        for (int page = 1; page <= 2; page++) {
            // The timer runs on real time, so the test sleeps. Idling then runs the tick the timer
            // posted.
            Thread.sleep(3000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, next.getVisibility());

        // Going back to the first page hides Next again.
        pager.setCurrentItem(0);
        assertEquals(View.INVISIBLE, next.getVisibility());
        pager.setCurrentItem(2);
        next.performClick();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // After destroy, the page is reset to 0 and a full timer period passes. The page must stay
        // at 0.
        controller.pause().stop().destroy();
        pager.setCurrentItem(0);
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
