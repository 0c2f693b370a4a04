/*
 * Shows the projects of one project context in a list, with a progress bar, an empty state and
 * search. newInstance stores the context by name in the arguments; onViewCreated reads it back,
 * sets up the RecyclerView and adapter and asks the presenter to fetch projects with the current
 * connectivity. Search text goes to the presenter's filterProjects, and the presenter answers
 * through showProjects, showLoading, showEmptyState and showError. The hosting activity, cast to
 * OnProjectListener in onAttach, is handed to the adapter.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ProjectContext
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.utils.NetworkChecks

/**
 * A [Fragment] subclass.
 */
class ProjectFragment : BaseMvpFragment<ProjectView, ProjectsPresenter>(), ProjectView,
    SearchView.OnQueryTextListener {
    /**
     * Returning false on submit leaves the SearchView's default handling; filtering already
     * happens on each text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String?): Boolean {
        presenter.filterProjects(newText)
        return true
    }

    interface OnProjectListener {
        fun onProjectSelected(project: ProjectModel)
    }

    private lateinit var projectListener: OnProjectListener
    private lateinit var projectAdapter: ProjectAdapter
    private lateinit var projectContext: ProjectContext

    private lateinit var rvProject: RecyclerView
    private lateinit var llEmptyProject: LinearLayout
    private lateinit var pbProject: ProgressBar

    companion object {
        fun newInstance(context: ProjectContext?): Fragment {
            return ProjectFragment().apply {
                arguments = Bundle().apply {
                    // Stored by enum name so onViewCreated can restore it with valueOf. A null
                    // context becomes DORDEVIA.
                    putString("CONTEXT_CODE", (context ?: ProjectContext.DORDEVIA).name)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnProjectListener, or this cast throws
        // ClassCastException when the fragment attaches.
        projectListener = activity as OnProjectListener
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = (searchItem.actionView as SearchView)
        searchView.setOnQueryTextListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        App.mainComponent.inject(this)
        // Enabling the options menu makes onCreateOptionsMenu run, which is where this fragment
        // becomes the search listener.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_project, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The views are bound before super.onViewCreated, so they are already set when the base
        // call runs.
        rvProject = view.findViewById(R.id.rvProject)
        llEmptyProject = view.findViewById(R.id.llEmptyProject)
        pbProject = view.findViewById(R.id.pbProject)
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(R.string.projects_info_title)
        // Missing arguments fall back to DORDEVIA; valueOf throws IllegalArgumentException for a
        // name that is not a ProjectContext constant.
        val projectContextCode = arguments?.getString("CONTEXT_CODE") ?: run {
            AppLogger.warn("Not able to get project's context. Switching to default.")
            ProjectContext.DORDEVIA.name
        }
        projectContext = ProjectContext.valueOf(projectContextCode)
        val dividerDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        // The custom divider replaces the default one only when the drawable resolves.
        ContextCompat.getDrawable(requireContext(), R.drawable.shp_custom_divider)?.let {
            dividerDecoration.setDrawable(
                it
            )
        }
        rvProject.addItemDecoration(dividerDecoration)
        projectAdapter =
            ProjectAdapter(projectListener)
        rvProject.adapter = projectAdapter
        rvProject.setHasFixedSize(true)
        rvProject.layoutManager = LinearLayoutManager(rvProject.context)

        // Connectivity is read once here and passed to the presenter as a plain true or false for
        // this load.
        presenter.fetchProjects(
            NetworkChecks.isNetworkConnected(requireContext()),
            projectContext
        )
    }

    /**
     * View.VISIBLE is 0 and View.GONE is 8, so xor with GONE inverts: 0 xor 8 = 8 hides the list
     * while the empty state shows, and 8 xor 8 = 0 shows the list when the empty state is gone.
     */
    override fun showEmptyState(isEmpty: Boolean) {
        llEmptyProject.visibility = if (isEmpty) View.VISIBLE else View.GONE
        rvProject.visibility = llEmptyProject.visibility.xor(View.GONE)
    }

    override fun showLoading(isLoading: Boolean) {
        pbProject.visibility = if (isLoading) View.VISIBLE else View.GONE
        // Same inverse trick as showEmptyState. Both methods write rvProject's visibility, so whichever
        // runs last wins.
        rvProject.visibility = pbProject.visibility.xor(View.GONE)
    }

    override fun showProjects(projects: List<ProjectModel>) {
        // The whole list is replaced and the adapter redraws every row.
        projectAdapter.projectModels = projects
        projectAdapter.notifyDataSetChanged()
    }

    override fun showError(messageRes: Int) {
        Toast.makeText(
            context,
            messageRes,
            Toast.LENGTH_LONG
        ).show()
    }

}
