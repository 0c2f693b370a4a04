/*
 * Shows one session (title, themes, date, comment, photos, participants and a dynamic form) and
 * lets the user edit and save it, acting as the passive SessionView of a SessionPresenter.
 * onCreate reads the project and session ids from the intent extras, binds the views, wires the
 * camera and validation buttons and asks the presenter to load the session; the other SessionView
 * overrides then fill the screen. Camera, gallery and GPS pickers are started for result, and the
 * field that asked is remembered so onActivityResult can route the result back to it. The
 * hasPhotos flag is shared by showSession, the camera result, onPhotoRemoved and setEditMode to
 * decide whether a new photo may be taken.
 */
package com.dordevia.socodevi.presentation.session

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.ParticipantModelDb
import com.dordevia.socodevi.data.database.model.SessionModelDb
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormActivity
import com.dordevia.socodevi.utils.CompatUtils
import com.dordevia.socodevi.utils.DebugUtils
import com.dordevia.socodevi.utils.NetworkChecks
import java.text.SimpleDateFormat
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

/**
 * Request codes 5435 (GPS), 1897 (picture field), 1898 (gallery) and 5678 (camera button) share
 * one onActivityResult, which hands 1897, 1898 and 5435 to the form field that asked.
 */
class SessionActivity : PresenterActivity<SessionView, SessionPresenter>(), SessionView, FormActivity {

    /**
     * All lateinit views are bound in onCreate right after setContentView; any access before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var btnCamera: Button
    private lateinit var btnValidation: Button
    private lateinit var etComments: EditText
    private lateinit var llSession: LinearLayout
    private lateinit var pbSession: ProgressBar
    private lateinit var tvSessionTitle: TextView
    private lateinit var tvSessionTheme: TextView
    private lateinit var tvPhotoSent: TextView
    private lateinit var tvSessionDate: TextView

    private lateinit var llPicturesList: LinearLayout

    private lateinit var rvParticipants: RecyclerView
    private lateinit var llEmptyParticipants: LinearLayout
    private lateinit var llFormView: LinearLayout
    private lateinit var svSession: NestedScrollView

    /**
     * Stays null until showForm runs, so back, home and validation then pass null form fields to
     * the presenter.
     */
    private var formView: DataCollectionFieldView? = null
    /**
     * Starts as an empty adapter so selectedParticipants can be read before showParticipants
     * replaces it.
     */
    private var participantAdapter = ParticipantAdapter()
    /**
     * Each new picker request overwrites these, so only the most recently requesting field
     * receives a result.
     */
    private var lastPictureField: PictureField? = null
    private var lastGpsField: GpsField? = null

    /**
     * Set once in onCreate from FEATURE_CAMERA_ANY and used only there to choose between wiring
     * the camera button and disabling it.
     */
    private var hasCamera = false
    /**
     * Guards the one-time presenter.disableEditing call made after the participant list is first
     * laid out; it is never reset.
     */
    private var listReady = false
    /**
     * True once the session already has a photo, either loaded or just taken; setEditMode then
     * keeps the camera button hidden.
     */
    private var hasPhotos = false
    /**
     * Maps a photo filename to its PhotoView so onPhotoRemoved can take the right view out of
     * llPicturesList.
     */
    private val pictureViews = HashMap<String, PhotoView>()

    /**
     * Walks the view tree depth first and sets isEnabled on every descendant except ImageViews.
     * For text views the current default text color is read before toggling and written back
     * afterwards, so disabled text looks the same as enabled text.
     */
    private fun setGroupEnabled(group: ViewGroup, enabled: Boolean) {
        for (pos in 0 until group.childCount) {
            val child = group.getChildAt(pos)
            // Save colors
            var disabledColor = 0
            if (child is TextView) {
                disabledColor = child.textColors.defaultColor
            } else if (child is EditText) {
                disabledColor = child.textColors.defaultColor
            } else if (child is ImageView) {
                // ImageViews keep their enabled state; they are not ViewGroups, so nothing below
                // them is skipped.
                continue
            }
            // Enable/disable
            child.isEnabled = enabled
            // Restore colors
            if (child is TextView) {
                child.setTextColor(disabledColor)
            } else if (child is EditText) {
                child.setTextColor(disabledColor)
            }
            // Go recursively
            if (child is ViewGroup) {
                // Nested layouts are handled the same way, so a disabled form section disables all
                // its inputs.
                setGroupEnabled(child, enabled)
            }
        }
    }

