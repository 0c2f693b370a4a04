package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.presentation.sync.SyncItem

/**
 * Creates and binds the rows of one view type of the [SyncAdapter].
 */
interface ViewHolderDelegate {

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun bindViewHolder(holder: RecyclerView.ViewHolder, item: SyncItem, position: Int)
}
