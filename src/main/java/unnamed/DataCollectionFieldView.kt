/*
 * Shows a data-collection field as a titled block of child form items inside the form it is
 * rendered into. render builds one child per sub-field, seeds each child from the parent's map
 * value and renders them into the inner container. It then hides the children whose prerequisite
 * fails and puts its own view into the form. Every child reports changes through one shared
 * listener, which re-clears values, recomputes visibility and forwards the event.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dordevia.socodevi.R

/**
 * Render data collection field item as a form of child items
 *
 * @param useListLayout - render children fields as DataCollectionValidationField items.
 * With false value children are rendered by their field type.
 */
internal class DataCollectionFieldView(
  private var dataCollectionField : FormField,
  private val activity: FormActivity,
  private val formPermissionListener: FormItem.PermissionListener,
  private val showAll: Boolean = false,
  private val useListLayout : Boolean = false,
  private val changeListener: FormItem.FieldChangeListener? = null
) : FormItem, ContainerItem {
  /**
   * The getter on field returns dataCollectionField, so this cast throws if the supplied field is
   * not a FormFieldModel.
   */
  private val formField = field as FormFieldModel
  private var view: View? = null
  private var labelView: TextView? = null
  private var formContainer: LinearLayout? = null
  private var incompleteView: TextView? = null

  /**
   * Filled in render and never cleared; updateChildVisibility uses it to map layout views back to
   * their items.
   */
  private val children = arrayListOf<FormItem>()

  /**
   * Form field change listener
   */
  private val childListener = object : FormItem.FieldChangeListener {
    override fun onFieldChanged(field: FormField) {
      // clearValue runs before the visibility update, so it checks the visibility left by the
      // previous pass.
      clearValue()
      updateChildVisibility()
      if (changeListener != null) changeListener.onFieldChanged(field)
    }
  }

  /**
   * Render incomplete message
   */
  private fun showIncompleteMessage() {
    incompleteView?.visibility = View.VISIBLE
  }

  /**
   * Update visibility of children fields
   */
  private fun updateChildVisibility() {
    // Traverse items of the layout and show or hide them according to the prerequisites
    val count = formContainer?.childCount ?: 0
    for (i in 0 until count) {
      val child = formContainer?.getChildAt(i) ?: throw Error("Invalid view")
      // Each view in formContainer must belong to an item in children, otherwise this throws.
      val item = children.find { item -> item.getView() == child } ?: throw Error("No model for this view")
      val field = item.field
      val prerequisite = field.prerequisite
      // When showAll is set, prerequisites are ignored and every child stays visible.
      if (prerequisite != null && !showAll) {
        val status = formField.checkPrerequisite(prerequisite)
        if (status) {
          child.visibility = View.VISIBLE
        } else {
          child.visibility = View.GONE
        }
      } else {
        child.visibility = View.VISIBLE
      }
    }
  }

  override fun isValid(): Boolean {
    // map runs before all, so every child is validated and highlighted; stopping at the first
    // failure would leave later invalid children unmarked. An empty container is valid.
    return children.isEmpty() || children
        .map { child ->
          val valid = child.isValid()
          if (!valid) AppLogger.debug("View " + child.field.title + " is invalid")
          child.setHighlighted(!valid)
          valid
        }
        .all { valid -> valid }
  }

  override fun setEditable(context: Context, editable: Boolean) {
    // Only dims the container to half opacity; the children's own editable state is not changed.
    formContainer?.alpha = if(editable)1f else 0.5f
  }

  override fun clearValue() {
    val view = getView()
    // A null view also counts as not visible, so the whole value is set to null instead of
    // clearing each child.
    if (view?.visibility != View.VISIBLE) {
      AppLogger.info("Field \"" + formField.propertyName + "\" is not visible. Empty value set.")
      field.value = null
    } else {
      children.forEach { child -> child.clearValue() }
    }
  }

  override val field: FormField
    get() = dataCollectionField

  override fun render(context: Context, form: ViewGroup, position : Int?) {
    super<FormItem>.render(context, form, position)
    // formContainer must already be set by renderContent; if it is null, this cast throws.
    val formView = formContainer as ViewGroup
    labelView?.text = formField.title

    formField.fields.forEachIndexed { j, item ->
      val value: Any? = formField.value

      if (value != null) {
        // A non-null parent value must be a Map keyed by each sub-field's propertyName; a missing
        // key gives the child a null value.
        val map = value as Map<*, *>
        item.value = map[item.propertyName]
      }

      var child = when {
        // useListLayout takes precedence, so every child becomes a DataCollectionValidationField
        // whatever its type.
        useListLayout -> {
          DataCollectionValidationField(item, activity, childListener, formPermissionListener)
        }
        item is SimpleField -> {
          DescriptionItem(item)
        }
        item is BooleanFormField -> {
          BooleanFieldView(item, childListener)
        }
        item is EditTextField -> {
          EditTextFieldView(item, childListener)
        }
        item is DateField -> {
          DateFieldView(item, childListener)
        }
        item is SpinnerProperty -> {
          // A spinner with a valid label is shown as radio buttons, otherwise as a dropdown.
          if(item.hasValidLabel()){
            RadioFieldView(item, childListener)
          } else {
            DropdownFieldView(item, childListener)
          }
        }
        item is OneOfField -> {
          OneOfFieldView(item, activity, childListener, formPermissionListener)
        }
        item is MultiCheckboxField -> {
          MultiCheckboxFieldView(item, childListener)
        }
        item is GpsFormField -> {
          GpsPointFieldView(item, childListener, formPermissionListener)
        }
        item is GpsPolygonField -> {
          GpsPolygonFieldView(item, activity, childListener)
        }
        item is ImageFormField -> {
          ImagePickerView(item, activity, childListener)
        }
        item is MatrixField -> {
          MatrixFieldView(item, activity, childListener, formPermissionListener)
        }
        else -> {
          AppLogger.warning("No implementation items for " + item::class.java + ". Skipping field.")
          FormFieldView(item)
        }
      }
      children.add(child)

      child.render(context, formView, j)
    }

    updateChildVisibility()

    // Append a view
    form.removeAllViews()
    form.addView(getView())
    if (formField.isHidden) showIncompleteMessage()
  }

  override fun setHighlighted(highlighted: Boolean) {
    // Does nothing for the container itself
  }

  override fun getChildren(): List<FormItem> {
    return children
  }

  override fun getView(): View? {
    return view
  }

  override fun isVisible(): Boolean {
    // A container with no children reports itself as not visible.
    return children.isNotEmpty()
  }

  override fun renderContent(context: Context, form: ViewGroup) {

    setView((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(R.layout.view_dc_formview, form, false))
    labelView = view?.findViewById(R.id.dcLabel)
    formContainer = view?.findViewById(R.id.dcFormView)
    incompleteView = view?.findViewById(R.id.tvIncomplete)
  }

  fun getLastVisibleIndex(): Int {
    val reversedIterator = children.listIterator(children.size)

    while (reversedIterator.hasPrevious()) {
      val item = reversedIterator.previous()
      if (item.getView()?.visibility == View.VISIBLE) {
        // After previous(), nextIndex() is the index of the item just returned; with three
        // children where only index 1 is visible, this returns 1.
        return reversedIterator.nextIndex()
      }
    }

    // Returned when no child view is visible, including when there are no children.
    return -1
  }



  fun refresh() {
    super<FormItem>.onDetach()
  }

  fun setView(view: View?) {
    this.view = view
  }
}
