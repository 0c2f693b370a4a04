// Stand-in for io.github.btkelly.gandalf.models.RequiredUpdate of the Gandalf update-check library (not
// served by Maven Central here): the required update of the update document, with the members the app's
// update check calls.
package io.github.btkelly.gandalf.models;

public class RequiredUpdate {
    private final String minimumVersion;
    private final String message;

    public RequiredUpdate(String minimumVersion, String message) {
        this.minimumVersion = minimumVersion;
        this.message = message;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getMessage() {
        return message;
    }
}
