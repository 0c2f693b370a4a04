/*
 * Shows the categories and entities that sit under one parent entity of a project. newInstance
 * puts the ids and label into the fragment arguments. onViewCreated binds the views, reads the
 * arguments back and asks the presenter to prepare the data, and onResume reloads it with the
 * current network state each time the fragment comes back. The presenter answers through the
 * CategoriesView methods, which toggle the progress and empty states and fill the RecyclerView
 * with a CategoryAdapter. Taps and delete requests from the adapter come back through
 * categoryListener and go to the presenter. The views are lateinit, so the view methods must not
 * run before onViewCreated.
 */
package unnamed

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormActivity
import com.dordevia.socodevi.utils.NetworkChecks

class CategoriesFragment : BaseMvpFragment<CategoriesView, CategoriesPresenter>(), CategoriesView {

    /**
     * These stay null until onViewCreated reads the arguments. onResume throws MessageException if
     * any of them is still null.
     */
    private var projectId: Long? = null
    private var categoryCode: String? = null
    private var entityId: Long? = null

    private lateinit var tvFamilyName: TextView
    private lateinit var rvCategories: RecyclerView
    private lateinit var llEmptyCategory: LinearLayout
    private lateinit var pbCategories: ProgressBar

    /**
     * The same listener is handed to every CategoryAdapter that is created. Clicks and opens go
     * straight to the presenter, but a delete is only forwarded after the user confirms it in a
     * dialog.
     */
    private val categoryListener: CategoryListener = object : CategoryListener {
        override fun onCategoryClick(categoryModel: CategoryModelDb, entityModel: EntityModelDb) {
            presenter.onEntityClicked(categoryModel, entityModel)
        }

        override fun onCategoryOpen(categoryModel: CategoryModelDb) {
            presenter.onCategorySelected(categoryModel)
        }

        override fun onCategoryDelete(categoryModel: CategoryModelDb, entityModel: EntityModelDb) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.categories_warning_delete_confirmation_title)
                .setMessage(getString(R.string.categories_warning_delete_confirmation, LabelFormatter.formatLabel(requireContext(), entityModel.label)))
                .setPositiveButton(android.R.string.ok) { di, _ ->
                    di.dismiss()

                    // Network state is read when OK is pressed, not when the dialog opens, and is
                    // then passed to the presenter together with the category and entity.
                    presenter.deleteEntity(NetworkChecks.isNetworkConnected(requireContext()), categoryModel, entityModel)
                }
                .setNegativeButton(android.R.string.cancel, DismissOnClickListener)
                .create()
                .show()
        }
    }

    override fun openDataCollectionForm(
        projectId: Long,
        categoryCode: String,
        entityId: Long?,
        parentEntityId: Long?,
        defaultLabel: String?,
        label: String?
    ) {
        // The last flag is true exactly when no label was given. For example, label = null with
        // defaultLabel = "Plot" passes "Plot" and true, while label = "A" passes "A" and false.
        startActivity(
            DataCollectionFormActivity.createIntent(
                requireContext(),
                projectId,
                categoryCode,
                entityId,
                parentEntityId,
                label ?: defaultLabel,
                label == null))
    }

    override fun showCategoriesAndEntities(
        categoriesModel: List<CategoryModelDb>,
        entitiesModel: List<EntityModelDb>,
        dbFlowService: DatabaseRepository
    ) {
        AppLogger.log("prepare: ${categoriesModel.size}, ${entitiesModel.size}")

        // The label can be null because newInstance accepts a null entityLabel.
        val category = arguments?.getString("ENTITY_LABEL")
        activity?.title = getString(R.string.categories_info_title)
        val titleSubMenu = String.format(getString(R.string.families_info_subtitle), category)
        tvFamilyName.text = titleSubMenu

        // A fresh adapter is built for each call. setHasFixedSize tells the RecyclerView that
        // changes to its items do not change its own size.
        rvCategories.adapter = CategoryAdapter(requireContext(), categoriesModel, entitiesModel, categoryListener, dbFlowService)
        rvCategories.setHasFixedSize(true)
        rvCategories.layoutManager = LinearLayoutManager(rvCategories.context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Injection happens here, so whatever it sets is in place before onViewCreated runs.
        App.mainComponent.inject(this)
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    /**
     * Both this method and showEmptyState set rvCategories' visibility, so whichever of the two is
     * called later decides whether the list is shown.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            pbCategories.visibility = View.VISIBLE
            rvCategories.visibility = View.GONE
        } else {
            pbCategories.visibility = View.GONE
            rvCategories.visibility = View.VISIBLE
        }
    }

    override fun showEmptyState(show: Boolean) {
        if (show) {
            llEmptyCategory.visibility = View.VISIBLE
            rvCategories.visibility = View.GONE
        } else {
            llEmptyCategory.visibility = View.GONE
            rvCategories.visibility = View.VISIBLE
        }
    }

    override fun showError(messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
    }

    override fun updateCategories(categories: List<CategoryModelDb>, entities: List<EntityModelDb>, dbFlowService: DatabaseRepository) {
        // The cast requires the list to already hold a CategoryAdapter, which
        // showCategoriesAndEntities sets. A null adapter makes the cast throw. The list is then
        // given a new adapter built from the new data.
        val adapter = rvCategories.adapter as CategoryAdapter
        rvCategories.adapter = CategoryAdapter(requireContext(), categories, entities, categoryListener, dbFlowService)
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the list is reloaded with the network state at that
        // moment, for example after the user returns from the data collection form.
        val hasNetwork = NetworkChecks.isNetworkConnected(requireContext())
        val projectId = projectId ?: throw MessageException("Not able to get selected project id")
        val categoryCode = categoryCode ?: throw MessageException("Not able to get selected parent category code")
        val entityId = entityId ?: throw MessageException("Not able to get selected parent entity id")
        presenter.loadCategories(hasNetwork, projectId, categoryCode, entityId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The views are bound first so that the presenter call below, and any view callbacks it
        // triggers, find them set.
        tvFamilyName = view.findViewById(R.id.tvFamilyName)
        rvCategories = view.findViewById(R.id.rvCategories)
        llEmptyCategory = view.findViewById(R.id.llEmptyCategory)
        pbCategories = view.findViewById(R.id.pbCategories)

        super.onViewCreated(view, savedInstanceState)

        // Bundle.getLong returns 0 for a missing key, so for the two ids the throw only happens
        // when there are no arguments at all. A missing CATEGORY_CODE returns null and does throw.
        projectId = arguments?.getLong("PROJECT_ID") ?: throw MessageException("Not able to get ProjectCode")
        categoryCode = arguments?.getString("CATEGORY_CODE") ?: throw MessageException("Not able to get CategoryCode")
        entityId = arguments?.getLong("ENTITY_ID") ?: throw MessageException("Not able to get EntityCode")

        // The values are copied into non-null locals because Kotlin cannot smart-cast mutable
        // properties.
        val projectId = projectId ?: throw MessageException("Not able to get selected project id")
        val categoryCode = categoryCode ?: throw MessageException("Not able to get selected parent category code")
        val entityId = entityId ?: throw MessageException("Not able to get selected parent entity id")
        presenter.prepareCategories(projectId, categoryCode, entityId)
    }

    /**
     * Implemented by categoryListener and passed to CategoryAdapter, which reports row actions
     * through it.
     */
    interface CategoryListener {
        fun onCategoryClick(categoryModel: CategoryModelDb, entityModel: EntityModelDb)
        fun onCategoryDelete(categoryModel: CategoryModelDb, entityModel: EntityModelDb)
        fun onCategoryOpen(categoryModel: CategoryModelDb)
    }

    companion object CategoriesFragmentFactory {

        /**
         * The keys written here must match the ones read in onViewCreated and
         * showCategoriesAndEntities. Fragment arguments are kept when the system recreates the
         * fragment, so these values survive that recreation.
         */
        fun newInstance(projectId: Long, parentCategoryCode: String, entityId: Long, entityLabel: String?): Fragment {
            val bundle = Bundle()
            bundle.putLong("PROJECT_ID", projectId)
            bundle.putString("CATEGORY_CODE", parentCategoryCode)
            bundle.putLong("ENTITY_ID", entityId)
            bundle.putString("ENTITY_LABEL", entityLabel)
            val fragment = CategoriesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
