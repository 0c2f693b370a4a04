/*
 * Drives the ImpactCoop families screens in Robolectric, against the server of StubServerRule. The
 * path runs from login and the offline download to ImpactcoopSelectionActivity, its single
 * project's hub, the family list, and each family's categories and entities. Helpers open these
 * levels in order, and each waits with until for a RecyclerView holding the expected number of
 * rows. Results are checked in two places: the server's "entities" data, and the local
 * DatabaseRepository, whose action queue holds the deletes and creations made offline. setOnline
 * switches connectivity between steps.
 */
package com.dordevia.socodevi.presentation.impactcoopselection

import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.StubServerRule
import com.dordevia.socodevi.setOnline
import com.dordevia.socodevi.downloaded
import com.dordevia.socodevi.until
import com.dordevia.socodevi.data.database.model.ActionModel
import com.securepreferences.SecurePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppModule
import unnamed.AuthHeaderInterceptor
import unnamed.DatabaseRepository
import unnamed.FormRepository
import unnamed.NetworkModule

/** The families path: projects, the project's hub, its families and their categories, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class FamiliesTest {
    @get:Rule val stub = StubServerRule()

    /**
     * Built lazily, on a test's first use.
     */
    private val db by lazy { DatabaseRepository() }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Waits until every adapter position has a bound holder, then reads the TextView with the
     * given id from each row, so it needs every row laid out at once.
     */
    private fun RecyclerView.labels(id: Int): List<String> {
        until { (0 until adapter!!.itemCount).all { findViewHolderForAdapterPosition(it) != null } }
        return (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * Waits until the list with this id exists and holds exactly count rows, then returns it.
     */
    private fun ImpactcoopSelectionActivity.list(id: Int, count: Int): RecyclerView {
        until { findViewById<RecyclerView>(id)?.adapter?.itemCount == count }
        return findViewById(id)
    }

    /** From the launcher, logged in; the offline download done, the choice screen's ImpactCoop button: the selection screen, its one project, the hub's families button. */
    private fun openFamilies(): ImpactcoopSelectionActivity {
        val choice = stub.login("tecnico", "campo2024")
        downloaded(choice)
        choice.findViewById<View>(R.id.btnImpactcoop).performClick()
        val selection = stub.next(choice) as ImpactcoopSelectionActivity
        // The selection screen must list exactly one project. Opening it shows the hub, whose
        // families button is awaited before the tap.
        selection.list(R.id.rvProject, 1).row(0).performClick()
        until { selection.findViewById<View>(R.id.btnCoopFamilies) != null }
        selection.findViewById<View>(R.id.btnCoopFamilies).performClick()
        // Returns once the family list holds two rows.
        selection.list(R.id.rvFamilies, 2)
        return selection
    }

    /** The family list's row [position] opened: its categories, each expanded. */
    private fun openCategories(selection: ImpactcoopSelectionActivity, position: Int): RecyclerView {
        val families = selection.findViewById<RecyclerView>(R.id.rvFamilies)
        until { families.findViewHolderForAdapterPosition(position) != null }
        // Tapping the family opens its three categories. Each row's accordion is then toggled once
        // so its nested entity list shows.
        families.row(position).performClick()
        val categories = selection.list(R.id.rvCategories, 3)
        until { categories.findViewHolderForAdapterPosition(2) != null }
        (0..2).forEach { categories.row(it).findViewById<View>(R.id.llToggleAccordion).performClick() }
        return categories
    }

    /**
     * The nested entity list inside the category row at position.
     */
    private fun RecyclerView.entities(position: Int) = row(position).findViewById<RecyclerView>(R.id.rvCategoryElements)

    /** The first entity of the category at [position], expanded (a reload shows the categories collapsed). */
    private fun firstEntity(categories: RecyclerView, position: Int): View {
        until { categories.findViewHolderForAdapterPosition(position) != null }
        // Toggles only while the nested list is hidden, because a second toggle would collapse a
        // category that is already open.
        if (categories.entities(position).visibility != View.VISIBLE) categories.row(position).findViewById<View>(R.id.llToggleAccordion).performClick()
        until { categories.entities(position).findViewHolderForAdapterPosition(0) != null }
        return categories.entities(position).row(0)
    }

    private fun deleteEntity(categories: RecyclerView, position: Int) {
        // Taps the first entity's delete icon, then confirms in the latest AlertDialog.
        firstEntity(categories, position).findViewById<View>(R.id.ivDeleteEntity).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun projectHubFamiliesOnlineAndOfflineSearchCategoriesAndDelete() {
        val selection = openFamilies()
        assertEquals(listOf("Ana", "José Martínez"), selection.list(R.id.rvFamilies, 2).labels(R.id.familyLabel))

        // Back to the hub, then the families again with the network off: the stored rows
        setOnline(false)
        selection.onBackPressed()
        until { selection.findViewById<View>(R.id.btnCoopFamilies) != null }
        selection.findViewById<View>(R.id.btnCoopFamilies).performClick()
        // Offline the same two families are read from storage.
        assertEquals(listOf("Ana", "José Martínez"), selection.list(R.id.rvFamilies, 2).labels(R.id.familyLabel))
        setOnline(true)

        val search = shadowOf(selection).optionsMenu.findItem(R.id.action_search).actionView as SearchView
        // The lowercase, unaccented query still finds the single accented name, and the empty
        // query restores the full list.
        search.setQuery("jose", false)
        assertEquals(listOf("José Martínez"), selection.list(R.id.rvFamilies, 1).labels(R.id.familyLabel))
        search.setQuery("", false)

        val categories = openCategories(selection, 0)
        // The order of family 0's categories, and the entities of its first and third categories.
        assertEquals(listOf("Parcelas", "Vivienda", "Personas"), categories.labels(R.id.tvLabel))
        assertEquals(listOf("El Alto"), categories.entities(0).labels(R.id.tvEntityLabel))
        assertEquals(listOf("María López"), categories.entities(2).labels(R.id.tvEntityLabel))

        // Online the parcel goes from the server; offline the housing's delete is queued
        deleteEntity(categories, 0)
        // Online the delete reaches the server: the wait ends once entity 5003 is gone from the
        // server's data.
        until { stub.server.data["entities"].none { it["id"].asText() == "5003" } }
        setOnline(false)
        // The category list is looked up again by id before the second delete.
        deleteEntity(selection.list(R.id.rvCategories, 3), 1)
        until { db.getActionsRx().blockingGet().isNotEmpty() }
        val action = db.getActionsRx().blockingGet().single()
        // Exactly one action is queued: a DELETE whose entity maps, through its local id, to
        // server id 5004, while the server still has 5004.
        assertEquals(ActionModel.ActionType.DELETE to "5004", action.type to db.getEntityByLocalId(action.entity!!.localId)!!.serverId)
        assertTrue(stub.server.data["entities"].any { it["id"].asText() == "5004" })
    }

    @Test
    fun anUnsyncedFamilyShowsItsQueuePositionAndAddAndEditOpenTheForm() {
        val selection = openFamilies()
        val app = stub.app
        val network = NetworkModule()
        // Builds the app's network stack by hand, with the auth interceptor reading the same
        // SecurePreferences, and queues a family creation through FormRepository. The returned
        // action's id appears in the new row's label.
        val gateway = network.provideGatewayService(network.provideHttpClient(AuthHeaderInterceptor(SecurePreferences(app, Build.FINGERPRINT, null), app)),
            network.provideBaseUrl(), AppModule(app).createMoshi())
        val action = FormRepository(gateway, db, AppModule(app).createFileService())
            .saveCreateAction(2, "family", null, null, false, "{}", false, true, "New %s").blockingGet()
        setOnline(false)
        selection.onBackPressed()
        until { selection.findViewById<View>(R.id.btnCoopFamilies) != null }
        selection.findViewById<View>(R.id.btnCoopFamilies).performClick()
        // Offline the list shows the two server families and then the queued one, labelled from
        // the "New %s" template plus its action id in parentheses.
        assertEquals(listOf("Ana", "José Martínez", "New Familias (${action.id})"), selection.list(R.id.rvFamilies, 3).labels(R.id.familyLabel))

        selection.findViewById<View>(R.id.fabAddFamily).performClick()
        val add = shadowOf(selection).nextStartedActivity
        // The add button starts a new form for the category code family, and it carries no
        // ENTITY_ID, so the read gives the -1 default.
        assertEquals(listOf("family", true, -1L), listOf(add.getStringExtra("CATEGORY_CODE"), add.getBooleanExtra("IS_NEW", false), add.getLongExtra("ENTITY_ID", -1)))
        selection.findViewById<RecyclerView>(R.id.rvFamilies).row(0).findViewById<View>(R.id.ivNewInstanceFamily).performClick()
        val edit = shadowOf(selection).nextStartedActivity
        // The edit icon on row 0 opens that family's form as not new, titled with its label and
        // carrying its local entity id.
        assertEquals(listOf("Ana", false, db.getEntityByServerId("5001")!!.localId),
            listOf(edit.getStringExtra("ACTIVITY_TITLE"), edit.getBooleanExtra("IS_NEW", true), edit.getLongExtra("ENTITY_ID", -1)))
    }

    @Test
    fun categoriesAddAndEditOpenTheFormAndARefusedDeleteIsReported() {
        val selection = openFamilies()
        val categories = openCategories(selection, 0)
        // The first family's local id, expected as PARENT_ID when an entity is added to its
        // categories.
        val ana = db.getEntityByServerId("5001")!!.localId
        categories.row(2).findViewById<View>(R.id.ivAddEntity).performClick()
        val add = shadowOf(selection).nextStartedActivity
        // Adding in the third category opens a new person form under that family; editing its
        // first entity passes that entity's local id.
        assertEquals(listOf("person", ana, true), listOf(add.getStringExtra("CATEGORY_CODE"), add.getLongExtra("PARENT_ID", -1), add.getBooleanExtra("IS_NEW", false)))
        firstEntity(categories, 2).findViewById<View>(R.id.ivUpdateEntity).performClick()
        val edit = shadowOf(selection).nextStartedActivity
        assertEquals(listOf("María López", db.getEntityByServerId("401person")!!.localId, false),
            listOf(edit.getStringExtra("ACTIVITY_TITLE"), edit.getLongExtra("ENTITY_ID", -1), edit.getBooleanExtra("IS_NEW", true)))

        // The server turns an expired token away: its message shows and the parcel stays
        SecurePreferences(stub.app, Build.FINGERPRINT, null).edit().putString("USER_TOKEN", "expired").commit()
        deleteEntity(categories, 0)
        // With the expired token the delete fails. The wait ends when the invalid-token toast
        // shows, and entity 5003 must still be on the server.
        until { ShadowToast.getTextOfLatestToast() == stub.app.getString(R.string.all_error_invalid_token) }
        assertTrue(stub.server.data["entities"].any { it["id"].asText() == "5003" })
    }

    @Test
    fun aCategoryRowBoundAgainKeepsOneDivider() {
        val categories = openCategories(openFamilies(), 0)
        // Every row bound again, as one scrolled away and back is
        categories.adapter!!.notifyDataSetChanged()
        until { categories.findViewHolderForAdapterPosition(2) != null }
        // After every category row is bound again, each nested entity list must still carry
        // exactly one item decoration, so binding a row must not add a divider each time.
        assertEquals(listOf(1, 1, 1), (0..2).map { categories.entities(it).itemDecorationCount })
    }
}
