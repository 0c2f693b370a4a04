/*
 * One form awaiting upload in the sync list, drawn as view type 1.
 */
package com.dordevia.socodevi.presentation.sync

data class FormToSyncViewModel(
    val organizationId: String,
    val organizationLabel: String,
    val date: String,
    val type: Int
) : SyncItem() {
    override val viewType: Int
        get() = 1
}
