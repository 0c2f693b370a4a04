/*
 * Robolectric tests that walk the data-collection form, its sync screen and the export against the
 * local server that StubServerRule starts. Each test starts at the launcher, logs in, waits for
 * the offline download and reaches the family list through the helpers. It then opens a form from
 * the add button or from the first family's categories. Helpers chain in that order: form() opens
 * and waits for the form, save() confirms and goes back, and syncScreen() opens the sync screen
 * and waits for it to load. Results are checked both in the server's data and in the local SQLite
 * tables of entities and queued actions, with setOnline switching the network the app sees.
 */
package com.dordevia.socodevi.presentation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dordevia.socodevi.R
import com.dordevia.socodevi.StubServerRule
import com.dordevia.socodevi.setOnline
import com.dordevia.socodevi.until
import com.dordevia.socodevi.families
import com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionActivity
import com.dordevia.socodevi.presentation.datacollectionsync.DataCollectionSyncActivity
import com.dordevia.socodevi.tapRow
import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormActivity
import com.fasterxml.jackson.databind.ObjectMapper
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipFile

/**
 * The data-collection form, its sync and the export, from App as the manifest names it, against the
 * stand-in server: each walked from the start (login as tecnico, the offline download, the families path);
 * the forms are opened from the family list's add button or a family's categories (Ana, 5001).
 */
@RunWith(RobolectricTestRunner::class)
class DataCollectionTest {

    /**
     * Before each test it starts the server and points the app at it; after each test it waits for
     * the offline download and stops the server.
     */
    @get:Rule
    val stub = StubServerRule()

    /**
     * Loads every entity row and filters in memory; first() throws when no row has that server id.
     */
    private fun entity(serverId: String) = SQLite.select().from(EntityModelDb::class.java).queryList().first { it.serverId == serverId }

    /**
     * Rows still waiting to be sent; an empty list after a sync means the queue was drained.
     */
    private fun actions() = SQLite.select().from(ActionModel::class.java).queryList()

    /**
     * Returns null when the server holds no entity with that label, which the tests use to assert
     * an entity is absent.
     */
    private fun serverEntity(label: String) = stub.server.data["entities"].firstOrNull { it["label"].asText() == label }

    /** From the start to the family list, then its first row: Ana's categories. */
    private fun categoriesOfAna(): ImpactcoopSelectionActivity {
        val selection = stub.families()
        tapRow(selection, R.id.rvFamilies, 0)
        // Waits for laid-out child views, not only an adapter count, because categoryRow searches
        // the child views.
        until { selection.findViewById<ViewGroup>(R.id.rvCategories)?.childCount ?: 0 > 0 }
        return selection
    }

    private fun categoryRow(host: Activity, label: String): View {
        val list = host.findViewById<ViewGroup>(R.id.rvCategories)
        // Only rows currently attached as children are searched; first() throws when no label
        // contains the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvLabel).text.contains(label) }
    }

    /** The form [open] starts from [screen], loaded. */
    private fun form(screen: Activity, open: () -> Unit): DataCollectionFormActivity {
        open()
        // The cast fails the test if the tap led to any screen other than the form.
        val form = stub.next(screen) as DataCollectionFormActivity
        // The validation button is enabled only after the form has loaded, so fields can be filled
        // safely from here on.
        until { form.findViewById<Button>(R.id.btnValidation).isEnabled }
        return form
    }

    /** The parcels' add button: the form for a new parcel of Ana. */
    private fun newParcelForm(categories: Activity) =
        form(categories) { categoryRow(categories, "Parcelas").findViewById<View>(R.id.ivAddEntity).performClick() }

    private fun row(form: Activity, index: Int): View = form.findViewById<ViewGroup>(R.id.dcFormView).getChildAt(index)

    /** Fills the parcel form: a text, a number, a choice and a yes/no answer. */
    private fun fillParcel(form: Activity, name: String) {
        row(form, 0).findViewById<EditText>(R.id.dcValue).setText(name)
        // This number is sent as a JSON number: "2.5" arrives as "area":2.5 in the checks below.
        row(form, 1).findViewById<EditText>(R.id.dcValue).setText("2.5")
        // The second option of the choice row, which the checks below expect to arrive as
        // "crop":"cocoa".
        row(form, 2).findViewById<LinearLayout>(R.id.llCheckboxesView).getChildAt(1).findViewById<CheckBox>(R.id.dcCheckbox).performClick()
        row(form, 3).findViewById<CheckBox>(R.id.cbTrue).performClick()
    }

