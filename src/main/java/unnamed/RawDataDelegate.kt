/*
 * Binds raw-data rows of a RecyclerView: createViewHolder inflates a RawDataViewHolder, and
 * bindViewHolder fills it from a RawDataViewModel and alternates grey and white backgrounds by
 * position. Each holder owns one ValueWatcher, attached once to its current-value field. bind
 * updates the watcher's position before setting the text, so every edit, including the setText
 * during binding, is reported to Actions.onValueChanged under the row's current position.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.RawDataViewModel
import com.dordevia.socodevi.utils.inflate

class RawDataDelegate(val actions: Actions) : IndicatorDelegate {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return RawDataViewHolder(parent)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder,
                                item: IndicatorViewModel, position: Int) {

        // Both casts assume the holder came from createViewHolder and the item is a
        // RawDataViewModel; any other type throws.
        val rawHolder = holder as RawDataViewHolder
        rawHolder.bind(item as RawDataViewModel, position)
        rawHolder.applyRowStripes(position)
    }

    inner class RawDataViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_raw_data)) {

        private val watcher = ValueWatcher()

        private val title = itemView.findViewById<TextView>(R.id.rawDataTitle)
        private val lastValueDate = itemView.findViewById<TextView>(R.id.rawDataLastEntryDate)
        private val lastValue = itemView.findViewById<EditText>(R.id.rawDataLastEntry)
        private val date = itemView.findViewById<TextView>(R.id.rawDataCurrentEntryDate)
        private val currentValue = itemView.findViewById<EditText>(R.id.rawDataCurrentEntry)

        private val lastEntryLayout = itemView.findViewById<LinearLayout>(R.id.layoutLastEntry)
        private val currentEntryLayout = itemView.findViewById<LinearLayout>(R.id.layoutCurrentEntry)

        init {
            currentValue.addTextChangedListener(watcher)
        }

        fun bind(viewModel: RawDataViewModel, position: Int) {
            // The position is set before setText so that the watcher, which is reused when a
            // recycled holder is rebound, reports the bound text under the new row's position.
            watcher.setPosition(position)
            title.text = viewModel.title
            lastValueDate.text = viewModel.lastValueDate
            // The previous value appears only as a hint, not as text.
            lastValue.hint = viewModel.lastValue
            date.text = viewModel.date
            currentValue.setText(viewModel.currentValue)
        }

        fun applyRowStripes(position: Int) {
            // Even rows get a grey background with white inner layouts; odd rows swap the two
            // colors.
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

    private inner class ValueWatcher : TextWatcher {

        /**
         * Stays 0 until the first bind sets it.
         */
        private var position: Int = 0

        fun setPosition(position: Int) {
            this.position = position
        }

        override fun beforeTextChanged(charSequence: CharSequence,
                                       i: Int, i1: Int, i2: Int) {
            // nothing to do
        }

        override fun onTextChanged(charSequence: CharSequence,
                                   i: Int, i1: Int, i2: Int) {
            // nothing to do
        }

        override fun afterTextChanged(editable: Editable) {
            // Fires for every change, including the setText in bind, so binding also reports the
            // view model's value.
            actions.onValueChanged(position, editable.toString())
        }
    }

    interface Actions {
        fun onValueChanged(position: Int, value: String)
    }
}
