/*
 * Wraps one input view, chosen by the field's runtime type, inside an inflated layout that adds an
 * alert icon and a "valid" checkbox. renderContent inflates that layout and looks up its parts,
 * and render must run after it because it puts the inner view into optionsLayout. The inner view
 * is kept in jsonSchemaFormView, and isValid, clearValue and isVisible call through to it. A
 * visible field passes only when the inner view is valid and the checkbox is ticked. Ticking the
 * box locks the inputs.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import unnamed.FormItem.FieldChangeListener
import com.dordevia.socodevi.R

class DataCollectionValidationField(
  override val field: FormField,
  private val activity: FormActivity,
  val listener: FieldChangeListener?,
  private val formPermissionListener: FormItem.PermissionListener) : FormItem {
  private var rootView: View? = null
  private var optionsLayout: LinearLayout? = null
  private var alertIcon: ImageView? = null
  private var validCheckBox: CheckBox? = null
  private lateinit var jsonSchemaFormView: FormItem

  /**
   * Passes each change from the inner view on to the outer listener; when listener is null,
   * changes are dropped.
   */
  private val forwardingListener =
    FieldChangeListener { field ->
      listener?.onFieldChanged(field)
    }

  /**
   * Depth-first walk: a layout holding one row with two buttons gets four isEnabled calls.
   */
  private fun setEnabledRecursively(view: View, enabled: Boolean) {
    view.isEnabled = enabled
    if (view is ViewGroup && view.childCount > 0) {
      for (i in 0 until view.childCount) {
        setEnabledRecursively(view.getChildAt(i), enabled)
      }
    }
  }

  override fun getView(): View? {
    return rootView
  }

  fun setRootView(view: View?) {
    rootView = view
  }

  /**
   * Hidden fields always pass. A visible field passes before the inner view exists; once it
   * exists, it also needs a ticked checkbox, and a missing checkbox counts as unticked.
   */
  override fun isValid(): Boolean {
    return if (getView()?.visibility == View.VISIBLE) {
      if (!::jsonSchemaFormView.isInitialized) {
        AppLogger.warn("ValidationView is not initialized.")
        return true
      }
      jsonSchemaFormView.isValid() && (validCheckBox?.isChecked ?: false)
    } else {
      AppLogger.debug("Field " + field.title + " is valid since not visible.")
      true
    }
  }

  override fun setEditable(context: Context, editable: Boolean) {
    // Throws if renderContent has not yet set optionsLayout.
    setEnabledRecursively(optionsLayout!!, editable)
  }

  /**
   * A visible field with no inner view yet throws here, because the lateinit property is read.
   */
  override fun clearValue() {
    if (getView()?.visibility == View.VISIBLE) {
      jsonSchemaFormView.clearValue()
    } else {
      AppLogger.info("Field " + field.title + " is not visible. Empty value set.")
      field.value = null
    }
  }

  override fun render(context: Context, form: ViewGroup, index: Int?) {
    super.render(context, form, index)
    // This cast throws if optionsLayout is still null, so renderContent must already have run.
    val optionsView = optionsLayout as ViewGroup
    val inputView =
      when (field) {
        is SimpleField -> DescriptionItem(field)
        is BooleanFormField -> BooleanFieldView(field, forwardingListener)
        is EditTextField -> EditTextFieldView(field, forwardingListener)
        is DateField -> DateFieldView(field, forwardingListener)
        is SpinnerProperty ->
          if (field.hasValidLabel()) {
            RadioFieldView(field, forwardingListener)
          } else {
            DropdownFieldView(field, forwardingListener)
          }
        is OneOfField -> OneOfFieldView(field, activity, forwardingListener, formPermissionListener)
        is MultiCheckboxField -> MultiCheckboxFieldView(field, forwardingListener)
        is GpsFormField -> GpsPointFieldView(field, forwardingListener, formPermissionListener)
        is GpsPolygonField -> GpsPolygonFieldView(field, activity, forwardingListener)
        is ImageFormField -> ImagePickerView(field, activity, forwardingListener)
        is MatrixField -> MatrixFieldView(field, activity, forwardingListener, formPermissionListener)
        else -> {
          AppLogger.warn("No implementation items for " + field.javaClass + ". Skipping field.")
          FormFieldView(field)
        }
      }
    // Stored before the inner render so that isValid, clearValue and isVisible can reach it.
    jsonSchemaFormView = inputView
    inputView.render(context, optionsView)
    form.addView(getView())
  }

  override fun setHighlighted(shouldHighlight: Boolean) {
    alertIcon?.visibility = if (shouldHighlight) View.VISIBLE else View.INVISIBLE
  }

  /**
   * Throws until render has set the inner view.
   */
  override fun isVisible(): Boolean {
    return jsonSchemaFormView.isVisible()
  }

  override fun renderContent(context: Context, form: ViewGroup) {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Not attached here; render adds the root to the form.
    setRootView(inflater.inflate(R.layout.view_dc_validation, form, false))
    optionsLayout = getView()?.findViewById(R.id.llOneOfView)
    alertIcon = getView()?.findViewById(R.id.ivAlert)
    validCheckBox = getView()?.findViewById(R.id.cbValid)

    alertIcon?.visibility = View.INVISIBLE
    // Ticking the box disables every input under optionsLayout, and unticking enables them again.
    validCheckBox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
      setEditable(
        context,
        !isChecked)
    }
  }
}
