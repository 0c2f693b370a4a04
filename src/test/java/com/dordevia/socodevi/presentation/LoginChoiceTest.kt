/*
 * Drives the login screen, and the choice screen reached after it, in Robolectric against the
 * local HTTP server that StubServerRule runs. Each test enters through stub.launch, login or
 * stub.login, then checks views, the DBFlow tables, the token kept in SecurePreferences and the
 * WorkManager state of the unique work "BPO". The click and confirm helpers idle the main looper
 * after each tap, so posted work and dialogs have settled before any assertion. JUnit builds a new
 * instance, and with it a new rule, for every test.
 */
package com.dordevia.socodevi.presentation

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dordevia.socodevi.BuildConfig
import com.dordevia.socodevi.R
import com.dordevia.socodevi.StubServerRule
import com.dordevia.socodevi.downloaded
import com.dordevia.socodevi.until
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb
import com.dordevia.socodevi.data.database.model.AuthenticationModelGroup
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.GroupModel
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.dordevia.socodevi.data.database.model.RegisterParticipantForm
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.presentation.choice.ChoiceActivity
import com.dordevia.socodevi.presentation.login.LoginActivity
import com.fasterxml.jackson.databind.node.ArrayNode
import com.google.android.material.textfield.TextInputEditText
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.securepreferences.SecurePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Login, the choice screen and the offline download, from App as the manifest names it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginChoiceTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * Returns the WorkInfo list of the unique work named "BPO"; get() blocks on the future, so the
     * list is current when it returns. The download test polls it until the list is non-empty and
     * every entry has finished.
     */
    private fun bpo(): List<WorkInfo> = WorkManager.getInstance(stub.app).getWorkInfosForUniqueWork("BPO").get()

    /** Starts the app from its launcher and logs in as [user]: the screen reached (the login screen on an error). */
    private fun login(user: String, password: String) = stub.enter(stub.launch(), user, password)

    /**
     * Reads a TextView's text as a String; a wrong id fails with an exception, because
     * findViewById then returns null.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The single AuthenticationModelDb row, or null when the table is empty; the tests read null
     * as logged out.
     */
    private fun authentication() = SQLite.select().from(AuthenticationModelDb::class.java).querySingle()

    /** The token as the app stores it (PreferencesModule's preferences). */
    private fun token() = SecurePreferences(stub.app, Build.FINGERPRINT, null).getString("USER_TOKEN", null)

    /**
     * Clicks the view, idles the main looper so the click's posted work runs, then returns the
     * next intent that activity started, or null if there was none. Robolectric removes the intent
     * it returns, so a later call sees only newer starts.
     */
    private fun click(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog or the
     * cast fails, then idles the looper so the button's handler has run.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rightLoginReachesTheChoiceScreenWithTheUserName() {
        // A successful login stores the user's group links (group ids 1 and 2) and the group rows,
        // and writes the token; token()!! fails the test if no token was written.
        val choice = stub.login("tecnico", "campo2024")
        assertEquals("Welcome, tecnico", text(choice, R.id.tvUsername))
        assertEquals(listOf(1L, 2L), SQLite.select().from(AuthenticationModelGroup::class.java).queryList().map { it.groupModel!!.id })
        assertEquals(listOf("Zona Norte", "Zona Sur"), SQLite.select().from(GroupModel::class.java).queryList().map { it.label })
        assertTrue(token()!!.isNotEmpty())
    }

    @Test
    fun wrongPasswordAndUserWithoutPermissionShowTheirMessages() {
        // A wrong password keeps the login screen, and its loginError view shows the
        // invalid-credentials string.
        assertEquals(stub.app.getString(R.string.login_error_invalid_credentials), text(login("tecnico", "wrong"), R.id.loginError))
        // The stand-in answers this user with a token and no permission: the app's rule turns it away.
        val login = login("invitado", "invitado2024")
        assertEquals(stub.app.getString(R.string.login_error_invalid_permissions), text(login, R.id.loginError))
        // The user is turned away before anything is stored: no activity starts, and neither an
        // authentication row nor a token remains.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(authentication())
        assertNull(token())
    }

    @Test
    fun unreachableServerShowsTheNetworkError() {
        // With the server stopped the request fails at the connection, and the app shows the
        // generic network message rather than a credentials error.
        stub.server.stop()
        assertEquals(stub.app.getString(R.string.all_error_network_generic), text(login("tecnico", "campo2024"), R.id.loginError))
    }

    @Test
    fun loginButtonIsEnabledOnlyWhileBothFieldsAreFilled() {
        // The button's state follows both fields: it is enabled only while neither is empty, so
        // clearing the user field turns it off again.
        val login = stub.launch() as LoginActivity
        val button = login.findViewById<Button>(R.id.btLogin)
        login.findViewById<TextInputEditText>(R.id.tiLoginInput).setText("tecnico")
        assertFalse(button.isEnabled)
        login.findViewById<TextInputEditText>(R.id.tiPasswordInput).setText("x")
        assertTrue(button.isEnabled)
        login.findViewById<TextInputEditText>(R.id.tiLoginInput).setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun forgotPasswordOpensTheBrowserAndTheVersionIsShown() {
        val login = stub.launch() as LoginActivity
        // The !! fails the test if the tap started nothing.
        val opened = click(login, R.id.btForgotPassword)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://app.example/user/login/password_reset/"), opened.data)
        // startsWith allows more text after VERSION_NAME in the label.
        assertTrue(text(login, R.id.tvVersion).startsWith(BuildConfig.VERSION_NAME))
    }

    @Test
    fun storedTokenGoesStraightToTheChoiceScreen() {
        // The first login stores the token, so a second launch from the launcher opens
        // ChoiceActivity directly.
        stub.login("tecnico", "campo2024")
        assertTrue(stub.launch() is ChoiceActivity)
    }

    @Test
    fun downloadFillsTheDatabaseAndShowsItsProgress() {
        // A training of a project the download does not store is left out, the rest stored.
        (stub.server.data["trainings"] as ArrayNode).addObject().put("id", 399).put("title", "t").put("type", "t")
            .put("projectId", 99).apply { putArray("instructors"); putArray("participants"); putArray("sessions"); putObject("form") }
        // The choice screen starts the download by itself; each pass of the loop below samples
        // pbBPO's progress into seen.
        val choice = stub.login("tecnico", "campo2024")
        val seen = mutableSetOf<Int>()
        // until repeats the block until it returns true. Here that needs every BPO work to be
        // finished and the label to have left the syncing text, so both the worker and the UI are
        // done.
        until {
            seen += choice.findViewById<ProgressBar>(R.id.pbBPO).progress
            bpo().let { it.isNotEmpty() && it.all { work -> work.state.isFinished } } && text(choice, R.id.tvBPO) != stub.app.getString(R.string.choice_bpo_syncing)
        }
        assertEquals(stub.app.getString(R.string.choice_bpo_done), text(choice, R.id.tvBPO))
        // At least one sample must fall in 1..99, so a bar that jumps straight from 0 to 100
        // fails; the message prints the sampled values.
        assertTrue("progress seen: $seen", seen.any { it in 1..99 })
        assertEquals(2, SQLite.select().from(ProjectModel::class.java).queryList().size)
        assertTrue(SQLite.select().from(CategoryModelDb::class.java).queryList().isNotEmpty())
        assertTrue(SQLite.select().from(EntityModelDb::class.java).queryList().isNotEmpty())
        // Of the server's trainings only 301 and 302 remain, and the added 399 with projectId 99
        // is absent; sorted() removes any reliance on query order.
        assertEquals(listOf(301L, 302L), SQLite.select().from(TrainingModelDb::class.java).queryList().map { it.id }.sorted())
        assertEquals(2, SQLite.select().from(RegisterModelDb::class.java).queryList().size)
        // At least one stored answer must contain the JSON fragment "quantity":5.
        assertTrue(SQLite.select().from(RegisterParticipantForm::class.java).queryList().any { it.answer.contains("\"quantity\":5") })
        assertTrue(authentication()!!.isOfflineDataLoaded)
    }

    @Test
    fun buttonsFollowThePermissionsAndTheOnlyGroupIsChosen() {
        // This user has a single group.
        val choice = stub.login("cooperativa", "coop2024")
        // Waiting for the group spinner to show means the permission and group steps have run.
        until { choice.findViewById<View>(R.id.spGroup).isShown }
        assertFalse(choice.findViewById<Button>(R.id.btnDordevia).isEnabled)
        // The spinner stands at position 1 and the stored current group is id 2, so the only group
        // was chosen without a tap.
        assertEquals(1, choice.findViewById<Spinner>(R.id.spGroup).selectedItemPosition)
        assertEquals(2L, authentication()!!.currentGroup!!.id)
        // The ImpactCoop button's intent is checked by the target's class name, as a string.
        assertEquals("com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionActivity", click(choice, R.id.btnImpactcoop)!!.component!!.className)
    }

    @Test
    fun chosenGroupIsSavedAndDordeviaOpens() {
        val choice = stub.login("tecnico", "campo2024")
        val spinner = choice.findViewById<Spinner>(R.id.spGroup)
        until { spinner.isShown }
        // Selecting position 2 makes group 2 the current one; the save happens after the
        // selection, hence the wait for currentGroup.
        spinner.setSelection(2)
        until { authentication()!!.currentGroup != null }
        assertEquals(2L, authentication()!!.currentGroup!!.id)
        assertEquals("com.dordevia.socodevi.presentation.performcoopselection.DordeviaActivity", click(choice, R.id.btnDordevia)!!.component!!.className)
    }

    @Test
    fun logoutAfterConfirmationReturnsToLogin() {
        val choice = stub.login("tecnico", "campo2024")
        // The logout button opens a confirmation dialog, and confirm presses its positive button.
        click(choice, R.id.btnLogout)
        confirm()
        // After confirming, the choice screen starts the login screen, and both the authentication
        // row and the token are gone.
        assertTrue(stub.next(choice) is LoginActivity)
        assertNull(authentication())
        assertNull(token())
    }

    @Test
    fun anotherAppGetsTheStoredToken() {
        stub.login("tecnico", "campo2024")
        // An intent with the token-request action and the text/plain type, sent straight to
        // ChoiceActivity, must make it finish with RESULT_OK and the stored token in the
        // DATA_TOKEN extra.
        val request = Intent("com.sygif.sygmobile.TOKEN_REQUEST").setType("text/plain").setClass(stub.app, ChoiceActivity::class.java)
        val choice = stub.open(request)
        assertTrue(choice.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(choice).resultCode)
        assertEquals(token(), shadowOf(choice).resultIntent.getStringExtra("DATA_TOKEN"))
    }

    @Test
    fun offlineLogoutIsDisabledAndTheDownloadRefused() {
        val choice = stub.login("tecnico", "campo2024")
        // The download is awaited while still online, so offline data exists before the network is
        // cut.
        downloaded(choice)
        val connectivity = choice.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        // Clearing the active network info covers code that polls connectivity, and calling onLost
        // on every registered callback covers listeners; idling lets the screen react.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()
        // Offline the logout button is disabled, and a refresh confirmed in its dialog is refused
        // with the no-offline-data toast.
        assertFalse(choice.findViewById<Button>(R.id.btnLogout).isEnabled)
        click(choice, R.id.ivBpoRefresh)
        confirm()
        assertEquals(stub.app.getString(R.string.login_error_no_offline_data), ShadowToast.getTextOfLatestToast())
    }
}
