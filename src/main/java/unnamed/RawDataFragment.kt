/*
 * Shows a form's indicators in a RecyclerView through RawDataAdapter and forwards each edited
 * value to the presenter. It also toggles a progress bar and an error state. newInstance packs the
 * organization id and form date into the fragment arguments.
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

class RawDataFragment : FormFragment<RawDataView, RawDataFormPresenter>(), RawDataView, RawDataDelegate.Actions {
    private lateinit var rawDataRecyclerView: RecyclerView
    private lateinit var rawDataProgress: ProgressBar
    private lateinit var rawDataErrorText: TextView


    override fun showForm(form: List<IndicatorViewModel>) {
        // The fragment is passed four times because it plays each callback role the adapter takes.
        indicatorAdapter = RawDataAdapter(form, this, this, this, this)
        rawDataRecyclerView.adapter = indicatorAdapter
        // Tells the RecyclerView that adapter content changes do not alter its own size.
        rawDataRecyclerView.setHasFixedSize(true)
        rawDataRecyclerView.layoutManager = LinearLayoutManager(rawDataRecyclerView.context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Dependencies are injected before the layout is inflated.
        App.mainComponent.inject(this)
        return inflater.inflate(R.layout.fragment_raw_data, container, false)
    }

    override fun showError(error: String) {
        // A blank error shows the inline error text, while any other error shows a generic network
        // toast instead of the message itself.
        if (error.isBlank()) {
            rawDataErrorText.visibility = View.VISIBLE
        } else {
            Toast.makeText(context, getString(R.string.all_error_network_generic), Toast.LENGTH_LONG).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The lateinit views are bound before the superclass runs. Reading them before this point
        // throws UninitializedPropertyAccessException.
        rawDataRecyclerView = view.findViewById(R.id.rawDataRecyclerView)
        rawDataProgress = view.findViewById(R.id.rawDataProgress)
        rawDataErrorText = view.findViewById(R.id.rawDataErrorText)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onValueChanged(position: Int, text: String) {
        presenter.onValueChanged(position, text)
    }

    override fun hideProgress() {
        rawDataProgress.visibility = View.GONE
    }

    override fun showProgress() {
        rawDataProgress.visibility = View.VISIBLE
    }


    companion object Factory {
        fun newInstance(organizationId: String, date: String): Fragment {
            val args = Bundle().apply {
                // Code that reads these arguments must use the same ORGANIZATION_ID and FORM_DATE
                // keys.
                putString("ORGANIZATION_ID", organizationId)
                putString("FORM_DATE", date)
            }
            return RawDataFragment().apply {
                arguments = args
            }
        }
    }
}
