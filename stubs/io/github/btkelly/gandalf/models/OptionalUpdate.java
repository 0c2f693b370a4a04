// Stand-in for io.github.btkelly.gandalf.models.OptionalUpdate of the Gandalf update-check library (not
// served by Maven Central here): the optional update of the update document, with the members the app's
// update check calls.
package io.github.btkelly.gandalf.models;

public class OptionalUpdate {
    private final String optionalVersion;
    private final String message;

    public OptionalUpdate(String optionalVersion, String message) {
        this.optionalVersion = optionalVersion;
        this.message = message;
    }

    public String getOptionalVersion() {
        return optionalVersion;
    }

    public String getMessage() {
        return message;
    }
}
