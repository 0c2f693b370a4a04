/*
 * Hosts a drill-down through projects, their coops, a coop's families and a family's categories,
 * swapping each level into the mainContent container. User picks arrive through the fragment
 * listener callbacks and go to the presenter. The presenter answers with show* view calls, which
 * replace the fragment and set the three toolbar visibility flags. Each flag change invalidates
 * the options menu, so onCreateOptionsMenu re-reads the flags. Back and Up both go through
 * navigateBack, which infers the current level from the back-stack count, and the selected project
 * code is kept across recreation so a later family pick can still look up its project.
 */
package com.dordevia.socodevi.presentation.impactcoopselection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.ProjectContext
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.presentation.datacollectionsync.DataCollectionSyncActivity
import com.dordevia.socodevi.presentation.validations.ValidationActivity
import unnamed.AppLogger
import unnamed.CategoriesFragment
import unnamed.CoopFragment
import unnamed.FamilyFragment
import unnamed.PresenterActivity
import unnamed.ProjectFragment

class ImpactcoopSelectionActivity : PresenterActivity<ImpactCoopSelectionView, ImpactcoopSelectionPresenter>(),
  ImpactCoopSelectionView, FamilyFragment.FamilySelectionListener, ProjectFragment.OnProjectListener,
  CoopFragment.OnCoopListener {
  /**
   * Bound only in onCreateOptionsMenu, so clearSearchQuery needs the menu to exist first, or the
   * lateinit access throws.
   */
  private lateinit var searchView: SearchView
  /**
   * Set when a project is picked or restored from saved state; onFamilySelected reads it, so a
   * family pick before either would throw for an uninitialized lateinit.
   */
  private lateinit var selectedProjectCode: String
  /**
   * Visibility flags read by onCreateOptionsMenu; all start true until the first show* call or
   * back navigation sets them.
   */
  private var searchVisible: Boolean = true
  private var syncVisible: Boolean = true
  private var validateVisible: Boolean = true

  private fun refreshOptionsMenu(isRefresh: Boolean) {
    // Makes the framework rebuild the menu through onCreateOptionsMenu, which is how changes to
    // the flag fields reach the toolbar.
    invalidateOptionsMenu()
  }

  private fun setSearchVisible(visible: Boolean) {
    this.searchVisible = visible
    refreshOptionsMenu(false)
  }

  private fun setSyncVisible(visible: Boolean) {
    this.syncVisible = visible
    refreshOptionsMenu(false)
  }

  private fun setValidateVisible(visible: Boolean) {
    this.validateVisible = visible
    refreshOptionsMenu(false)
  }

  private fun navigateBack() {
    // With zero entries the project list is the root, so Back leaves the activity; otherwise one
    // level is popped.
    val backStackEntryCount = supportFragmentManager.backStackEntryCount

    if (backStackEntryCount == 0) {
      this.finish()
      return
    } else {
      this.supportFragmentManager.popBackStack()
    }

    // The pop is asynchronous, so the count read here still includes the popped entry
    when (supportFragmentManager.backStackEntryCount) {
      // Show the project list
      1 -> {
        // Leaving the coop list (count 1 before the pop) returns to the project list, so only
        // search shows, as in showProjects.
        setSearchVisible(true)
        setSyncVisible(false)
        setValidateVisible(false)
        refreshOptionsMenu(false)
      }
      // Show the coop list
      2 -> {
        // Leaving a family list (count 2) returns to the coop list, matching the all-hidden state
        // set by showCoop.
        setSearchVisible(false)
        setSyncVisible(false)
        setValidateVisible(false)
        refreshOptionsMenu(false)
      }
      // Show the coop detail
      3 -> {
        // Leaving a category list (count 3) returns to a family list, so all three actions come
        // back as in showFamilies.
        setSearchVisible(true)
        setSyncVisible(true)
        setValidateVisible(true)
        refreshOptionsMenu(true)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection comes first so the presenter field is set before super.onCreate and the presenter
    // calls below.
    App.mainComponent.inject(this)

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_impactcoop_selection)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // A fresh start asks the presenter for the project list. On recreation the fragment manager
    // restores the current screen, so only the project code is brought back, and the list is
    // reloaded only when that code is missing.
    if (savedInstanceState == null) {
      AppLogger.info("Activity newly created")
      this.presenter.loadImpactcoopList()
    } else {
      AppLogger.info("Restoring activity state")
      val selectedProjectKey = savedInstanceState.getString(SELECTED_IMPACTCOOP_PROJECT_KEY)
      if (selectedProjectKey == null) {
        AppLogger.warn("Not able to find a saved project code")
        this.presenter.loadImpactcoopList()
      } else {
        this.selectedProjectCode = selectedProjectKey
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The request code is not checked; the presenter reloads the project list only for RESULT_OK
    // and otherwise just clears loading.
    presenter.handleSyncResult(resultCode)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.impactcoop_main_menu, menu)
    // Setup the searchview
    val searchViewMenuItem = menu.findItem(R.id.action_search)
    // Re-captured on every menu rebuild, so clearSearchQuery works on the SearchView currently
    // shown.
    searchView = searchViewMenuItem.actionView as SearchView
    searchViewMenuItem.isVisible = searchVisible
    val syncMenuItem = menu.findItem(R.id.action_sync)
    syncMenuItem.isVisible = syncVisible
    val validationMenuItem = menu.findItem(R.id.action_validate)
    validationMenuItem.isVisible = validateVisible
    return super.onCreateOptionsMenu(menu)
  }

  override fun onBackPressed() {
    // Routed through navigateBack so the Back key updates the menu flags the same way the Up arrow
    // does.
    navigateBack()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when {
      item.itemId == android.R.id.home -> {
        navigateBack()
        true
      }
      item.itemId == R.id.action_sync -> {
        // Open the application data sync page
          presenter.openDataSync()
        true
      }
      item.itemId == R.id.action_validate -> {
        // Open the validation application entity page
          presenter.openValidation()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Checked because the code is set only after a project pick or a restore; reading an
    // uninitialized lateinit would throw.
    if (!::selectedProjectCode.isInitialized) {
      AppLogger.info("Nothing to save")
    } else {
      // Save the selected project code
      outState.putString(SELECTED_IMPACTCOOP_PROJECT_KEY, selectedProjectCode)
    }
    super.onSaveInstanceState(outState)
  }

  override fun onFamilySelected(familyModel: EntityModelDb) {
    // The family is selected by the user start it's detail view
    presenter.openFamilyEntity(this.selectedProjectCode, familyModel)
  }

  // Project
  override fun onProjectSelected(projectModel: ProjectModel) {
    // Update the selected project key
    this.selectedProjectCode = projectModel.code
    // Stored before navigating so the code is present for the later family pick and for saving
    // state.
    this.presenter.openProject(projectModel)
  }

  // CoopFragment
  override fun onImpactcoopProjectSelected(projectModel: ProjectModel) {
    // The presenter clears the search query and shows this project's families.
    this.presenter.openImpactcoopProject(projectModel)
  }

  //////////////////////////////////////////
  // View interface implementation
  //////////////////////////////////////////

  override fun showCategories(
    projectId: Long,
    parentCategoryCode: String,
    entityId: Long,
    parentEntityLabel: String
  ) {
    // The presenter passes the parent category code "family" with the family's local id and label;
    // all three actions are then hidden.
    replaceFragment(
        R.id.mainContent,
        CategoriesFragment.newInstance(
            projectId, parentCategoryCode, entityId, parentEntityLabel
        ),
        true,
        true
      )
    setSearchVisible(false)
    setSyncVisible(false)
    setValidateVisible(false)
    refreshOptionsMenu(false)
  }

  override fun showProjects() {
    // Load the project list
    val projectListFragment = ProjectFragment.newInstance(ProjectContext.IMPACTCOOP)
    // The project list is the root level and is the only one placed with both flags false.
    replaceFragment(R.id.mainContent, projectListFragment, false, false)
    setSearchVisible(true)
    setSyncVisible(false)
    setValidateVisible(false)
    refreshOptionsMenu(false)
  }

  override fun openDataSync() {
    // Open the data sync page
    startActivity(DataCollectionSyncActivity.createIntent(this))
  }

  override fun openValidations() {
    // Open the validation page
    startActivity(ValidationActivity.createIntent(this))
  }

  override fun showFamilies(projectId: Long, projectLabel: String) {
    // Families are the only level that shows sync and validate.
    replaceFragment(R.id.mainContent, FamilyFragment.newInstance(projectId, projectLabel), true, true)
    setSearchVisible(true)
    setSyncVisible(true)
    setValidateVisible(true)
    refreshOptionsMenu(true)
  }

  override fun showCoop(projectId: Long, projectLabel: String) {
    // Load the coop for the selected project
    replaceFragment(R.id.mainContent, CoopFragment.newInstance(projectId, projectLabel), true, true)
    setSearchVisible(false)
    setSyncVisible(false)
    setValidateVisible(false)
    refreshOptionsMenu(false)
  }

  override fun setLoading(loading: Boolean) {
  }

  override fun clearSearchQuery() {
    // Clear the search view query
    searchView.setQuery("", false)
  }

  companion object Launcher {
    /**
     * Bundle key shared by onSaveInstanceState and the restore branch of onCreate.
     */
    private const val SELECTED_IMPACTCOOP_PROJECT_KEY = "SELECTED_IMPACTCOOP_PROJECT_KEY"

    fun createIntent(context: Context): Intent {
      return Intent(context, ImpactcoopSelectionActivity::class.java)
    }
  }
}
