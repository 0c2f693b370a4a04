/*
 * Shows a mixed list of sync items and picks the delegate by each item's viewType: delegate 0
 * draws organization labels, and delegate 1 draws forms to sync, wired to the listener. setItems
 * only swaps the list, so the caller must notify the adapter.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.presentation.sync.SyncItem

/**
 * The sync list: organization label rows (view type 0) and form rows (view type 1).
 */
class SyncAdapter(
    private var items: List<SyncItem>,
    listener: FormToSyncViewHolder.Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Indexed by view type
    private val delegates = listOf(OrganizationLabelDelegate(), FormToSyncViewHolder.Delegate(listener))

    fun setItems(items: List<SyncItem>) {
        this.items = items
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    /**
     * A viewType other than 0 or 1 throws IndexOutOfBoundsException here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegates[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates[getItemViewType(position)].bindViewHolder(holder, items[position], position)
    }
}
