/*
 * Robolectric tests that play the default transition over a FrameLayout holding two 50x50 views.
 * `change` moves one view to a left margin of 100 and hides the other. The tests expect the
 * animation to happen only once the main looper is idled, which runs the next frame. `Recording`
 * wraps the default transition so a test can see which views got an animator and how often the end
 * listener fired.
 */
package android.support.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneTransitionTest {

    private Activity activity;
    private FrameLayout root;
    private View moved;
    private View hidden;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        root = new FrameLayout(activity);
        moved = new View(activity);
        hidden = new View(activity);
        root.addView(moved, new FrameLayout.LayoutParams(50, 50));
        root.addView(hidden, new FrameLayout.LayoutParams(50, 50));
        activity.setContentView(root);
        // Idling runs the first layout, so both views have real bounds before any start values are
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The default transition, recording the views it animates and the ends it reports. */
    private static class Recording extends b {
        final List<View> animated = new ArrayList<>();
        final List<m> ended = new ArrayList<>();

        @Override
        protected Animator a(ViewGroup sceneRoot, View view, Values start, Values end) {
            Animator animator = super.a(sceneRoot, view, start, end);
            if (animator != null) {
                animated.add(view);
            }
            return animator;
        }
    }

    /** A recording transition with a listener added as a caller adds one. */
    private static Recording recording() {
        final Recording transition = new Recording();
        // The listener adds to the transition's own `ended` list through the listener-adding
        // method of `m`. One end call per transition is the expected count.
        transition.a(new n() {
            @Override
            public void a(m ended) {
                transition.ended.add(ended);
            }
        });
        return transition;
    }

    private void change() {
        ((FrameLayout.LayoutParams) moved.getLayoutParams()).leftMargin = 100;
        moved.requestLayout();
        hidden.setVisibility(View.INVISIBLE);
    }

    @Test
    public void changeAnimatesOnNextFrameAndEnds() {
        Recording transition = recording();
        o.a(root, transition);
        assertTrue(o.a.contains(root));
        change();
        // `change` only edits layout params and visibility, so nothing has been animated yet.
        assertTrue(transition.animated.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(o.a.contains(root));
        assertEquals(2, transition.animated.size());
        assertTrue(transition.animated.contains(moved) && transition.animated.contains(hidden));
        assertEquals(1, transition.ended.size());
        // After the looper runs, the move has finished at its target: left 100, taken from the
        // margin. The fade's end listener has put back INVISIBLE and reset alpha to 1.
        assertEquals(100, moved.getLeft());
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        assertEquals(1f, hidden.getAlpha(), 0f);
        assertTrue(o.a().get(root).isEmpty());
    }

    @Test
    public void secondCallWhilePendingIsIgnored() {
        Recording first = recording();
        Recording second = recording();
        o.a(root, first);
        o.a(root, second);
        assertEquals(1, o.a.size());
        change();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.ended.size());
        // The second transition neither built an animator nor heard an end.
        assertTrue(second.animated.isEmpty() && second.ended.isEmpty());
    }

    @Test
    public void nullTransitionFallsBackToDefault() {
        o.a(root, null);
        change();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(o.a.contains(root));
        assertEquals(100, moved.getLeft());
        assertEquals(View.INVISIBLE, hidden.getVisibility());
    }

    @Test
    public void nothingChangedEndsAtOnce() {
        Recording transition = recording();
        o.a(root, transition);
        // A layout pass with nothing changed gives equal start and end values for every view, so
        // `m` skips each one and calls its listeners at once.
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(o.a.contains(root));
        assertTrue(transition.animated.isEmpty());
        assertEquals(1, transition.ended.size());
    }

    @Test
    public void detachBeforeFrameClearsPendingWithoutPlaying() {
        Recording transition = recording();
        o.a(root, transition);
        // Removing the decor view detaches the root before any frame runs. The test expects the
        // transition then neither plays nor ends.
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        assertFalse(o.a.contains(root));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(transition.animated.isEmpty() && transition.ended.isEmpty());
    }
}
