/*
 * Picks one animator for each changed view that the base transition hands it: a fade when the
 * view's shown state flips, or a bounds move when the view stays shown but its rectangle changed.
 * Both animators last 300 ms and are returned unstarted. The base class starts them and reports
 * the transition's end once they have all ended.
 */
package android.support.e;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * The default transition: moves a view from its old bounds to its new ones, and fades a view in
 * or out as it appears or disappears.
 */
public class b extends m {

    private static final long DURATION_MILLIS = 300;

    @Override
    protected Animator a(ViewGroup sceneRoot, View view, Values start, Values end) {
        // No end values means the view was gone from the root when the end was recorded, so it
        // gets no animator.
        if (end == null) {
            return null;
        }
        // A view with no start values counts as not shown, so a view added visible fades in from
        // alpha 0.
        boolean wasShown = start != null && start.visibility == View.VISIBLE;
        boolean isShown = end.visibility == View.VISIBLE;
        if (wasShown != isShown) {
            return fade(view, isShown, end.visibility);
        }
        // Here `start` cannot be null: `isShown` is true and `wasShown` equals it, which needs
        // `start` non-null and visible.
        if (isShown && !start.bounds.equals(end.bounds)) {
            return move(view, start.bounds, end.bounds);
        }
        return null;
    }

    private Animator fade(final View view, boolean in, final int endVisibility) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, in ? 0f : 1f, in ? 1f : 0f);
        // A view fading out stays shown until the fade ends.
        view.setVisibility(View.VISIBLE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha goes back to 1 so a later show is not left transparent. Then the recorded
                // visibility is applied, for example INVISIBLE after a fade-out.
                view.setAlpha(1f);
                view.setVisibility(endVisibility);
            }
        });
        return animator.setDuration(DURATION_MILLIS);
    }

    private Animator move(final View view, final Rect from, final Rect to) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                view.setLeft(between(from.left, to.left, fraction));
                view.setTop(between(from.top, to.top, fraction));
                view.setRight(between(from.right, to.right, fraction));
                view.setBottom(between(from.bottom, to.bottom, fraction));
            }
        });
        return animator.setDuration(DURATION_MILLIS);
    }

    private static int between(int from, int to, float fraction) {
        // Linear interpolation, rounded: going from 0 to 100 at fraction 0.25 gives 25, and from
        // 10 to 13 at 0.5 gives round(11.5) = 12.
        return Math.round(from + (to - from) * fraction);
    }
}
