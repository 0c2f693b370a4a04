/*
 * Shows a boolean form field as two checkboxes and writes the user's choice back into a
 * BooleanFormField. Index 0 is the true answer and index 1 is the false answer. renderContent
 * inflates the layout, fills the checkbox list and labels, and may pick a LabelFormatter; render
 * then adds the numbered title and checks the box that matches any stored value. Each click keeps
 * at most one box checked, updates the dimming and notifies the listener. clearValue copies the
 * checkbox state into field.value, and isValid decides whether that state passes.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.dordevia.socodevi.R

class BooleanFieldView(dataCollectionField: FormField, private val listener: FormItem.FieldChangeListener?) : FormItem {

    private var view: View? = null
    private var label: TextView? = null
    private var alertImage: ImageView? = null
    private var loadedImage: ImageView? = null
    /**
     * Set from the labels in renderContent; when non-null, clearValue stores its first pattern
     * instead of a Boolean.
     */
    private var pattern: LabelFormatter? = null
    private val dataCollectionField: FormField
    override val field: BooleanFormField
    /**
     * Filled by renderContent in the order true, false; the methods below index 0 and 1 directly,
     * so they must run after renderContent.
     */
    private val checkboxes = ArrayList<CheckBox?>()
    /**
     * Lets the first click after rendering keep the loaded marker visible; every later click hides
     * it.
     */
    private var shouldClear = true

    init {
        this.dataCollectionField = dataCollectionField
        // Throws ClassCastException for any other FormField type.
        this.field = dataCollectionField as BooleanFormField
    }

    private fun getOppositeCheckbox(index: Int): CheckBox? {
         val otherIndex = if (index == 0) 1 else 0
        return checkboxes[otherIndex]
    }

    /**
     * Runs after a click has toggled a box: if both are now checked, the other one is unchecked.
     * Example: true is checked and the user clicks false, so true is cleared; unchecking a box
     * changes nothing.
     */
    private fun clearOppositeBox(index: Int) {
        val allIsOn = checkboxes.all { it?.isChecked ?: false }

        if (allIsOn) {
            getOppositeCheckbox(index)?.isChecked = false
        }
    }

    private fun updateAlphas() {
        val true_cb = checkboxes[0]
        val false_cb = checkboxes[1]
        // A box stays fully opaque when it is checked or the other box is unchecked, and is dimmed
        // otherwise. Example: with true checked, true stays at 1 and false drops to 0.5.
        val allowTrueClick = true_cb?.isChecked ?: false || (false_cb != null && !false_cb.isChecked)
        val allowFalseClick = false_cb?.isChecked ?: false || (true_cb != null && !true_cb.isChecked)
        true_cb?.alpha = if (allowTrueClick) 1F else .5F
        false_cb?.alpha = if (allowFalseClick) 1F else .5F

    }

    override fun isValid(): Boolean {
        if (view?.visibility == View.VISIBLE) {
            val true_cb = checkboxes[0]
            val false_cb = checkboxes[1]
            var isValid = true

            // A required field needs one checked box; a field that is not required also passes
            // when both checkboxes exist.
            isValid = if (field.isRequired()) {
                (true_cb != null && true_cb.isChecked) || (false_cb != null && false_cb.isChecked)
            } else {
                (true_cb != null && true_cb.isChecked) || (false_cb != null && false_cb.isChecked)
                        || (true_cb != null && false_cb != null)
            }

            return isValid
        } else {
            AppLogger.debug("Field " + field.title + " is valid since not visible.")
            return true
        }
    }

    override fun setEditable(context: Context, editable: Boolean) {
        for (cb in checkboxes) {
            cb?.alpha = if (editable) 1F else .5F
            // Turning editing off also unchecks every box, but turning it back on only restores
            // the alpha, not the checks.
            if (!editable) {
                cb?.isChecked = false
            }
        }
    }

    override fun clearValue() {
        if (view?.visibility == View.VISIBLE) {
            // Despite its name, this method writes the current answer into field.value rather than
            // only clearing it.
            if (!isValid()) {
                field.value = null
            } else {
                val true_cb = checkboxes[0]
                val false_cb = checkboxes[1]
                if (true_cb == null || false_cb == null) {
                    AppLogger.error("Not able to get answer from view")
                } else {
                    if (pattern != null) {
                        AppLogger.debug("Pattern detected. Set " + pattern!!.patterns[0] + " instead of " + true_cb.isChecked)
                        // With a pattern, only the true box counts: checked stores patterns[0],
                        // and anything else stores null.
                        field.value = if (true_cb.isChecked) pattern!!.patterns[0] else null
                    } else {
                        val truth = true_cb.isChecked
                        val falsity = false_cb.isChecked
                        // Neither box checked means no answer, so null is stored rather than
                        // false.
                        if (truth || falsity) {
                            field.value = truth
                        } else {
                            field.value = null
                        }
                    }
                }
            }
        } else {
            AppLogger.info("Field " + field.title + " is not visible. Empty value set.")
            field.value = null
        }
    }

    override fun getView(): View? = view

    /**
     * Renders the field with its label and adds it to the form.
     *
     * @param context
     * @param form the global form containing all fields
     */
    override fun render(context: Context, form: ViewGroup, position: Int?) {
        super.render(context, form, position)
        var fieldLabel = field.title
        if (field.isRequired()) fieldLabel += " *"
        // position is zero-based. For example, 2 with a required title gives "3. Title *".
        if (position != null) fieldLabel = String.format("%d. %s", position + 1, fieldLabel)
        label?.text = fieldLabel
        if (fieldLabel.isBlank()) label?.visibility = View.GONE

        field.value?.let { fieldValue ->
            try {
                // A text answer is one of the values written for true and false.
                val value: Boolean = if (fieldValue is String) fieldValue == field.values?.get(0) else fieldValue as Boolean
                // A string value that does not equal values[0] counts as false and checks the
                // second box.
                if (value) checkboxes[0]?.isChecked = true
                if (!value) checkboxes[1]?.isChecked = true
            } catch (cast: ClassCastException) {
                AppLogger.error("Not able to read value for field $fieldLabel")
            }
        }

        form.addView(view)
    }

    override fun setHighlighted(highlighted: Boolean) {
        if (highlighted) alertImage?.visibility = View.VISIBLE
        else alertImage?.visibility = View.INVISIBLE
    }

    /**
     * Reports whether an answer is checked, not whether the view is shown on screen.
     */
    override fun isVisible(): Boolean {
        // Return true if one of the checkboxes is checked
        return checkboxes.any { it?.isChecked ?: false }
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        // Create a new view using the layout view_dc_dualcheckboxview in the same layout as the form
        view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_dc_dualcheckboxview, form, false)
        label = view?.findViewById(R.id.dcLabel)
        checkboxes.add(view?.findViewById(R.id.cbTrue))
        checkboxes.add(view?.findViewById(R.id.cbFalse))

        alertImage = view?.findViewById(R.id.ivAlert)
        loadedImage = view?.findViewById(R.id.ivLoaded)

        // Fill labels
        var labels: MutableList<String> = field.labels?.toMutableList() ?: ArrayList<String>()
        // With no labels, the localized yes and no strings are used, so both checkboxes get text.
        if (labels.isEmpty()) {
            AppLogger.info("Set default label value for field " + field.propertyName)
            labels.add(context.getString(R.string.form_info_yes))
            labels.add(context.getString(R.string.form_info_no))
        }

        // Fill label fields in dualcheckboxview
        for (i in labels.indices) {
            val cb: CheckBox? = checkboxes[i]
            if (cb != null) {
                cb.visibility = View.VISIBLE
                cb.setOnClickListener(CheckBoxClickListener(i, context))
            } else {
                AppLogger.error("Invalid checkbox. Aborting...")
                return
            }

            // A label recognized by LabelFormatter stops setup at that checkbox: later checkboxes
            // get no text or listener here, and the loaded marker step below is skipped.
            pattern = LabelFormatter.fromLabel(labels[i])
            if (pattern != null) {
                AppLogger.info("Detected a pattern in field " + field.propertyName)
                cb.text = context.getString(pattern!!.stringResource)
                return
            } else {
                cb.text = labels.get(i)
            }
        }


        // Marks a field that already had a stored value when it was rendered.
        if (field.value != null) {
            loadedImage?.visibility = View.VISIBLE
        }
    }


    inner class CheckBoxClickListener constructor(private val position: Int, context: Context) : View.OnClickListener {

        override fun onClick(view: View) {
            clearOppositeBox(position)
            updateAlphas()
            listener?.onFieldChanged(field)

            if (shouldClear) {
                shouldClear = false
            } else  {
                loadedImage?.visibility = View.INVISIBLE
            }
        }
    }
}
