/*
 * Shows sessions as RecyclerView rows, each with the session's title and its date in the
 * default-locale date format. The adapter keeps the list given at construction. Each inner view
 * holder uses the adapter's listener to report a tap on its row with the bound session.
 */
package com.dordevia.socodevi.presentation.trainingdetails

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.SessionModelDb
import com.dordevia.socodevi.utils.inflate

import java.text.DateFormat
import java.util.ArrayList

class SessionAdapter @JvmOverloads constructor(
    val sessionSelectionListener: TrainingDetailsActivity.SessionClickListener,
    sessionModels: List<SessionModelDb>? = null
) :
    RecyclerView.Adapter<SessionAdapter.SessionViewHolder>() {

    /**
     * Starts empty so that a null constructor argument gives zero rows instead of a null list;
     * init replaces it when a list is passed.
     */
    private var sessionModels: List<SessionModelDb> = ArrayList()

    init {
        if (sessionModels != null) {
            this.sessionModels = sessionModels
        }
    }

    override fun getItemCount(): Int {
        return sessionModels.size
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        holder.bind(sessionModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        return SessionViewHolder(parent)
    }

    inner class SessionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        parent.inflate(
            R.layout.view_holder_session,
            false
        )
    ) {
        private val dateView: TextView = itemView.findViewById(R.id.tvSessionDate)
        private val labelView: TextView = itemView.findViewById(R.id.tvSessionLabel)

        /**
         * Runs on every rebind of a recycled holder, so the click listener is replaced each time
         * and a tap reports the session now shown, not one from an earlier position.
         */
        fun bind(sessionModelDb: SessionModelDb) {
            // getDateInstance uses the default style and locale, so the same date reads
            // differently depending on device settings.
            val dateFormat = DateFormat.getDateInstance()
            labelView.text = sessionModelDb.title
            dateView.text = dateFormat.format(sessionModelDb.date)

            itemView.setOnClickListener {
                sessionSelectionListener.onSessionClick(sessionModelDb)
            }
        }
    }

}
