// Stand-in for io.github.btkelly.gandalf.models.Alert of the Gandalf update-check library (not served by
// Maven Central here): the alert of the update document, with the members the app's update check calls.
package io.github.btkelly.gandalf.models;

public class Alert {
    private final String message;
    private final boolean blocking;

    public Alert(String message, boolean blocking) {
        this.message = message;
        this.blocking = blocking;
    }

    public String getMessage() {
        return message;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
