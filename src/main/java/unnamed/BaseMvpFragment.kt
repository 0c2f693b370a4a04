package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A fragment driven by a presenter. Subclasses assign [presenter] (through the component's inject)
 * in onCreateView, and bind their views before calling super.onViewCreated, which attaches them.
 */
abstract class BaseMvpFragment<V : MvpView, P : Presenter<V>> : Fragment(), MvpView {

    lateinit var presenter: P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    override fun onStart() {
        super.onStart()

        presenter.start()
    }

    override fun onPause() {
        super.onPause()

        presenter.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        presenter.detachView()
    }
}
