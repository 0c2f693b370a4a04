/*
 * Common base for rows in the sync list; viewType tells the adapter which row layout to use.
 */
package com.dordevia.socodevi.presentation.sync

sealed class SyncItem {

    abstract val viewType: Int
}
