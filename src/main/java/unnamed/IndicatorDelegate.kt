package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel

/**
 * Creates and binds the rows of one view type of an [IndicatorAdapter].
 */
interface IndicatorDelegate {

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun bindViewHolder(holder: RecyclerView.ViewHolder, item: IndicatorViewModel, position: Int)
}
