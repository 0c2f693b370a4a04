/*
 * Opens a DatePickerDialog on each click, starting at the year, month and day currently held in
 * the shared calendar, and passes the picked date to the given listener.
 */
package unnamed

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import java.util.Calendar

internal class DatePickerClickListener(private val context: Context,
                              private val listener : DatePickerDialog.OnDateSetListener,
                              private val calendar : Calendar) : View.OnClickListener {

    override fun onClick(view: View) {
        DatePickerDialog(context,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
