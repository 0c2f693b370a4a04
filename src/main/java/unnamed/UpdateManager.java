/*
 * Checks a remote JSON document for a required update, an alert or an optional update, and reports
 * one outcome to an UpdateListener on the main thread. Builder.build creates the shared instance
 * that getInstance returns, so build must run first. start enqueues an OkHttp request, and its
 * background callback has decide pick the first case that applies, in the order required, alert,
 * optional, else none. The outcome is posted as a Runnable through a main-looper Handler. The save
 * methods write the seen alert message and the skipped optional version to a private
 * SharedPreferences file, and decide reads them to avoid offering the same thing twice.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dordevia.socodevi.BuildConfig;

import org.json.JSONObject;

import java.io.IOException;

import io.github.btkelly.gandalf.models.Alert;
import io.github.btkelly.gandalf.models.OptionalUpdate;
import io.github.btkelly.gandalf.models.RequiredUpdate;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the update document ({"android":{"requiredUpdate", "alert", "optionalUpdate"}}) and compares its
 * versions with the build's version code. A failed fetch or an unreadable document counts as no update.
 */
public final class UpdateManager {
    /** System property that, when set, replaces the update URL given to the Builder (read once, in build()). */
    public static final String URL_PROPERTY = "socodevi.update.url";
    /**
     * Name of the preferences file and its two keys: the seen alert's message text and the skipped
     * optional version string.
     */
    private static final String HISTORY = "update_history";
    private static final String SEEN_ALERT = "alert";
    private static final String SKIPPED_VERSION = "optionalUpdate";

    /**
     * Replaced on every build(); getInstance() throws until the first build().
     */
    private static UpdateManager instance;

    private final Application app;
    private final String packageName;
    private final String url;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so posts made from OkHttp's background threads run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UpdateManager(Application app, String packageName, String url) {
        this.app = app;
        this.packageName = packageName;
        this.url = url;
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UpdateManager.Builder().build() has not been called");
        }
        return instance;
    }

    public void start(Context context, final UpdateListener listener) {
        // The context argument is not read; the request goes to the URL fixed at build time.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.INSTANCE.warn(e);
                // A network failure is treated as no update, so the listener still gets exactly
                // one call.
                mainHandler.post(listener::onNoUpdate);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Runnable outcome;
                // try-with-resources closes the response, and its body, on every path, including
                // when parsing throws.
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("Update check answered " + r.code());
                    // Any failure here lands in the catch below: a non-2xx code, a missing body,
                    // invalid JSON, a missing "android" object, or a non-numeric version that
                    // makes parseInt throw.
                    outcome = decide(new JSONObject(r.body().string()).getJSONObject("android"), listener);
                } catch (Exception e) {
                    AppLogger.INSTANCE.warn(e);
                    outcome = listener::onNoUpdate;
                }
                // The outcome is chosen on the background thread but only runs on the main thread.
                mainHandler.post(outcome);
            }
        });
    }

    private Runnable decide(JSONObject android, UpdateListener listener) throws Exception {
        JSONObject required = android.optJSONObject("requiredUpdate");
        // A required update wins over everything else. Example: with version code 12, a
        // minimumVersion of "13" gives a required update, while "12" falls through to the alert
        // check.
        if (required != null && Integer.parseInt(required.getString("minimumVersion")) > BuildConfig.VERSION_CODE) {
            RequiredUpdate update = new RequiredUpdate(required.getString("minimumVersion"), required.optString("message"));
            return () -> listener.onRequiredUpdate(update);
        }
        JSONObject alert = android.optJSONObject("alert");
        if (alert != null) {
            Alert update = new Alert(alert.getString("message"), alert.optBoolean("blocking"));
            // A blocking alert is shown every time. A non-blocking alert is skipped only when its
            // message equals the one stored by save(Alert), and then the optional check runs.
            if (update.isBlocking() || !update.getMessage().equals(history().getString(SEEN_ALERT, null))) {
                return () -> listener.onAlert(update);
            }
        }
        JSONObject optional = android.optJSONObject("optionalUpdate");
        if (optional != null) {
            String version = optional.getString("optionalVersion");
            // Offered only when newer than the build and not the version stored by
            // save(OptionalUpdate). Example: build 12, optionalVersion "13" and stored "13" gives
            // no update; stored "14" gives an offer.
            if (Integer.parseInt(version) > BuildConfig.VERSION_CODE && !version.equals(history().getString(SKIPPED_VERSION, null))) {
                OptionalUpdate update = new OptionalUpdate(version, optional.optString("message"));
                return () -> listener.onOptionalUpdate(update);
            }
        }
        return listener::onNoUpdate;
    }

    private SharedPreferences history() {
        // Opened on each use instead of cached, and always read from the Application rather than
        // from the caller's context.
        return app.getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
    }

    /** A non-blocking alert, once seen, is not shown again. */
    public void save(Alert alert) {
        // apply() writes asynchronously; decide compares against this exact message text.
        history().edit().putString(SEEN_ALERT, alert.getMessage()).apply();
    }

    /** A skipped optional update is not offered again. */
    public void save(OptionalUpdate optionalUpdate) {
        history().edit().putString(SKIPPED_VERSION, optionalUpdate.getOptionalVersion()).apply();
    }

    /** Opens the store page of the app's package. */
    public void openStore(Activity activity) {
        // A market: URI, so it needs an app that handles that scheme, otherwise startActivity
        // throws.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static final class Builder {
        private Application app;
        private String packageName;
        private String url;

        public Builder app(Application app) {
            this.app = app;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** Installs the UpdateManager that getInstance() returns. */
        public UpdateManager build() {
            // The system property, when set, overrides the builder's url; the tests point update
            // checks at their local server this way.
            instance = new UpdateManager(app, packageName, System.getProperty(URL_PROPERTY, url));
            return instance;
        }
    }
}
