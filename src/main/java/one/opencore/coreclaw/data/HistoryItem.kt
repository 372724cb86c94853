/*
 * Serializable history entry: a role, with optional text, tool activity and timestamp.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class HistoryItem(
    val role: String,
    val content: String? = null,
    val toolActivity: List<ToolActivity>? = null,
    val ts: String? = null
)
