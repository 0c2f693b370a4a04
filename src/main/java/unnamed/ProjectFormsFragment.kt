/*
 * Shows one project's organizations in a searchable list. newInstance stores the project id and
 * label as arguments. Once the view exists, the label becomes the activity title, and the
 * presenter is asked to load the organizations for the id, along with whether the network is
 * connected. Each change in the menu's search box goes to the presenter, which answers through the
 * OrganizationView methods below: they toggle the progress bar and empty state, toast errors and
 * swap the adapter's list. A row tap goes from the adapter directly to the host activity.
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
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.utils.NetworkChecks

/**
 * The organizations of a project (by its code), searchable; a tap hands the organization to the
 * host activity.
 */
class ProjectFormsFragment : BaseMvpFragment<OrganizationView, OrganizationPresenter>(), OrganizationView,
    SearchView.OnQueryTextListener {

    interface OnOrganizationListener {
        fun onOrganizationSelected(organizationModel: OrganizationModel)
    }

    companion object {
        fun newInstance(projectId: String, projectLabel: String): Fragment {
            return ProjectFormsFragment().apply {
                arguments = Bundle().apply {
                    putString("PROJECT_ID", projectId)
                    putString("PROJECT_LABEL", projectLabel)
                }
            }
        }
    }

    private lateinit var organizationListener: OnOrganizationListener
    private lateinit var adapter: OrganizationAdapter
    private lateinit var rvOrganizations: RecyclerView
    private lateinit var llEmptyOrganizations: LinearLayout
    private lateinit var pbOrganizations: ProgressBar

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnOrganizationListener, or this cast throws as soon as
        // the fragment attaches.
        organizationListener = activity as OnOrganizationListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        App.mainComponent.inject(this)
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_project_forms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rvOrganizations = view.findViewById(R.id.rvOrganizations)
        llEmptyOrganizations = view.findViewById(R.id.llEmptyOrganizations)
        pbOrganizations = view.findViewById(R.id.pbOrganizations)
        // The views are looked up before super.onViewCreated, so they already exist if the base
        // class attaches this fragment as the view there and the presenter calls back at once.
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        activity?.title = args.getString("PROJECT_LABEL")
        adapter = OrganizationAdapter(organizationListener)
        rvOrganizations.adapter = adapter
        rvOrganizations.layoutManager = LinearLayoutManager(rvOrganizations.context)
        // requireArguments throws when the fragment has no arguments at all, and the !! throws
        // when PROJECT_ID is missing, as it is for a fragment not made through newInstance.
        presenter.loadOrganizations(args.getString("PROJECT_ID")!!, NetworkChecks.isNetworkConnected(requireContext()))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        (menu.findItem(R.id.action_search).actionView as SearchView).setOnQueryTextListener(this)
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, because filtering
     * already happens on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String?): Boolean {
        presenter.filterOrganizations(newText)
        return true
    }

    override fun showLoading(isLoading: Boolean) {
        pbOrganizations.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun showEmptyState(isEmpty: Boolean) {
        llEmptyOrganizations.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun showError(messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
    }

    override fun showOrganizations(organizations: List<OrganizationModel>) {
        adapter.organizations = organizations
        adapter.notifyDataSetChanged()
    }

    override fun showFilteredOrganizations(organizations: List<OrganizationModel>) {
        adapter.organizations = organizations
        adapter.notifyDataSetChanged()
    }
}
