/*
 * Shows the management-tool indicators of one organization and date as a list and forwards user
 * actions to the presenter. newInstance stores both values in the fragment arguments. onCreateView
 * injects dependencies and inflates the layout. onViewCreated binds the lateinit widgets before
 * calling the base class, and the presenter then drives the screen through showForm, showProgress,
 * hideProgress and showError.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel

class ManagementToolsFragment : FormFragment<ManagementToolsView, ManagementToolsFormPresenter>(),
    ManagementToolsView, ManagementToolsDelegate.Actions {

    companion object Factory {
        /**
         * Values kept in fragment arguments survive recreation of the fragment by the system.
         */
        fun newInstance(organizationId: String, date: String): Fragment {
            val args = Bundle()
            val fragment = ManagementToolsFragment()
            args.putString("ORGANIZATION_ID", organizationId)
            args.putString("FORM_DATE", date)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * These are lateinit, so using them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorText: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Each call builds a new adapter from the full list, with this fragment passed as every
     * callback the adapter takes.
     */
    override fun showForm(form: List<IndicatorViewModel>) {
        indicatorAdapter = ManagementToolsAdapter(form, this, this, this, this)
        recyclerView.adapter = indicatorAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Injection happens before the view is returned, so injected members are ready by the time
        // onViewCreated runs.
        App.mainComponent.inject(this)
        return inflater.inflate(R.layout.fragment_management_tools, container, false)
    }

    override fun onEntryChecked(position: Int, checked: Boolean) {
        presenter.setEntryChecked(position, checked)
    }

    /**
     * A blank error shows the inline error text. Any other error shows a generic network toast
     * instead of its own message.
     */
    override fun showError(error: String) {
        if (error.isBlank()) {
            errorText.visibility = View.VISIBLE
        } else {
            Toast.makeText(context, getString(R.string.all_error_network_generic), Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.managementToolsRecyclerView)
        errorText = view.findViewById(R.id.managementToolsErrorText)
        progressBar = view.findViewById(R.id.managementToolsProgress)
        // Widgets are bound before super, so they are usable by anything the base class triggers
        // from there.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }
}
