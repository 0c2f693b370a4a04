/*
 * Adds a single label row showing the field's title. The row takes no input, so it is always valid
 * and never reports itself visible.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordevia.socodevi.R

/**
 * Shows the title of a field that takes no answer, e.g. a section heading.
 */
class DescriptionItem(private val descriptionField: SimpleField) : FormItem {
    private var view: View? = null
    private var label: TextView? = null

    override val field: FormField
        get() = descriptionField

    override fun getView(): View? = view

    /**
     * Returns false whatever the view's state.
     */
    override fun isVisible(): Boolean = false

    override fun isValid(): Boolean = true

    /**
     * The edit, highlight and clear hooks do nothing because there is no input.
     */
    override fun setEditable(context: Context, editable: Boolean) {
    }

    override fun setHighlighted(highlighted: Boolean) {
    }

    override fun clearValue() {
    }

    /**
     * The view and the label are set in renderContent. If the label is null, the title step is
     * skipped.
     */
    override fun render(context: Context, form: ViewGroup, position: Int?) {
        super.render(context, form, position)
        label?.text = descriptionField.title
        form.addView(view)
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.view_dc_description, form, false)
        label = view?.findViewById(R.id.dcLabel)
    }
}
