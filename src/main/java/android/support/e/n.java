package android.support.e;

/**
 * Hears the end of a transition.
 */
public interface n {

    /**
     * Called once every animator of the transition has ended, or at once when nothing changed.
     */
    void a(m transition);
}
