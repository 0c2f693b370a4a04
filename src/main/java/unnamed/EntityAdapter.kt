/*
 * Shows a possibly null list of entities under one category in a RecyclerView, one row per entity.
 * Each holder reads the adapter's context, repository, category and listener. Unsynced entities
 * get a light grey row and a queue position from the repository, in parentheses, added to the
 * formatted label. The update and delete icons pass the adapter's category and the row's entity to
 * the listener's click and delete callbacks.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.utils.inflate
import java.util.FormatFlagsConversionMismatchException

class EntityAdapter(
    val context: Context,
    val categoryModel: CategoryModelDb,
    val action: CategoriesFragment.CategoryListener,
    private val entities: List<EntityModelDb>?,
    val dbFlowService: DatabaseRepository
) : RecyclerView.Adapter<EntityAdapter.EntityViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EntityViewHolder(parent)

    override fun onBindViewHolder(holder: EntityViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so a bind only happens when the list exists; the
        // safe calls just guard against null.
        val entity = entities?.get(position)
        entity?.let {
            holder.bind(it)
        }
    }

    /**
     * A null entity list shows as an empty list instead of failing.
     */
    override fun getItemCount() = entities?.size ?: 0


    inner class EntityViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_entity)) {

        private val clEntity: ConstraintLayout = itemView.findViewById(R.id.clEntity)
        private val label: TextView = itemView.findViewById(R.id.tvEntityLabel)
        private val updateButton: ImageView = itemView.findViewById(R.id.ivUpdateEntity)
        private val deleteButton: ImageView = itemView.findViewById(R.id.ivDeleteEntity)

        fun bind(entityModel: EntityModelDb) {

            // Synced entities keep an empty suffix; if getPositionInQueue returns 3 for an
            // unsynced one, the suffix becomes " (3)".
            var queuePos = ""
            if (entityModel.isSync) {
                clEntity.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            } else {
                clEntity.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey))
                queuePos = " (${dbFlowService.getPositionInQueue(entityModel.localId)})"
            }

            val formattedLabel =
                try {
                    // When this throws FormatFlagsConversionMismatchException, the raw label is
                    // shown instead and any queue suffix is dropped.
                    String.format("%s%s", LabelFormatter.formatLabel(context, entityModel.label), queuePos)
                } catch (e: FormatFlagsConversionMismatchException) {
                    entityModel.label
                }

            label.text = formattedLabel
            // Listeners are set again on every bind, so a recycled holder acts on the entity it
            // shows now, not on an earlier one.
            updateButton.setOnClickListener {
                action.onCategoryClick(categoryModel, entityModel)
            }
            deleteButton.setOnClickListener {
                action.onCategoryDelete(categoryModel, entityModel)
            }
        }
    }
}
