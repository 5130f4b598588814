package android.support.e;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A transition: records the views of a scene root before and after a change, then animates each
 * view whose values changed. Subclasses say how one view is animated.
 */
public abstract class m implements Cloneable {

    /**
     * What one view showed at a time: its bounds in its parent and its visibility.
     */
    protected static class Values {
        final Rect bounds;
        final int visibility;

        Values(View view) {
            bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            visibility = view.getVisibility();
        }

        boolean sameAs(Values other) {
            return bounds.equals(other.bounds) && visibility == other.visibility;
        }
    }

    private HashMap<View, Values> startValues = new HashMap<>();
    private HashMap<View, Values> endValues = new HashMap<>();
    private ArrayList<n> listeners = new ArrayList<>();
    private ArrayList<Animator> runningAnimators = new ArrayList<>();

    /**
     * The animator that takes the view from its start values to its end values, or null for none.
     * Either values may be null when the view was not in the root at that time.
     */
    protected abstract Animator a(ViewGroup sceneRoot, View view, Values start, Values end);

    /**
     * A copy with nothing recorded and nothing running that keeps the listeners it was given.
     */
    public m o() {
        try {
            m copy = (m) clone();
            copy.startValues = new HashMap<>();
            copy.endValues = new HashMap<>();
            copy.listeners = new ArrayList<>(listeners);
            copy.runningAnimators = new ArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Records the start or the end values of every view under the root.
     */
    public void a(ViewGroup sceneRoot, boolean start) {
        HashMap<View, Values> values = start ? startValues : endValues;
        values.clear();
        capture(sceneRoot, values);
    }

    private static void capture(ViewGroup group, HashMap<View, Values> values) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            values.put(child, new Values(child));
            if (child instanceof ViewGroup) {
                capture((ViewGroup) child, values);
            }
        }
    }

    /**
     * Forgets the start or the end values.
     */
    public void a(boolean start) {
        (start ? startValues : endValues).clear();
    }

    public m a(n listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Plays an animator for each view whose values changed; the listeners hear the end once all
     * have ended, or at once when nothing changed.
     */
    public void a(ViewGroup sceneRoot) {
        HashSet<View> views = new HashSet<>(startValues.keySet());
        views.addAll(endValues.keySet());
        for (View view : views) {
            Values start = startValues.get(view);
            Values end = endValues.get(view);
            if (start != null && end != null && start.sameAs(end)) {
                continue;
            }
            Animator animator = a(sceneRoot, view, start, end);
            if (animator != null) {
                runningAnimators.add(animator);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        runningAnimators.remove(animation);
                        if (runningAnimators.isEmpty()) {
                            end();
                        }
                    }
                });
            }
        }
        if (runningAnimators.isEmpty()) {
            end();
            return;
        }
        for (Animator animator : new ArrayList<>(runningAnimators)) {
            animator.start();
        }
    }

    private void end() {
        for (n listener : new ArrayList<>(listeners)) {
            listener.a(this);
        }
    }

    /**
     * Pauses the running animators.
     */
    public void d(ViewGroup sceneRoot) {
        for (Animator animator : runningAnimators) {
            animator.pause();
        }
    }

    /**
     * Resumes the paused animators.
     */
    public void e(ViewGroup sceneRoot) {
        for (Animator animator : runningAnimators) {
            animator.resume();
        }
    }
}
