/*
 * Shows one training with its title, type, instructors and sessions, a progress bar while it
 * loads, and an empty panel when there are no sessions. onCreate reads the training ID from the
 * launch extras, binds the views and asks the presenter to load. The presenter then fills the
 * screen through the view methods here. A tap on a session opens SessionActivity with the project
 * ID from the same extras and that session's ID. Launch it with createIntent so both IDs are
 * present.
 */
package com.dordevia.socodevi.presentation.trainingdetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.SessionModelDb
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.presentation.session.SessionActivity

import io.sentry.Sentry

import unnamed.AppLogger
import unnamed.PresenterActivity

class TrainingDetailsActivity : PresenterActivity<TrainingDetailsView, TrainingDetailsPresenter>(),
        TrainingDetailsView {

    companion object {
        const val ARG_PROJECT_ID = "PROJECT_ID"
        const val ARG_TRAINING_ID = "TRAINING_ID"

        /**
         * Both IDs are stored as Long extras under the ARG keys, and onCreate and the session
         * click read them back with getLong.
         */
        fun createIntent(context: Context, projectId: Long, trainingId: Long): Intent {
            val intent = Intent(context, TrainingDetailsActivity::class.java)
            intent.putExtra(ARG_PROJECT_ID, projectId)
            intent.putExtra(ARG_TRAINING_ID, trainingId)
            return intent
        }
    }

    /**
     * These are bound in onCreate after setContentView, so the view methods below depend on
     * onCreate having passed the extras check. Reading a lateinit before it is bound throws.
     */
    private lateinit var llEmptySessions: LinearLayout
    private lateinit var tvInstructors: TextView

    private lateinit var tvTypeValue: TextView

    private lateinit var tvTrainingTitle: TextView

    private lateinit var llTrainingDetails: LinearLayout

    private lateinit var pbTrainingDetails: ProgressBar

    private lateinit var rvSessions: RecyclerView
    private lateinit var sessionAdapter: SessionAdapter

    override fun setInstructors(instructors: String?) {
        // A null, empty or whitespace-only value shows the no-instructor warning text instead.
        if (instructors.isNullOrBlank()) {
            tvInstructors.text = getString(R.string.trainingdetails_warning_no_instructor)
        } else {
            tvInstructors.text = instructors
        }
    }

    override fun showSessions(sessionModels: List<SessionModelDb>) {
        // No divider decoration is added for zero or one session. For two or more, the custom
        // drawable replaces the default divider when it resolves.
        if (sessionModels.size > 1) {
            val dividerItemDecoration = DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
            val divider = ContextCompat.getDrawable(this, R.drawable.shp_custom_divider)

            if (divider != null) {
                dividerItemDecoration.setDrawable(divider)
            }
            rvSessions.addItemDecoration(dividerItemDecoration)
        }

        sessionAdapter = SessionAdapter(object : SessionClickListener {
            override fun onSessionClick(sessionModel: SessionModelDb) {
                val extras = intent.extras
                // Bundle.getLong gives 0 for a missing key, so projectId is null only when the
                // intent has no extras at all.
                val projectId = extras?.getLong(ARG_PROJECT_ID)
                if (projectId == null) {
                    AppLogger.logError("Missing project ID")
                } else {
                    startActivity(
                        SessionActivity.createIntent(
                            this@TrainingDetailsActivity,
                            projectId,
                            sessionModel.id
                        )
                    )
                }
            }
        }, sessionModels)
        rvSessions.adapter = sessionAdapter
        rvSessions.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(rvSessions.context)
        rvSessions.layoutManager = layoutManager
    }

    override fun showLoading(loading: Boolean) {
        // The progress bar and the details panel are never visible together: one is always GONE
        // while the other is VISIBLE.
        if (loading) {
            pbTrainingDetails.visibility = View.VISIBLE
            llTrainingDetails.visibility = View.GONE
        } else {
            pbTrainingDetails.visibility = View.GONE
            llTrainingDetails.visibility = View.VISIBLE
        }
    }

    override fun showEmptyState(empty: Boolean) {
        if (empty) {
            llEmptySessions.visibility = View.VISIBLE
            rvSessions.visibility = View.GONE
        } else {
            llEmptySessions.visibility = View.GONE
            rvSessions.visibility = View.VISIBLE
        }
    }

    override fun showTraining(training: TrainingModelDb) {
        tvTrainingTitle.text = training.title
        tvTypeValue.text = training.type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        App.mainComponent.inject(this)
        super.onCreate(savedInstanceState)
        // Records the class name as a Sentry breadcrumb, so later error reports show that this
        // screen was opened.
        Sentry.addBreadcrumb(TrainingDetailsActivity::class.simpleName.toString())
        val extras = intent.extras
        // Without extras there is no training ID, so the screen logs and finishes before
        // setContentView. No view is bound and the presenter is never asked to load.
        if (extras == null) {
            AppLogger.logError("Not able to read extras. Not able to display trainings")
            this.finish()
            return
        }
        setContentView(R.layout.activity_training_details)
        title = getString(R.string.training_details_info_title)
        llEmptySessions = findViewById(R.id.llEmptySessions)
        rvSessions = findViewById(R.id.rvSessions)
        pbTrainingDetails = findViewById(R.id.pbTrainingDetails)
        llTrainingDetails = findViewById(R.id.llTrainingDetails)
        tvTrainingTitle = findViewById(R.id.tvTrainingTitle)
        tvTypeValue = findViewById(R.id.tvTypeValue)
        tvInstructors = findViewById(R.id.tvInstructors)

        // getLong returns 0 if the training ID key is absent, so a missing ID still reaches the
        // presenter as 0.
        val trainingId = extras.getLong(ARG_TRAINING_ID)
        // The load is requested only after every view is bound, because the presenter calls
        // showLoading at once and its later callbacks write straight into these views.
        presenter.loadTraining(trainingId)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up button and a null item both go back through onBackPressed; any other item goes to
        // the default handling.
        return when (item?.itemId) {
            android.R.id.home, null -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Implemented in showSessions and passed to SessionAdapter, which calls it with the session
     * whose row was tapped.
     */
    interface SessionClickListener {
        fun onSessionClick(sessionModel: SessionModelDb)
    }
}
