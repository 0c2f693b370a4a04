/*
 * Base activity that ties a presenter to the activity lifecycle: attaches the view on create,
 * starts it on start, pauses it on pause and detaches it on destroy. It also offers a helper that
 * swaps a fragment in a container, optionally animated and added to the back stack.
 */
package unnamed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dordevia.socodevi.R

abstract class PresenterActivity<V : MvpView, T : Presenter<in V>> : AppCompatActivity(), MvpView {

    /**
     * This must be assigned before super.onCreate runs in the subclass; otherwise attachView
     * throws because the property is uninitialized.
     */
    lateinit var presenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast holds only if the subclass implements V.
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
    }

    override fun onPause() {
        super.onPause()

        presenter.pause()
    }

    override fun onStart() {
        super.onStart()

        presenter.start()
    }

    fun replaceFragment(containerId: Int,
                        fragment: Fragment,
                        addToBackStack: Boolean,
                        animate: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()

        if (addToBackStack) {
            // The fragment's tag names the back stack entry and may be null.
            transaction.addToBackStack(fragment.tag)
        }

        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        transaction.replace(containerId, fragment)

        transaction.commit()
    }
}
