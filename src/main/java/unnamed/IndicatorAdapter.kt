/*
 * Shows indicator view models as RecyclerView rows, handing creation and binding of each row to a
 * delegate picked by that view model's viewType; a viewType with no entry in delegates throws when
 * the row is created or bound.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel

abstract class IndicatorAdapter(viewModels: List<IndicatorViewModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var viewModels: List<IndicatorViewModel> = viewModels
        private set

    // Indexed by view type
    val delegates = mutableListOf<IndicatorDelegate>()

    override fun getItemCount() = viewModels.size

    override fun getItemViewType(position: Int): Int {
        return viewModels[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding looks up the delegate by the same view type, so it matches the delegate that
        // created this holder.
        delegates[getItemViewType(position)].bindViewHolder(holder, viewModels[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegates[viewType].createViewHolder(parent)
    }
}
