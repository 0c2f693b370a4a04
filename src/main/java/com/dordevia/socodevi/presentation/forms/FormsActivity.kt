/*
 * Shows one organization's forms in two tabs, raw data and management tools, and hands tab changes
 * and connectivity changes to a presenter. onCreate reads the organization id, optional date and
 * form type from the intent extras and passes them to presenter.selectDate with the current
 * network state. The presenter then calls back into showTab, displayDefaultTab,
 * displaySecondaryTab and the loading methods. The selected tab is saved in onSaveInstanceState
 * and read back in onCreate, so showTab can restore it after recreation. A NetworkMonitor is
 * registered in onCreate and unregistered in onDestroy, and forwards availability changes to
 * presenter.setRefreshing on the UI thread.
 */
package com.dordevia.socodevi.presentation.forms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.tabs.TabLayout
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.utils.NetworkChecks
import com.dordevia.socodevi.utils.NetworkMonitor
import io.sentry.Sentry
import unnamed.AppLogger
import unnamed.ManagementToolsFragment
import unnamed.PresenterActivity
import unnamed.RawDataFragment

class FormsActivity : PresenterActivity<FormsView, FormsPresenter>(), FormsView {

    private lateinit var tabLayout: TabLayout

    private lateinit var progressBar: ProgressBar

    private lateinit var networkMonitor: NetworkMonitor

    /** The tab shown before the activity was recreated, if any. */
    private var savedTabPosition: Int? = null

    companion object {

        /**
         * No FORM_DATE or FORM_TYPE is added, so onCreate falls back to an empty date and type 0.
         */
        fun createIntent(context: Context, organizationId: String, organizationLabel: String): Intent {
            val intent = Intent(context, FormsActivity::class.java)

            intent.putExtra("ORGANIZATION_ID", organizationId)
            intent.putExtra("ORGANIZATION_LABEL", organizationLabel)

            return intent
        }

        fun createIntentWithDate(context: Context, organizationId: String, organizationLabel: String, date: String, type: Int): Intent {
            val intent = Intent(context, FormsActivity::class.java)

            intent.putExtra("FORM_DATE", date)
            intent.putExtra("ORGANIZATION_ID", organizationId)
            intent.putExtra("ORGANIZATION_LABEL", organizationLabel)
            intent.putExtra("FORM_TYPE", type)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Injection happens before super.onCreate, so injected fields are already set when the
        // base class's onCreate runs.
        App.mainComponent.inject(this)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forms)

        tabLayout = findViewById(R.id.formsTabLayout)

        progressBar = findViewById(R.id.progress)

        Sentry.addBreadcrumb(FormsActivity::class.simpleName.toString())

        networkMonitor = NetworkMonitor(this)
        // The availability callback is passed through runOnUiThread before it reaches the
        // presenter, so presenter code always runs on the main thread.
        networkMonitor.setAvailabilityCallback { enabled -> runOnUiThread { presenter.setRefreshing(enabled) } }
        networkMonitor.register()

        supportActionBar?.elevation = 0f

        // Without extras the screen cannot know its organization, so it logs, finishes and returns
        // before any form is requested.
        val extras = intent.extras ?: run {
            AppLogger.error("Not able to read extras. Not able to display form")
            finish()
            return
        }

        val organizationId = extras.getString("ORGANIZATION_ID")
        val organizationLabel =  extras.getString("ORGANIZATION_LABEL")
        // Defaults apply to intents built by createIntent: the date becomes "" and the type
        // becomes 0.
        val extraDate = extras.getString("FORM_DATE", "")
        val extraType = extras.getInt("FORM_TYPE", 0)

        title = organizationLabel
        // This is null on a first launch. It is set before selectDate, so it is already in place
        // if the presenter calls showTab from there.
        savedTabPosition = savedInstanceState?.getInt("SELECTED_TAB")

        // ORGANIZATION_ID must be present; the !! throws NullPointerException if it is missing.
        presenter.selectDate(organizationId!!, extraDate, extraType, NetworkChecks.isNetworkConnected(this))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun showTab(current: Int) {

        // The listener is attached before the tabs are added, so it also receives the selection
        // TabLayout makes on its own when the first tab is added.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(p0: TabLayout.Tab?) {
                presenter.onTabSelected(p0?.position)
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {}

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // When the user leaves a tab, the soft keyboard is closed through the content
                // view's window token, so it does not stay open over the next tab.
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<View>(android.R.id.content).windowToken, 0);
            }
        })

        tabLayout.let {

            // Add views, in the order of the form types (0 raw data, 1 management tools)
            it.addTab(it.newTab().apply {
                text = getString(R.string.performcoopform_info_raw_data_title)
            })

            it.addTab(it.newTab().apply {
                text = getString(R.string.performcoopform_info_management_tools_title)
            })

            // An explicit type wins: current 1 selects tab 1. With current 0, a saved position
            // such as 1 is restored. With nothing saved, the first tab stays selected. An
            // out-of-range index makes getTabAt return null, and the method returns without
            // selecting.
            val tab = if (current != 0) {
                it.getTabAt(current) ?: return
            } else if (savedTabPosition is Int) {
                it.getTabAt((savedTabPosition as Int)) ?: return
            } else {
                return
            }

            tab.select()
        }
    }

    override fun showError(error: String) {
        // Shows the same generic network error toast whatever error text is passed.
        Toast.makeText(this, getString(R.string.all_error_network_generic), Toast.LENGTH_LONG).show()
    }

    fun getSelectedTabPosition(): Int? {
        return tabLayout.selectedTabPosition
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // selectedTabPosition is -1 when no tab is selected; a restored -1 makes getTabAt return
        // null in showTab, so no tab is reselected.
        getSelectedTabPosition()?.let { outState.putInt("SELECTED_TAB", it) }
    }

    override fun onDestroy() {
        super.onDestroy()

        // This pairs with register in onCreate, so no availability callback reaches the presenter
        // after the activity is destroyed.
        networkMonitor.unregister()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun displayDefaultTab(organizationId: String, date: String) {
        // Type 0's default content is the management tools fragment, shown in formsContent in
        // place of whatever was there.
        replaceFragment(R.id.formsContent, ManagementToolsFragment.newInstance(organizationId, date), false, false)
    }

    override fun displaySecondaryTab(organizationId: String, date: String) {
        // The raw data fragment goes into the same container and replaces the management tools
        // fragment.
        replaceFragment(R.id.formsContent, RawDataFragment.newInstance(organizationId, date), false, false)
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
    }
}
