/*
 * Stateless StateListener singleton: getState always reports 0 and clear does nothing, for use
 * where a listener is required.
 */
package unnamed;

public final class NoOpListener implements StateListener {
    public static final NoOpListener INSTANCE = new NoOpListener();
    private static final int state = 0;

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void clear() {
    }

    private NoOpListener() {
    }
}
