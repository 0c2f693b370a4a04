/*
 * Shows the list of validation forms with loading and empty states, and is the view that
 * ValidationPresenter drives. On each resume it asks the presenter to refresh, and the presenter
 * then calls showLoading, showValidations and showEmpty. Taps on rows go through the adapter to
 * the host activity's OnSelectedListener. The view references and the adapter are lateinit, so
 * onViewCreated must set them before any of these view callbacks run.
 */
package com.dordevia.socodevi.presentation.validations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import unnamed.BaseMvpFragment

class ValidationFragment: BaseMvpFragment<ValidationView, ValidationPresenter>(), ValidationView {

    private lateinit var rvValidation: RecyclerView
    private lateinit var pbValidation: ProgressBar
    private lateinit var llEmptyValidation: LinearLayout

    private lateinit var selectedListener: OnSelectedListener
    private lateinit var validationAdapter: ValidationAdapter


    /**
     * The host activity implements this, and ValidationActivity uses it to open the chosen form.
     */
    interface OnSelectedListener {
        fun onValidationSelected(validation: ValidationFormModel)
    }

    /**
     * Replaces the adapter's whole list and redraws every row. The presenter passes an empty list
     * to clear old rows before it loads.
     */
    override fun showValidations(unvalidatedList: List<ValidationFormModel>) {
        validationAdapter.models = unvalidatedList
        validationAdapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity does not implement OnSelectedListener, so any host
        // must implement it.
        selectedListener = activity as OnSelectedListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        App.mainComponent.inject(this)
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_validation, container, false)
    }

    override fun showLoading(show: Boolean) {
        pbValidation.visibility = if (show) View.VISIBLE else View.GONE
        rvValidation.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Both this method and showLoading set rvValidation's visibility, so the later call wins.
     * After a failed load, showLoading(false) shows the list and showEmpty(true) then hides it
     * again.
     */
    override fun showEmpty(show: Boolean) {
        llEmptyValidation.visibility = if (show) View.VISIBLE else View.GONE
        rvValidation.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem) =
            when (item.itemId) {
                android.R.id.home -> {
                    requireActivity().onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onResume() {
        super.onResume()
        // Reloading here means the list is fetched again when the user comes back from a form
        // screen.
        presenter.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rvValidation = view.findViewById(R.id.rvValidation)
        pbValidation = view.findViewById(R.id.pbValidation)
        llEmptyValidation = view.findViewById(R.id.llEmptyValidation)
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(getString(R.string.validations_info_title))
        validationAdapter = ValidationAdapter(selectedListener)
        rvValidation.adapter = validationAdapter
        rvValidation.setHasFixedSize(true)
        rvValidation.layoutManager = LinearLayoutManager(rvValidation.context)
    }

    companion object {
        fun createFragment(): Fragment {
            val args = Bundle()
            val fragment = ValidationFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
