/*
 * Creates and binds RecyclerView rows for management-tool indicators. Each row shows a title, the
 * last entry's date and a read-only switch for it, and the current entry's date with a switch the
 * user can toggle. Toggling the current switch reports the row's adapter position and new state
 * through Actions. Rows alternate background colors by position.
 */
package unnamed

import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.ManagementToolsViewModel
import com.dordevia.socodevi.utils.inflate

class ManagementToolsDelegate(
        val actions: Actions
) : IndicatorDelegate {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ManagementToolsViewHolder(parent)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: IndicatorViewModel, position: Int) {
        // Both casts assume the holder came from createViewHolder and the item is a
        // ManagementToolsViewModel. Anything else throws ClassCastException.
        val viewHolder = holder as ManagementToolsViewHolder
        viewHolder.bind(item as ManagementToolsViewModel, position)
        viewHolder.applyRowColors(position)
    }

    inner class ManagementToolsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_management_tools)) {

        /**
         * There is one listener per holder, attached once in init. Because holders are recycled,
         * bind refreshes its position instead of adding a new listener.
         */
        private val listener = CheckedListener()
        private val currentEntrySwitch: Switch = itemView.findViewById(R.id.managementToolsCurrentEntry)
        private val title: TextView = itemView.findViewById(R.id.managementToolsTitle)
        private val lastEntryDate: TextView = itemView.findViewById(R.id.managementToolsLastEntryDate)
        private val lastEntrySwitch: Switch = itemView.findViewById(R.id.managementToolsLastEntry)
        private val currentEntryDate: TextView = itemView.findViewById(R.id.managementToolsCurrentEntryDate)

        private val lastEntryLayout: LinearLayout = itemView.findViewById(R.id.managementToolsLayoutLastEntry)
        private val currentEntryLayout: LinearLayout = itemView.findViewById(R.id.managementToolsLayoutCurrentEntry)

        init {
            currentEntrySwitch.setOnCheckedChangeListener(listener)
        }

        fun bind(viewModel: ManagementToolsViewModel, position: Int) {
            // The position is updated first, so a toggle reports the row currently shown in this
            // recycled holder.
            listener.position = position

            title.setText(viewModel.title)

            lastEntryDate.setText(viewModel.lastValueDate)
            lastEntrySwitch.isChecked = viewModel.lastValue
            // The last entry is display-only, so its switch ignores taps.
            lastEntrySwitch.isClickable = false

            currentEntryDate.setText(viewModel.date)
            currentEntrySwitch.isChecked = viewModel.currentValue
        }

        fun applyRowColors(position: Int) {
            // Row color striping
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.color.lightGrey)
                lastEntryLayout.setBackgroundResource(android.R.color.white)
                currentEntryLayout.setBackgroundResource(android.R.color.white)
            } else {
                itemView.setBackgroundResource(android.R.color.white)
                lastEntryLayout.setBackgroundResource(R.color.lightGrey)
                currentEntryLayout.setBackgroundResource(R.color.lightGrey)
            }
        }
    }

    private inner class CheckedListener : CompoundButton.OnCheckedChangeListener {

        /**
         * Stays 0 until the first bind sets the real row.
         */
        var position = 0

        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            // Only the position and new checked state are passed, and the caller maps them back to
            // its item.
            actions.onEntryChecked(position, isChecked)
        }
    }

    interface Actions {
        fun onEntryChecked(position: Int, result: Boolean)
    }

}
