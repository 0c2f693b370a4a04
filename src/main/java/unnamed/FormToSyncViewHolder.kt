/*
 * Shows one pending form month in a RecyclerView list and forwards its two actions. bind writes
 * the month text, picks a title from the form type and installs both click listeners. Delegate
 * builds each holder with the same Listener and hands every SyncItem to bind.
 */
package unnamed

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.KEY_RAW_DATA_TYPE
import com.dordevia.socodevi.presentation.sync.FormToSyncViewModel
import com.dordevia.socodevi.presentation.sync.SyncItem
import com.dordevia.socodevi.utils.inflate

/**
 * A month of one form waiting to be sent: its month and form type; a tap on the row opens it, the
 * button sends it.
 */
class FormToSyncViewHolder(parent: ViewGroup, private val listener: Listener) :
    RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_form_to_sync)) {

    /**
     * Each callback gets the model from the most recent bind, because bind replaces both click
     * listeners whenever a recycled holder is reused.
     */
    interface Listener {
        fun onFormClick(viewModel: FormToSyncViewModel)

        fun onSyncClick(viewModel: FormToSyncViewModel)
    }

    private val date: TextView = itemView.findViewById(R.id.formToSyncDate)
    private val type: TextView = itemView.findViewById(R.id.formToSyncType)
    private val syncButton: Button = itemView.findViewById(R.id.formToSyncButton)

    fun bind(viewModel: FormToSyncViewModel) {
        date.text = viewModel.date
        // Any type other than the raw data one, including an unknown value, shows the management
        // tools title.
        type.setText(if (viewModel.type == KEY_RAW_DATA_TYPE) R.string.performcoopform_info_raw_data_title
            else R.string.performcoopform_info_management_tools_title)
        itemView.setOnClickListener { listener.onFormClick(viewModel) }
        syncButton.setOnClickListener { listener.onSyncClick(viewModel) }
    }

    class Delegate(private val listener: Listener) : ViewHolderDelegate {

        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = FormToSyncViewHolder(parent, listener)

        /**
         * Both casts assume only FormToSyncViewModel items reach this delegate; any other SyncItem
         * throws ClassCastException.
         */
        override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: SyncItem, position: Int) {
            (holder as FormToSyncViewHolder).bind(item as FormToSyncViewModel)
        }
    }
}
