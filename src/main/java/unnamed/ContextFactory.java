package unnamed;

import android.content.Context;

public final class ContextFactory implements Factory {
    private final AppModule contextSource;

    public ContextFactory(AppModule contextSource) {
        this.contextSource = contextSource;
    }

    public static ContextFactory of(AppModule contextSource) {
        return new ContextFactory(contextSource);
    }

    /**
     * Static so callers without a factory instance get the same null-checked Context that get()
     * returns.
     */
    public static Context provideContext(AppModule instance) {
        Context context = instance.getContext();
        Preconditions.checkNotNull(context);
        return context;
    }

    @Override
    public Context get() {
        // The context is looked up on every call and never cached.
        return provideContext(this.contextSource);
    }
}