    /** Save, then "Later" (no validation now): back on the screen that opened the form. */
    private fun save(form: Activity): ImpactcoopSelectionActivity {
        form.findViewById<Button>(R.id.btnValidation).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        until { form.isFinishing }
        // The form is popped and the screen under it is restarted and resumed; the cast assumes
        // the opener was the selection activity.
        return stub.back() as ImpactcoopSelectionActivity
    }

    /** Back from the categories to the family list, then its sync menu item: the sync screen, loaded. */
    private fun syncScreen(categories: ImpactcoopSelectionActivity): DataCollectionSyncActivity {
        // Back from the categories to the family list inside the same activity, where the sync
        // menu item exists.
        categories.onBackPressed()
        shadowOf(categories).clickMenuItem(R.id.action_sync)
        val sync = stub.next(categories) as DataCollectionSyncActivity
        // The count is read only after the progress bar stops showing.
        until { sync.findViewById<View>(R.id.pbSync).visibility != View.VISIBLE }
        return sync
    }

    private fun count(sync: Activity) = sync.findViewById<TextView>(R.id.tvCount).text.toString()

    private fun send(sync: Activity) {
        sync.findViewById<Button>(R.id.btnSync).performClick()
        // Stops on either outcome; each caller asserts which one it expects.
        until { sync.findViewById<View>(R.id.llSuccessSync).isShown || sync.findViewById<View>(R.id.llErrorSync).isShown }
    }

    /** The kind of field a row of the form shows, by the view only that kind's layout holds. */
    private fun kind(row: View): String = listOf(R.id.llOneOfView to "one-of", R.id.llMatrixView to "matrix",
        R.id.llPolygonStatus to "polygon", R.id.etLatitude to "point", R.id.btnCamera to "picture", R.id.dcEditText to "date",
        R.id.llMultiSwitchView to "multi", R.id.llCheckboxesView to "radio", R.id.cbTrue to "boolean", R.id.dcValue to "text")
        .firstOrNull { row.findViewById<View>(it.first) != null }?.second ?: "description"

    @Test
    fun aNewFamilysFormShowsEveryFieldKindAndSendsWhatWasTyped() {
        val families = stub.families()
        val form = form(families) { families.findViewById<View>(R.id.fabAddFamily).performClick() }
        // Sixteen fields, checked in form order; the indices below follow this order.
        val rows = (0 until 16).map { row(form, it) }
        assertEquals(listOf("description", "text", "text", "text", "text", "boolean", "text", "radio", "multi", "date",
            "picture", "point", "polygon", "matrix", "one-of", "one-of"), rows.map { kind(it) })

        listOf(1 to "Lucía", 2 to "lucia@example.org", 3 to "41", 4 to "58.5", 6 to "lejos")
            .forEach { (i, text) -> rows[i].findViewById<EditText>(R.id.dcValue).setText(text) }
        rows[5].findViewById<CheckBox>(R.id.cbTrue).performClick()
        // The yes answer in row 5 hides row 6, so its typed text ("lejos") is not sent: the
        // expected JSON has no key for it.
        assertEquals(View.GONE, rows[6].visibility)
        // The first radio option arrives as "color":"r".
        rows[7].findViewById<LinearLayout>(R.id.llCheckboxesView).getChildAt(0).findViewById<CheckBox>(R.id.dcCheckbox).performClick()
        // The second multi option arrives as "crops":["bean"].
        rows[8].findViewById<LinearLayout>(R.id.llMultiSwitchView).getChildAt(1).findViewById<CheckBox>(R.id.dcCheckbox).performClick()
        // A matrix row holds its own nested form view, and its rows become one object in
        // "animals".
        val animal = rows[13].findViewById<ViewGroup>(R.id.llMatrixView).findViewById<ViewGroup>(R.id.dcFormView)
        animal.getChildAt(0).findViewById<EditText>(R.id.dcValue).setText("cow")
        animal.getChildAt(1).findViewById<EditText>(R.id.dcValue).setText("3")
        save(form)

        // JSON trees are compared, so key order does not matter but value types do: "41" must
        // arrive as the number 41. The form is saved online, so the server already has it here.
        assertEquals(ObjectMapper().readTree("""{"name":"Lucía","email":"lucia@example.org","age":41,"weight":58.5,"member":true,
            "color":"r","crops":["bean"],"animals":[{"kind":"cow","count":3}]}"""), serverEntity("Lucía")!!["formData"])
    }

