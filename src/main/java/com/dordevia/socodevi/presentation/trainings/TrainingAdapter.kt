/*
 * Binds a list of trainings to RecyclerView rows that show each title, and forwards a row tap to
 * the OnTrainingListener. The owner swaps trainingModels and must notify the adapter itself,
 * because assigning the list does not redraw anything.
 */
package com.dordevia.socodevi.presentation.trainings

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.utils.inflate

class TrainingAdapter(val actions: TrainingFragment.OnTrainingListener,
                      var trainingModels: List<TrainingModelDb> = ArrayList()) : RecyclerView.Adapter<TrainingAdapter.TrainingViewHolder>() {

    override fun getItemCount() = trainingModels.size

    override fun onBindViewHolder(holder: TrainingAdapter.TrainingViewHolder,
                                  position: Int) {
        // position comes from RecyclerView and stays below getItemCount, which is the size of the
        // current list.
        holder.bind(trainingModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): TrainingAdapter.TrainingViewHolder =
            TrainingViewHolder(parent)


    inner class TrainingViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_training)) {

        private val trainingLabel: TextView = itemView.findViewById(R.id.trainingLabel)

        fun bind(trainingModel: TrainingModelDb) {
            // The listener is reset on every bind because a holder is reused for other positions,
            // and the lambda captures the model bound at that moment.
            itemView.setOnClickListener {
                actions.openTraining(trainingModel)
            }
            trainingLabel.text = trainingModel.title
        }
    }
}
