/*
 * Shows the screen reached after login, where the user picks a group, opens one of two sections,
 * logs out and watches the offline data sync. The activity is the passive half of a presenter
 * pair: onCreate binds the views and asks the presenter to load the user and groups, and the
 * presenter answers through the ChoiceView methods. Sync state reaches the screen three ways: a
 * pair read from the presenter on each resume, WorkInfo lists observed through showWorkInfo, and
 * the refresh icon that restarts the download. Connectivity changes from a NetworkMonitor
 * registered in onCreate and released in onDestroy are passed to the presenter on the main thread.
 * When started with the token request action, the activity instead returns the stored user token
 * and finishes.
 */
package com.dordevia.socodevi.presentation.choice

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import com.dordevia.socodevi.App
import com.dordevia.socodevi.BuildConfig
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionActivity
import com.dordevia.socodevi.presentation.login.LoginActivity
import com.dordevia.socodevi.presentation.performcoopselection.DordeviaActivity
import com.dordevia.socodevi.utils.NetworkChecks
import com.dordevia.socodevi.utils.NetworkMonitor
import javax.inject.Inject
import unnamed.AppLogger
import unnamed.GroupSpinnerAdapter
import unnamed.PresenterActivity

class ChoiceActivity : PresenterActivity<ChoiceView, ChoicePresenter>(), ChoiceView {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ChoiceActivity::class.java)
    }

    private lateinit var tvVersion: TextView
    /**
     * Nullable, unlike the other views, so showUsername writes to it through a safe call.
     */
    private var usernameText: TextView? = null
    private lateinit var spGroup: Spinner
    private lateinit var pbBpo: ProgressBar
    private lateinit var ivBpoError: ImageView
    private lateinit var ivBpoSuccess: ImageView
    private lateinit var ivBpoRefresh: ImageView
    private lateinit var tvBpo: TextView
    private lateinit var pbBpoSpinner: ProgressBar
    private lateinit var btnDordevia: Button
    private lateinit var btnImpactcoop: Button
    private lateinit var btnLogout: Button
    private lateinit var cvBetaAlert: CardView
    private lateinit var networkMonitor: NetworkMonitor

    @Inject
    lateinit var sharedPreferences: SharedPreferences


    override fun showUsername(username: String) {
        // A blank name leaves the welcome text as the layout set it.
        if (username.isBlank()) {
            AppLogger.i("Empty username")
            return
        }
        usernameText?.text = getString(R.string.choice_info_welcome, username)
    }

    override fun showGroups(selectedIndex: Int, groups: List<String>) {
        // Position 0 is the "no group" entry, so each real group sits one place later. With groups
        // ["A", "B"] the list is [no group, A, B], and picking B sends position 2 to selectGroup.
        // selectedIndex must count in these same shifted positions.
        val data = arrayListOf(getString(R.string.choice_info_no_group))
        data.addAll(groups)

        with(spGroup) {
            visibility = View.VISIBLE
            adapter = GroupSpinnerAdapter(this@ChoiceActivity, data)
            setSelection(selectedIndex)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                // The first callback comes from the initial selection, not from the user
                private var initialized = false

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (!initialized) {
                        initialized = true
                        return
                    }
                    presenter.selectGroup(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    /**
     * Each call adds a new observer tied to this activity's lifecycle, so it stops when the
     * activity is destroyed.
     */
    override fun showWorkInfo(data: LiveData<List<WorkInfo>>) {
        data.observe(this, object : Observer<List<WorkInfo>> {

            override fun onChanged(workInfoList: List<WorkInfo>?) {
                if (workInfoList == null || workInfoList.isEmpty()) {
                    return
                }
                // Every entry writes to the same views, so when the list holds several entries the
                // last one decides what is shown.
                for (workInfo in workInfoList) {
                    if (WorkInfo.State.RUNNING == workInfo.state) {
                        showBpoSyncing()
                        // Work that has not yet reported a "PROGRESS" value shows a full bar,
                        // since 100 is the default.
                        pbBpo.progress = workInfo.progress.getInt("PROGRESS", 100)
                    } else if (WorkInfo.State.SUCCEEDED == workInfo.state) {
                        pbBpo.progress = 100
                        showBpoDone()
                    } else if (WorkInfo.State.ENQUEUED == workInfo.state) {
                        pbBpo.progress = 0
                        showBpoSyncing()
                    } else {
                        // Every other state, FAILED, BLOCKED and CANCELLED, lands here and is
                        // shown as a failure.
                        AppLogger.error("Failed to complete Batch Pre-Offline")
                        showBpoFailed()
                    }
                }
            }
        })
    }

    fun setBpoProgress(progress: Int) {
        pbBpo.progress = progress
    }

    /**
     * The three show methods are the only visual states of the sync row. The error icon is visible
     * in both failed and syncing, and the refresh click handler reads that visibility to tell
     * failed from done.
     */
    fun showBpoFailed() {
        ivBpoError.visibility = View.VISIBLE
        ivBpoSuccess.visibility = View.INVISIBLE
        ivBpoRefresh.visibility = View.VISIBLE
        ivBpoRefresh.isEnabled = true
        pbBpoSpinner.visibility = View.INVISIBLE
        tvBpo.text = getString(R.string.choice_bpo_failed)
    }

    override fun setDordeviaEnabled(enabled: Boolean?) {
        // A null value disables the button.
        btnDordevia.isEnabled = enabled ?: false
    }

    fun showBpoSyncing() {
        ivBpoError.visibility = View.VISIBLE
        ivBpoSuccess.visibility = View.INVISIBLE
        ivBpoRefresh.visibility = View.INVISIBLE
        ivBpoRefresh.isEnabled = false
        pbBpoSpinner.visibility = View.VISIBLE
        tvBpo.text = getString(R.string.choice_bpo_syncing)
    }

    fun showBpoDone() {
        ivBpoError.visibility = View.INVISIBLE
        ivBpoSuccess.visibility = View.VISIBLE
        ivBpoRefresh.visibility = View.VISIBLE
        ivBpoRefresh.isEnabled = true
        pbBpoSpinner.visibility = View.INVISIBLE
        tvBpo.text = getString(R.string.choice_bpo_done)
    }

    /**
     * Holds no state, so one shared instance serves every logout dialog.
     */
    private class LogoutCancelListener : DialogInterface.OnClickListener {

        companion object {
            val instance = LogoutCancelListener()
        }

        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    override fun openLogin() {
        LoginActivity.createIntent(this).run {
            // Clearing the task removes this screen from the back stack, so Back from the login
            // screen cannot return here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(this)
        }
    }

    override fun confirmLogout() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.choice_warning_logout)
            .setMessage(R.string.choice_warning_logout_message)
            .setPositiveButton(android.R.string.ok) { di, _ ->
                di.dismiss()
                // Logout runs only on OK; cancel just closes the dialog.
                presenter.logout()
            }
            .setNegativeButton(android.R.string.cancel, LogoutCancelListener.instance)
            .create()
            .show()
    }

    override fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
    }

    private class SyncCancelListener : DialogInterface.OnClickListener {

        companion object {
            val instance = SyncCancelListener()
        }

        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    private fun showSyncWarning() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.choice_warning_sync)
            .setMessage(R.string.choice_warning_sync_message)
            .setPositiveButton(android.R.string.ok) { di, _ ->
                presenter.downloadOfflineData(NetworkChecks.isNetworkConnected(this), true)
                // Manual paths pass true as the second argument, while the call in onResume leaves
                // it at its default.
                di.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, SyncCancelListener.instance)
            .create()
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so sharedPreferences is set before any later step
        // reads it.
        App.mainComponent.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choice)

        // Views are bound before the presenter loads anything, because the callbacks it can
        // trigger write to these lateinit fields and an unbound field throws.
        btnDordevia = findViewById(R.id.btnDordevia)
        btnImpactcoop = findViewById(R.id.btnImpactcoop)
        btnLogout = findViewById(R.id.btnLogout)

        cvBetaAlert = findViewById(R.id.cvBetaAlert)
        tvVersion = findViewById(R.id.tvVersion)
        usernameText = findViewById(R.id.tvUsername)
        spGroup = findViewById(R.id.spGroup)

        pbBpo = findViewById(R.id.pbBPO)
        ivBpoError = findViewById(R.id.ivBpoNotReady)
        ivBpoSuccess = findViewById(R.id.ivBpoReady)
        ivBpoRefresh = findViewById(R.id.ivBpoRefresh)
        tvBpo = findViewById(R.id.tvBPO)
        pbBpoSpinner = findViewById(R.id.spinnerBPO)

        presenter.loadUser()
        presenter.loadGroups()

        btnDordevia.setOnClickListener {
            presenter.navigateToDordeVia()
        }

        btnImpactcoop.setOnClickListener {
            presenter.navigateToImpactCoop()
        }

        btnLogout.setOnClickListener {
            presenter.onLogoutClicked()
        }

        // Refresh is visible only in the failed and done states. In failed the error icon is
        // visible and the download restarts at once; in done it is hidden and the warning dialog
        // comes first.
        ivBpoRefresh.setOnClickListener {
            // After a failed sync retry at once, otherwise ask before syncing again
            if (ivBpoError.visibility == View.VISIBLE) {
                presenter.downloadOfflineData(NetworkChecks.isNetworkConnected(this), true)
            } else {
                showSyncWarning()
            }
        }

        // The registration here is paired with unregister in onDestroy.
        networkMonitor = NetworkMonitor(this).apply {
            setAvailabilityCallback(ConnectivityListener())
            register()
        }

        // Version name and build flavor ("prod") as set at build time
        BuildConfig.VERSION_NAME.run {
            (if (BuildConfig.FLAVOR == "prod") this else "$this - ${BuildConfig.FLAVOR}")
        }.let {

            // A VERSION_NAME of "2.0" shows as "2.0" for the prod flavor and as "2.0 - staging"
            // for staging, which also reveals the beta card.
            if (BuildConfig.FLAVOR == "staging") {
                cvBetaAlert.run {
                    visibility = View.VISIBLE
                }
            }

            tvVersion.text = it
        }

        // Another app may ask for the stored user token: only the app the request names gets it (a
        // start that waits for no result has no calling package, and its result reaches no one)
        if ("com.sygif.sygmobile.TOKEN_REQUEST" == intent?.action && "text/plain" == intent?.type
                && callingPackage in setOf(null, "com.sygif.sygmobile")) {
            Intent("com.sygif.sygmobile.TOKEN_RESULT").apply {
                // If no token is stored, the extra carries the default given to getString.
                putExtra("DATA_TOKEN", sharedPreferences.getString("USER_TOKEN", "0"))
            }.also {
                setResult(Activity.RESULT_OK, it)
            }

            // The activity finishes at once, so the result goes back to the caller and the screen
            // is not shown.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering here stops connectivity callbacks from reaching a destroyed activity.
        networkMonitor.unregister()
    }

    override fun setLogoutEnabled(enabled: Boolean) {
        btnLogout.isEnabled = enabled
    }

    override fun setImpactcoopEnabled(enabled: Boolean?) {
        btnImpactcoop.isEnabled = enabled ?: false
    }

    override fun onResume() {
        super.onResume()

        presenter.loadUser()

        // The first value of the pair says whether a sync is running and the second is its
        // progress; when nothing is running the row shows done with a full bar.
        presenter.getSyncState().let {
            if (it.first) {
                showBpoSyncing()
                setBpoProgress(it.second)
            } else {
                showBpoDone()
                setBpoProgress(100)
            }
        }

        // On every resume a download is requested with the current connectivity, using the default
        // for the second argument.
        presenter.downloadOfflineData(NetworkChecks.isNetworkConnected(this))
    }

    override fun openDordevia() {
        DordeviaActivity.createIntent(this).run {
            startActivity(this)
        }
    }

    override fun openImpactcoop() {
        ImpactcoopSelectionActivity.createIntent(this).run {
            startActivity(this)
        }
    }

    /**
     * Implements the monitor's callback as a plain (Boolean) -> Unit function.
     */
    private inner class ConnectivityListener : (Boolean) -> Unit {
        override fun invoke(isConnected: Boolean) {
            onConnectivityChanged(isConnected)
        }

        /**
         * runOnUiThread moves the presenter call to the main thread, whatever thread the monitor
         * calls from.
         */
        private fun onConnectivityChanged(isConnected: Boolean) = runOnUiThread {
            presenter.setConnected(isConnected)
        }
    }
}
