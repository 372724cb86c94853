/*
 * Serializable model details; both fields default to null, so either may be omitted.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class ModelEntry(
    val name: String? = null,
    val description: String? = null,
)
