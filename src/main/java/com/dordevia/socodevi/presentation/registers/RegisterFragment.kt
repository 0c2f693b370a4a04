/*
 * Shows a project's registers as the view half of an MVP pair with RegisterPresenter. onAttach
 * takes the host activity as the listener, and onCreateView inflates the layout and turns on the
 * options menu. onViewCreated binds the views and builds the adapter with that listener, and
 * onResume asks the presenter to reload using the current connectivity. The presenter then calls
 * back showLoading, showEmpty, showRegisters, showError or openSync, which rely on the lateinit
 * views being bound. onAttach must therefore run before onViewCreated, which it does in the
 * fragment lifecycle.
 */
package com.dordevia.socodevi.presentation.registers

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
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.dordevia.socodevi.presentation.registersync.RegisterSyncActivity
import com.dordevia.socodevi.utils.NetworkChecks
import unnamed.AppLogger
import unnamed.BaseMvpFragment

class RegisterFragment : BaseMvpFragment<RegisterView, RegisterPresenter>(), RegisterView {

    private lateinit var registerListener: OnRegisterListener
    private lateinit var registerAdapter: RegisterAdapter

    private lateinit var tvProjectLabel: TextView
    private lateinit var rvRegister: RecyclerView
    private lateinit var llEmptyRegister: LinearLayout
    private lateinit var pbRegister: ProgressBar

    /**
     * The adapter does not notify on assignment, so the full refresh here is what redraws the
     * rows.
     */
    override fun showRegisters(registers: List<RegisterModelDb>) {
        registerAdapter.registerModels = registers
        registerAdapter.notifyDataSetChanged()
    }

    override fun openSync() {
        requireContext().let { RegisterSyncActivity.createIntent(it) }
            .let { startActivity(it) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnRegisterListener; any other activity makes this cast throw.
        registerListener = activity as OnRegisterListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        App.mainComponent.inject(this)
        // Without this the fragment never receives onOptionsItemSelected for the home and sync
        // items.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    /**
     * showLoading and showEmpty both set rvRegister, so the later call wins. On success the
     * presenter calls showLoading(false) and then showEmpty(false), leaving the list visible. In
     * the empty case showEmpty(true) runs second and hides the list again.
     */
    override fun showLoading(loading: Boolean) {
        if (loading) {
            pbRegister.visibility = View.VISIBLE
            rvRegister.visibility = View.GONE
        } else {
            pbRegister.visibility = View.GONE
            rvRegister.visibility = View.VISIBLE
        }
    }

    override fun showEmpty(empty: Boolean) {
        if (empty) {
            llEmptyRegister.visibility = View.VISIBLE
            rvRegister.visibility = View.GONE
        } else {
            llEmptyRegister.visibility = View.GONE
            rvRegister.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the item as handled after forwarding home as a back press.
            android.R.id.home -> true.also { requireActivity().onBackPressed() }
            R.id.action_sync -> true.also { presenter.onSyncClicked() }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showError(messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
        // getLong cannot return null here, so the fallback runs only when arguments are missing; a
        // missing key loads project 0.
        val projectId = arguments?.getLong("PROJECT_ID") ?: run {
            AppLogger.error("Not able to get register's id. Closing activity.")
            requireActivity().finish()
            return
        }

        // Reloading on every resume refreshes the list after returning from the form or sync
        // screens, with online or offline data chosen at that moment.
        presenter.refreshRegisters(NetworkChecks.isNetworkConnected(requireContext()), projectId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvProjectLabel = view.findViewById(R.id.tvProjectLabel)
        rvRegister = view.findViewById(R.id.rvRegister)
        llEmptyRegister = view.findViewById(R.id.llEmptyRegister)
        pbRegister = view.findViewById(R.id.pbRegister)
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle(getString(R.string.registers_info_title))

        val projectLabel = arguments?.getString("PROJECT_LABEL", "")
        tvProjectLabel.text = projectLabel

        // If the divider drawable cannot be loaded, the decoration keeps its default divider and
        // is still added.
        DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                .also {
                    ContextCompat.getDrawable(requireContext(),
                            R.drawable.shp_custom_divider)?.let { shapeDrawable ->
                        it.setDrawable(shapeDrawable)
                    }
                }
                .let(rvRegister::addItemDecoration)

        // registerListener was set in onAttach, which runs before this method.
        registerAdapter = RegisterAdapter(registerListener)
        rvRegister.adapter = registerAdapter

        rvRegister.setHasFixedSize(true)
        rvRegister.layoutManager = LinearLayoutManager(rvRegister.context)
    }

    interface OnRegisterListener {
        fun onRegisterSelected(register: RegisterModelDb)
    }

    companion object {

        /**
         * The argument keys must match those read in onViewCreated and onResume.
         */
        fun newInstance(projectId: Long, projectLabel: String): Fragment {
            return RegisterFragment().apply {
                arguments = Bundle().apply {
                    putLong("PROJECT_ID", projectId)
                    putString("PROJECT_LABEL", projectLabel)
                }
            }
        }
    }
}