    /**
     * Builds a PhotoView whose erase button asks the presenter to remove this exact photo; the
     * filename is captured in the listener, so each view removes only its own file.
     */
    override fun onPhotoAdded(filename: String, photo: Bitmap) {
        val pv = PhotoView(this).apply {
            setListener(object : PhotoView.OnEraseListener {
                override fun onEraseRequested() {
                    presenter.removePhoto(filename)
                }
            })
            showPhoto(photo)
        }
        //insert picture into photos list
        llPicturesList.addView(pv)
        // Keyed by filename so a later onPhotoRemoved(filename) finds the view to remove.
        pictureViews[filename] = pv
        //store filename
    }

    /**
     * The field is stored before launching, because the picker's result arrives later in
     * onActivityResult under 5435 with no reference to the field.
     */
    override fun startLocationPicker(gpsField: GpsField, intent: Intent) {
        lastGpsField = gpsField
        ActivityCompat.startActivityForResult(this, intent, 5435, null)
    }

    /**
     * Toggles the whole session layout, then sets the buttons: in edit mode validation is shown
     * and the camera only while no photo exists. For example, enabled=true with hasPhotos=true
     * shows validation and hides the camera, and enabled=false hides both.
     */
    override fun setEditMode(enabled: Boolean) {
        //enable or disable items
        setGroupEnabled(llSession, enabled)

        when (enabled) {
            true -> {
                btnValidation.visibility = View.VISIBLE
                btnCamera.visibility =
                        when (hasPhotos) {
                            true -> View.GONE
                            false -> View.VISIBLE
                        }
            }
            else -> {
                btnValidation.visibility = View.GONE
                btnCamera.visibility = View.GONE
            }
        }
    }

    override fun showPersonForm(person: EntityModelDb) {
        // Bundle.getLong yields 0 for a missing key, so this is null only when the intent has no
        // extras at all.
        val projectId: Long? = intent.extras?.getLong("PROJECT_ID")
        if (projectId == null) {
            AppLogger.warning("Missing project Id")
            return
        }
        // Opens the data collection form for this person entity in the same project, passing the
        // person's local id, its parent's local id (or null) and its label.
        ContextCompat.startActivity(
            this,
            DataCollectionFormActivity.Launcher.createIntent(
                this,
                projectId,
                "person",
                person.localId,
                person.parentEntity?.localId,
                person.label,
                false
            ),
            null
        )
    }

