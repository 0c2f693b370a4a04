/*
 * Lists families in a RecyclerView, one row per entry of the families list. Each row shows the
 * formatted label; unsynced families also get a grey background and a bracketed queue position
 * resolved from their local id. The row and its open icon report the family as selected, and the
 * new-instance icon reports it to the add listener.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.utils.inflate

/**
 * [RecyclerView.Adapter] that lists families, with selection and add listeners.
 */
class FamilyAdapter(val context: Context, val familySelectionListener: FamilyFragment.FamilySelectionListener,
    val familyUpdateListener: FamilyFragment.FamilyAddListener, familyModels: List<EntityModelDb>,
                    val queuePositionResolver: CategoryFamilyPresenter.QueuePositionResolver
) : RecyclerView.Adapter<FamilyAdapter.FamilyViewHolder>() {

    /**
     * Reassignable; rows and item count are read from whichever list is current when the adapter
     * is next asked.
     */
    var families: List<EntityModelDb> = familyModels
    override fun onBindViewHolder(holder: FamilyViewHolder, position: Int) = holder.bind(families[position])
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): FamilyViewHolder = FamilyViewHolder(parent)
    override fun getItemCount(): Int = families.size

    inner class FamilyViewHolder constructor(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_family)) {
        private var rootLayout: RelativeLayout = itemView.findViewById(R.id.rlFamily)
        private var labelView: TextView = itemView.findViewById(R.id.familyLabel)
        private var openButton: ImageView = itemView.findViewById(R.id.ivOpenFamily)
        private var newInstanceButton: ImageView = itemView.findViewById(R.id.ivNewInstanceFamily)

        fun bind(familyModel: EntityModelDb) {
            var queuePositionSuffix = ""

            // Unsynced families get a grey background and a suffix resolved from their local id
            if(familyModel.isSync == true){
                // Rows are recycled, so the background is reset here, or a row reused from an
                // unsynced family would stay grey.
                rootLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }else{
                rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey))
                val queuePosition = queuePositionResolver.resolve(familyModel.localId)
                // For example, a resolved position 3 gives " (3)", appended after the formatted
                // label.
                queuePositionSuffix = " ($queuePosition)"
            }

            val label: String =
                String.format(
                    "%s%s", LabelFormatter.formatLabel(context,
                        familyModel.label
                    ),
                    queuePositionSuffix
                )

            labelView.text = label

            // Listeners are replaced on each bind, so a recycled row reports the family it now
            // shows.
            rootLayout.setOnClickListener {familySelectionListener.onFamilySelected(familyModel) }
            openButton.setOnClickListener { familySelectionListener.onFamilySelected(familyModel) }
            newInstanceButton.setOnClickListener { familyUpdateListener.onFamilyAdded(familyModel) }
        }
    }
}
