/*
 * Feeds a RecyclerView one row per RegisterModelDb, showing its title and passing taps to the
 * shared OnRegisterListener. The fragment replaces registerModels from outside and must call
 * notifyDataSetChanged itself, because assigning the list does not refresh rows.
 */
package com.dordevia.socodevi.presentation.registers

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.dordevia.socodevi.utils.inflate

class RegisterAdapter(
        val actions: RegisterFragment.OnRegisterListener,
        var registerModels: List<RegisterModelDb> = ArrayList()
) : RecyclerView.Adapter<RegisterAdapter.RegisterViewHolder>() {

    override fun getItemCount(): Int {
        return registerModels.size
    }

    override fun onBindViewHolder(holder: RegisterViewHolder, position: Int) {
        // position is always below getItemCount, so the index stays in range while the list is
        // unchanged between count and bind.
        holder.bind(registerModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegisterAdapter.RegisterViewHolder {
        return RegisterViewHolder(parent)
    }

    /**
     * It is declared inner so each holder can reach the adapter's actions listener.
     */
    inner class RegisterViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_register)) {

        private var titleView: TextView = itemView.findViewById(R.id.registerLabel)

        fun bind(registerModel: RegisterModelDb) {
            titleView.text = registerModel.title
            // The click listener is reset on every bind, so a recycled row reports the model it
            // now shows and not an earlier one.
            itemView.setOnClickListener { actions.onRegisterSelected(registerModel) }
        }
    }
}
