/*
 * Hosts one data-collection form: onCreate reads the extras built by createIntent and asks the
 * presenter to load the form, which the presenter hands back through showForm to be rendered as a
 * DataCollectionFieldView. Fields that need outside input call openCamera, openGallery or
 * startLocationPicker, which store the requesting field before launching; onActivityResult later
 * sends the bitmap or polygon to that stored field, so a result only lands if the matching open
 * call ran first. Back, menu, button and dialog actions go to the presenter, which calls back the
 * view methods here to show dialogs, toasts or loading state, or to finish.
 */
package com.dordevia.socodevi.presentation.datacollectionform

import android.Manifest
import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.dordevia.socodevi.App
import com.dordevia.socodevi.BuildConfig
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.dordevia.socodevi.presentation.validationform.ValidationFormActivity
import com.dordevia.socodevi.utils.DebugUtils
import com.dordevia.socodevi.utils.NetworkChecks
import com.dordevia.socodevi.utils.toDoubleArray
import io.sentry.Sentry
import unnamed.FormActivity
import unnamed.FormItem
import unnamed.GpsField
import unnamed.GPSPolygon
import unnamed.DataCollectionFieldView
import unnamed.FormFieldModel
import unnamed.LabelFormatter
import unnamed.AppLogger
import unnamed.PhotoFiles
import unnamed.PictureField
import unnamed.PresenterActivity

/**
 * Acts as the presenter's view and as the FormActivity host that form fields call to open the
 * camera, gallery or location picker.
 */
