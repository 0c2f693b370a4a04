/*
 * Shows the families of one project in a searchable list and opens the data collection form for an
 * existing or a new family. The host creates it through newInstance, which stores the project id
 * and label as arguments, and the host activity must implement FamilySelectionListener, since
 * onAttach casts it. Each onResume asks the presenter to load the families for that project id.
 * The presenter answers through the FamilyView callbacks (showLoading, showEmpty, showFamilies,
 * showError, openDataCollectionForm). Search text goes to the presenter for filtering.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormActivity
import com.dordevia.socodevi.utils.NetworkChecks

class FamilyFragment : BaseMvpFragment<FamilyView, CategoryFamilyPresenter>(), FamilyView,
    SearchView.OnQueryTextListener {
    private lateinit var familySelectionListener: FamilySelectionListener
    private lateinit var familyAdapter: FamilyAdapter

    private var projectId: Long? = null
    private var projectLabel: String? = null

    private lateinit var tvProjectLabel: TextView
    private lateinit var fabAddFamily: FloatingActionButton
    private lateinit var rvFamilies: RecyclerView
    private lateinit var llEmptyFamilies: LinearLayout
    private lateinit var pbFamilies: ProgressBar

    interface FamilySelectionListener {
        fun onFamilySelected(familyModel: EntityModelDb)
    }

    interface FamilyAddListener {
        fun onFamilyAdded(familyModel: EntityModelDb)
    }

    /**
     * Picking a family goes straight to the host activity, while adding one goes back to the
     * presenter as a selection; the list starts empty and is filled later by showFamilies.
     */
    override fun initAdapter(queuePositionResolver: CategoryFamilyPresenter.QueuePositionResolver) {
        val familyAddListener = object : FamilyAddListener {
            override fun onFamilyAdded(familyModel: EntityModelDb) {
                presenter.selectFamily(familyModel)
            }
        }

        familyAdapter = FamilyAdapter(
            requireContext(),
            familySelectionListener,
            familyAddListener,
            arrayListOf(),
            queuePositionResolver
        )
    }

    /**
     * Each keystroke refilters through the presenter; returning true marks the change as handled.
     */
    override fun onQueryTextChange(s: String?): Boolean {
        presenter.filterFamilies(s)
        return true
    }

    /**
     * A null label marks a new family: the form opens under the generic family title with
     * newAction set, so null familyLabel gives newAction true and a label such as one from the
     * list gives false.
     */
    override fun openDataCollectionForm(projectId: Long, familyId: Long?, familyLabel: String?) {
        var familyLabel = familyLabel
        val isNewFamily: Boolean
        if (familyLabel == null) {
            familyLabel = getString(R.string.families_info_title_family)
            isNewFamily = true
        } else {
            isNewFamily = false
        }

        startActivity(
            DataCollectionFormActivity.createIntent(
                requireContext(),
                projectId,
                "family",
                entityId = familyId,
                parentId = null,
                categoryLabel = familyLabel,
                newAction = isNewFamily
            )
        )
    }

    /**
     * Returning false leaves submit handling to the SearchView itself, since filtering already
     * happens as the text changes.
     */
    override fun onQueryTextSubmit(s: String?): Boolean = false

    /**
     * Besides wiring search, this attaches the adapter, divider and layout manager to the list, so
     * familyAdapter must already be set through initAdapter or the lateinit access throws.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val searchViewItem = menu.findItem(R.id.action_search)
        val searchView = searchViewItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        rvFamilies.adapter = familyAdapter
        val itemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.shp_custom_divider)
        // With no divider drawable the decoration keeps its default divider.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
        }
        rvFamilies.addItemDecoration(itemDecoration)
        rvFamilies.setHasFixedSize(true)
        rvFamilies.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection happens before the view exists, so presenter dependencies are ready for
        // onViewCreated; setHasOptionsMenu makes the system call onCreateOptionsMenu.
        super.onCreateView(inflater, container, savedInstanceState)
        App.mainComponent.inject(this)
        setHasOptionsMenu(true)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_families, container, false)
    }

    /**
     * Both this and showEmpty set the list's visibility, so the last of the two calls decides
     * whether it shows.
     */
    override fun showLoading(loading: Boolean) {
        if (loading) {
            pbFamilies.visibility = View.VISIBLE
            rvFamilies.visibility = View.GONE
        } else {
            pbFamilies.visibility = View.GONE
            rvFamilies.visibility = View.VISIBLE
        }
    }

    override fun showEmpty(empty: Boolean) {
        if (empty) {
            llEmptyFamilies.visibility = View.VISIBLE
            rvFamilies.visibility = View.GONE
        } else {
            llEmptyFamilies.visibility = View.GONE
            rvFamilies.visibility = View.VISIBLE
        }
    }

    override fun showError(messageRes: Int) {
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
        // projectId is null only when the fragment has no arguments, that is, when it was not
        // built through newInstance.
        val pid = projectId ?: throw MessageException("Not able to get selected project id")
        presenter.loadFamilies(NetworkChecks.isNetworkConnected(requireContext()), pid)
    }

    override fun showFamilies(families: List<EntityModelDb>) {
        // The whole list is replaced and redrawn, with no per-item change events.
        familyAdapter.families = families
        familyAdapter.notifyDataSetChanged()
    }

    /**
     * Views are assigned before super.onViewCreated, so they are already set when the base call
     * runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvProjectLabel = view.findViewById<TextView>(R.id.tvProjectLabel)
        fabAddFamily = view.findViewById<FloatingActionButton>(R.id.fabAddFamily)
        rvFamilies = view.findViewById<RecyclerView>(R.id.rvFamilies)
        llEmptyFamilies = view.findViewById<LinearLayout>(R.id.llEmptyFamilies)
        pbFamilies = view.findViewById<ProgressBar>(R.id.pbFamilies)

        super.onViewCreated(view, savedInstanceState)

        requireActivity().title = getString(R.string.families_info_title)

        // Bundle.getLong gives 0 when the key is missing but arguments exist, so projectId is then
        // 0 rather than null.
        projectId = arguments?.getLong("PROJECT_ID")
        projectLabel = arguments?.getString("PROJECT_LABEL")
        tvProjectLabel.text = projectLabel

        fabAddFamily.setOnClickListener { presenter.clearFamilySelection() }

        rvFamilies.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (fabAddFamily == null) {
                    return
                }

                // Hide the add button while scrolling down, show it again when scrolling up
                if (dy > 0) {
                    fabAddFamily.hide()
                } else if (dy < 0) {
                    fabAddFamily.show()
                }
            }
        })

        // This is the last step, once the list and its scroll listener are set up.
        presenter.bindQueuePositionResolver()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement
        // FamilySelectionListener.
        familySelectionListener = requireActivity() as FamilySelectionListener
    }

    companion object {
        fun newInstance(projectId: Long, projectLabel: String): Fragment {
            val args = Bundle()
            args.putLong("PROJECT_ID", projectId)
            args.putString("PROJECT_LABEL", projectLabel)

            val familyFragment = FamilyFragment()
            familyFragment.arguments = args
            return familyFragment
        }
    }
}
