/*
 * Renders the monthly form's footer row and wires its two buttons to FooterActions. The same
 * enabled flag is set on both buttons every time the row is bound.
 */
package unnamed

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.viewmodel.FooterViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.utils.inflate

/**
 * The footer of a monthly form (view type 4): its two buttons, enabled by
 * [FooterViewModel.isEnabled].
 */
class FooterDelegate(private val actions: FooterActions) : IndicatorDelegate {

    interface FooterActions {
        /** Sets this month's entries back to last month's. */
        fun onValidateClicked()

        /** Sends this month's entries. */
        fun onSubmitClicked()
    }

    /**
     * The holder caches no views, so the buttons are looked up again on every bind.
     */
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_form_footer)) {}

    /**
     * The cast throws if the item is not a FooterViewModel. The click listeners are set on every
     * bind, replacing the ones from an earlier bind, so a recycled row calls only the current
     * actions.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: IndicatorViewModel, position: Int) {
        val enabled = (item as FooterViewModel).isEnabled
        holder.itemView.findViewById<Button>(R.id.footerValidateButton).apply {
            isEnabled = enabled
            setOnClickListener { actions.onValidateClicked() }
        }
        holder.itemView.findViewById<Button>(R.id.footerSubmitButton).apply {
            isEnabled = enabled
            setOnClickListener { actions.onSubmitClicked() }
        }
    }
}
