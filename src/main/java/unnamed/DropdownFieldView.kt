/*
 * Shows a SpinnerProperty as a dropdown that starts from the field's stored value. It tells the
 * listener about each change, but it writes the choice back into the field only when clearValue
 * runs. A blank entry at position 0 shifts every spinner position one above its index in values.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.dordevia.socodevi.R

/**
 * A single choice shown as a dropdown list; its first entry, blank, stands for no answer.
 */
class DropdownFieldView(
    private val dataCollectionField: FormField,
    private val listener: FormItem.FieldChangeListener?
) : FormItem {
    /**
     * The cast runs at construction and throws ClassCastException if the field is not a
     * SpinnerProperty.
     */
    private val spinnerField = dataCollectionField as SpinnerProperty
    private var view: View? = null
    private var label: TextView? = null
    private var spinner: Spinner? = null
    private var alertIcon: ImageView? = null

    /**
     * Index in spinnerField.values of the entry chosen, -1 for none.
     */
    private val selectedIndex: Int
        get() = (spinner?.selectedItemPosition ?: 0) - 1

    override val field: FormField
        get() = dataCollectionField

    override fun getView(): View? = view

    /**
     * True once an answer is chosen.
     */
    override fun isVisible(): Boolean = selectedIndex >= 0

    override fun isValid(): Boolean {
        // A hidden row counts as valid, and so does one not rendered yet, since a null view gives
        // a null visibility.
        if (view?.visibility != View.VISIBLE) {
            AppLogger.debug("Field ${spinnerField.title} is valid since not visible.")
            return true
        }
        // A field that is not required is valid even with the blank entry chosen.
        return !spinnerField.isRequired() || selectedIndex >= 0
    }

    override fun setEditable(context: Context, editable: Boolean) {
        spinner?.alpha = if (editable) 1f else 0.5f
    }

    override fun setHighlighted(highlighted: Boolean) {
        alertIcon?.visibility = if (highlighted) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Copies the choice into spinnerField.value. For example, with the spinner at position 2 the
     * index is 1, so values[1] is written. When the row is hidden, invalid or blank, null is
     * written instead.
     */
    override fun clearValue() {
        val index = selectedIndex
        spinnerField.value =
            if (view?.visibility == View.VISIBLE && isValid() && index >= 0) spinnerField.values[index] else null
    }

    override fun render(context: Context, form: ViewGroup, position: Int?) {
        super.render(context, form, position)
        var title = spinnerField.title
        // For example, a required field titled "Age" at position 2 becomes "3. Age *".
        if (spinnerField.isRequired()) title += " *"
        if (position != null) title = String.format("%d. %s", position + 1, title)
        label?.text = title
        // With a position the title always has a number, so only an unnumbered blank title hides
        // the label.
        if (title.isBlank()) label?.visibility = View.GONE
        form.addView(view)
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.view_dc_dropdown, form, false)
        label = view?.findViewById(R.id.dcLabel)
        spinner = view?.findViewById(R.id.spDropdown)
        alertIcon = view?.findViewById(R.id.ivAlert)

        // The blank first entry is why setSelection adds 1 and selectedIndex subtracts 1.
        val entries = listOf("") + spinnerField.labels.map { LabelFormatter.formatLabel(context, it) }
        spinner?.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, entries)
        // A value not found in values gives -1 + 1 = 0, so the blank entry is shown.
        spinner?.setSelection(spinnerField.values.indexOf(spinnerField.value) + 1)
        // The listener is attached after the first selection is set. It only notifies; the field
        // value changes later, in clearValue.
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selected: View?, position: Int, id: Long) {
                listener?.onFieldChanged(spinnerField)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
}