    /**
     * The empty-state placeholder and the list are mutually exclusive: exactly one of them is
     * visible.
     */
    override fun showNoParticipants(empty: Boolean) {
        llEmptyParticipants.visibility = when {
            empty -> View.VISIBLE
            else -> View.GONE
        }

        rvParticipants.visibility = when {
            empty -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * The result comes back under 1897, and onActivityResult reads the picture from
     * PhotoFiles.getOrCreatePicturePath rather than from the result intent.
     */
    override fun openCamera(pictureField: PictureField, intent: Intent) {
        lastPictureField = pictureField
        intent.resolveActivity(packageManager)
        ActivityCompat.startActivityForResult(this, intent, 1897, null)
    }

    /**
     * Changes only visibility; the disabled state set in onCreate on devices without a camera is
     * left as it is.
     */
    override fun setAddPhotoEnabled(visible: Boolean) {
        btnCamera.visibility =
                when (visible) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }
    }

    /**
     * Sets up the participant list: a custom divider when there are at least two rows, and a
     * layout manager that reports the first completed layout to the presenter. It then installs a
     * new adapter and applies the saved participation ids.
     */
    override fun showParticipants(
        participants: List<ParticipantModelDb>,
        participation: List<Long>
    ) {
        // Add divider to list
        if (participants.size > 1) {

            val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

            ContextCompat.getDrawable(this, R.drawable.shp_custom_divider)?.let {
                divider.setDrawable(it)
            }

            rvParticipants.addItemDecoration(divider)
        }

        rvParticipants.setHasFixedSize(true)

        rvParticipants.layoutManager = object : LinearLayoutManager(rvParticipants.context) {
            override fun onLayoutCompleted(state: RecyclerView.State?) {

                super.onLayoutCompleted(state)

                if (!listReady) {
                    // Only disable editing the first time the list has been laid out
                    presenter.disableEditing()
                    // The flag is set only after the call, and since it is never cleared, later
                    // layouts from scrolling or selection changes, or from another
                    // showParticipants, do not disable editing again.
                    listReady = true
                }
            }
        }

        // The previous adapter and its selections are dropped; the new one gets the presenter as
        // its callback target.
        participantAdapter = ParticipantAdapter(participants, presenter)

        rvParticipants.adapter = participantAdapter

        // Participation is applied only after the adapter is attached to the list.
        participantAdapter.selectParticipants(participation)
    }

    /**
     * The progress bar and the session content are mutually exclusive, so nothing editable is
     * visible while loading.
     */
    override fun showLoading(loading: Boolean) {
        when (loading) {
            true -> {
                pbSession.visibility = View.VISIBLE
                llSession.visibility = View.GONE
            }
            false -> {
                pbSession.visibility = View.GONE
                llSession.visibility = View.VISIBLE
            }
        }
    }

    override fun close() {
        finish()
    }

    /**
     * Builds the dynamic form view for the given field and renders it into llFormView. Its field's
     * JSON is what back, home and validation later send to the presenter.
     */
    override fun showForm(formField: FormFieldModel) {
        formView = DataCollectionFieldView(
            formField, this,
            object : FormItem.PermissionListener {
                // The fine-location permission is requested under code 8798.
                override fun requestLocationPermission() {
                    AppLogger.debug("Request for location permission")
                    ActivityCompat.requestPermissions(
                        this@SessionActivity,
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ),
                        8798
                    )
                }
            }
        )
        formView?.render(this, llFormView, null)
        // Notify that the view changed
        svSession.requestLayout()
    }

