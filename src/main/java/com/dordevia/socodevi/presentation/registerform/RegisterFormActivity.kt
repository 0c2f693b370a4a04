/*
 * Shows one register's data-collection form, one participant at a time, and passes its content to
 * the presenter. onCreate reads the project and register ids from the intent that createIntent
 * builds, binds the views and asks the presenter to load the register. The RegisterFormView
 * methods below are how the presenter drives the screen: title, participants, form, loading state,
 * messages and closing. On a participant switch, on validation and on exit, the on-screen form
 * tree is serialized to JSON text and handed to the presenter. Form fields reach the location
 * picker, gallery, camera and permission prompt through the FormActivity callbacks, each with its
 * own request code.
 */
package com.dordevia.socodevi.presentation.registerform

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView

import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.utils.NetworkChecks

import unnamed.AppLogger
import unnamed.DataCollectionFieldView
import unnamed.FormActivity
import unnamed.GpsField
import unnamed.FormFieldModel
import unnamed.FormItem
import unnamed.PictureField
import unnamed.PresenterActivity

class RegisterFormActivity : PresenterActivity<RegisterFormView, RegisterFormPresenter>(), RegisterFormView, FormActivity {

    private lateinit var svRegisterForm: NestedScrollView
    private lateinit var tvRegisterFormTitle: TextView
    private lateinit var llRegisterForm: LinearLayout
    private lateinit var llFormView: LinearLayout
    private lateinit var btnValidation: Button
    private lateinit var spRegisterFormParticipant: Spinner
    private lateinit var pbRegisterForm: ProgressBar

    private var formView: DataCollectionFieldView? = null

    override fun startLocationPicker(gpsField: GpsField, intent: Intent) {
        // The result comes back tagged with this request code, distinct from 1898 for the gallery
        // and 1897 for the camera.
        ActivityCompat.startActivityForResult(this, intent, 5435, null);
    }

    override fun openGallery(pictureField: PictureField, intent: Intent) {
        ActivityCompat.startActivityForResult(this, intent, 1898, null)
    }

    override fun openCamera(pictureField: PictureField, intent: Intent) {
        intent.resolveActivity(packageManager);
        ActivityCompat.startActivityForResult(this, intent, 1897, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected members are already set when the base
        // class's onCreate runs.
        App.mainComponent.inject(this)
        super.onCreate(savedInstanceState)


        //region Gets the extra
        val extras = intent.extras
        // Without extras there is no register to load, so the activity logs, closes and returns
        // before any layout is inflated or view is bound.
        if(extras ==  null){
            AppLogger.error("Not able to read extras. Not able to display session")
            finish()
            return
        }
        //endregion

        //region Binds UIElements
        setContentView(R.layout.activity_registerform)
        btnValidation = findViewById(R.id.btnValidation)
        llRegisterForm = findViewById(R.id.llRegisterForm)
        pbRegisterForm = findViewById(R.id.pbRegisterForm)
        val sessionFormSentView = findViewById<TextView>(R.id.tvFormSent)
        tvRegisterFormTitle = findViewById(R.id.tvRegisterFormTitle)
        llFormView = findViewById(R.id.llFormView)
        svRegisterForm = findViewById(R.id.svRegisterForm)
        spRegisterFormParticipant = findViewById(R.id.spRegisterFormParticipant)
        setSupportActionBar(findViewById(R.id.toolbar))
        //endregion

        //region Configures action bar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        //endregion

        //region Uses presenter with register info
        val projectId = extras.getLong("PROJECT_ID")
        // Bundle.getLong yields 0 for a missing key, so a missing id does not fail here.
        val registerId = extras.getLong("REGISTER_ID")
        // Network state is sampled once, at load time.
        presenter.loadRegister(projectId, registerId, NetworkChecks.isNetworkConnected(this))
        //endregion

        //region Configures action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        //endregion

        //region Sets listener for participant switching
        spRegisterFormParticipant.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Setting the adapter in setParticipants makes the spinner report a first selection,
            // so this also fires once right after loading. The text sent is the form as displayed
            // when the selection happens, together with the newly chosen position. Before showForm
            // has run, the chain is null and toString() turns it into the text "null".
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val form = formView?.field?.toJson().toString()
                presenter.updateForm(position, form)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                AppLogger.error("Faulty dropdown selection")
            }

        }
        //endregion

