package com.dordevia.socodevi.data.database.model

/**
 * Allowed project contexts.
 */
enum class ProjectContext {
    /**
     * The JSON adapter and DB converter fall back to ALL for null or unknown values.
     */
    ALL,
    IMPACTCOOP,
    DORDEVIA
}
