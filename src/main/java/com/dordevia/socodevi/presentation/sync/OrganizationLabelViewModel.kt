/*
 * Section header naming an organization, drawn as view type 0.
 */
package com.dordevia.socodevi.presentation.sync

data class OrganizationLabelViewModel(
    var label: String
) : SyncItem() {
    override val viewType: Int
        get() = 0
}
