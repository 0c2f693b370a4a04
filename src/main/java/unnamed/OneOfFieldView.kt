/*
 * Shows a one-of form field as a label above a column of child views, one per item of the field,
 * and keeps the field's value in step with those children. render builds each child and gives the
 * stored value to the first child whose type can hold it, recording that child's position as the
 * selected index. In unique-answer mode that index decides which child is at full opacity, whose
 * value becomes the field's value and whose validity counts; otherwise the value is the list of
 * all child values. Child edits go through an inner listener that moves the selection, rewrites
 * the value and then notifies the parent listener. renderContent must run before render reads the
 * layout and before any dimming, because it sets the context and the views.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordevia.socodevi.R

class OneOfFieldView(private var dataCollectionField: FormField, private val activity: FormActivity, private var changeListener: FormItem.FieldChangeListener?, private val formPermissionListener: FormItem.PermissionListener): FormItem, CountableItem, ContainerItem {
    private lateinit var context : Context
    /**
     * The cast throws ClassCastException at construction unless the given field is a OneOfField.
     */
    private var oneOfField = dataCollectionField as OneOfField
    /**
     * Kept in the same order as oneOfField.items, so oneOfField.selectedIndex indexes straight
     * into this list.
     */
    private val children = ArrayList<FormItem>()
    private var view: View? = null
    private var labelView: TextView? = null
    private var labelLayout: RelativeLayout? = null
    private var fieldLayout: LinearLayout? = null
    private var alertIcon: ImageView? = null

    /**
     * Every child, including nested one-of views, reports its edits here, so selection and value
     * are rebuilt before the parent listener hears of the change.
     */
    private val childChangeListener = object : FormItem.FieldChangeListener {
        override fun onFieldChanged(field: FormField) {
            if(oneOfField.isUniqueAnswer) {
                // first visible child holding the changed field, directly or as one of its children
                val currentIndex = children.indexOfFirst { formItem ->
                    formItem.isVisible() && (formItem.field == field || (formItem is ContainerItem && formItem.getChildren().any { it.field == field }))
                }
                // This is -1 when no visible child holds the field, for example when the edited
                // child has just hidden itself.
                oneOfField.selectedIndex = currentIndex
                if(oneOfField.selectedIndex <= -1) {
                    // Falls back to the first visible child; if none is visible the index stays at
                    // -1 and refreshChildrenEnabled restores every child to full opacity.
                    oneOfField.selectedIndex = children.indexOfFirst { it.isVisible() }
                }
                // Rebuilds the field's value from the newly selected child, and only then dims the
                // other children.
                clearValue()
                refreshChildrenEnabled()
            }
            // Parents always receive the one-of field itself, not the child field that changed, in
            // both answer modes.
            changeListener?.onFieldChanged(oneOfField)
        }
    }

    /**
     * An index of -1 means nothing is selected, so every child stays editable. With index 1 and
     * three children, children 0 and 2 get alpha 0.5 and child 1 gets 1.0. Because it uses the
     * lateinit context, calling it before renderContent throws.
     */
    private fun refreshChildrenEnabled() {
        if(oneOfField.isUniqueAnswer) {
            val index = oneOfField.selectedIndex
            children.forEachIndexed { i, formItem -> formItem.setEditable(context, index == i || index == -1) }
        }
	}

    override fun countValues(): Int {
        // Countable children report their own counts, and each other child counts as one when
        // visible. Two countable children returning 2 and 1 plus one visible plain child give 4.
        return children.sumBy { if(it is CountableItem) it.countValues() else 0 } + children.count { it !is CountableItem && it.isVisible() }
    }

    override fun isValid(): Boolean {
        // A view that was never rendered or is hidden never blocks the form.
        if(view == null || view!!.visibility != View.VISIBLE) {
            AppLogger.debug("Field ${oneOfField.title} is valid since not visible.")
            return true
        }
        if(oneOfField.isUniqueAnswer) {
            val index = oneOfField.selectedIndex
            if(oneOfField.isRequired() && index <= -1) {
                return false
            }
            if(oneOfField.isRequired() && !isVisible()) {
                return false
            }
            // With a child selected, validity is just that child's; an optional field with nothing
            // selected passes.
            return if(children.isEmpty()) {
                false
            } else if(index > -1) {
                return children[index].isValid()
            } else {
                true
            }
        } else if(children.filterIsInstance<CountableItem>().any { oneOfField.minItems > it.countValues() }) {
            return false
        } else {
            return children.all { it.isValid() }
        }
    }

    override fun setEditable(context: Context, editable: Boolean) {
        // Only the alpha of this view's own container changes; the children's editable state is
        // not touched.
        fieldLayout?.alpha = when(editable) {
            true -> 1.0f
            false -> 0.5f
        }
    }

    /**
     * Despite its name, this writes oneOfField.value from the children: each child's clearValue
     * runs first and then that child's field value is read back.
     */
    override fun clearValue() {
        if(view == null || view!!.visibility != View.VISIBLE) {
            AppLogger.warn("Field ${oneOfField.title} is not visible. Empty value set.")
            oneOfField.value = null
            return
        }
        if(children.isEmpty()) {
            oneOfField.value = null
            return
        }
        if(oneOfField.isUniqueAnswer) {
            val index = oneOfField.selectedIndex
            if(index <= -1) {
                AppLogger.warn("Field ${oneOfField.title} has no value selected")
                oneOfField.value = null
                return
            }
            children[index].clearValue()
            // In unique mode the field takes the selected child's value as it is, without wrapping
            // it.
            oneOfField.value = children[index].field.value
        } else {
            // The list keeps one entry per child, in child order, including values of hidden
            // children.
            val data = children.map {
                it.clearValue()
                it.field.value
            }
            oneOfField.value = data
            if(children.all { !it.isVisible() }) {
                oneOfField.value = null
            }
        }
        // A value that fails validation is dropped, so the field never carries an invalid value.
        if(!isValid()) {
            AppLogger.warn("Invalid field ${oneOfField.title}")
            oneOfField.value = null
        }
    }

    override val field: FormField
        get() = dataCollectionField

    override fun render(context: Context, form: ViewGroup, stripePosition: Int?) {
        super.render(context, form, stripePosition)
        val container = fieldLayout as ViewGroup
        // For a required field titled Age with stripePosition 0, the label becomes "1. Age *".
        var title = oneOfField.title
        if(oneOfField.isRequired()) {
            title = "$title *"
        }
        if(stripePosition != null) {
            title = "%d. %s".format(stripePosition + 1, title)
        }
        labelView?.text = title
        // A blank title leaves the label layout at the visibility it has after inflation.
        if(title.isNotBlank()) {
            labelLayout?.visibility = View.VISIBLE
        }
        // The stored value is read again on every pass, but only the first child whose type
        // matches claims it, because every branch checks that selectedIndex is still negative; the
        // order of items therefore decides which child wins.
        var selectedIndex = -1
        oneOfField.items.forEachIndexed { i, item ->
            val value = oneOfField.value
            val newChild = when {
                item is SimpleField -> DescriptionItem(item)
                item is BooleanFormField -> {
                    // A boolean child claims the selection whenever no earlier child did and the
                    // value is a Boolean, one of its own values, or null. Text, numbers and lists
                    // are left to the later children.
                    val options = item.values
                    if(selectedIndex < 0 && (value == null || value is Boolean || value is String && options?.contains(value) == true)) {
                        if(value != null && value is Boolean) {
                            item.value = value
                        }
                        if(value != null && value is String && options != null && options.size == 1) {
                            if(LabelFormatter.findEnum(value) != null) {
                                item.value = true
                                oneOfField.selectedIndex = i
                            }
                        }
                        selectedIndex = i
                    }
                    BooleanFieldView(item, childChangeListener)
                }
                item is EditTextField -> {
                    if (value != null && value is List<*>) {
                        // Each recognised entry overwrites the previous one, so the last
                        // recognised string in the list sets the text, and a list never claims the
                        // selection here.
                        value.filterIsInstance<String>().filter { LabelFormatter.findEnum(it) != null }.forEach {
                            item.value = LabelFormatter.getLabel(context, it)
                        }
                    }
                    if(selectedIndex < 0 && value != null && value is String) {
                        val label = LabelFormatter.findEnum(value)
                        // Free text claims the child; so does a recognised OTHER value when the
                        // item allows other. The OTHER patterns are then stripped, so only the
                        // user's own text is shown.
                        if(label == null || label == LabelFormatter.OTHER && item.allowOther) {
                            var valueText: String = value
                            LabelFormatter.OTHER.patterns.forEach { valueText = valueText.replace(it, "") }
                            item.value = valueText
                            selectedIndex = i
                        }
                    }
                    if(selectedIndex < 0 && value != null && value is Double) {
                        item.value = value
                        selectedIndex = i
                    }
                    EditTextFieldView(item, childChangeListener)
                }
                item is DateField -> {
                    if(selectedIndex < 0 && value != null && value is String) {
                        item.value = value
                        selectedIndex = i
                    }
                    DateFieldView(item, childChangeListener)
                }
                item is SpinnerProperty -> {
                    // A string-typed spinner takes the first list element that is one of its
                    // items, or "" when none is, and still claims the selection.
                    if(selectedIndex < 0 && value != null && value is ArrayList<*>) {
                        if (item.dataType == DataType.STRING) {
                            item.value = try {
                                value.first { item.items.contains(it) }
                            } catch (e: NoSuchElementException) {
                                ""
                            }
                        } else {
                            item.value = value
                        }
                        selectedIndex = i
                    }
                    if(selectedIndex < 0 && value != null && value is String && item.items.contains(value)) {
                        item.value = value
                        selectedIndex = i
                    }
                    // A spinner with a valid label shows as radio buttons; otherwise it shows as a
                    // dropdown.
                    if(item.hasValidLabel()) {
                        RadioFieldView(item, childChangeListener)
                    } else {
                        DropdownFieldView(item, childChangeListener)
                    }
                }
                item is OneOfField -> {
                    if (selectedIndex < 0 && value != null && value is ArrayList<*>) {
                        item.value = value
                        selectedIndex = i
                    } else if (selectedIndex < 0 && value != null && item.isUniqueAnswer) {
                        if (value is String) {
                            val label = LabelFormatter.findEnum(value)
                            if (label != null) {
                                if (LabelFormatter.findEnum(value) == LabelFormatter.OTHER) {
                                        item.value = value
                                        selectedIndex = i
                                }
                            } else {
                                item.value = value
                                selectedIndex = i
                            }
                        } else {
                            item.value = value
                            selectedIndex = i
                        }
                    }
                    OneOfFieldView(item, activity, childChangeListener, formPermissionListener)
                }
                item is MultiCheckboxField -> {
                    if (selectedIndex < 0 && value != null && value is ArrayList<*>) {
                        item.value = value
                        selectedIndex = i
                    }
                    MultiCheckboxFieldView(item, childChangeListener)
                }
                item is GpsFormField -> {
                    if (selectedIndex < 0 && value != null && value is Map<*, *>) {
                        item.value = value
                        selectedIndex = i
                    }
                    GpsPointFieldView(item, childChangeListener, formPermissionListener)
                }
                item is GpsPolygonField -> {
                    if (selectedIndex < 0 && value != null && value is List<*>) {
                        item.value = value
                        selectedIndex = i
                    }
                    GpsPolygonFieldView(item, activity, childChangeListener)
                }
                item is ImageFormField -> {
                    if (selectedIndex < 0 && value != null && value is List<*>) {
                        item.value = value
                        selectedIndex = i
                    }
                    ImagePickerView(item, activity, childChangeListener)
                }
                item is MatrixField -> {
                    if (selectedIndex < 0 && value != null && value is ArrayList<*>) {
                        item.value = value
                        selectedIndex = i
                    }
                    MatrixFieldView(item, activity, childChangeListener, formPermissionListener)
                }
                else -> {
                    AppLogger.info("No implementation items for ${item.javaClass}. Skipping field.")
                    FormFieldView(item)
                }
            }
            children.add(newChild)
            newChild.render(context, container)
            // Runs after every child once a selection exists, so children added after the selected
            // one are dimmed when they join.
            if(selectedIndex >= 0) {
                oneOfField.selectedIndex = selectedIndex
                refreshChildrenEnabled()
            }
        }
        // The view is added to the form only after all children are inside it.
        form.addView(view)
    }

    override fun setHighlighted(highlighted: Boolean) {
        if(highlighted) {
            alertIcon?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the label does not shift when
            // highlighting toggles.
            alertIcon?.visibility = View.INVISIBLE
        }
    }

    override fun getView(): View? {
        return view
    }

    override fun getChildren(): List<FormItem> {
        return children
    }

    override fun isVisible(): Boolean {
        // In unique mode the field is visible only while a child is selected and that child is
        // visible; otherwise any visible child is enough.
        if(oneOfField.isUniqueAnswer) {
            val index = oneOfField.selectedIndex
            if(index > -1 && children[index].isVisible()) {
                return true
            }
        } else if(children.any { it.isVisible() }) {
            return true
        }
        return false
    }

    override fun renderContent(context: Context,  form: ViewGroup) {
        this.context = context
        var inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated without attaching it to the form; render adds it at the end.
        setView(inflater.inflate(R.layout.view_dc_oneofview, form, false))
        labelView = view?.findViewById<TextView>(R.id.dcLabel)
        labelLayout = view?.findViewById<RelativeLayout>(R.id.rlLabel)
        fieldLayout = view?.findViewById<LinearLayout>(R.id.llOneOfView)
        alertIcon = view?.findViewById<ImageView>(R.id.ivAlert)
    }

    fun getChangeListener(): FormItem.FieldChangeListener? {
        return changeListener
    }

    fun setView(view: View?) {
        this.view = view
    }

}