    @Test
    fun formSavedOfflineIsCountedAndSentBySync() {
        val categories = categoriesOfAna()
        // Offline before the form opens, so the save is queued locally and the "saved" toast
        // appears instead of "sent".
        setOnline(false)
        val form = newParcelForm(categories)
        fillParcel(form, "El Bajo")
        save(form)
        assertEquals(stub.app.getString(R.string.impactcoopform_info_saved, "Parcelas"), ShadowToast.getTextOfLatestToast())
        assertNull(serverEntity("El Bajo"))

        val sync = syncScreen(categories)
        // One queued action: the new parcel.
        assertEquals("1", count(sync))
        setOnline(true)
        send(sync)
        assertTrue(sync.findViewById<View>(R.id.llSuccessSync).isShown)
        assertEquals("0", count(sync))
        val sent = serverEntity("El Bajo")!!
        // 5001 is the server id of the family whose categories were opened.
        assertEquals("5001", sent["parentId"].asText())
        assertEquals(ObjectMapper().readTree("""{"name":"El Bajo","area":2.5,"crop":"cocoa","irrigated":true}"""), sent["formData"])
        // The local row now carries the server-given id and still points at the same local parent
        // row.
        assertEquals(entity("5001").localId, entity(sent["id"].asText()).parentEntity!!.localId)
        assertTrue(actions().isEmpty())
    }

    @Test
    fun formSavedOnlineReachesTheServerAtOnce() {
        val form = newParcelForm(categoriesOfAna())
        fillParcel(form, "La Vega")
        save(form)
        assertEquals(stub.app.getString(R.string.impactcoopform_info_sent, "Parcelas"), ShadowToast.getTextOfLatestToast())
        val sent = serverEntity("La Vega")!!
        assertEquals("5001", sent["parentId"].asText())
        assertEquals(entity("5001").localId, entity(sent["id"].asText()).parentEntity!!.localId)
        assertTrue(actions().isEmpty())
    }

    @Test
    fun deleteQueuedOfflineIsSentBySync() {
        val categories = categoriesOfAna()
        // Offline before deleting, so the delete is only queued and the server still holds the
        // parcel.
        setOnline(false)
        val parcels = categoryRow(categories, "Parcelas")
        // The entity rows, and their delete icons, exist only after the accordion is expanded.
        parcels.findViewById<View>(R.id.llToggleAccordion).performClick()
        until { parcels.findViewById<View>(R.id.ivDeleteEntity) != null }
        parcels.findViewById<View>(R.id.ivDeleteEntity).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { actions().isNotEmpty() }
        assertNotNull(serverEntity("El Alto"))

        setOnline(true)
        val sync = syncScreen(categories)
        assertEquals("1", count(sync))
        send(sync)
        assertEquals("0", count(sync))
        assertNull(serverEntity("El Alto"))
        // After the sync, the deleted parcel's local row (server id 5003) is gone too.
        assertTrue(SQLite.select().from(EntityModelDb::class.java).queryList().none { it.serverId == "5003" })
        assertTrue(actions().isEmpty())
    }

