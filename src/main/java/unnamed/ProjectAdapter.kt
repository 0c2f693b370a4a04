/*
 * Binds a list of projects to rows that show each project's label and report a tap on a row to the
 * OnProjectListener.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.utils.inflate

/**
 * projectModels can be replaced from outside, but the adapter does not notify itself, so the
 * caller has to do so.
 */
class ProjectAdapter(val actions: ProjectFragment.OnProjectListener, var projectModels: List<ProjectModel> = ArrayList()) : RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder>() {
    override fun getItemCount(): Int {
        return projectModels.size
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        holder.bind(projectModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        return ProjectViewHolder(parent)
    }

    inner class ProjectViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        parent.inflate(R.layout.view_holder_project)){

        private val label: TextView = itemView.findViewById(R.id.tvProjectLabel)

        fun bind(projectModel: ProjectModel) {
            label.text = projectModel.label
            // Each bind sets a new click listener that captures the model now at this row, so a
            // recycled row reports its current project.
            itemView.setOnClickListener {
                actions.onProjectSelected(projectModel)
            }
        }
    }
}
