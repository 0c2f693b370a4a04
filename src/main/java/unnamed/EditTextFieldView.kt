/*
 * Binds one EditTextField to an inflated EditText layout, checks the typed text and writes it back
 * to the field's value. renderContent inflates the view, picks the keyboard type from dataType and
 * installs a watcher that notifies the listener on each edit. render builds the label and loads
 * any stored value into the edit text. isValid runs validate and keeps the result in
 * validationState, which setHighlighted later reads for its cause message, so isValid must come
 * before highlighting. clearValue parses the visible text into an Int, Double or String on the
 * field, and a hidden field always ends with a null value.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dordevia.socodevi.R.id as IdRes
import com.dordevia.socodevi.R.layout as LayoutRes
import com.dordevia.socodevi.R.string as StringRes

/**
 * Form field that edits a number, a text or an e-mail address through an [EditText].
 */
class EditTextFieldView(
    private val dataCollectionField: FormField,
    val listener: FormItem.FieldChangeListener?
) : FormItem {

    /**
     * The cast throws ClassCastException at construction if the field is not an EditTextField.
     */
    private val editField: EditTextField = dataCollectionField as EditTextField
    private var view: View? = null
    /**
     * True until the first text change after the watcher is installed, so that first change leaves
     * the loaded icon shown.
     */
    private var suppressLoadedIcon = true
    private var label: TextView? = null
    private var editText: EditText? = null
    private var alertIcon: ImageView? = null
    private var loadedIcon: ImageView? = null
    private var causeText: TextView? = null
    /**
     * Result of the latest isValid call; only setHighlighted reads it.
     */
    private var validationState = ValidationState.VALID

    /**
     * Set only by renderContent; setHighlighted throws UninitializedPropertyAccessException if it
     * needs a message before then.
     */
    private lateinit var context:Context


    /**
     * resId is the message string that setHighlighted shows; VALID has none, so no cause text
     * appears.
     */
    private enum class ValidationState(val resId: Int?) {
        VALID(null),
        REQUIRED(StringRes.form_info_field_required),
        DOT_IS_INVALID(StringRes.form_info_single_point_invalid),
        MIN_LENGTH(StringRes.form_info_min_length_not_respected),
        BELOW_RANGE(StringRes.form_info_value_below_range),
        ABOVE_RANGE(StringRes.form_info_value_above_range),
        TOO_LONG(StringRes.form_info_value_too_long),
        EMAIL(StringRes.form_info_value_not_email),
    }

    /**
     * Checks the validity of the content of the edit text field.
     */
    private fun validate(): ValidationState {
        // A field whose view is not visible is never reported as invalid, whatever its text or
        // required flag.
        if (view?.visibility != View.VISIBLE) {
            AppLogger.debug("Field ${editField.title} is valid since not visible.")
            return ValidationState.VALID
        }
        val input = editText?.text.toString()

        // Checks run in a fixed order and the first failure wins, e.g. an empty required field
        // reports REQUIRED even if it also breaks minLength.
        if (editField.isRequired() && input.isBlank()) {
            return ValidationState.REQUIRED
        }
        if (editField.dataType == DataType.DOUBLE || editField.dataType == DataType.INTEGER) {
            if (input.trim() == ".") {
                return ValidationState.DOT_IS_INVALID
            }
        }
        val minLength = editField.minLength
        // Counts raw characters including spaces, so "  ab" has length 4.
        if (minLength != null && input.length < minLength) {
            return ValidationState.MIN_LENGTH
        }
        if (!input.isBlank()
            && (editField.dataType == DataType.INTEGER
                    ||
                    editField.dataType == DataType.DOUBLE)
        ) {
            try {
                val minimum = editField.minimum
                if (minimum != null) {
                    if (input.toDouble() < minimum) {
                        return ValidationState.BELOW_RANGE
                    }
                }
                val maximum = editField.maximum
                if (maximum != null) {
                    if (input.toDouble() > maximum) {
                        return ValidationState.ABOVE_RANGE
                    }
                }
            } catch (e: NumberFormatException) {
                AppLogger.i("Input too long")
                return ValidationState.TOO_LONG
            }
        }

        // Only non-blank e-mail input is matched against the pattern, so a blank optional e-mail
        // is valid.
        return if (editField.dataType == DataType.EMAIL
            && !input.isBlank()
            && !Patterns.EMAIL_ADDRESS.matcher(input)
                .matches()
        ) {
            ValidationState.EMAIL
        } else {
            ValidationState.VALID
        }
    }

    /**
     * Calling this stores the state that setHighlighted uses for its message, so call it before
     * highlighting.
     */
    override fun isValid(): Boolean {
        validationState = validate()
        return validationState == ValidationState.VALID
    }

    override fun setEditable(context: Context, editable: Boolean) {
        // Changes only the opacity, 1.0 or 0.5; nothing else on the EditText is set here.
        editText?.alpha = if (editable) 1.0f else 0.5f
    }

    override fun clearValue() {
        if (view?.visibility == View.VISIBLE) {
            // Text that fails validation stores null, so the field does not keep a value validate
            // rejected.
            if (!isValid()) {
                editField.value = null
            } else {
                val stringValue = editText?.text.toString()
                if (stringValue.isBlank()) {
                    editField.value = null
                } else {
                    // If parsing throws, the exception is only logged and the field keeps the
                    // value it had before this call.
                    try {
                        when (editField.dataType) {
                            DataType.INTEGER -> {
                                editField.value = stringValue.toInt()
                            }
                            DataType.DOUBLE -> {
                                editField.value = stringValue.toDouble()
                            }
                            DataType.STRING, DataType.EMAIL -> {
                                editField.value = stringValue
                            }
                            else -> {
                                AppLogger.error("Data type not suitable for EditTextView")
                            }
                        }
                    } catch (e: NumberFormatException) {
                        AppLogger.i("Input too long")
                    }
                }
            }
        } else {
            AppLogger.warn("Field ${field.title} is not visible. Empty value set.")
            field.value = null
        }
    }

    override val field: FormField get() = dataCollectionField

    override fun getView(): View? = view

    @SuppressLint("SetTextI18n")
    override fun render(context: Context, form: ViewGroup, stripeIndex: Int?) {
        super.render(context, form, stripeIndex)
        var titleText = editField.title
        if (editField.isRequired()) {
            titleText += " *"
        }

        // Example: title "Age", required, stripeIndex 0 gives "1. Age *".
        if(stripeIndex != null){
            titleText = String.format("%d. %s", stripeIndex + 1, titleText)
        }

        // allowOther replaces the whole label, number and asterisk included, with the localized
        // "other" string.
        if (editField.allowOther) {
            titleText = context.getString(StringRes.form_info_other)
        }
        label?.text = titleText
        // A blank title hides the label entirely.
        if (titleText.isBlank()) label?.visibility = View.GONE

        if (editField.value == null) {
            AppLogger.debug("No value for EditTextView field ${editField.title}")
        } else {
            // Retrieving the form data for that field
            val data: Any? = editField.value
            AppLogger.debug("Found value $data for EditTextView field ${editField.title}")
            loadValue(data)
        }

        // The view is added to form only after its label and value are filled in.
        form.addView(view)
    }

    private fun loadValue(data: Any?) {
        try {
            when (editField.dataType) {
                DataType.INTEGER -> {
                    // An integer may arrive stored as Double; 3.7 is shown as "3" because toInt
                    // truncates. Data that is neither Int nor Double throws again and reaches the
                    // outer catch.
                    val intValue:Int = try {
                        data as Int
                    } catch (e: ClassCastException) {
                        // The value may be stored as a Double that needs to be converted
                        val floatValue = data as Double
                        floatValue.toInt()
                    }
                    editText?.setText(
                        intValue.toString(), TextView.BufferType.EDITABLE
                    )
                }
                DataType.DOUBLE -> {
                    val value = data as Double
                    editText?.setText(value.toString(), TextView.BufferType.EDITABLE)
                }
                DataType.STRING, DataType.EMAIL -> {
                    // A stored "other" answer is shown without the prefix toJson adds back.
                    val value = if (editField.allowOther) (data as String).removePrefix(LabelFormatter.OTHER.patterns[0]) else data as String
                    editText?.setText(value, TextView.BufferType.EDITABLE)
                }
                else -> {
                    AppLogger.error("Data type not suitable for EditTextView")
                }
            }
        } catch (e: ClassCastException) {
            // A value of the wrong type is logged and the edit text is left as it was.
            AppLogger.error("Not corresponding data type for EditTextView. Not able to load value in field.")
        }
    }

    override fun setHighlighted(highlighted: Boolean) {
        if (highlighted)
            // INVISIBLE keeps the icon's space in the layout, while the cause text below uses GONE
            // and collapses.
            alertIcon?.visibility = View.VISIBLE
        else
            alertIcon?.visibility = View.INVISIBLE

        val cause = validationState.resId
        // The message comes from the last isValid result, so highlighting without a fresh isValid
        // shows the earlier cause.
        if (highlighted && cause != null) {
            causeText?.visibility = View.VISIBLE
            causeText?.text = context.getString(cause)
        } else {
            causeText?.visibility = View.GONE
        }
    }

    override fun isVisible(): Boolean {
        // True when the edit text holds non-blank text, regardless of the view's own visibility.
        return !editText?.text.isNullOrBlank()
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.context = context
        // Inflated with attachToRoot false; render adds it to form afterwards.
        view = inflater.inflate(LayoutRes.view_dc_edittext, form, false)
        label = view?.findViewById(IdRes.dcLabel)
        editText = view?.findViewById(IdRes.dcValue)
        alertIcon = view?.findViewById(IdRes.ivAlert)
        loadedIcon = view?.findViewById(IdRes.ivLoaded)
        causeText = view?.findViewById(IdRes.tvCause)
        // Chooses the soft keyboard from dataType; other types keep the layout's input type and
        // only log an error.
        when (editField.dataType) {
            DataType.INTEGER -> {
                editText?.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            DataType.DOUBLE -> {
                editText?.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            DataType.STRING -> {
                editText?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }
            DataType.EMAIL -> {
                editText?.inputType =
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }
            else -> {
                AppLogger.error("Data type not suitable for EditTextView")
            }
        }

        // Every change, including setText from loadValue, calls the listener.
        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // tell the listener that the field was changed
                listener?.onFieldChanged(editField)
                // hide the loaded icon, except on the first change

                if (suppressLoadedIcon) suppressLoadedIcon = false
                else loadedIcon?.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // The loaded icon marks a prefilled value; the watcher hides it from the second text
        // change on.
        if (editField.value != null) {
            loadedIcon?.visibility = View.VISIBLE
        }

    }
}
