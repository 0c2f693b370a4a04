/*
 * Supplies the header row of an IndicatorAdapter list. createViewHolder inflates the header
 * layout. bindViewHolder casts the holder and the item, then HeaderViewHolder.bind writes the two
 * dates and two formatted counts.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.viewmodel.HeaderViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.utils.inflate

/**
 * The header of a monthly form (view type 1): last and current month with how many entries each
 * holds out of the total.
 */
class HeaderDelegate(private val actions: HeaderActions) : IndicatorDelegate {

    /** The header's host; the header calls nothing back yet. */
    interface HeaderActions

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HeaderViewHolder(parent.inflate(R.layout.view_holder_form_header))

    /**
     * Assumes the adapter routes only header items and header holders here; any other
     * IndicatorViewModel or holder type throws ClassCastException.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: IndicatorViewModel, position: Int) {
        (holder as HeaderViewHolder).bind(item as HeaderViewModel)
    }

    /**
     * The four text views are looked up once, when the holder is created, and are reused on every
     * rebind.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val lastDate: TextView = view.findViewById(R.id.headerLastEntryDate)
        private val lastCount: TextView = view.findViewById(R.id.headerLastEntryCount)
        private val currentDate: TextView = view.findViewById(R.id.headerCurrentEntryDate)
        private val currentCount: TextView = view.findViewById(R.id.headerCurrentEntryCount)

        fun bind(viewModel: HeaderViewModel) {
            lastDate.text = viewModel.lastEntryDate
            currentDate.text = viewModel.currentEntryDate
            // Both counts use the same format string, each filled with that month's count and then
            // the total; for example, 3 entries out of 10 pass 3 and then 10.
            lastCount.text = itemView.context.getString(R.string.performcoopform_info_last_entries,
                viewModel.lastEntryNb, viewModel.totalEntryNb)
            currentCount.text = itemView.context.getString(R.string.performcoopform_info_last_entries,
                viewModel.currentEntryNb, viewModel.totalEntryNb)
        }
    }
}
