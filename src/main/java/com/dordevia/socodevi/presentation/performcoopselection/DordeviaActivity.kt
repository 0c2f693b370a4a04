/*
 * Hosts the organization and project selection screen and keeps the presenter in charge of
 * navigation. On first creation it asks the presenter to show the organization list. Fragment
 * callbacks for a chosen project or organization are forwarded to the presenter, which calls back
 * into this activity to swap fragments, clear the search field, or start the forms or sync
 * activity. Results from launched activities are passed back to the presenter as a result code
 * only, and it decides whether to show the error text or reload the list.
 */
package com.dordevia.socodevi.presentation.performcoopselection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.ProjectContext
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.presentation.forms.FormsActivity
import com.dordevia.socodevi.presentation.sync.SyncActivity
import unnamed.AppLogger
import unnamed.PresenterActivity
import unnamed.ProjectFormsFragment
import unnamed.ProjectFragment

class DordeviaActivity : PresenterActivity<DordeviaView, DordeviaPresenter>(),
        DordeviaView,
        ProjectFragment.OnProjectListener,
        ProjectFormsFragment.OnOrganizationListener {

    companion object {
        /**
         * Builds an intent with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DordeviaActivity::class.java)
        }
    }

    /**
     * Assigned only in onCreateOptionsMenu, so clearSearch must not run before the options menu
     * has been inflated.
     */
    private lateinit var searchView: SearchView
    private lateinit var mainErrorText: TextView

    override fun openForms(organizationId: String, organizationLabel: String) {
        startActivity(FormsActivity.createIntent(this, organizationId, organizationLabel))
    }

    override fun openSync() {
        startActivity(SyncActivity.createIntent(this))
    }

    override fun setErrorVisible(visible: Boolean) {
        mainErrorText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onOrganizationSelected(organizationModel: OrganizationModel) {
        presenter.onOrganizationSelected(organizationModel)
    }

    /**
     * Added to the back stack with animation, so the home button or back returns to the
     * organization list.
     */
    override fun showProjectForms(projectId: String, projectLabel: String) {
        replaceFragment(R.id.mainContent, ProjectFormsFragment.newInstance(projectId, projectLabel),
                addToBackStack = true,
                animate = true)
    }

    /**
     * The list is the root screen, so it replaces the content without a back stack entry and
     * without animation.
     */
    override fun showOrganizationList() {
        replaceFragment(R.id.mainContent, ProjectFragment.newInstance(ProjectContext.DORDEVIA), addToBackStack = false, animate = false)
    }

    override fun onProjectSelected(projectModel: ProjectModel) {
        presenter.onProjectSelected(projectModel)
    }

    override fun clearSearch() {
        searchView.setQuery("", false)
    }

    /**
     * Only resultCode is forwarded, so the request code and data are ignored and every launched
     * activity's result is handled the same way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleActivityResult(resultCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected members are set before the base
        // class's creation logic runs.
        App.mainComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mainErrorText = findViewById(R.id.mainErrorText)
        // When the activity is recreated, the fragment manager restores the previous fragment, so
        // the list is requested only on a fresh start.
        if (savedInstanceState == null) {
            AppLogger.debug("Activity newly created")
            presenter.loadOrganizations()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dordevia_main_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_sync -> {
                presenter.onSyncClicked()
                true
            }
            android.R.id.home -> {
                // Go back through the fragment stack before leaving the activity
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    finish()
                }
                // Consumes the event in both branches, so the base class never handles home.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
