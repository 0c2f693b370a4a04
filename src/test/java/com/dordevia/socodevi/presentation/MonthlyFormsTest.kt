package com.dordevia.socodevi.presentation

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.StubServerRule
import com.dordevia.socodevi.downloaded
import com.dordevia.socodevi.offline
import com.dordevia.socodevi.until
import com.dordevia.socodevi.presentation.forms.FormsActivity
import com.dordevia.socodevi.presentation.performcoopselection.DordeviaActivity
import com.dordevia.socodevi.presentation.sync.SyncActivity
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel
import com.dordevia.socodevi.data.database.model.RawDataValueModel
import com.google.android.material.tabs.TabLayout
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.securepreferences.SecurePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.YearMonth

/** The monthly forms path: projects, organizations, the two form tabs and their sync, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MonthlyFormsTest {
    @get:Rule val stub = StubServerRule()

    private val token by lazy {
        val connection = URL(stub.server.baseUrl + "v2/auth/login/").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"username":"tecnico","password":"campo2024"}""".toByteArray()) }
        Regex("\"token\"\\s*:\\s*\"(\\w+)\"").find(connection.inputStream.reader().readText())!!.groupValues[1]
    }

    private fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).setup().get()

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun openProjects(): DordeviaActivity {
        SecurePreferences(stub.app, Build.FINGERPRINT, null).edit().putString("USER_TOKEN", token).commit()
        return start(DordeviaActivity::class.java)
    }

    /** Projects -> the coffee project (unless its organizations show) -> the organization at [position] -> its forms. */
    private fun openForms(dordevia: DordeviaActivity, position: Int): FormsActivity {
        val projects = dordevia.findViewById<RecyclerView>(R.id.rvProject)
        if (projects != null) {
            until { projects.adapter?.itemCount == 1 }
            projects.row(0).performClick()
        }
        until { dordevia.findViewById<RecyclerView>(R.id.rvOrganizations)?.adapter?.itemCount == 2 }
        dordevia.findViewById<RecyclerView>(R.id.rvOrganizations).row(position).performClick()
        val forms = stub.next(dordevia) as FormsActivity
        until { forms.findViewById<TabLayout>(R.id.formsTabLayout).tabCount == 2 }
        return forms
    }

    private fun FormsActivity.list(id: Int): RecyclerView {
        until { findViewById<RecyclerView>(id)?.adapter != null }
        return findViewById(id)
    }

    @Test
    fun projectsOrganizationsAndForms() {
        val dordevia = openProjects()
        val projects = dordevia.findViewById<RecyclerView>(R.id.rvProject)
        until { projects.adapter?.itemCount == 1 }
        assertEquals("Café sostenible", projects.row(0).findViewById<TextView>(R.id.tvProjectLabel).text)
        projects.row(0).performClick()
        until { dordevia.findViewById<RecyclerView>(R.id.rvOrganizations)?.adapter?.itemCount == 2 }
        assertEquals("Café sostenible", dordevia.title)

        val search = shadowOf(dordevia).optionsMenu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("ASOCIACION", false)
        val organizations = dordevia.findViewById<RecyclerView>(R.id.rvOrganizations)
        until { organizations.adapter?.itemCount == 1 }
        organizations.row(0).performClick()
        val intent = shadowOf(dordevia).nextStartedActivity
        assertEquals("102", intent.getStringExtra("ORGANIZATION_ID"))

        val forms = start(FormsActivity::class.java, intent)
        val tabs = forms.findViewById<TabLayout>(R.id.formsTabLayout)
        until { tabs.tabCount == 2 }
        assertEquals("Asociación Las Flores", forms.title)
        assertEquals(listOf("Raw data", "Management tools"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        val rows = forms.list(R.id.rawDataRecyclerView)
        until { rows.findViewHolderForAdapterPosition(3) != null }
        assertEquals("Quintales de café acopiados", rows.row(3).findViewById<TextView>(R.id.rawDataTitle).text)
    }

    /** The sync screen's list, once its three rows (the month's pending forms) show. */
    private fun SyncActivity.pending() =
        findViewById<RecyclerView>(R.id.syncRecyclerView).also { list -> until { list.adapter?.itemCount == 3 } }

    private fun storedRawValues() = SQLite.select().from(RawDataValueModel::class.java).queryList()

    /** Types 25 as the first raw value and switches the first management tool on, for this month. */
    private fun enterValues(forms: FormsActivity) {
        val raw = forms.list(R.id.rawDataRecyclerView)
        until { raw.findViewHolderForAdapterPosition(3) != null }
        raw.row(3).findViewById<EditText>(R.id.rawDataCurrentEntry).setText("25")
        until { storedRawValues().size == 1 }
        forms.findViewById<TabLayout>(R.id.formsTabLayout).getTabAt(1)!!.select()
        val tools = forms.list(R.id.managementToolsRecyclerView)
        until { tools.findViewHolderForAdapterPosition(3) != null }
        tools.row(3).findViewById<Switch>(R.id.managementToolsCurrentEntry).performClick()
        until { SQLite.select().from(ManagementToolsValueModel::class.java).queryList().any { it.value } }
    }

    private fun serverForm(kind: String) =
        (URL(stub.server.baseUrl + "organizations/101/$kind/").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Token $token") }.inputStream.reader().readText()

    /** The path, as a user taps it from the login to the sent month. */
    @Test
    fun fromTheChoiceScreenToASentMonth() {
        val choice = stub.login("tecnico", "campo2024")
        // The choice screen downloads the offline data first
        downloaded(choice)
        choice.findViewById<Button>(R.id.btnDordevia).performClick()
        val dordevia = stub.next(choice) as DordeviaActivity

        val forms = openForms(dordevia, 1)
        enterValues(forms)
        forms.onBackPressed()
        assertTrue(forms.isFinishing)
        val again = openForms(dordevia, 1)
        val raw = again.list(R.id.rawDataRecyclerView)
        until { raw.findViewHolderForAdapterPosition(3) != null }
        assertEquals("25", raw.row(3).findViewById<EditText>(R.id.rawDataCurrentEntry).text.toString())
        again.findViewById<TabLayout>(R.id.formsTabLayout).getTabAt(1)!!.select()
        val tools = again.list(R.id.managementToolsRecyclerView)
        until { tools.findViewHolderForAdapterPosition(3) != null }
        assertTrue(tools.row(3).findViewById<Switch>(R.id.managementToolsCurrentEntry).isChecked)
        again.onBackPressed()

        shadowOf(dordevia).clickMenuItem(R.id.action_sync)
        val sync = stub.next(dordevia) as SyncActivity
        val list = sync.findViewById<RecyclerView>(R.id.syncRecyclerView)
        until { list.adapter?.itemCount == 3 }
        assertEquals("Cooperativa El Progreso", list.row(0).findViewById<TextView>(R.id.organizationLabel).text)
        assertEquals("Raw data", list.row(1).findViewById<TextView>(R.id.formToSyncType).text)
        list.row(1).findViewById<Button>(R.id.formToSyncButton).performClick()
        until { list.adapter?.itemCount == 2 && storedRawValues().isEmpty() }
        assertTrue(serverForm("raw-data").contains(Regex("\"code\":\"RD01\"[^}]*\"value_for_input\":\"25\"")))
    }

    @Test
    fun theFooterSendsTheMonthsTools() {
        val forms = openForms(openProjects(), 1)
        enterValues(forms)
        val tools = forms.list(R.id.managementToolsRecyclerView)
        assertEquals("1 of 4", tools.row(1).findViewById<TextView>(R.id.headerCurrentEntryCount).text)
        tools.scrollToPosition(8)
        until { tools.findViewHolderForAdapterPosition(8) != null }
        tools.row(8).findViewById<Button>(R.id.footerSubmitButton).performClick()
        until { serverForm("management-tools").contains(Regex("\"code\":\"MT01\"[^}]*\"value_for_input\":\"true\"")) }
    }

    @Test
    fun aPendingMonthOpensOnItsOwnTab() {
        enterValues(openForms(openProjects(), 1))
        val sync = start(SyncActivity::class.java)
        val list = sync.pending()
        assertEquals("Management tools", list.row(2).findViewById<TextView>(R.id.formToSyncType).text)
        list.row(2).performClick()
        assertTrue(sync.isFinishing)
        val forms = start(FormsActivity::class.java, shadowOf(sync).nextStartedActivity)
        until { forms.findViewById<RecyclerView>(R.id.managementToolsRecyclerView) != null }
        assertEquals(1, forms.findViewById<TabLayout>(R.id.formsTabLayout).selectedTabPosition)
    }

    @Test
    fun offlineTheStoredFormsOpenAndNothingIsSent() {
        val dordevia = openProjects()
        enterValues(openForms(dordevia, 1))
        val connectivity = stub.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)

        val raw = openForms(start(DordeviaActivity::class.java), 1).list(R.id.rawDataRecyclerView)
        until { raw.findViewHolderForAdapterPosition(3) != null }
        assertEquals("25", raw.row(3).findViewById<EditText>(R.id.rawDataCurrentEntry).text.toString())

        val sync = start(SyncActivity::class.java)
        val list = sync.pending()
        list.row(1).findViewById<Button>(R.id.formToSyncButton).performClick()
        assertEquals(sync.getString(R.string.sync_error_no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun anInvalidTokenIsReported() {
        SecurePreferences(stub.app, Build.FINGERPRINT, null).edit().putString("USER_TOKEN", "expired").commit()
        val dordevia = start(DordeviaActivity::class.java)
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(dordevia.getString(R.string.all_error_invalid_token), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lastMonthsToolsCarryOverToAnEmptyMonth() {
        val last = YearMonth.now().minusMonths(1)
        postTools(last, """{"MT02":"true"}""")
        val forms = openForms(openProjects(), 1)
        forms.findViewById<TabLayout>(R.id.formsTabLayout).getTabAt(1)!!.select()
        val tools = forms.list(R.id.managementToolsRecyclerView)
        until { tools.findViewHolderForAdapterPosition(4) != null }
        assertTrue(tools.row(4).findViewById<Switch>(R.id.managementToolsCurrentEntry).isChecked)
        until { SQLite.select().from(ManagementToolsValueModel::class.java).queryList().map { it.code to it.value } == listOf("MT02" to true) }
    }

    @Test
    fun aMonthTappedTwiceIsSentOnce() {
        enterValues(openForms(openProjects(), 1))
        val sync = start(SyncActivity::class.java)
        val list = sync.pending()
        val send = list.row(1).findViewById<Button>(R.id.formToSyncButton)
        send.performClick()
        send.performClick()
        until { list.adapter?.itemCount == 2 && storedRawValues().isEmpty() }
        // A second post would follow the first at once
        Thread.sleep(1000)
        assertEquals(1, stub.server.monthlyPosts.get())
    }

    @Test
    fun offlineTheFormsOpenWithoutTheSpinner() {
        openForms(openProjects(), 1)
        offline {
            val forms = openForms(start(DordeviaActivity::class.java), 1)
            assertEquals(View.GONE, forms.findViewById<View>(R.id.progress).visibility)
        }
    }

    @Test
    fun anEarlierMonthShowsOnlyItsOwnTools() {
        val before = YearMonth.now().minusMonths(3)
        postTools(before, """{}""")
        val forms = openForms(openProjects(), 1)
        enterValues(forms)
        val tools = forms.list(R.id.managementToolsRecyclerView)
        val dates = tools.row(0).findViewById<Spinner>(R.id.dateSelectorSpinner)
        val lastMonth = dates.getItemAtPosition(1).toString()
        dates.setSelection(1)
        until { tools.row(3).findViewById<TextView>(R.id.managementToolsCurrentEntryDate).text == lastMonth }
        assertFalse(tools.row(3).findViewById<Switch>(R.id.managementToolsCurrentEntry).isChecked)
    }

    /** Stores management tools for a month on the server, as another device would have sent them. */
    private fun postTools(month: YearMonth, indicators: String) =
        (URL(stub.server.baseUrl + "forms/management-tools/").openConnection() as HttpURLConnection).apply {
            doOutput = true
            setRequestProperty("Authorization", "Token $token")
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"organization":"101","month":"${month.monthValue}","year":"${month.year}","indicators":$indicators}""".toByteArray()) }
        }.inputStream.close()
}
