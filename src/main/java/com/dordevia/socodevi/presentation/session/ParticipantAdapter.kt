/*
 * Shows a training's participants as checkable rows and keeps the checked ones in
 * selectedParticipants, which the session screen can read back. selectParticipants seeds that list
 * from stored participation ids, and each bind reads it to set a row's box. Tapping a row flips
 * its box and updates the list. The data-collection icon hands the participant to
 * SessionPresenter.openPersonForm.
 */
package com.dordevia.socodevi.presentation.session

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ParticipantModelDb
import com.dordevia.socodevi.utils.inflate

class ParticipantAdapter : RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

    private var participants: List<ParticipantModelDb> = ArrayList()
    private lateinit var presenter: SessionPresenter

    constructor()

    /**
     * The presenter is set only by this constructor. A null list leaves the adapter empty, with
     * getItemCount returning 0.
     */
    constructor(participants: List<ParticipantModelDb>?, sessionPresenter: SessionPresenter) : this() {
        this.presenter = sessionPresenter
        if (participants != null) this.participants = participants
    }

    val selectedParticipants: ArrayList<ParticipantModelDb> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        return ParticipantViewHolder(parent)
    }

    /**
     * Call this before rows are bound, since bind reads selectedParticipants to set each box. For
     * ids [3, 7], only participants whose id is 3 or 7 are added.
     */
    fun selectParticipants(participation: List<Long>) {
        participants.forEach { if (participation.contains(it.id)) selectedParticipants.add(it) }
    }

    override fun getItemCount(): Int = participants.size

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        holder.bind(participants[position])
    }

    inner class ParticipantViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_participant)) {
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        private val participantLabel: TextView = itemView.findViewById(R.id.participantLabel)
        private val dataCollectionIcon: ImageView = itemView.findViewById(R.id.ivDataCollection)

        fun bind(participantModel: ParticipantModelDb) {
            participantLabel.text = participantModel.name
            // Rows are recycled, so the box is set from the list on every bind rather than kept
            // from an earlier participant.
            checkBox.setChecked(selectedParticipants.contains(participantModel))
            itemView.setOnClickListener {
                // The new check state decides whether the participant is added to or removed from
                // selectedParticipants, so the list follows the box.
                checkBox.setChecked(!checkBox.isChecked)
                if (checkBox.isChecked) {
                    selectedParticipants.add(participantModel)
                } else {
                    selectedParticipants.remove(participantModel)
                }
            }

            dataCollectionIcon.setOnClickListener { view -> presenter.openPersonForm(participantModel) }
        }
    }
}
