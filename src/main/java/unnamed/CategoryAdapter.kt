/*
 * Shows one accordion row per category, each holding a nested list of that category's entities.
 * The constructor groups the entities under their categories by matching category codes into an
 * insertion-ordered map, and rows are looked up by position in that order. Each bind builds a
 * fresh EntityAdapter for the row and wires its controls. The add control reports to the listener,
 * while the toggle switches the row between collapsed and showing either its list or an empty
 * placeholder.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import androidx.recyclerview.widget.DividerItemDecoration
import com.dordevia.socodevi.utils.inflate

class CategoryAdapter(
    val context: Context,
    categoryModels: List<CategoryModelDb>,
    entityModels: List<EntityModelDb>,
    val action: CategoriesFragment.CategoryListener,
    val dbFlowService: DatabaseRepository
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    /**
     * Keys keep the order of categoryModels. A category equal to an earlier one replaces that
     * one's entity list but keeps its position.
     */
    private val categoryModelsDb = LinkedHashMap<CategoryModelDb, MutableList<EntityModelDb>>()
    private val viewHolders = mutableListOf<CategoryViewHolder>()

    /**
     * Scans every entity once per category, so an entity is added to the list of each category
     * whose code matches its own.
     */
    init {
        categoryModels.forEach {
            val entities = mutableListOf<EntityModelDb>()
            entityModels.forEach { entity ->
                if (entity.category?.code == it.code)
                    entities.add(entity)
            }
            categoryModelsDb[it] = entities
        }
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // Copies the keys into a list on each bind so that position indexes insertion order:
        // position 0 is the first category passed in.
        holder.bind(categoryModelsDb.keys.toList()[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryViewHolder = CategoryViewHolder(parent)

    override fun getItemCount(): Int = categoryModelsDb.keys.size

    inner class CategoryViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_category)) {
        private val labelView: TextView? = itemView.findViewById(R.id.tvLabel)
        private val toggleLayout: LinearLayout? = itemView.findViewById(R.id.llToggleAccordion)
        private val emptyLayout: LinearLayout? = itemView.findViewById(R.id.llEmptyEntity)
        private val entitiesView: RecyclerView? = itemView.findViewById(R.id.rvCategoryElements)
        private val addButton: ImageView? = itemView.findViewById(R.id.ivAddEntity)
        private val chevronView: ImageView? = itemView.findViewById(R.id.ivChevron)
        /**
         * Reassigned on every bind, so it always belongs to the category this holder showed last.
         */
        lateinit var entityAdapter: EntityAdapter

        fun bind(categoryModel: CategoryModelDb) {
            labelView?.text = categoryModel.label
            toggleLayout?.setOnClickListener {
                // Either visible panel counts as open, so tapping an expanded empty category also
                // collapses it.
                if (entitiesView?.visibility == View.VISIBLE || emptyLayout?.visibility == View.VISIBLE)
                    collapse()
                else
                    expand(categoryModelsDb[categoryModel]?.isEmpty() != false)
            }
            addButton?.setOnClickListener {
                action.onCategoryOpen(categoryModel)
            }
            entityAdapter = EntityAdapter(
                context = context,
                categoryModel = categoryModel,
                action = action,
                entities = categoryModelsDb[categoryModel],
                dbFlowService = dbFlowService
            )
            entitiesView?.adapter = entityAdapter

            entitiesView?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
            }

            // Throws if the divider drawable cannot be loaded. A holder bound again keeps its one divider.
            val drawable: Drawable = ContextCompat.getDrawable(context, R.drawable.shp_custom_divider)!!
            if (entitiesView?.itemDecorationCount == 0) entitiesView?.addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply { setDrawable(drawable) }
            )

            // Each bind appends this holder, so a recycled holder that is bound twice is listed
            // twice.
            viewHolders.add(this)
        }

        fun collapse() {
            chevronView?.setImageResource(R.drawable.ic_chevron_right)
            entitiesView?.visibility = View.GONE
            emptyLayout?.visibility = View.GONE
        }

        fun expand(isEmpty: Boolean) {
            chevronView?.setImageResource(R.drawable.ic_chevron_down)
            // Both branches below overwrite this value, so only the branch result stays.
            entitiesView?.visibility = View.VISIBLE
            if (isEmpty) {
                entitiesView?.visibility = View.GONE
                emptyLayout?.visibility = View.VISIBLE
            } else {
                entitiesView?.visibility = View.VISIBLE
                emptyLayout?.visibility = View.GONE
            }
        }
    }
}
