package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/**
 * The group choice of ChoiceActivity: one row per label, "no group" first.
 */
class GroupSpinnerAdapter(context: Context, groups: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, groups) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