    /**
     * A null resource falls back to the generic network error, so showError(null) still shows a
     * message.
     */
    override fun showError(messageRes: Int?) {
        val message = messageRes ?: R.string.all_error_network_generic
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Draw session information on screen
     */
    override fun showSession(session: SessionModelDb) {
        // Uses the default locale's date style, so the shown date format follows the device
        // settings.
        val dateFormat = SimpleDateFormat.getDateInstance()
        tvSessionTitle.text = session.title
        tvSessionTheme.text = session.themes
        tvSessionDate.text = dateFormat.format(session.date)
        etComments.setText(session.comment, TextView.BufferType.EDITABLE)
        // When the session already has a photo, the local picture list is hidden and the "photo
        // sent" label is shown instead, and the camera button stays hidden.
        hasPhotos = session.isHasPhoto
        // Hide the camera if already added a picture
        if (hasPhotos) {
            llPicturesList.visibility = View.GONE
            tvPhotoSent.visibility = View.VISIBLE
            btnCamera.visibility = View.GONE
        }
    }

    /**
     * sent=true means the presenter sent the session; false means it was only stored, and the
     * toast text differs accordingly.
     */
    override fun onSessionSaved(sent: Boolean) {
        val message: String
        when {
            sent -> {
                AppLogger.info("Session form sent")
                message = getString(R.string.session_info_sent)
            }
            else -> {
                AppLogger.info("Session form stored")
                message = getString(R.string.session_info_saved)
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored for every request code, including the camera
        // button.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Results of the form's picture, gallery and GPS fields
        when (requestCode) {
            // The picture field's camera result is read from the shared picture path, not from
            // data.
            1897 -> lastPictureField?.addPicture(CompatUtils.loadBitmap(contentResolver, PhotoFiles.getOrCreatePicturePath(this)))
            // The gallery result is decoded from the returned content URI; if data or its URI is
            // null, nothing is added.
            1898 -> data?.data?.let { lastPictureField?.addPicture(BitmapFactory.decodeStream(contentResolver.openInputStream(it))) }
            // The GPS picker's extras become a GPSPolygon; getDouble gives 0.0 for a missing key.
            // The raw extras and an intent description are passed along with it.
            5435 -> data?.extras?.let {
                val polygon = GPSPolygon(it.getDouble("DATA_ALTITUDE"), it.getDouble("DATA_AREA"), it.getDoubleArray("DATA_POLYGON"))
                lastGpsField?.setGpsData(polygon, false, DebugUtils.describeIntent(data), it)
            }
        }

        // Camera picture
        if (requestCode == 5678) {
            val filepath = PhotoFiles.getOrCreatePicturePath(this)
            val photo = CompatUtils.loadBitmap(contentResolver, filepath)
            val photoFile = PhotoFiles.getOrCreatePhotoFile(this)
            val orientation = PhotoFiles.getExifOrientation(photoFile)
            //resize
            val resizedPhoto = PhotoFiles.resizePicture(photo, 1024f, orientation)
            // Manually free photo
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                photo.recycle()
            }
            val rotationMatrix = PhotoFiles.getRotationMatrix(orientation)
            val rotatedPhoto =
                    PhotoFiles.transformBitmap(resizedPhoto, rotationMatrix)
            // rotatedPhoto is recycled right after this call, so the presenter must finish using
            // the bitmap before addPhoto returns.
            presenter.addPhoto(rotatedPhoto)
            // Manually free photo
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                photo.recycle()
            }
            // Manually free resizedPhoto
            resizedPhoto.recycle()
            rotatedPhoto.recycle()
            // Recorded so that the next setEditMode keeps the camera button hidden and back or
            // home reports a photo.
            hasPhotos = true
        }
    }

    override fun onResume() {
        super.onResume()
        // The field that opened the camera, gallery or GPS picker takes up its state again.
        lastPictureField?.resume()
        lastGpsField?.resume()
    }

    override fun showPhotoError() {
        Toast.makeText(this, R.string.form_error_failed_to_save_picture, Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed() {
        // Back never finishes directly. The presenter compares the current state and then calls
        // close or showUnsavedChangesDialog.
        val formFields = formView?.field?.toJson()?.toString()
        presenter.checkForChanges(
            participantAdapter.selectedParticipants, etComments.text.toString(),
            hasPhotos, formFields
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        App.mainComponent.inject(this)

        super.onCreate(savedInstanceState)

        // Get extras
        val extras = intent.extras
        // Without extras there is no session id to load, so the activity closes before inflating
        // any layout.
        if (extras == null) {
            AppLogger.warning("Not able to read extras. Not able to display session")
            finish()
            return
        }

        //set content
        setContentView(R.layout.activity_session)
        setTitle(getString(R.string.session_info_title))

        //gets views
        btnCamera = findViewById(R.id.btnCamera)
        btnValidation = findViewById(R.id.btnValidation)
        etComments = findViewById(R.id.etComments)
        llSession = findViewById(R.id.llSession)
        pbSession = findViewById(R.id.pbSession)
        tvSessionTitle = findViewById(R.id.tvSessionTitle)
        tvSessionTheme = findViewById(R.id.tvSessionTheme)
        val tvFormSent: TextView = findViewById(R.id.tvFormSent)
        tvPhotoSent = findViewById(R.id.tvPhotoSent)
        tvSessionDate = findViewById(R.id.tvSessionDate)
        llPicturesList = findViewById(R.id.llPicturesList)
        rvParticipants = findViewById(R.id.rvParticipants)
        llEmptyParticipants = findViewById(R.id.llEmptyParticipants)
        llFormView = findViewById(R.id.llFormView)
        svSession = findViewById(R.id.svSession)

        // Set camera button icon
        CompatUtils.setButtonIcon(this, btnCamera, R.drawable.ic_camera_grey)

        // Read extra info
        val projectId = extras.getLong("PROJECT_ID")
        val sessionId = extras.getLong("SESSION_ID")

        // Load session data
        presenter.loadSession(projectId, sessionId)

        // True for any camera, front or back.
        hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

        when {
            hasCamera -> {
                // Camera button
                btnCamera.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        try {
                            // The capture app writes the full image to the path given in
                            // EXTRA_OUTPUT, which onActivityResult reads back for 5678. Any
                            // exception while building or starting the intent, such as no app
                            // handling it, is logged and shown as a toast instead of crashing.
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                PhotoFiles.getOrCreatePicturePath(
                                    this@SessionActivity
                                )
                            )
                            intent.resolveActivity(packageManager)
                            startActivityForResult(intent, 5678)
                        } catch (exception: Exception) {
                            AppLogger.error(exception, "Failed to save picture")
                            Toast.makeText(
                                this@SessionActivity,
                                getString(R.string.form_error_failed_to_save_picture),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                })
            }
            else -> {
                AppLogger.warning("No camera available")
                Toast.makeText(
                    this,
                    getString(R.string.form_error_no_camera_available),
                    Toast.LENGTH_LONG
                ).show()
                // Without a camera the button stays visible but cannot be clicked. setEditMode
                // changes only its visibility.
                btnCamera.isEnabled = false
            }
        }

        // Validation button
        btnValidation.setOnClickListener(object : View.OnClickListener {
            // Sends the current participants, comment and form JSON to the presenter to save the
            // session.
            override fun onClick(view: View) {
                val formFields = formView?.field?.toJson()?.toString()
                // The network state is sampled at click time so the presenter can either send the
                // session or store it locally, as reported by onSessionSaved.
                presenter.saveSession(
                    NetworkChecks.isNetworkConnected(this@SessionActivity),
                    participantAdapter.selectedParticipants,
                    etComments.text.toString(),
                    formFields
                )
            }
        })

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and goes through the
        // same change check as back.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.session_main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * A null item is handled like home and returns true; for action_edit, editing is toggled but
     * the result comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here.
        var itemSelected = false
        when (item?.itemId) {
            null, android.R.id.home -> {
                // Return to previous activity
                val formFields = formView?.field?.toJson()?.toString()
                presenter.checkForChanges(
                    participantAdapter.selectedParticipants, etComments.text.toString(),
                    hasPhotos, formFields
                )
                itemSelected = true
            }
            R.id.action_edit -> {
                // Enabled disabled form
                presenter.toggleEditing()
            }
        }
        if (itemSelected) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * OK dismisses the dialog and then finishes the activity, discarding the changes; Cancel only
     * dismisses, leaving the user on the screen.
     */
    override fun showUnsavedChangesDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.impactcoopform_warning_close_confirmation)
            .setMessage(R.string.impactcoopform_warning_this_form_contains_data_are_you_sure)
            .setPositiveButton(
                android.R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, p1: Int) {
                        di.dismiss()
                        close()
                    }
                }
            )
            .setNegativeButton(android.R.string.cancel, DismissClickListener)
            .create()
            .show()
    }

    /**
     * The pictureViews entry is left in place; only the view is detached.
     */
    override fun onPhotoRemoved(filename: String) {
        //removes picture from photos list
        llPicturesList.removeView(pictureViews[filename])
        // Clearing the flag lets setEditMode show the camera button again.
        hasPhotos = false
    }

    /**
     * The field is remembered first because the gallery result under 1898 is routed through
     * lastPictureField.
     */
    override fun openGallery(pictureField: PictureField, intent: Intent) {
        lastPictureField = pictureField
        ActivityCompat.startActivityForResult(this, intent, 1898, null)
    }

    companion object {
        /**
         * These extra keys must match the ones read in onCreate and showPersonForm.
         */
        fun createIntent(context: Context, projectId: Long, sessionId: Long): Intent {
            // Both ids are stored as Long extras, matching the getLong reads on the receiving
            // side.
            val intent = Intent(context, SessionActivity::class.java)
            intent.putExtra("PROJECT_ID", projectId)
            intent.putExtra("SESSION_ID", sessionId)
            return intent
        }
    }
}
