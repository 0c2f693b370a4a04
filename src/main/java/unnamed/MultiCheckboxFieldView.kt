/*
 * Shows a multiple-choice form field as a titled list of checkboxes, one per label, and writes the
 * chosen options back into its MultiCheckboxField. renderContent inflates the layout and finds its
 * views. render then builds the title and one CheckBoxField per label, pre-checking the ones whose
 * option is already stored. Each checkbox change goes through itemListener, which rebuilds the
 * stored list through clearValue and collectSelected before notifying the outer listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.FormItem.FieldChangeListener
import com.dordevia.socodevi.R.id as IdRes
import com.dordevia.socodevi.R.layout as Layouts

class MultiCheckboxFieldView(
    override val field: FormField,
    private var listener: FieldChangeListener?
) : FormItem, CountableItem, ContainerItem {


    private var view: View? = null

    private var titleView: TextView? = null

    private var optionsLayout: LinearLayout? = null

    override fun getChildren(): List<FormItem> = switches

    private var alertIcon: ImageView? = null

    private var loadedIcon: ImageView? = null

    private val switches: MutableList<CheckBoxField> = mutableListOf()

    /**
     * Forwards the changed child checkbox's own field, not the multi-checkbox field, after the
     * stored list has been rebuilt.
     */
    private val itemListener = object : FieldChangeListener {
        override fun onFieldChanged(field: FormField) {
            clearValue()
            listener?.onFieldChanged(field)
        }
    }

    /**
     * With no checkboxes rendered yet, this is false.
     */
    override fun isVisible(): Boolean = switches.any { it.isVisible() }

    private val checkboxField = field as MultiCheckboxField

    override fun countValues(): Int {
        return switches.count { it.field.value == true }
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun setEditable(context: Context, enable: Boolean) {
        for (switch in switches) {
            switch.setEditable(context, enable)
        }
    }

    // Stores the checked options in the field, or null when hidden or nothing is checked
    override fun clearValue() {
        // Both a missing view and any visibility other than VISIBLE count as hidden here.
        if (view == null || view?.visibility != View.VISIBLE) {
            AppLogger.log("Field " + checkboxField.title + " is not visible. Empty value set.")
            checkboxField.value = null
            return
        }
        if (!isValid()) {
            checkboxField.value = null
            return
        }
        for (switch in switches) {
            switch.clearValue()
        }
        collectSelected()
        // collectSelected stores an empty list when nothing is checked, and this step turns it
        // into null.
        if (!switches.any { it.field.value == true }) {
            checkboxField.value = null
            return
        }
    }

    override fun render(context: Context, form: ViewGroup, itemNumber: Int?) {
        super<FormItem>.render(context, form, itemNumber)
        var titleString = checkboxField.title
        if (checkboxField.isRequired()) {
            titleString = titleString + " *"
        }
        itemNumber?.let {
            // For example, itemNumber 0 with the required title "Age" gives "1. Age *".
            titleString = String.format("%d. %s", itemNumber + 1, titleString)
        }
        titleView?.text = titleString

        if (titleString.isBlank()) {
            titleView?.visibility = View.GONE
        }

        var values: List<*> = ArrayList<Any?>()
        if (checkboxField.value != null && checkboxField.value is ArrayList<*>) {
            values = checkboxField.value as ArrayList<*>
        }
        // renderContent must have set optionsLayout by now, because casting a null value here
        // throws.
        val optionsGroup = optionsLayout as ViewGroup
        checkboxField.labels.forEachIndexed { index: Int, s: String ->
            var checked = false
            val newLabel = arrayListOf(s)
            if (values.isNotEmpty()){
                // labels and values are parallel lists, so the option at the same index decides
                // whether this box starts checked.
                checked = values.contains(checkboxField.values[index])
            }
            if (checked) {
                // The loaded icon is shown as soon as any option arrives pre-checked.
                loadedIcon?.visibility = View.VISIBLE
            }
            val boolField = BooleanFormField("", DataType.BOOLEAN, "", checked, false, labels = newLabel)
            val switch = CheckBoxField(boolField, itemListener)
            // switches keeps the same order as labels, which collectSelected relies on to map
            // checkbox indexes back to values.
            switches.add(switch)
            switch.render(context, optionsGroup)
        }
        form.addView(view)
    }

    override fun setHighlighted(highlight: Boolean) {
        alertIcon?.visibility = if (highlight) View.VISIBLE else View.INVISIBLE
    }

    override fun getView(): View? = view

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view =
            inflater.inflate(Layouts.view_dc_multiswitchview, form, false)

        titleView = view?.findViewById(IdRes.dcLabel)
        alertIcon = view?.findViewById(IdRes.ivAlert)
        loadedIcon = view?.findViewById(IdRes.ivLoaded)
        optionsLayout = view?.findViewById(IdRes.llMultiSwitchView)
    }

    private fun collectSelected() {
        val newValue = mutableListOf<Any?>()
        switches.forEachIndexed { index, switchField ->
            if (switchField.field.value == true) {
                // For example, with values ["a","b","c"] and the first and third boxes checked,
                // the result is ["a","c"].
                newValue.add(checkboxField.values[index])
            }
        }
        checkboxField.value = newValue
    }
}
