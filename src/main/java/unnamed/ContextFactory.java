/*
 * Supplies an Android Context for Dagger by asking the held PreferencesModule on every get call,
 * through the static provideContext.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
    private final PreferencesModule contextSource;

    public ContextFactory(PreferencesModule contextSource) {
        this.contextSource = contextSource;
    }

    public static ContextFactory of(PreferencesModule contextSource) {
        return new ContextFactory(contextSource);
    }

    public static Context provideContext(PreferencesModule instance) {
        Context context = instance.provideContext();
        // Fails with an exception instead of handing a null Context onward.
        Preconditions.checkNotNull(context);
        return context;
    }

    @Override
    public Context get() {
        return provideContext(this.contextSource);
    }
}
