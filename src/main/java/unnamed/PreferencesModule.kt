/*
 * Supplies the app as a Context, the encrypted shared preferences built from it, and a
 * SharedPreferenceService. provideCoreSettings wraps whatever preferences it is handed rather than
 * building its own.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.dordevia.socodevi.App
import com.securepreferences.SecurePreferences

class PreferencesModule internal constructor(private val app: App) {

    private val context: Context = app

    /**
     * Always null.
     */
    fun provideFallbackString(): String? = null

    /**
     * The preferences depend on Build.FINGERPRINT, which changes with each system build.
     */
    fun providePreferences(): SharedPreferences =
            SecurePreferences(context, Build.FINGERPRINT, null)

    fun provideCoreSettings(sharedPreferences: SharedPreferences): SharedPreferenceService =
            SharedPreferenceService(sharedPreferences)

    fun provideContext(): Context = app
}