        //region Activates listener for validation button to save and send form
        btnValidation.setOnClickListener {
            // Connectivity is checked on each click, not reused from onCreate.
            val connectionStatus = NetworkChecks.isNetworkConnected(this)
            val rootNode = formView?.field?.toJson()
            presenter.saveRegister(connectionStatus, rootNode.toString())
        }
        //endregion
    }

    override fun showForm(formField: FormFieldModel) {
        // A new field view is built and rendered on every call, and formView then points at the
        // newest one.
        formView = DataCollectionFieldView(formField, this, object : FormItem.PermissionListener {
            override fun requestLocationPermission() {
                AppLogger.debug("Request for location permission")
                // The result of this request arrives tagged with this code.
                ActivityCompat.requestPermissions(this@RegisterFormActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 8798)
            }
        }
        , true)
        formView?.render(this@RegisterFormActivity, llFormView, null)
        // The scroll view is asked to remeasure after the form content has been added.
        svRegisterForm.requestLayout()
    }

    override fun setParticipants(participants: Array<String>) {
        // Spinner positions follow the order of the given names, so position n is the nth
        // participant.
        spRegisterFormParticipant.adapter = ArrayAdapter(this, R.layout.view_spinner_actionbar, participants)
    }


    override fun showSavedMessage(isConnected: Boolean) {
        val message = if (isConnected) {
            AppLogger.info("Session form sent")
            R.string.session_info_sent
        } else {
            AppLogger.info("Session form stored")
            R.string.session_info_saved
        }
        Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()
    }

    override fun showTitle(title: String) {
        tvRegisterFormTitle.text = title;
    }

    override fun setLoading(loading: Boolean) {
        if (loading) {
            pbRegisterForm.visibility = View.VISIBLE
            llRegisterForm.visibility = View.GONE
        } else {
            pbRegisterForm.visibility = View.GONE
            llRegisterForm.visibility = View.VISIBLE
        }
    }

    override fun closeScreen() {
        finish()
    }

    override fun showError(@StringRes messageResource: Int?) {
        // A null resource falls back to the generic network error text.
        val messageText = messageResource ?: R.string.all_error_network_generic
        Toast.makeText(this, messageText, Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed() {
        // Because .let is called without ?., it also runs when there is no form, so handleExit
        // receives null. super.onBackPressed is never called, so the presenter decides whether to
        // close, through closeScreen or confirmClose.
        formView?.field?.toJson()?.toString().let {
            presenter.handleExit(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            // A null item is handled the same way as the Up button.
            item == null || item.itemId == android.R.id.home -> {
                formView?.field?.toJson()?.toString().let {
                    presenter.handleExit(it)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.registerfrom_main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the positive button closes the screen; cancel just dismisses the dialog and keeps the
     * form open.
     */
    override fun confirmClose() {
        AlertDialog.Builder(this)
                .setTitle(R.string.impactcoopform_warning_close_confirmation)
                .setMessage(R.string.impactcoopform_warning_this_form_contains_data_are_you_sure)
                .setPositiveButton(android.R.string.ok) {dialog, _ ->
                    dialog.dismiss()
                    closeScreen()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    companion object IntentFactory {
        /**
         * The extra keys must match the ones onCreate reads. A missing key would silently become 0
         * there.
         */
        fun createIntent(context: Context, projectId: Long, registerId: Long): Intent {
            val intent = Intent(context, RegisterFormActivity::class.java)
            intent.putExtra("PROJECT_ID", projectId)
            intent.putExtra("REGISTER_ID", registerId)
            return intent
        }
    }
}
