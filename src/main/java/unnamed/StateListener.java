package unnamed;

/**
 * A listener holding a state (NoOpListener is the stateless one): read the state, clear it.
 */
public interface StateListener {
    int getState();

    void clear();
}
