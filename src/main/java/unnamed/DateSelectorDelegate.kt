/*
 * Renders the month row of a monthly form as a spinner. Each bind replaces the adapter and the
 * month list, and only a user choice reaches DateListener.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.viewmodel.DateSelectorViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.utils.inflate

/**
 * The month selector of a monthly form (view type 0): the months of [DateSelectorViewModel.dates]
 * in a spinner, the picked one handed to [DateListener.onDateSelected].
 */
class DateSelectorDelegate(private val listener: DateListener) : IndicatorDelegate {

    interface DateListener {
        fun onDateSelected(date: String)
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        DateViewHolder(parent.inflate(R.layout.view_holder_date_selector))

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: IndicatorViewModel, position: Int) {
        (holder as DateViewHolder).bind(item as DateSelectorViewModel)
    }

    inner class DateViewHolder(view: View) : RecyclerView.ViewHolder(view), AdapterView.OnItemSelectedListener {

        private val spinner: Spinner = view.findViewById(R.id.dateSelectorSpinner)
        private var dates: List<String> = emptyList()

        fun bind(viewModel: DateSelectorViewModel) {
            dates = viewModel.dates
            // The listener is detached while the adapter and the selection are set, so restoring
            // the current month on rebind does not call onDateSelected. It is attached again
            // afterwards.
            spinner.onItemSelectedListener = null
            spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_dropdown_item, dates)
            // If currentDate is not in dates, indexOf gives -1, which is coerced to 0. The first
            // month is then shown.
            spinner.setSelection(dates.indexOf(viewModel.currentDate).coerceAtLeast(0), false)
            spinner.onItemSelectedListener = this
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // dates is the list from the last bind, which is the list the adapter shows, so
            // position indexes the same entry.
            listener.onDateSelected(dates[position])
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
