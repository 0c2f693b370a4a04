/*
 * Shows one project's trainings as a list with a loading indicator, an empty state and error
 * toasts, and lets the presenter drive which of these is visible. newInstance stores the project
 * id and label as arguments, and onViewCreated reads the label and builds the adapter. Each
 * onResume asks the presenter to refresh with the current connectivity. The presenter then calls
 * back into showLoading, showEmptyState, showTrainings, showError or openSyncScreen. A tapped row
 * goes to the host activity through OnTrainingListener.
 */
package com.dordevia.socodevi.presentation.trainings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.presentation.trainingsync.TrainingSyncActivity
import com.dordevia.socodevi.utils.NetworkChecks
import unnamed.AppLogger
import unnamed.BaseMvpFragment

class TrainingFragment : BaseMvpFragment<TrainingView, TrainingPresenter>(), TrainingView {

    private lateinit var trainingListener: OnTrainingListener
    private lateinit var trainingAdapter: TrainingAdapter
    private lateinit var tvProjectLabel: TextView
    private lateinit var rvTraining: RecyclerView
    private lateinit var llEmptyTraining: LinearLayout
    private lateinit var pbTraining: ProgressBar

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnTrainingListener, otherwise this cast throws on
        // attach. TrainingActivity implements it.
        trainingListener = activity as OnTrainingListener
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Injection runs each time the view is created, before onResume reaches the presenter.
        App.mainComponent.inject(this)
        // Without this, onOptionsItemSelected would not receive the home and sync items.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_training, container, false)
    }

    /**
     * showLoading and showEmptyState both set rvTraining, so the last call wins. On an empty
     * result the presenter calls showLoading(false), which shows the list, then
     * showEmptyState(true), which hides it again.
     */
    override fun showLoading(loading: Boolean) {
        if (loading) {
            pbTraining.visibility = View.VISIBLE
            rvTraining.visibility = View.GONE
        } else {
            pbTraining.visibility = View.GONE
            rvTraining.visibility = View.VISIBLE
        }

    }

    override fun showEmptyState(empty: Boolean) {
        if (empty) {
            llEmptyTraining.visibility = View.VISIBLE
            rvTraining.visibility = View.GONE
        } else {
            llEmptyTraining.visibility = View.GONE
            rvTraining.visibility = View.VISIBLE
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like the back button and closes this screen.
                requireActivity().onBackPressed()
                true
            }
            R.id.action_sync -> {
                presenter.startSync()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showError(messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
    }

    override fun showTrainings(trainings: List<TrainingModelDb>) {
        // The whole list is replaced and every row is rebound, with no item-level diffing.
        trainingAdapter.trainingModels = trainings
        trainingAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from the details or sync screens reloads the
        // list. arguments is null only when the fragment was not built through newInstance, and an
        // absent key inside arguments makes getLong return 0 rather than null.
        val projectId = arguments?.getLong("PROJECT_ID") ?: run {
            AppLogger.error("Not able to get training's id. Closing activity.")
            requireActivity().finish()
            return
        }
        // Connectivity is checked once here, and the presenter uses that value to choose between
        // the server and the cache.
        presenter.refreshTrainings(NetworkChecks.isNetworkConnected(requireContext()), projectId)
    }

    override fun openSyncScreen() {
        startActivity(TrainingSyncActivity.createIntent(requireContext()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These lateinit fields must be set before onResume's presenter callbacks touch them.
        // Reading them earlier throws UninitializedPropertyAccessException.
        tvProjectLabel = view.findViewById(R.id.tvProjectLabel)
        rvTraining = view.findViewById(R.id.rvTraining)
        llEmptyTraining = view.findViewById(R.id.llEmptyTraining)
        pbTraining = view.findViewById(R.id.pbTraining)
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(R.string.trainings_info_title)

        val projectLabel = arguments?.getString("PROJECT_LABEL", "")
        tvProjectLabel.text = projectLabel

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(requireContext(), R.drawable.shp_custom_divider)?.let {
            dividerItemDecoration.setDrawable(it)
        }


        rvTraining.addItemDecoration(dividerItemDecoration)
        trainingAdapter = TrainingAdapter(trainingListener)
        rvTraining.adapter = trainingAdapter
        // Item changes do not resize the RecyclerView itself, so it can skip relayout of its
        // bounds.
        rvTraining.setHasFixedSize(true)
        rvTraining.layoutManager = LinearLayoutManager(rvTraining.context)
    }

    interface OnTrainingListener {
        fun openTraining(trainingModelDb: TrainingModelDb)
    }

    companion object {
        /**
         * The argument keys must match the ones onResume and onViewCreated read.
         */
        fun newInstance(projectId: Long, projectLabel: String): Fragment {
            val fragment = TrainingFragment()
            val bundle = Bundle()
            bundle.putLong("PROJECT_ID", projectId)
            bundle.putString("PROJECT_LABEL", projectLabel)
            fragment.arguments = bundle
            return fragment
        }
    }
}
