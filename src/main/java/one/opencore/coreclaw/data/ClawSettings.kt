/*
 * Serializable settings with a single shareMemories flag that defaults to false.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class ClawSettings(
    val shareMemories: Boolean = false
)
