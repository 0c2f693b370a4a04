/*
 * Lists organizations in a RecyclerView with one row per entry, each row showing the
 * organization's label. Tapping a row passes that row's organization straight to the listener,
 * which ProjectFormsFragment takes from its host activity. The list is a plain settable property,
 * so whoever replaces it must also notify the adapter, as the fragment does.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.utils.inflate

/**
 * Shows organizations by label; a tap hands the organization to the listener.
 */
class OrganizationAdapter(
    private val listener: ProjectFormsFragment.OnOrganizationListener,
    var organizations: List<OrganizationModel> = emptyList()
) : RecyclerView.Adapter<OrganizationAdapter.OrganizationViewHolder>() {

    override fun getItemCount() = organizations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrganizationViewHolder(parent)

    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        holder.bind(organizations[position])
    }

    inner class OrganizationViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_organization)) {

        private val label: TextView = itemView.findViewById(R.id.tvOrganizationLabel)

        fun bind(organization: OrganizationModel) {
            label.text = organization.label
            // The click listener is set again on every bind, so a recycled row reports the
            // organization it shows now, not the one it first held.
            itemView.setOnClickListener { listener.onOrganizationSelected(organization) }
        }
    }
}
