/*
 * A stateless dialog button listener that only dismisses the dialog it was clicked in, whatever
 * the button.
 */
package com.dordevia.socodevi.presentation.session

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
