/*
 * Shows one date form field: renderContent inflates the layout, finds the label, text box and
 * three icons, and wires up a date picker and a text watcher; render then fills in the label and
 * the stored value and adds the view to the form. Picked dates are written as text in yyyy-MM-dd,
 * and isValid and clearValue read that text back, so both depend on renderContent having run.
 * clearValue copies valid, non-blank text into field.value and stores null otherwise. The text
 * watcher only reports changes to the listener and updates the icons.
 */
package unnamed

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dordevia.socodevi.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class DateFieldView
internal constructor(dataCollectionField: FormField, val listener: FormItem.FieldChangeListener?) : FormItem {

    private var view: View? = null

    override val field: FormField

    private val dateField: DateField

    private var label: TextView? = null
    private var editText: EditText? = null

    private var eraseIcon: ImageView? = null
    private var statusIcon: ImageView? = null
    private var loadedIcon: ImageView? = null

    // True until the first text change, which is taken to be the loaded value.
    private var initialValue = true

    // Produces zero-padded text that matches the pattern isValid checks; for example, year Y,
    // monthOfYear 2 and day 7 give Y-03-07.
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CANADA)


    init {
        this.field = dataCollectionField
        this.dateField = field as DateField
    }

    override fun isValid(): Boolean {
        // A field that is not yet inflated or not shown counts as valid, so hidden fields never
        // block the form.
        if (view == null || view!!.visibility != View.VISIBLE) {
            AppLogger.debug("Field " + dateField.title + " is valid since not visible.")
            return true
        }
        val value = editText?.text.toString()
        if (dateField.isRequired() && value.isBlank()) {
            return false
        }
        // Only the digit layout is checked (four digits, two digits, two digits), so 9999-99-99
        // also passes.
        return value.isBlank() || Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(value).matches()
    }

    override fun setEditable(context: Context, editable: Boolean) {
        editText?.alpha = (if (editable) 1 else 0.5).toFloat()
    }

    override fun clearValue() {
        if (view == null || view!!.visibility != View.VISIBLE) {
            AppLogger.warn("Field " + field.title + " is not visible. Empty value set.")
            field.value = null
            return
        }
        // Invalid text, such as a required field left blank or text not in yyyy-MM-dd form, is
        // stored as null.
        if (!isValid()) {
            field.value = null
            return
        }
        val value = editText?.text.toString()
        if (value.isBlank()) {
            field.value = null
            return
        }
        field.value = value
    }

    override fun render(context: Context, form: ViewGroup, sequence: Int?) {
        super.render(context, form, sequence)
        var labelText = dateField.title
        if (dateField.isRequired()) {
            labelText += " *"
        }

        if (sequence != null) {
            // For example, sequence 0 with a required title Date gives 1. Date *.
            labelText = String.format("%d. %s", sequence + 1, labelText)
        }

        label?.text = labelText
        // The label is hidden only when the title is blank and there is neither a sequence nor a
        // required mark.
        if (labelText.isBlank()) {
            label?.visibility = View.GONE
        }

        if (dateField.value != null) {
            editText?.setText(dateField.value.toString(), TextView.BufferType.EDITABLE)
        }

        // Clearing the text fires the watcher before value is set to null, so the listener still
        // sees the old value.
        eraseIcon?.setOnClickListener {
            editText?.setText(null)
            dateField.value = null
        }
        form.addView(view)
    }

    override fun setHighlighted(highlighted: Boolean) {
        statusIcon?.visibility = if (highlighted) View.VISIBLE else View.INVISIBLE
    }

    override fun isVisible(): Boolean {
        val text = editText?.text
        return text != null && !text.isBlank()
    }

    override fun getView(): View? = view

    override fun renderContent(context: Context, form: ViewGroup) {
        val layoutInflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = layoutInflater.inflate(R.layout.view_dc_dateview, form, false)
        label = view?.findViewById(R.id.dcLabel)
        editText = view?.findViewById(R.id.dcEditText)
        eraseIcon = view?.findViewById(R.id.ivErase)
        loadedIcon = view?.findViewById(R.id.ivLoaded)
        statusIcon = view?.findViewById(R.id.ivAlert)

        // This calendar is shared with the click listener, so the dialog reopens on the last
        // picked date, or on today before any pick.
        val dateCalendar = Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            dateCalendar.set(Calendar.YEAR, year)
            dateCalendar.set(Calendar.MONTH, monthOfYear)
            dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            editText?.setText(dateFormat.format(dateCalendar.time))
        }
        editText?.setOnClickListener(DatePickerClickListener(context, dateSetListener, dateCalendar))
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                listener?.onFieldChanged(dateField)
                // The icon follows dateField.value, which this watcher never sets.
                setEraseIconVisible(dateField.value != null)
                // The first change comes from the loaded value and keeps the loaded icon
                if (initialValue) {
                    initialValue = false
                } else {
                    loadedIcon?.visibility = View.INVISIBLE
                }
            }
        })

        // Shows the loaded icon only if the text box already holds non-blank text at this point.
        if (isVisible()) {
            loadedIcon?.visibility = View.VISIBLE
        }
    }

    fun setEraseIconVisible(visible: Boolean) {
        if (eraseIcon != null) {
            eraseIcon!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
