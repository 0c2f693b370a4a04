package unnamed;

import io.github.btkelly.gandalf.models.Alert;
import io.github.btkelly.gandalf.models.OptionalUpdate;
import io.github.btkelly.gandalf.models.RequiredUpdate;

/**
 * The outcome of UpdateManager.start, delivered on the main thread: exactly one of these is called.
 */
public interface UpdateListener {
    void onRequiredUpdate(RequiredUpdate requiredUpdate);

    void onOptionalUpdate(OptionalUpdate optionalUpdate);

    void onAlert(Alert alert);

    void onNoUpdate();
}
