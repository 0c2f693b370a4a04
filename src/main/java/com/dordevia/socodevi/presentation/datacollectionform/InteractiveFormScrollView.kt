package com.dordevia.socodevi.presentation.datacollectionform

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

class InteractiveFormScrollView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {

    interface OnBottomReachedListener {

        fun onBottomReached()

        fun onBottomLeft()
    }

    private var isAtBottom = false
    var onBottomReachedListener: OnBottomReachedListener? = null

    lateinit var view : View
    var targetIndex : Int? = null

    /**
     * Positive means the target's bottom is still below the visible area. For example, with bottom
     * 1500, height 1000 and scrollY 400, the result is 100 pixels left to scroll.
     */
    private fun getDiff() : Int? {
        if (targetIndex == null) {
            return null
        }

        val targetIndexValue = targetIndex!!
        val child = getChildAt(childCount - 1) ?: return null

        view = child
        // The target field's bottom is relative to its own parent, so the parents' offsets are
        // added to measure it from the top of the scroll content.
        var offset = 0

        // Inside a form layout, measure against the targeted field instead of the whole content
        if (child is LinearLayout) {
            // Expects a LinearLayout at index 0 holding a LinearLayout at index 2. Any other
            // structure throws ClassCastException.
            val linearLayout = child.getChildAt(0) as LinearLayout
            val innerLinearLayout = linearLayout.getChildAt(2) as LinearLayout
            val childView = innerLinearLayout.getChildAt(targetIndexValue)
            // An out-of-range targetIndex yields null, which keeps the whole content as the
            // reference.
            if (childView != null) {
                view = childView
                offset = child.top + linearLayout.top + innerLinearLayout.top
            }
        }

        return view.bottom + offset - (height + scrollY)
    }

    fun updateBottomState(diff: Int? = getDiff())
    {
        if (diff == null || onBottomReachedListener == null) {
            return
        }

        // isAtBottom makes each callback fire only on a state change, not on every scroll event.
        if (diff > 0 && isAtBottom) {
            onBottomReachedListener?.onBottomLeft()
            isAtBottom = false
        } else if (diff <= 0 && !isAtBottom) {
            onBottomReachedListener?.onBottomReached()
            isAtBottom = true
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateBottomState()
    }

}
