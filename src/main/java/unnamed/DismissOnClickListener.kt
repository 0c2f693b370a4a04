/*
 * A shared dialog-button listener whose only action is to dismiss the dialog.
 */
package unnamed

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
