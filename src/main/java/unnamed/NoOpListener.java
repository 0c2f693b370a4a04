package unnamed;

/**
 * Shared stateless listener: getState always returns 0 and clear does nothing.
 */
public final class NoOpListener extends Object implements StateListener {
    public static final NoOpListener INSTANCE;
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

    static {
        NoOpListener instance = new NoOpListener();
        INSTANCE = instance;
    }
}
