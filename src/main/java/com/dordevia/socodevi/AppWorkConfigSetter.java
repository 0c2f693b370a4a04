package com.dordevia.socodevi;

import androidx.work.WorkerFactory;

/**
 * Sets the <tt>workerFactory</tt> field of <tt>App</tt> from outside the class.
 */
public final class AppWorkConfigSetter {
    /**
     * Replaces whatever the field held; the argument is stored as given, null included.
     */
    public static void setWorkerFactory(App app, WorkerFactory workerFactory) {
        app.workerFactory = workerFactory;
    }
}
