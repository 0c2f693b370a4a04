package com.dordevia.socodevi.presentation.impactcoopselection

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.StubServerRule
import com.dordevia.socodevi.data.api.model.UserModel
import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormActivity
import com.dordevia.socodevi.presentation.datacollectionsync.DataCollectionSyncActivity
import com.dordevia.socodevi.presentation.validations.ValidationActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppModule
import unnamed.AuthHeaderInterceptor
import unnamed.DatabaseRepository
import unnamed.FormRepository
import unnamed.NetworkModule
import unnamed.PhotoFiles

/** The families path: projects, the project's hub, its families and their categories, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class FamiliesTest {
    @get:Rule val stub = StubServerRule()

    private val db by lazy { DatabaseRepository() }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    private fun offline(off: Boolean) =
        shadowOf(stub.app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(!off)

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun RecyclerView.labels(id: Int): List<String> {
        waitUntil { (0 until adapter!!.itemCount).all { findViewHolderForAdapterPosition(it) != null } }
        return (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }
    }

    private fun ImpactcoopSelectionActivity.list(id: Int, count: Int): RecyclerView {
        waitUntil { findViewById<RecyclerView>(id)?.adapter?.itemCount == count }
        return findViewById(id)
    }

    private fun login() {
        val app = stub.app
        val network = NetworkModule()
        val prefs = SecurePreferences(app, Build.FINGERPRINT, null)
        val gateway = network.provideGatewayService(network.provideHttpClient(AuthHeaderInterceptor(prefs, app)),
            network.provideBaseUrl(), AppModule(app).createMoshi())
        prefs.edit().putString("USER_TOKEN", gateway.authenticate(UserModel("tecnico", "campo2024")).blockingGet().token).commit()
    }

    /** Logged in: the selection screen, its one project tapped, then the hub's families button. */
    private fun openFamilies(): ImpactcoopSelectionActivity {
        login()
        val selection = Robolectric.buildActivity(ImpactcoopSelectionActivity::class.java,
            ImpactcoopSelectionActivity.createIntent(stub.app)).setup().get()
        selection.list(R.id.rvProject, 1).row(0).performClick()
        waitUntil { selection.findViewById<View>(R.id.btnCoopFamilies) != null }
        selection.findViewById<View>(R.id.btnCoopFamilies).performClick()
        selection.list(R.id.rvFamilies, 2)
        return selection
    }

    /** The family list's row [position] opened: its categories, each expanded. */
    private fun openCategories(selection: ImpactcoopSelectionActivity, position: Int): RecyclerView {
        selection.findViewById<RecyclerView>(R.id.rvFamilies).row(position).performClick()
        val categories = selection.list(R.id.rvCategories, 3)
        waitUntil { categories.findViewHolderForAdapterPosition(2) != null }
        (0..2).forEach { categories.row(it).findViewById<View>(R.id.llToggleAccordion).performClick() }
        return categories
    }

    private fun RecyclerView.entities(position: Int) = row(position).findViewById<RecyclerView>(R.id.rvCategoryElements)

    /** The category at [position] expanded (a reload shows them collapsed), its first entity deleted and confirmed. */
    private fun deleteEntity(categories: RecyclerView, position: Int) {
        waitUntil { categories.findViewHolderForAdapterPosition(position) != null }
        if (categories.entities(position).visibility != View.VISIBLE) categories.row(position).findViewById<View>(R.id.llToggleAccordion).performClick()
        waitUntil { categories.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<RecyclerView>(R.id.rvCategoryElements)?.findViewHolderForAdapterPosition(0) != null }
        categories.entities(position).row(0).findViewById<View>(R.id.ivDeleteEntity).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun projectHubFamiliesOnlineAndOfflineSearchCategoriesAndDelete() {
        val selection = openFamilies()
        assertEquals(listOf("Ana", "José Martínez"), selection.list(R.id.rvFamilies, 2).labels(R.id.familyLabel))

        // Back to the hub, then the families again with the network off: the stored rows
        offline(true)
        selection.onBackPressed()
        waitUntil { selection.findViewById<View>(R.id.btnCoopFamilies) != null }
        selection.findViewById<View>(R.id.btnCoopFamilies).performClick()
        assertEquals(listOf("Ana", "José Martínez"), selection.list(R.id.rvFamilies, 2).labels(R.id.familyLabel))
        offline(false)

        val search = shadowOf(selection).optionsMenu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("jose", false)
        assertEquals(listOf("José Martínez"), selection.list(R.id.rvFamilies, 1).labels(R.id.familyLabel))
        search.setQuery("", false)

        val categories = openCategories(selection, selection.list(R.id.rvFamilies, 2).labels(R.id.familyLabel).indexOf("Ana"))
        assertEquals(listOf("Parcelas", "Vivienda", "Personas"), categories.labels(R.id.tvLabel))
        assertEquals(listOf("El Alto"), categories.entities(0).labels(R.id.tvEntityLabel))
        assertEquals(listOf("María López"), categories.entities(2).labels(R.id.tvEntityLabel))

        // Online the parcel goes from the server; offline the housing's delete is queued
        deleteEntity(categories, 0)
        waitUntil { stub.server.data["entities"].none { it["id"].asText() == "5003" } }
        offline(true)
        deleteEntity(selection.list(R.id.rvCategories, 3), 1)
        waitUntil { db.getActionsRx().blockingGet().isNotEmpty() }
        val action = db.getActionsRx().blockingGet().single()
        assertEquals(ActionModel.ActionType.DELETE to "5004", action.type to db.getEntityByLocalId(action.entity!!.localId)!!.serverId)
        assertTrue(stub.server.data["entities"].any { it["id"].asText() == "5004" })
    }
}
