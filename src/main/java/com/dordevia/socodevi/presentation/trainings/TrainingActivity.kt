/*
 * Shows the trainings of one project by placing a TrainingFragment in R.id.mainContent and passing
 * it the project id and label from the launch intent. When the fragment reports a tapped training,
 * the activity opens TrainingDetailsActivity with that project id and the training's id.
 */
package com.dordevia.socodevi.presentation.trainings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.presentation.trainingdetails.TrainingDetailsActivity
import unnamed.AppLogger

class TrainingActivity : AppCompatActivity(), TrainingFragment.OnTrainingListener {

    override fun openTraining(trainingModelDb: TrainingModelDb) {
        // The project id is read again from the activity's own extras rather than from the
        // fragment. The error branch runs only when the intent has no extras bundle at all.
        intent.extras?.getLong("PROJECT_ID")?.let {
            startActivity(TrainingDetailsActivity.createIntent(this, it, trainingModelDb.id))
        } ?: AppLogger.error("Missing project Id")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trainings)

        // Without extras the activity finishes and returns early, so no fragment is ever added.
        val bundle = intent.extras ?: run {
            AppLogger.error("Not able to read extras. Not able to display trainings")
            finish()
            return
        }

        val projectId = bundle.getLong("PROJECT_ID")
        val projectLabel = bundle.getString("PROJECT_LABEL", "")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val transaction = supportFragmentManager.beginTransaction()
        // replace swaps in a new fragment on every onCreate, so any fragment already in
        // mainContent is dropped.
        transaction.replace(R.id.mainContent, TrainingFragment.newInstance(projectId, projectLabel))
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.training_main_menu, menu)

        return super.onCreateOptionsMenu(menu)
    }

    companion object {

        /**
         * Call this method to create a new intent for this activity.
         *
         * @param context The Context in which this Intent is going to be started.
         */
        fun newIntent(context: Context, projectId: Long, projectLabel: String): Intent {
            // These extra keys must match the ones onCreate and openTraining read back.
            val intent = Intent(context, TrainingActivity::class.java)
            intent.putExtra("PROJECT_ID", projectId)
            intent.putExtra("PROJECT_LABEL", projectLabel)
            return intent
        }
    }
}
