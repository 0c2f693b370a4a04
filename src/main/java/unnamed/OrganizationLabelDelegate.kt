/*
 * Creates and binds RecyclerView rows that show an organization label: createViewHolder inflates
 * the label layout, and bindViewHolder copies the view model's label into that layout's text view.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.sync.OrganizationLabelViewModel
import com.dordevia.socodevi.presentation.sync.SyncItem
import com.dordevia.socodevi.utils.inflate

class OrganizationLabelDelegate : ViewHolderDelegate {

    inner class OrganizationLabelViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_organization_label)) {
        private var label: TextView = itemView.findViewById(R.id.organizationLabel)
        fun bind(viewModel: OrganizationLabelViewModel) {
            label.text = viewModel.label
        }
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = OrganizationLabelViewHolder(parent)

    /**
     * Both casts throw ClassCastException unless the adapter passes a holder made by
     * createViewHolder and an item that is an OrganizationLabelViewModel.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: SyncItem, position: Int) {
        (holder as OrganizationLabelViewHolder).bind(item as OrganizationLabelViewModel)
    }


}
