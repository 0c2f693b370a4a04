package unnamed

import android.content.SharedPreferences
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb

/**
 * The session settings (also provided as PreferencesModule.provideCoreSettings): the user's token, kept in
 * the app's encrypted preferences under USER_TOKEN, where AuthHeaderInterceptor and the token
 * request of ChoiceActivity read it.
 */
class SharedPreferenceService(private val sharedPreferences: SharedPreferences) {

    val isLoggedIn: Boolean
        get() = hasToken()

    fun hasToken(): Boolean = !sharedPreferences.getString(USER_TOKEN, null).isNullOrEmpty()

    fun saveAuthentication(authenticationModelDb: AuthenticationModelDb) {
        sharedPreferences.edit().putString(USER_TOKEN, authenticationModelDb.token).apply()
    }

    /**
     * Forgets the token. Only the token is removed: the encrypted preferences keep their own entries.
     */
    fun clear() {
        sharedPreferences.edit().remove(USER_TOKEN).apply()
    }

    companion object {
        const val USER_TOKEN = "USER_TOKEN"
    }
}
