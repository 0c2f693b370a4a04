/*
 * A fragment built by newInstance, whose arguments carry a project id and label. Once its view is
 * created, it titles the activity and wires three buttons: one hands a ProjectModel back to the
 * host, and two start the trainings and registers activities for the same project.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.presentation.registers.RegisterActivity
import com.dordevia.socodevi.presentation.trainings.TrainingActivity

/**
 * The hub of one project: its families (through the host, OnCoopListener), its trainings and its
 * registers. The host activity must implement OnCoopListener.
 */
class CoopFragment : Fragment() {

    interface OnCoopListener {
        fun onImpactcoopProjectSelected(projectModel: ProjectModel)
    }

    private lateinit var coopListener: OnCoopListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws in onAttach if the activity does not implement OnCoopListener, so a
        // wrong host fails as soon as the fragment attaches.
        coopListener = requireActivity() as OnCoopListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_coop, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws only when there are no arguments at all. A missing id reads as
        // 0, so build the fragment through newInstance.
        val projectId = requireArguments().getLong(PROJECT_ID)
        // A missing label falls back to an empty string, which then becomes the activity title and
        // the header text.
        val projectLabel = requireArguments().getString(PROJECT_LABEL, "")
        requireActivity().title = projectLabel
        view.findViewById<TextView>(R.id.tvCoopProjectLabel).text = projectLabel

        view.findViewById<Button>(R.id.btnCoopFamilies).setOnClickListener {
            // Only the id and label are set on this ProjectModel, so the host receives nothing
            // else about the project.
            coopListener.onImpactcoopProjectSelected(ProjectModel(id = projectId, label = projectLabel))
        }
        view.findViewById<Button>(R.id.btnCoopTrainings).setOnClickListener {
            startActivity(TrainingActivity.newIntent(requireContext(), projectId, projectLabel))
        }
        view.findViewById<Button>(R.id.btnCoopRegisters).setOnClickListener {
            startActivity(RegisterActivity.createIntent(requireContext(), projectId, projectLabel))
        }
    }

    companion object {
        /**
         * The keys are private, so the arguments can be filled in only through newInstance.
         */
        private const val PROJECT_ID = "PROJECT_ID"
        private const val PROJECT_LABEL = "PROJECT_LABEL"

        fun newInstance(projectId: Long, projectLabel: String): Fragment = CoopFragment().apply {
            arguments = Bundle().apply {
                putLong(PROJECT_ID, projectId)
                putString(PROJECT_LABEL, projectLabel)
            }
        }
    }
}
