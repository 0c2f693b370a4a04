/*
 * Turns each kind of update-check result into a modal dialog on the given activity. None of the
 * dialogs can be cancelled by back or an outside tap, so the user must press a button. Every
 * button either finishes the activity or records the item through UpdateManager.save before
 * handing control back.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dordevia.socodevi.R;

import io.github.btkelly.gandalf.models.Alert;
import io.github.btkelly.gandalf.models.OptionalUpdate;
import io.github.btkelly.gandalf.models.RequiredUpdate;

/**
 * Shows the dialog for each outcome of the update check. Closing the app finishes the activity; updating
 * opens the store page and finishes it; skipping or acknowledging goes on through UpdateCallback.onDismiss.
 */
public final class UpdateDispatcher {
    public interface UpdateCallback {
        void onDismiss();
    }

    private UpdateDispatcher() {
    }

    /**
     * A required update has no skip button, and both of its buttons finish the activity, so this
     * method takes no callback.
     */
    public static void dispatchRequired(final Activity activity, final UpdateManager manager, RequiredUpdate update) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_required_title)
                .setMessage(update.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.download_update_button, (dialog, which) -> {
                    manager.openStore(activity);
                    activity.finish();
                })
                .setNegativeButton(R.string.close_app_button, (dialog, which) -> activity.finish())
                .show();
    }

    public static void dispatchOptional(final Activity activity, final UpdateManager manager, final OptionalUpdate update,
                                        final UpdateCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_available_title)
                .setMessage(update.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.download_update_button, (dialog, which) -> {
                    manager.openStore(activity);
                    activity.finish();
                })
                .setNeutralButton(R.string.skip_update_button, (dialog, which) -> {
                    // The update is saved before the callback runs, so the manager already holds
                    // it when the caller goes on.
                    manager.save(update);
                    callback.onDismiss();
                })
                .setNegativeButton(R.string.close_app_button, (dialog, which) -> activity.finish())
                .show();
    }

    public static void dispatchAlert(final Activity activity, final UpdateManager manager, final Alert alert,
                                     final UpdateCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_title)
                .setMessage(alert.getMessage())
                .setCancelable(false);
        // A blocking alert offers only a button that finishes the activity and never reaches the
        // callback. A non-blocking alert is saved when OK is pressed and then dismissed through
        // the callback.
        if (alert.isBlocking()) {
            builder.setPositiveButton(R.string.close_app_button, (dialog, which) -> activity.finish());
        } else {
            builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
                manager.save(alert);
                callback.onDismiss();
            });
        }
        builder.show();
    }
}
