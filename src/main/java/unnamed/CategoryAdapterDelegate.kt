/*
 * Inflates and binds the title row of an indicator category. The holder is an anonymous
 * ViewHolder, so binding looks the title view up again on each call.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.viewmodel.CategorieViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.utils.inflate

/**
 * The title of a category of indicators (view type 2).
 */
class CategoryAdapterDelegate : IndicatorDelegate {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_form_category)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: IndicatorViewModel, position: Int) {
        // The cast assumes the adapter gives this delegate only CategorieViewModel items. Any
        // other IndicatorViewModel throws a ClassCastException here.
        holder.itemView.findViewById<TextView>(R.id.categoryTitle).text = (item as CategorieViewModel).title
    }
}
