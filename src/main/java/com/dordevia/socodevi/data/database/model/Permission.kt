package com.dordevia.socodevi.data.database.model

/**
 * Permissions allowing a user to access DordeVia and/or ImpactCoop.
 */
enum class Permission {
    /**
     * PermissionConverter stores these names as text, so renaming one breaks reading stored
     * values.
     */
    CAN_ACCESS_DORDEVIA,
    CAN_ACCESS_IMPACTCOOP
}
