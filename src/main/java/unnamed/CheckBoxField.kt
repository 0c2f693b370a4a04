/*
 * Shows a BooleanFormField as a checkbox row and writes its state back to the field. renderContent
 * inflates the layout and sets the checkbox text from the field's labels: a default yes string,
 * the first label, or a LabelFormatter string resource when that label yields a pattern. It also
 * wires clicks to notify the listener. render builds the label text, restores the stored value and
 * adds the view to the form, using the views renderContent set. clearValue copies the checkbox
 * into the field as a Boolean or the pattern's first value, and stores null when the view is
 * hidden.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.dordevia.socodevi.R.id as IdRes
import com.dordevia.socodevi.R.layout as LayoutRes
import com.dordevia.socodevi.R.string as StringRes

class CheckBoxField(
    private val dataCollectionField: FormField,
    private val listener: FormItem.FieldChangeListener?
) : FormItem {
    private var label: TextView? = null
    private var checkBox: CheckBox? = null
    private var view: View? = null
    private var llCheckbox: LinearLayout? = null
    private val booleanField: BooleanFormField
    private var pattern: LabelFormatter? = null

    init {
        // A field that is not a BooleanFormField makes construction throw ClassCastException.
        this.booleanField = dataCollectionField as BooleanFormField
    }

    private fun notifyValueChanged() {
        if (listener != null) {
            // The listener gets the field itself; its value is written only by clearValue.
            listener.onFieldChanged(booleanField)
        }
    }

    override fun isValid(): Boolean = true

    override fun setEditable(context: Context, editable: Boolean) {
        // A read-only checkbox is dimmed to half opacity and unchecked; the field value changes
        // only at the next clearValue.
        llCheckbox?.alpha = if (editable) 1F else 0.5F
        if (!editable) {
            checkBox?.isChecked = false
        }
    }

    override fun clearValue() {
        val view = view
        // A row that was never inflated or is hidden stores null whatever the checkbox shows.
        if (view == null || view.visibility != View.VISIBLE) {
            AppLogger.info("Field ${booleanField.title} is not visible. Empty value set.")
            booleanField.value = null
            return
        }
        if (isValid()) {
            if (pattern != null) {
                // A checked box stores the pattern's first value instead of a boolean
                AppLogger.debug("Pattern detected. Set ${pattern!!.patterns[0]} instead of ${checkBox?.isChecked}")
                booleanField.value =
                    if (checkBox?.isChecked == true) pattern!!.patterns[0] else null
            } else {
                // With no checkbox the stored value becomes null.
                booleanField.value = checkBox?.isChecked
            }
        } else {
            checkBox?.isChecked = false
            booleanField.value = null
        }
    }

    override val field: FormField
        get() = dataCollectionField

    override fun getView(): View? = view

    override fun render(context: Context, form: ViewGroup, position: Int?) {
        super.render(context, form, position)
        var basetext = booleanField.title
        // Required fields get " *"; position is zero-based, so position 2 with a required title
        // reads "3. Title *".
        if (booleanField.isRequired()) {
            basetext = "$basetext *"
        }
        if (position != null) {
            basetext = String.format("%d. %s", position + 1, basetext)
        }
        label?.text = basetext

        // Only a blank title with no position hides the label, since numbering makes the text
        // non-blank.
        if (basetext.isBlank()) {
            label?.visibility = View.GONE
        }

        if (booleanField.value != null) {
            try {
                // A Boolean value is restored, and a text value checks the box when it is the
                // pattern's stored value. Any other type is logged and the box stays as inflated.
                val value = booleanField.value
                checkBox?.isChecked = if (value is String) value == pattern?.patterns?.get(0) else value as Boolean
            } catch (e: ClassCastException) {
                AppLogger.error("Not able to read value for field $basetext")
            }
        }
        form.addView(view)
    }

    override fun setHighlighted(highlighted: Boolean) {
        if (highlighted) {
            AppLogger.debug("SwitchView alert display")
        }
    }

    /**
     * Reports the checked state, not view visibility; unchecked or not yet inflated gives false.
     */
    override fun isVisible(): Boolean {
        return checkBox?.isChecked == true
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        view = inflater.inflate(LayoutRes.view_dc_checkboxview, form, false)

        label = view?.findViewById<TextView>(IdRes.dcLabel)
        llCheckbox = view?.findViewById<LinearLayout>(IdRes.llCheckbox)
        checkBox = view?.findViewById<CheckBox>(IdRes.dcCheckbox)

        // With no labels the checkbox shows the default yes text and no pattern is used.
        if (booleanField.labels == null) {
            AppLogger.info("Set default label value for field ${booleanField.propertyName}")
            checkBox?.text = context.getString(StringRes.form_info_yes)
        } else {
            val fieldLabel = booleanField.labels!!
            // Only the first label is checked for a pattern; pattern stays null when fromLabel
            // finds none.
            pattern = LabelFormatter.fromLabel(fieldLabel[0])
            if (checkBox != null) {
                val displayedValue: String = if (pattern == null) {
                    fieldLabel[0]
                } else {
                    AppLogger.info("Detected a pattern in field ${booleanField.propertyName}")
                    context.getString(pattern!!.stringResource)
                }
                checkBox?.text = displayedValue
            }
        }

        // Tapping the row toggles the box by code, while tapping the box toggles it natively, so
        // both only need to notify.
        llCheckbox?.setOnClickListener {
            checkBox?.toggle()
            notifyValueChanged()
        }
        checkBox?.setOnClickListener { notifyValueChanged() }
    }
}
