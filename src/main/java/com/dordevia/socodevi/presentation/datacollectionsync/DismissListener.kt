/*
 * A shared dialog button listener that only dismisses its own dialog.
 */
package com.dordevia.socodevi.presentation.datacollectionsync

import android.content.DialogInterface

@JvmField
internal val DismissListener = DialogInterface.OnClickListener { dialog, i -> dialog.dismiss() }
