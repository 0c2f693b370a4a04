/*
 * Stands in for a form field that has no real editor, rendering a placeholder row with a warning
 * background. renderContent inflates the placeholder layout and finds its label, and render then
 * fills the label and adds the row to the form. The item never reports itself visible, always
 * counts as valid, and ignores editing, clearing and highlighting.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dordevia.socodevi.R

class FormFieldView(private val dataCollectionField: FormField) : FormItem {
    private var view: View? = null
    private var label: TextView? = null


    fun setView(view: View?) {
        this.view = view
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun setEditable(context: Context, editable: Boolean) {
    }

    override fun clearValue() {
        // NOTHING
    }

    override val field: FormField
        get() = dataCollectionField


    override fun render(context: Context, form: ViewGroup, position: Int?) {
        super.render(context, form, position)

        // For title "Age", required, at position 2, the label reads "3. Age *".
        var title = dataCollectionField.title
        if (dataCollectionField.isRequired()) {
            title += " *"
        }

        if (position != null) {
            title = String.format("%d. %s", position + 1, title)
        }

        // The label and view are set only by renderContent; before it runs they are null, the safe
        // calls skip, and addView receives null.
        label?.text = title


        view?.setBackgroundColor(ContextCompat.getColor(context, R.color.warningColor))

        form.addView(getView())
    }

    override fun setHighlighted(highlighted: Boolean) {
        // NOTHING
    }

    override fun getView(): View? {
        return view
    }

    override fun isVisible(): Boolean {
        return false
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        setView(li.inflate(R.layout.view_dc_notimplementedview, form, false))
        label = getView()?.findViewById(R.id.dcLabel)
    }
}
