package android.support.e;

import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * A scene of one root: what the root shows at a time. Each root remembers its current scene.
 */
public class l {

    private static final WeakHashMap<ViewGroup, l> currentScenes = new WeakHashMap<>();

    private final ViewGroup sceneRoot;

    public l(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
    }

    /**
     * The root's current scene, or null when it has none.
     */
    static l a(ViewGroup sceneRoot) {
        return currentScenes.get(sceneRoot);
    }

    /**
     * Makes the scene the root's current one; null clears it.
     */
    static void a(ViewGroup sceneRoot, l scene) {
        if (scene == null) {
            currentScenes.remove(sceneRoot);
        } else {
            currentScenes.put(sceneRoot, scene);
        }
    }

    /**
     * Leaves the scene: it is its root's current scene no more.
     */
    public void a() {
        if (a(sceneRoot) == this) {
            a(sceneRoot, null);
        }
    }
}
