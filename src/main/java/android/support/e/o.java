/*
 * Starts a transition on a view group root in two steps: a(ViewGroup, m) prepares the root, and an
 * a_2 listener finishes the start on the next pre-draw. a(...) adds the root to the pending list
 * `a`, lets c(...) act on transitions already running there and on the root's scene, passes null
 * to l.a for the root, and registers the listener. onPreDraw records the transition in a
 * per-thread, weakly held map from root to running list, and registers a callback that removes it
 * from that list again. If the root detaches before drawing, the listener unhooks itself and drops
 * the root from the pending list.
 */
package android.support.e;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class o {

    /**
     * Default used by a(ViewGroup, m) when the caller passes a null transition.
     */
    private static m b = new b();
    /**
     * Each thread holds only a weak reference to its root-to-running-list map, so the map can be
     * collected once nothing else refers to it; a() then builds an empty one.
     */
    private static ThreadLocal<WeakReference<android.support.v4.util.ArrayMap<ViewGroup, ArrayList<m>>>>

    c = new ThreadLocal<>();
    /**
     * Roots whose listener is registered but has not yet handled a pre-draw or a detach. A root in
     * this list is skipped by a(...). This list is static and shared across threads, unlike the
     * map held in `c`.
     */
    static ArrayList<ViewGroup> a = new ArrayList<>();

    /**
     * Reuses this thread's map while the weak reference still points to it, and otherwise creates
     * and stores a new one, so callers never get null.
     */
    static android.support.v4.util.ArrayMap<ViewGroup, ArrayList<m>> a() {
        android.support.v4.util.ArrayMap<ViewGroup, ArrayList<m>> runningTransitions;
        WeakReference<android.support.v4.util.ArrayMap<ViewGroup, ArrayList<m>>> runningTransitionsWeak =
                c.get();
        if (runningTransitionsWeak != null) {
            runningTransitions = runningTransitionsWeak.get();
            if (runningTransitions != null) {
                return runningTransitions;
            }
        }
        runningTransitions = new android.support.v4.util.ArrayMap<>();
        runningTransitionsWeak = new WeakReference<>(runningTransitions);
        c.set(runningTransitionsWeak);
        return runningTransitions;
    }

    /**
     * One a_2 object serves as both the attach-state and the pre-draw listener, so whichever event
     * comes first can unregister both.
     */
    private static void b(ViewGroup sceneRoot, m transition) {
        if (transition == null || sceneRoot == null) {
            return;
        }

        a_2 listener = new a_2(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Calls d(root) on each transition already listed for this root, then a(root, true) on the new
     * transition, then a() on the scene that l.a(root) returns, if there is one.
     */
    private static void c(ViewGroup sceneRoot, m transition) {
        ArrayList<m> runningTransitions = a().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (m runningTransition : runningTransitions) {
                runningTransition.d(sceneRoot);
            }
        }
        if (transition != null) {
            transition.a(sceneRoot, true);
        }

        l scene = l.a(sceneRoot);
        if (scene != null) {
            scene.a();
        }
    }
    /**
     * Does nothing while the root is pending or when ViewCompat.isLaidOut(sceneRoot) is false. A
     * null transition falls back to the shared default `b`. The value returned by o() is what gets
     * passed on and registered.
     */
    public static void a(ViewGroup sceneRoot, m transition) {
        if (!a.contains(sceneRoot) && android.support.v4.view.ViewCompat.isLaidOut(sceneRoot)) {
            a.add(sceneRoot);
            if (transition == null) {
                transition = b;
            }
            transition = transition.o();

            c(sceneRoot,transition);

            // Runs after c(...), so c has already read l.a(sceneRoot) before null is passed for
            // this root.
            l.a(sceneRoot, null);

            b(sceneRoot, transition);
        }
    }

    private static class a_2
            implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        /**
         * Transition and root captured at registration for use by both callbacks.
         */
        m a;
        ViewGroup b;

        a_2(m transition, ViewGroup sceneRoot) {
            a = transition;
            b = sceneRoot;
        }

        /**
         * Removes both registrations, so neither callback runs again for this object.
         */
        private void a() {
            b.getViewTreeObserver().removeOnPreDrawListener(this);
            b.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            a();

            // Dropping the root from the pending list lets a later a(...) call on the same root go
            // ahead.
            o.a.remove(b);

            ArrayList<m> runningTransitions = o.a().get(b);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (m runningTransition : runningTransitions) {
                    runningTransition.e(b);
                }
            }
            a.a(true);
        }

        @Override
        public boolean onPreDraw() {
            a();
            // Returns early when the root is no longer pending; returning true lets the frame
            // draw.
            if (!o.a.remove(b)) {
                return true;
            }
            final android.support.v4.util.ArrayMap<ViewGroup, ArrayList<m>> runningTransitions = o.a();
            ArrayList<m> currentTransitions = runningTransitions.get(b);
            // Copied before the new transition is added, so the loop below reaches only
            // transitions that were already running. An empty list leaves this null.
            ArrayList<m> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<m>();
                runningTransitions.put(b, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<m>(currentTransitions);
            }


            currentTransitions.add(a);
            // When the listener's a(m) is called, the given transition is removed from this root's
            // list in the map captured above.
            a.a(new n() {
                @Override
                public void a(m transition) {
                    ArrayList<m> currentTransitions = runningTransitions.get(a_2.this.b);
                    currentTransitions.remove(transition);
                }
            });

            // Order of calls: a(root, false) on the new transition, then e(root) on each earlier
            // one, then a(root) on the new one.
            a.a(b, false);

            if (previousRunningTransitions != null) {
                for (m runningTransition : previousRunningTransitions) {
                    runningTransition.e(b);
                }
            }
            a.a(b);
            return true;
        }

    }
}
