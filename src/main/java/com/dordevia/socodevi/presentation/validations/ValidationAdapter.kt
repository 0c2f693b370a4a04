/*
 * Binds a list of ValidationFormModel entries to RecyclerView rows. Each row shows one label and
 * passes taps to the OnSelectedListener the adapter was built with. The fragment loads new data by
 * assigning models and then notifying the adapter.
 */
package com.dordevia.socodevi.presentation.validations

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.dordevia.socodevi.utils.inflate

internal class ValidationAdapter(val actions: ValidationFragment.OnSelectedListener,
                                 var models: List<ValidationFormModel> = arrayListOf()) : RecyclerView.Adapter<ValidationAdapter.ValidationViewHolder>() {

    override fun getItemCount() = models.size

    override fun onBindViewHolder(holder: ValidationViewHolder, position: Int) = holder.bind(models[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ValidationViewHolder(parent)

    inner class ValidationViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_validation)) {

        private val label: TextView = itemView.findViewById<TextView>(R.id.validationLabel)

        fun bind(validationModel: ValidationFormModel) {
            label.text = validationModel.entity?.label
            // When the entity has no usable label, the row falls back to serverId and formId. For
            // example, a blank label with serverId 7 and formId 3 shows "7 - 3".
            if(label.text.isNullOrBlank()) {
                label.text = "${validationModel.entity?.serverId} - ${validationModel.formId}"
            }
            // The listener is set on every bind, so a recycled row always reports the model it
            // currently shows.
            itemView.setOnClickListener{
                actions.onValidationSelected(validationModel)
            }
        }
    }
}
