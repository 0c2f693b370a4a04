package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dordevia.socodevi.R.color as FormColors

/**
 * One rendered row of a form, wrapping a FormField.
 */
interface FormItem {

    val field : FormField

    fun isVisible(): Boolean
    fun getView(): View?
    fun renderContent(context: Context, form: ViewGroup)

    /**
     * position is the row index, so rows 1 and 3 turn grey while 0 and 2 keep their background.
     */
    fun render(context: Context, form: ViewGroup, position: Int? = null) {
        renderContent(context, form)

        // Change background color if the position is specified and is odd to make a striped effect
        if (position != null && position % 2 != 0) {
            // view is read after renderContent, so items that create it there are coloured too. A
            // null view is skipped.
            val view = getView()
            view?.setBackgroundColor(ContextCompat.getColor(context, FormColors.lightGrey))
        }
    }

    fun setEditable(context: Context, editable: Boolean)
    fun isValid() : Boolean
    fun setHighlighted(highlighted: Boolean)

    /**
     * Writes what the widgets hold into field.value: null when the item is hidden or invalid.
     */
    fun clearValue()

    /**
     * Default is a no-op, so items override this only to release resources.
     */
    fun onDetach() {
        // No need to do anything by default
    }

    fun interface FieldChangeListener {
        fun onFieldChanged(field: FormField)
    }

    interface PermissionListener {
        fun requestLocationPermission()
    }
}