    @Test
    fun exportWritesAZipHoldingTheDatabase() {
        val categories = categoriesOfAna()
        setOnline(false)
        // Saving offline leaves a queued action, so the export has an actions entry to write.
        save(newParcelForm(categories).also { fillParcel(it, "El Bajo") })
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // The export needs mounted external storage and write permission in this setup.
        shadowOf(stub.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val sync = syncScreen(categories)
        sync.findViewById<Button>(R.id.btnExport).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains the started activities until the document picker; first() fails if the sequence
        // ends without one.
        val pick = generateSequence { shadowOf(sync).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_CREATE_DOCUMENT }

        val zip = File.createTempFile("export", ".zip")
        // Answers the picker with a temporary file, which the export then fills.
        shadowOf(sync).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        until { ShadowToast.getTextOfLatestToast() == stub.app.getString(R.string.syncform_info_data_exported) }
        assertEquals(stub.app.getString(R.string.syncform_info_data_exported), ShadowToast.getTextOfLatestToast())
        ZipFile(zip).use { file ->
            val db = file.entries().toList().first { it.name.endsWith("database/fieldapp_database.db") }
            // A SQLite database file starts with the text "SQLite format 3", so the first 15 bytes
            // prove a real database was zipped.
            assertEquals("SQLite format 3", String(file.getInputStream(db).readBytes().copyOf(15)))
            assertTrue(file.entries().toList().any { it.name.contains("actions/fieldapp_action_") })
        }
    }

    @Test
    fun aParcelQueuedOfflineAndEditedOnlineIsUpdatedNotDuplicated() {
        val categories = categoriesOfAna()
        setOnline(false)
        save(newParcelForm(categories).also { fillParcel(it, "El Bajo") })
        // The list reloads on return: its parcels are opened (again) until the queued parcel shows (first in the queue: "(1)").
        var bajo: View? = null
        until {
            val parcels = categoryRow(categories, "Parcelas")
            val entities = parcels.findViewById<ViewGroup>(R.id.rvCategoryElements)
            // The reloaded list collapses its accordion, so it is reopened until the row appears.
            if (entities.visibility != View.VISIBLE) parcels.findViewById<View>(R.id.llToggleAccordion).performClick()
            bajo = (0 until entities.childCount).map { entities.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvEntityLabel).text.endsWith("(1)") }
            bajo != null
        }
        setOnline(true)
        // Back online, the edit of the still-queued parcel goes through the update icon of that
        // row.
        val edit = form(categories) { bajo!!.findViewById<View>(R.id.ivUpdateEntity).performClick() }
        fillParcel(edit, "El Bajo 2")
        save(edit)

        send(syncScreen(categories))
        // Only the edited parcel may reach the server: a second entity with the old label would
        // mean the queued create was sent as well.
        assertNull(serverEntity("El Bajo"))
        assertEquals("5001", serverEntity("El Bajo 2")!!["parentId"].asText())
    }

    @Test
    fun scrollIndicatorStaysUntilTheLastFieldIsShown() {
        val families = stub.families()
        val form = form(families) { families.findViewById<View>(R.id.fabAddFamily).performClick() }
        val scroll = form.findViewById<ScrollView>(R.id.svForm)
        val last = row(form, 15)
        // The last row's bottom edge in the scroll view's content coordinates. Example: bottom
        // 2000 with a scroll height of 800 gives 1199 (one pixel still hidden, arrow shown) and
        // 1200 (fully shown, arrow gone).
        val bottom = Rect(0, 0, 0, last.height).also { scroll.offsetDescendantRectToMyCoords(last, it) }.bottom
        scroll.scrollTo(0, bottom - scroll.height - 1)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.ivScroll).visibility)
        scroll.scrollTo(0, bottom - scroll.height)
        assertEquals(View.GONE, form.findViewById<View>(R.id.ivScroll).visibility)
    }

    @Test
    fun anUndecodableGalleryFileLeavesTheFormOpen() {
        val families = stub.families()
        val form = form(families) { families.findViewById<View>(R.id.fabAddFamily).performClick() }
        val file = Uri.parse("content://media/file/1")
        // The gallery result will point at this content URI, which serves bytes that are not an
        // image.
        shadowOf(stub.app.contentResolver).registerInputStream(file, ByteArrayInputStream("not an image".toByteArray()))
        // As on a device: a file that is no image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Row 10 is the picture field, per the kinds listed in the first test.
        row(form, 10).findViewById<View>(R.id.btnGallery).performClick()
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(form.isFinishing)
        // The picture preview stays hidden, since nothing was decoded.
        assertEquals(View.GONE, row(form, 10).findViewById<View>(R.id.llPicture).visibility)
    }
}
