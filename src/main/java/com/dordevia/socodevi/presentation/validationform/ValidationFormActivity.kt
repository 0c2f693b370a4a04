/*
 * Shows one stored validation as an editable form and lets the user confirm and submit it.
 * onCreate reads the validation id from the intent and asks the presenter to load it. The
 * presenter then calls back through the view methods (showLoading, showForm, setEntityLabel,
 * confirmSave, showSaveResult, showError, closeScreen). Form fields start camera, gallery or
 * location pickers through the open and start methods. Each of those methods remembers the calling
 * field so onActivityResult can pass the result back to it.
 */
package com.dordevia.socodevi.presentation.validationform

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView

import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.dordevia.socodevi.utils.DebugUtils
import com.dordevia.socodevi.utils.NetworkChecks

import unnamed.AppLogger
import unnamed.DataCollectionFieldView
import unnamed.FormActivity
import unnamed.FormFieldModel
import unnamed.FormItem
import unnamed.GPSPolygon
import unnamed.GpsField
import unnamed.PhotoFiles
import unnamed.PictureField
import unnamed.PresenterActivity

class ValidationFormActivity : PresenterActivity<ValidationFormView, ValidationFormPresenter>(),
        ValidationFormView, FormActivity {

    /**
     * Stays null until the presenter calls showForm, so validateForm returns false before then.
     */
    private var formView: DataCollectionFieldView? = null
    private var pictureField: PictureField? = null
    private var gpsField: GpsField? = null
    private lateinit var btnValidation: Button
    private lateinit var pbValidationForm: ProgressBar
    private lateinit var llValidationForm: LinearLayout
    private lateinit var llFormView: LinearLayout
    private lateinit var svValidationForm: NestedScrollView
    private lateinit var tvEntityLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so injected members are set before the base class's onCreate
        // runs.
        App.mainComponent.inject(this)

        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.validations_info_title)

        val extras = intent.extras
        // Finishing before setContentView means the lateinit views are never assigned on this
        // path.
        if (extras == null) {
            AppLogger.error("Not able to read extras. Not able to display validation")
            finish()
            return
        }

        setContentView(R.layout.activity_validationform)

        btnValidation = findViewById(R.id.btnValidation)
        pbValidationForm = findViewById(R.id.pbValidationForm)
        llValidationForm = findViewById(R.id.llValidationForm)
        llFormView = findViewById(R.id.llFormView)
        svValidationForm = findViewById(R.id.svValidationForm)
        tvEntityLabel = findViewById(R.id.tvEntityLabel)

        // Bundle.getLong returns 0 when the key is absent.
        val validationId = extras.getLong("VALIDATION_ID")
        presenter.loadValidation(validationId)

        btnValidation.setOnClickListener { presenter.onValidateClicked() }
    }

    /**
     * The progress bar and the form container are always toggled in opposite directions.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            pbValidationForm.visibility = View.VISIBLE
            llValidationForm.visibility = View.GONE
        } else {
            pbValidationForm.visibility = View.GONE
            llValidationForm.visibility = View.VISIBLE
        }
    }

    override fun closeScreen() {
        finish()
    }

    override fun setEntityLabel(title: String) {
        tvEntityLabel.text = title
    }

    override fun showForm(formField: FormFieldModel) {
        // The form asks for fine location permission through this listener, using request code
        // 8798.
        formView = DataCollectionFieldView(formField, this, object : FormItem.PermissionListener {
            override fun requestLocationPermission() {
                AppLogger.debug("Request for location permission")
                ActivityCompat.requestPermissions(this@ValidationFormActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 8798)
            }
        }, useListLayout = true)
        formView?.render(this, llFormView, null)
        // Asks the scroll view to lay out again after the rendered fields are added to llFormView.
        svValidationForm.requestLayout()
    }

    /**
     * Returns true only when a form exists and reports itself valid, and clears its value before
     * returning true.
     */
    override fun validateForm(): Boolean {
        return if (formView != null && formView!!.isValid()) {
            formView!!.clearValue()

            true
        } else {
            AppLogger.error("Form is invalid. Validation Model cannot be validated")
            false
        }
    }

    override fun confirmSave() {
        // Connectivity is checked when the user taps yes, and that result goes to the presenter
        // together with the form's JSON.
        AlertDialog.Builder(this).setMessage(R.string.validations_warning_save)
                .setPositiveButton(android.R.string.yes) { dialog, _ ->
                    val isConnected = NetworkChecks.isNetworkConnected(this)
                    presenter.submitValidation(isConnected, formView!!.field.toJson())
                    dialog.dismiss()
                }
                .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun showSaveResult(isConnected: Boolean) {
        val resultMessageId: Int
        // isConnected is the value the presenter received, so the toast says sent when online and
        // saved when offline.
        if (isConnected) {
            AppLogger.info("Validation sent")
            resultMessageId = R.string.validations_info_sent
        } else {
            AppLogger.info("Validation saved")
            resultMessageId = R.string.validations_info_saved
        }
        val resultMessage = getString(resultMessageId)

        Toast.makeText(this, resultMessage, Toast.LENGTH_SHORT).show()
    }

    override fun showError(message: Int?) {
        // A null message id falls back to the generic network error text.
        Toast.makeText(this, message ?: R.string.all_error_network_generic, Toast.LENGTH_LONG).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hands the camera, gallery or location picker's result to the field that asked for it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val extras = data?.extras
        // Only RESULT_OK results are routed, keyed by the request codes used in openCamera (1897),
        // openGallery (1898) and startLocationPicker (5435); the camera image is read from the
        // picture path, not from the returned intent.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            1897 -> pictureField?.addPicture(PhotoFiles.loadBitmap(contentResolver, PhotoFiles.getOrCreatePicturePath(this)))
            1898 -> data?.data?.let { pictureField?.addPicture(BitmapFactory.decodeStream(contentResolver.openInputStream(it))) }
            // The safe casts turn a missing or non-Double altitude or area into null.
            5435 -> if (extras != null) gpsField?.setGpsData(GPSPolygon(extras.get("DATA_ALTITUDE") as? Double,
                    extras.get("DATA_AREA") as? Double, extras.getDoubleArray("DATA_POLYGON")), false, DebugUtils.describeIntent(data), extras)
        }
        // Both fields resume after every result, including cancelled ones.
        pictureField?.resume()
        gpsField?.resume()
    }

    override fun openGallery(pictureField: PictureField, intent: Intent) {
        // Only one picture field is remembered, so a later call replaces the earlier target.
        this.pictureField = pictureField
        ActivityCompat.startActivityForResult(this, intent, 1898, null)
    }

    override fun openCamera(pictureField: PictureField, intent: Intent) {
        this.pictureField = pictureField
        intent.resolveActivity(packageManager)
        ActivityCompat.startActivityForResult(this, intent, 1897, null)
    }

    override fun startLocationPicker(gpsField: GpsField, intent: Intent) {
        this.gpsField = gpsField
        ActivityCompat.startActivityForResult(this, intent, 5435, null)
    }

    companion object {
        /**
         * The id is stored under the same key that onCreate reads.
         */
        fun createIntent(context: Context, validationFormModel: ValidationFormModel): Intent {
            return Intent(context, ValidationFormActivity::class.java).apply {
                putExtra("VALIDATION_ID", validationFormModel.id)
            }
        }
    }

}
