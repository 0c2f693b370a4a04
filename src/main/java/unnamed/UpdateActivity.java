/*
 * Base screen that shows the layout from getLayoutId, then starts the shared UpdateManager,
 * passing this activity twice, and reacts to the result. Required updates, alerts and optional
 * updates go to UpdateDispatcher; no update, or a dismissal reported through onDismiss, runs the
 * subclass's onProceed.
 */
package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.github.btkelly.gandalf.models.Alert;
import io.github.btkelly.gandalf.models.OptionalUpdate;
import io.github.btkelly.gandalf.models.RequiredUpdate;

public abstract class UpdateActivity extends AppCompatActivity implements UpdateListener, UpdateDispatcher.UpdateCallback {
    /**
     * Set in onCreate and passed to every dispatch, so update callbacks depend on onCreate having
     * run.
     */
    private UpdateManager checker;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        checker = UpdateManager.getInstance();
        checker.start(this, this);
    }

    @Override
    public final void onRequiredUpdate(RequiredUpdate requiredUpdate) {
        UpdateDispatcher.dispatchRequired(this, checker, requiredUpdate);
    }

    @Override
    public final void onAlert(Alert alert) {
        UpdateDispatcher.dispatchAlert(this, checker, alert, this);
    }

    @Override
    public void onNoUpdate() {
        // Nothing to show, so control goes straight to the subclass.
        onProceed();
    }

    @Override
    public final void onOptionalUpdate(OptionalUpdate optionalUpdate) {
        UpdateDispatcher.dispatchOptional(this, checker, optionalUpdate, this);
    }

    @Override
    public final void onDismiss() {
        onProceed();
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    public abstract int getLayoutId();

    public abstract void onProceed();
}
