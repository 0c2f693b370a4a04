package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordevia.socodevi.R

/**
 * FormItem representation for a radio field, shown as one checkbox per option of which only one can be selected.
 */
class RadioFieldView(
    private val dataCollectionField: FormField,
    val listener: FormItem.FieldChangeListener?
) : FormItem, ContainerItem {

    override val field: FormField get() = dataCollectionField

    override fun getChildren(): List<FormItem> = items

    override fun isValid(): Boolean {

        // An invisible field is skipped and should be cleared. So then technically it is "valid" for the form scanner and rules parser
        val lv = view
        // A hidden or not yet rendered field counts as valid, so a required but hidden radio never
        // blocks the form.
        if (lv == null || lv.visibility != View.VISIBLE) {
            AppLogger.debug("Field ${radioField.title} is valid since not visible.")
            return true
        }

        // -1 means no option is selected, so a required field is valid only once an option is
        // chosen.
        return !radioField.isRequired() || selectedIndex != -1
    }

    // +----------------------------+
    // | FormItem
    // +----------------------------+

    private val radioField = field as SpinnerProperty
    /**
     * Index into radioField.values; -1 means nothing is selected.
     */
    private var selectedIndex = -1
    /**
     * The first selection keeps the loaded check mark; any later selection hides it.
     */
    private var firstRun = true
    private var view: View? = null
    private var label: TextView? = null

    private var checkboxesView: LinearLayout? = null
    private var alertIcon: ImageView? = null
    private var loadedIcon: ImageView? = null
    private lateinit var context: Context

    private val items = ArrayList<CheckBoxField>()

    /**
     * Receives changes of the option checkboxes and passes them on to [listener].
     */
    private val childListener : FormItem.FieldChangeListener = object : FormItem.FieldChangeListener {

        override fun onFieldChanged(field: FormField) {

            // Only visible options match, so a change on a hidden or unknown checkbox yields -1
            // and clears the selection.
            selectedIndex = items.indexOfFirst { it.isVisible() && it.field == field }

            // Recomputes field.value from the new index before the outer listener sees the change.
            clearValue()

            updateChildVisibility()

            listener?.onFieldChanged(field)
        }
    }

    override fun setEditable(context: Context, editable: Boolean) {

        checkboxesView?.alpha = if (editable) 1.0f else 0.5f

        items.forEach {
            it.setEditable(context, editable)
        }

        // A read-only radio drops its selection; field.value stays unchanged until clearValue
        // runs.
        if(!editable) {
            selectedIndex = -1
        }
    }

    override fun clearValue() {

        val lv = view
        if (lv == null || lv.visibility != View.VISIBLE) {
            AppLogger.info("Field ${radioField.title} is not visible. Empty value set.")
            field.value = null
            return
        }

        if (isValid()) {

            // Labels and values are matched by position and must have the same length, or this
            // index can be out of range.
            field.value = if (selectedIndex > -1) radioField.values[selectedIndex] else null
        } else
            field.value = null
    }

    override fun render(context: Context, form: ViewGroup, position: Int?) {

        super.render(context, form, position)
        var title = radioField.title
        if (radioField.isRequired()) title += " *"
        if (position != null) title = String.format("%d. %s", position + 1, title)
        label?.text = title
        if (title.isBlank()) label?.visibility = View.GONE

        var hasDefault = false

        // checkboxesView must already be set by renderContent; if it is null, this cast throws.
        val cbView = checkboxesView as ViewGroup

        radioField.labels.forEachIndexed { i, label ->

            val subLabel = arrayListOf<String>()
            subLabel.add(label)

            // Every option equal to the current value sets selectedIndex, so the last match wins
            // the index.
            var isDefault = radioField.values[i] == radioField.value

            if (isDefault)
                selectedIndex = i

            // Show check mark when active
            if (isDefault) {
                loadedIcon?.visibility = View.VISIBLE
            }

            // Only the first option equal to the current value starts checked.
            val childField = BooleanFormField("",
                    DataType.BOOLEAN,
                    "",
                    isDefault && !hasDefault,
                    false,
                    labels = subLabel)

            if(isDefault && !hasDefault)
                hasDefault = true

            items.add(CheckBoxField(childField, childListener).also {child ->

                // Each option is rendered into the checkboxes view.
                child.render(context, cbView)
            })

        }

        // Default option should have visible child
        if (hasDefault) {
            // Locks the other options and reports the preset selection to the listener.
            updateChildVisibility()
        }

        // This puts all of the inner checkbox views into the view group
        form.addView(view)
    }

    /**
     * Shows or hides the alert icon
     */
    override fun setHighlighted(highlighted: Boolean) {

        alertIcon?.visibility = if (highlighted) View.VISIBLE else View.INVISIBLE
    }

    /**
     * True once an option is selected
     */
    override fun isVisible(): Boolean {

        return selectedIndex != -1
    }

    override fun getView(): View? = view

    override fun renderContent(context: Context, form: ViewGroup) {

        view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_dc_pattern, form, false)

        label = view?.findViewById(R.id.dcLabel)
        checkboxesView = view?.findViewById(R.id.llCheckboxesView)

        alertIcon = view?.findViewById(R.id.ivAlert)
        loadedIcon = view?.findViewById(R.id.ivLoaded)

        this.context = context
    }

    /**
     * Disable all of the other checkboxes if one checkbox is selected
     *
     */
    private fun updateChildVisibility() {

        // With no selection every option becomes editable again.
        if (selectedIndex == -1) {

            items.forEach {

                it.setEditable(context, true)
            }
        } else {
            // Disable all of the other views.

            items.forEachIndexed { i, it ->

                it.setEditable(context, i == selectedIndex)
            }


            if (items.isNotEmpty()) {
                // Reported as the radio field itself, not the checkbox that changed.
                listener?.onFieldChanged(radioField)
            }


            if (firstRun) {
                firstRun = false
            } else {

                loadedIcon?.visibility = View.INVISIBLE
            }
        }
    }
}