class DataCollectionFormActivity :
    ComponentCallbacks2, PresenterActivity<DataCollectionFormView, DataCollectionFormPresenter>(), DataCollectionFormView, FormActivity {
    /**
     * The keys are written by createIntent and read back in onCreate, so both sides must use the
     * same constants.
     */
    companion object Launcher {
        private const val PROJECT_ID = "PROJECT_ID"
        private const val CATEGORY_CODE = "CATEGORY_CODE"
        private const val ACTIVITY_TITLE = "ACTIVITY_TITLE"
        private const val IS_NEW = "IS_NEW"
        private const val ENTITY_ID = "ENTITY_ID"
        private const val PARENT_ID = "PARENT_ID"

        /**
         * Request codes tell onActivityResult which launcher a result came from, so each must
         * differ from the others.
         */
        private const val PICTURE_REQUEST = 1897
        private const val GALLERY_REQUEST = 1898
        private const val LOCATION_REQUEST = 5435
        private const val LOCATION_PERMISSION_REQUEST = 8797
        /**
         * Compared with the DATA_VERSION extra of a location result; any other value rejects the
         * whole result.
         */
        private const val VERSION = 1

        /**
         * entityId and parentId are only written when non-null, so onCreate can read them with a
         * -1 default and treat that as absent; for example entityId = null and parentId = 9 gives
         * entityId null and parentId 9 in onCreate.
         */
        fun createIntent(
            context: Context,
            projectId: Long,
            categoryCode: String?,
            entityId: Long?,
            parentId: Long?,
            categoryLabel: String?,
            newAction: Boolean?
        ): Intent {
            return Intent(context, DataCollectionFormActivity::class.java).apply {
                putExtra(PROJECT_ID, projectId)
                putExtra(CATEGORY_CODE, categoryCode)
                putExtra(ACTIVITY_TITLE, categoryLabel)
                putExtra(IS_NEW, newAction)

                if (entityId != null) {
                    putExtra(ENTITY_ID, entityId)
                }
                if (parentId != null) {
                    putExtra(PARENT_ID, parentId)
                }
            }
        }
    }

    /**
     * Set in onCreate and reused for the title and for the sent and saved messages.
     */
    private lateinit var categoryLabel: String

    private lateinit var formViewDC: DataCollectionFieldView
    private lateinit var dataCollectionFormProgress: ProgressBar
    private lateinit var rlForm: RelativeLayout
    private lateinit var llEmptyDCForm: View
    private lateinit var btnValidation: Button
    private lateinit var svForm : InteractiveFormScrollView
    private lateinit var ivScroll : ImageView
    private lateinit var llFormView: LinearLayout
    /**
     * Set by the open calls and kept after the result arrives, so onResume can resume them; while
     * null, onActivityResult logs an error and drops the result.
     */
    private var lastPictureField: PictureField? = null
    private var lastGpsField: GpsField? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The camera result is read from the picture path given by PhotoFiles, not from the
        // returned intent.
        if (requestCode == PICTURE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Fetch latest picture
            var bitmap: Bitmap = PhotoFiles.loadBitmap(contentResolver, PhotoFiles.getOrCreatePicturePath(this))

            // Push to the list of pictures
            val pictureField = lastPictureField ?: run {
                AppLogger.error("Uninitialized PictureReceiver. Aborting...")
                return
            }
            // A recycled bitmap is not passed to the field.
            if (!bitmap.isRecycled) {
                pictureField.addPicture(bitmap)
            }
        }
        if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            // Fetch from the gallery
            val imageUri: Uri = data?.data ?: let {
                AppLogger.warning("Not able to read data from gallery")
                return
            }
            // Null when the picked file cannot be decoded as an image
            val bitmap: Bitmap? = BitmapFactory.decodeStream(contentResolver.openInputStream(imageUri))

            // Push to the list of pictures
            val pictureField = lastPictureField ?: run {
                AppLogger.error("Uninitialized PictureReceiver. Aborting...")
                return
            }
            if (bitmap != null && !bitmap.isRecycled) {
                pictureField.addPicture(bitmap)
            }
        }
        if (requestCode == LOCATION_REQUEST && resultCode == Activity.RESULT_OK) {
            // Fetch data
            val bundle = data?.extras
            // Built from the whole result intent before the extras check, then passed with the
            // polygon to setGpsData.
            val drawingLog = DebugUtils.describeIntent(data)
            if (bundle == null) {
                AppLogger.warning("Not able to read location polygon data")
                return
            }

            // Check version
            val receivedDataVersion = bundle.getInt("DATA_VERSION")
            if (receivedDataVersion != VERSION) {
                val msg = "Invalid SYG-Mobile api version, expected version $VERSION"
                AppLogger.error(msg)
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                return
            }

            // Fetch altitude, stored either as a double or as a string
            var altitude: Double? = bundle.getDouble("DATA_ALTITUDE", Double.MIN_VALUE)
            if (altitude == Double.MIN_VALUE) {
                altitude = bundle.getString("DATA_ALTITUDE")?.let {
                    try {
                        it.toDouble()
                    } catch (e: NumberFormatException) {
                        null
                    }
                }
            }

            // Fetch area
            val area: Double? = bundle.getDouble("DATA_AREA", Double.MIN_VALUE)
                .takeIf { it != Double.MIN_VALUE }
            // Check for negativity
            if (area != null) {
                // Zero is accepted; only a negative area stops the result with a log entry and a
                // toast.
                if (area < 0) {
                    val msg = "Negative area received from SYG-Mobile: $area"
                    AppLogger.error(msg)
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    return
                }
            }

            // Fetch polygon and check for emptiness
            val polygon = bundle.getDoubleArray("DATA_POLYGON")
                ?: bundle.getString("DATA_POLYGON")?.toDoubleArray()
                ?: run {
                    val msg = "GPS polygon data not received from SYG-Mobile"
                    AppLogger.error(msg)
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    return
                }

            // Check for valid polygon data
            if (polygon.size % 2 != 0) {
                val msg = "Invalid GPS polygon length. Must be even."
                AppLogger.error(msg)
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                return
            }

            // Push to the GpsField
            val gpsField = lastGpsField ?: run {
                AppLogger.error("Uninitialized GpsField. Aborting...")
                return
            }
            // The second argument is true only when the build flavor is "staging".
            gpsField.setGpsData(
                GPSPolygon(altitude, area, polygon),
                BuildConfig.FLAVOR == "staging",
                drawingLog,
                bundle
            )
        }
    }

    /**
     * super is not called, so back only closes through the presenter, via confirmClose or
     * finishForm.
     */
    override fun onBackPressed() {
        presenter.checkUnsavedChanges()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The presenter captures the current form JSON on every configuration change this activity
        // receives.
        presenter.captureFormJson()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected members are set before the base
        // class's onCreate runs.
        App.mainComponent.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dc_forms)
        llEmptyDCForm = findViewById(R.id.llEmptyDCForm)
        btnValidation = findViewById(R.id.btnValidation)
        svForm = findViewById(R.id.svForm)
        ivScroll = findViewById(R.id.ivScroll)
        dataCollectionFormProgress = findViewById(R.id.dataCollectionFormProgress)
        rlForm = findViewById(R.id.rlForm)
        llFormView = findViewById(R.id.llFormView)

        Sentry.addBreadcrumb(DataCollectionFormActivity::class.simpleName.toString())

        // Without extras nothing can be loaded, so the activity logs an error and finishes.
        val bundle = intent.extras ?: run {
            AppLogger.error("Not able to read extras. Not able to display form")
            finish()
            return
        }

        // Activity title for a new or an existing category
        val newAction = bundle.getBoolean(IS_NEW, false)
        categoryLabel = LabelFormatter.formatLabel(this, bundle.getString(ACTIVITY_TITLE, ""))
        // A new entry uses the formatted "new category" title; an edit shows the label alone.
        val title = if (newAction) {
            getString(R.string.categories_info_title_new_category, categoryLabel)
        } else {
            categoryLabel
        }
        setTitle(title)


        // Either projectId and categoryCode (new category)
        val projectId = bundle.getLong(PROJECT_ID)
        val categoryCode = bundle.getString(CATEGORY_CODE, "")

        // or entityId (edit category)
        val entityId: Long? = bundle.getLong(ENTITY_ID, -1)
            .takeIf { it != -1L }
        val parentId: Long? = if (entityId != null) {
            null
        } else {
            bundle.getLong(PARENT_ID, -1)
                .takeIf { it != -1L }
        }

        // Connectivity is sampled once here and passed to initForm; sends and clears sample it
        // again later.
        val bConnected = NetworkChecks.isNetworkConnected(applicationContext)
        presenter.initForm(bConnected, projectId, categoryCode, entityId, parentId)

        btnValidation.setOnClickListener { presenter.previewForm() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //Hide/show scroll indicator view
        svForm.onBottomReachedListener = object : InteractiveFormScrollView.OnBottomReachedListener {
            override fun onBottomReached() {
                ivScroll.visibility = View.GONE
            }

            override fun onBottomLeft() {
                ivScroll.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.impactcoop_form_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()

        // formViewDC is only assigned in showForm. If the activity is destroyed before that,
        // refresh is skipped.
        if (::formViewDC.isInitialized)
            formViewDC.refresh()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item is handled like the home button and goes through the unsaved-changes check.
        return when (item?.itemId) {
            null, android.R.id.home -> {
                presenter.checkUnsavedChanges()
                true
            }
            R.id.action_clear -> {
                presenter.reloadForm()
                true
            }
            R.id.action_save -> {
                presenter.saveDraft()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        lastPictureField?.resume()
        lastGpsField?.resume()
    }

    /**
     * For any of the three running trim levels, the form shows the low-memory error and closes;
     * every other level is only logged.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        when(level) {
            // The process is still running, but the system is low on memory.
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ->
            {
                AppLogger.info("Critical low memory detected. Closing form...")

                showError(R.string.impactcoopform_error_low_memory)
                finishForm()
            }
            else -> AppLogger.info("Low memory detected")
        }
    }

    /**
     * Yes clears the form through the presenter and then restarts this activity; no only dismisses
     * the dialog.
     */
    override fun confirmClear() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.impactcoopform_info_title_clear_confirmation))
        builder.setMessage(getString(R.string.impactcoopform_info_clear_confirmation))
        builder.setPositiveButton(
            android.R.string.yes
        ) { _, _ ->
            presenter.clearForm(
                NetworkChecks.isNetworkConnected(applicationContext)
            )

            // Restarting with the same intent and no transition animations runs onCreate again,
            // which reloads the form from the original extras.
            this@DataCollectionFormActivity.run {
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        }
        builder.setNegativeButton(
            android.R.string.no
        ) { di, _ ->
            di.dismiss()
        }
        builder.show()
    }

    /**
     * Called by the presenter and by the close, yes and low-memory paths, so every exit goes
     * through this one method.
     */
    override fun finishForm() {
        finish()
    }

    /**
     * Highlighting is switched on first so invalid fields are marked; on success clearValue runs
     * and the scroll target moves to the last visible field.
     */
    override fun isValid(): Boolean {
        formViewDC.setHighlighted(true)
        if (!formViewDC.isValid()) {
            AppLogger.error("Form is invalid. Not able to update it.")
            return false
        }
        formViewDC.clearValue()

        svForm.targetIndex = formViewDC.getLastVisibleIndex()

        return true
    }

    override fun confirmClose() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.impactcoopform_warning_close_confirmation))
        builder.setMessage(getString(R.string.impactcoopform_warning_this_form_contains_data_are_you_sure))
        builder.setPositiveButton(
            android.R.string.yes
        ) { _, _ ->
            finishForm()
        }
        builder.setNegativeButton(
            android.R.string.no
        ) { di, _ ->
            di.dismiss()
        }
        builder.show()
    }

    /**
     * Three outcomes: a sent draft, a sent form naming the category, or a locally stored form
     * naming the category.
     */
    override fun showSentMessage(formSent: Boolean, sentAsDraft: Boolean) {
        val message = if (formSent) {
            AppLogger.info("Form sent")
            if (sentAsDraft) {
                getString(R.string.impactcoopform_info_saved_as_draft)
            } else {
                getString(R.string.impactcoopform_info_sent, categoryLabel)
            }
        } else {
            AppLogger.info("Form stored")
            getString(R.string.impactcoopform_info_saved, categoryLabel)
        }

        Toast.makeText(
            this,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The progress bar and the form container are never visible at the same time.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            dataCollectionFormProgress.visibility = View.VISIBLE
            rlForm.visibility = View.GONE
        } else {
            dataCollectionFormProgress.visibility = View.GONE
            rlForm.visibility = View.VISIBLE
        }
    }

    override fun setEmptyFormVisible(visible: Boolean) {
        llEmptyDCForm.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Opens the validation screen for the model supplied by the presenter.
     */
    override fun openValidationForm(validationForm: ValidationFormModel) {
        startActivity(ValidationFormActivity.createIntent(this, validationForm))
    }

    /**
     * Validate sends with the validation flag set to true, Later sends with it set to false, and
     * No sends nothing; each choice samples connectivity again at click time.
     */
    override fun confirmSend(formField: FormFieldModel) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.impactcoopform_warning_validation_option))
        builder.setPositiveButton(
            R.string.impactcoopform_action_validate
        ) { di, _ ->
            presenter.sendForm(
                NetworkChecks.isNetworkConnected(applicationContext),
                true
            )
            di.dismiss()
        }
        builder.setNeutralButton(
            R.string.impactcoopform_action_later
        ) { di, _ ->
            presenter.sendForm(
                NetworkChecks.isNetworkConnected(applicationContext),
                false
            )
            di.dismiss()
        }
        builder.setNegativeButton(
            android.R.string.no
        ) { di, _ ->
            di.dismiss()
        }
        builder.show()
    }

    /**
     * A null resource id falls back to the generic database error message.
     */
    override fun showError(messageRes: Int?) {
        Toast.makeText(
            applicationContext,
            messageRes ?: R.string.all_error_database_error,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun showDraftSaved() {
        Toast.makeText(
            this,
            R.string.impactcoopform_info_form_saved,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun showForm(formField: FormFieldModel) {
        // formViewDC is only assigned here, which is why onDestroy checks isInitialized; the
        // listener asks for fine location permission using LOCATION_PERMISSION_REQUEST.
        formViewDC = DataCollectionFieldView(
            formField,
            this,
            object : FormItem.PermissionListener {
                override fun requestLocationPermission() {
                    AppLogger.debug("Request for location permission")
                    ActivityCompat.requestPermissions(
                        this@DataCollectionFormActivity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        LOCATION_PERMISSION_REQUEST
                    )
                }
            }
        )

        formViewDC.render(this, llFormView, null)

        //Force to recalculate height
        svForm.requestLayout()
        // The flag belongs to this showForm call. The listener stays registered, but only
        // its first layout callback sets the target index and bottom state, once real heights are
        // known.
        var heightChanged = false
        // Each call adds another listener, and each listener sets the target index and bottom
        // state only once, on its first layout pass.
        svForm.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            // Only on the first layout pass
            if (!heightChanged) {
                svForm.targetIndex = formViewDC.getLastVisibleIndex()
                svForm.updateBottomState()
                heightChanged = true
            }
        }
    }

    /**
     * The field is stored before launching so the camera result in onActivityResult reaches it;
     * the resolveActivity result is not used.
     */
    override fun openCamera(pictureReceiver: PictureField, intent: Intent) {
        this.lastPictureField = pictureReceiver
        intent.resolveActivity(packageManager)
        ActivityCompat.startActivityForResult(this, intent, PICTURE_REQUEST, null)
    }

    /**
     * Stores the receiving field, then waits for the image URI in onActivityResult under
     * GALLERY_REQUEST.
     */
    override fun openGallery(pictureReceiver: PictureField, intent: Intent) {
        this.lastPictureField = pictureReceiver
        ActivityCompat.startActivityForResult(this, intent, GALLERY_REQUEST, null)
    }

    /**
     * Stores the GPS field that receives the checked polygon under LOCATION_REQUEST.
     */
    override fun startLocationPicker(gpsField: GpsField, intent: Intent) {
        this.lastGpsField = gpsField
        ActivityCompat.startActivityForResult(this, intent, LOCATION_REQUEST, null)
    }

    /**
     * Only the validation button is affected; the menu save action stays available.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        btnValidation.isEnabled = enabled
    }
}
