/*
 * Shows a repeatable group of form entries one at a time, backed by the MatrixField that the given
 * FormField is cast to. renderContent inflates the layout, rebuilds entries from a stored list
 * value and pads them to minItems; render then sets the title and draws the entry at matrixIndex
 * with wrap-around up, down and delete controls. The plus button and each control change
 * matrixField.items or matrixIndex and call rebuildView, which clears the container and renders
 * again. The items list holds only the child view of the entry on screen, and validation, counting
 * and clearValue read from it.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordevia.socodevi.R

class MatrixFieldView(
    private var dataCollectionField: FormField,
    private val activity: FormActivity,
    private var changeListener: FormItem.FieldChangeListener?,
    private val formPermissionListener: FormItem.PermissionListener
) : FormItem, CountableItem, ContainerItem {
    /**
     * Set once in init; all entry data is read from and written to it.
     */
    private val matrixField: MatrixField
    /**
     * Holds at most one view, the one for the entry at matrixIndex; renderItems clears and refills
     * it.
     */
    private val items: MutableList<FormItem> = ArrayList<FormItem>()
    private lateinit var context: Context
    private var rootView: View? = null

    private var label: TextView? = null
    private var matrixContainer: LinearLayout? = null
    private var plusButton: Button? = null

    private var alertIcon: ImageView? = null
    private var loadedIcon: ImageView? = null

    /**
     * Zero-based position of the entry on screen; renderItems clamps it into range before use.
     */
    private var matrixIndex = 0


    private fun renderItems(container: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        items.clear()
        if (matrixField.items.isEmpty()) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE

            // A delete can leave the index past the end: with 3 entries at index 2, deleting
            // leaves 2 entries and the index becomes 1.
            if (matrixIndex < 0) {
                matrixIndex = 0
            } else if (matrixIndex >= matrixField.items.size) {
                matrixIndex = matrixField.items.size - 1
            }
            val item = DataCollectionFieldView(
                matrixField.items[matrixIndex],
                activity,
                formPermissionListener,
                changeListener = changeListener
            )
            items.add(item)
            item.render(context, container)

            val controlsView = inflater.inflate(R.layout.view_dc_matrixcontrols, matrixContainer, false)
            val ivUp = controlsView?.findViewById<ImageView>(R.id.ivUp)
            val ivDown = controlsView?.findViewById<ImageView>(R.id.ivDown)
            val ivDelete = controlsView?.findViewById<ImageView>(R.id.ivDelete)
            val indexView = controlsView?.findViewById<TextView>(R.id.tvMatrixIndex)
            if (indexView != null) {
                // Shown one-based, so index 0 of 3 entries reads "1/3".
                indexView.text = "${this.matrixIndex + 1}/${matrixField.items.size}"
            }

            ivUp?.setOnClickListener {
                // Wraps forward, so from index 2 of 3 it goes to 0.
                this.matrixIndex = (this.matrixIndex + 1) % matrixField.items.size
                rebuildView()
            }
            ivDown?.setOnClickListener {
                // Wraps backward, so from index 0 of 3 it goes to 2; otherwise it moves down by
                // one.
                val a = if (this.matrixIndex < 1) {
                    matrixField.items.size
                } else {
                    this.matrixIndex
                }
                this.matrixIndex = a - 1
                rebuildView()
            }
            ivDelete?.setOnClickListener {
                // The rebuild then clamps the index, or hides the container if no entries remain.
                matrixField.items.removeAt(this.matrixIndex)
                rebuildView()
            }
            container.addView(controlsView)
        }
    }

    /**
     * matrixContainer must already be set by renderContent, else the non-null assertion throws.
     */
    private fun rebuildView() {
        matrixContainer?.removeAllViews()
        renderItems(matrixContainer!!)
    }


    override fun countValues(): Int {
        // Countable children add their own counts; any other child adds one only when visible.
        return items.filterIsInstance<CountableItem>().sumOf { it.countValues() } + items.filter { it !is CountableItem && it.isVisible() }.count()
    }

    override fun isValid(): Boolean {
        if (getView()?.visibility == View.VISIBLE) {
            // renderContent pads the entries up to minItems.
            if (matrixField.items.size < matrixField.minItems) {
                AppLogger.error("Invalid minItem in matrix field ${matrixField.title}.")
                return false
            }
            // Only the child on screen is checked, since items holds just that one.
            return items.all { it.isValid() }
        } else {
            AppLogger.debug("Field ${matrixField.title} is valid since not visible.")
            return true
        }
    }

    override fun setEditable(context: Context, editable: Boolean) {
        matrixContainer?.alpha = if (editable) 1f else 0.5f
    }

    // Collects the child values into the matrix field; a hidden, empty or invalid matrix ends up with no value.
    override fun clearValue() {
        if (getView()?.visibility == View.VISIBLE) {
            if (items.isNotEmpty()) {
                // Each child collects its own value first, then its field value goes into the
                // list.
                matrixField.value = items.map { item -> item.clearValue(); item.field.value }

                if (items.all { !it.isVisible() }) {
                    matrixField.value = null
                }

                if (isValid()) {
                    // Only this path keeps the collected list; every other path falls through to a
                    // null value.
                    loadedIcon?.visibility = View.INVISIBLE
                    return
                }
                AppLogger.info("Invalid field ${matrixField.title}")
            }
        } else {
            AppLogger.info("Field ${matrixField.title} is not visible. Empty value set.")
        }
        matrixField.value = null
    }

    override val field: FormField
        get() = dataCollectionField

    override fun render(context: Context, form: ViewGroup, index: Int?) {
        super<FormItem>.render(context, form, index)
        var title = matrixField.title
        // For example, "Age", required, at index 0 becomes "1. Age *".
        if (matrixField.isRequired())
            title = "$title *"
        if (index != null) {
            title = String.format("%d. %s", index + 1, title)
        }
        label?.text = title
        // Only a blank title with no star and no index number hides the label.
        if (title.isBlank()) {
            label?.visibility = View.GONE
        }
        renderItems(matrixContainer!!)
        form.addView(getView())
    }

    override fun setHighlighted(highlighted: Boolean) {
        alertIcon?.visibility = if (highlighted) View.VISIBLE else View.INVISIBLE
    }

    override fun getChildren(): MutableList<FormItem> {
        return items
    }

    override fun getView(): View? {
        return rootView
    }

    override fun isVisible(): Boolean {
        // With no entries items is empty, so the matrix reports itself hidden.
        return items.any { it.isVisible() }
    }

    override fun renderContent(context: Context, form: ViewGroup) {
        this.context = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching; render adds the root to the form itself.
        setRootView(inflater.inflate(R.layout.view_dc_matrixview, form, false))
        label = getView()?.findViewById(R.id.dcLabel)
        getView()?.findViewById<LinearLayout>(R.id.llContainerMatrix)
        matrixContainer = getView()?.findViewById(R.id.llMatrixView)
        plusButton = getView()?.findViewById(R.id.btnPlus)
        alertIcon = getView()?.findViewById(R.id.ivAlert)
        loadedIcon = getView()?.findViewById(R.id.ivLoaded)

        plusButton?.setOnClickListener {
            matrixField.addItem()
            rebuildView()
        }

        if (matrixField.value != null) {
            matrixField.items.clear()
            // The stored value must be a List, else this cast throws; one blank entry is added per
            // element before filling.
            val items = (matrixField.value as List<*>)
            items.forEach { matrixField.addItem() }
            for ((i, item) in matrixField.items.withIndex()) {
                if (i < items.size) {
                    item.value = items[i]
                    // Entries not on screen are written from their fields, so these get the
                    // stored answers too.
                    item.fields.forEach { it.value = (items[i] as? Map<*, *>)?.get(it.propertyName) }
                }
            }
        }

        // Pads with blank entries. A minItems of 3 with 1 entry adds 2.
        if (matrixField.minItems > matrixField.items.size) {
            val missingItems = matrixField.minItems - matrixField.items.size

            for (i in 0 until missingItems) {
                matrixField.addItem()
            }
        }

        // The marker stays until clearValue finds the field valid.
        if (matrixField.value != null) {
            loadedIcon?.visibility = View.VISIBLE
        }
    }

    fun setRootView(rootView: View?) {
        this.rootView = rootView
    }

    init {
        // Throws ClassCastException when the field is not a MatrixField.
        matrixField = field as MatrixField
    }
}
