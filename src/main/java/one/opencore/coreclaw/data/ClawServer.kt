/*
 * Serializable server record; only id and name are required, others fall back to null or, for
 * online, false.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class ClawServer(
    val id: String,
    val name: String,
    val createdAt: String? = null,
    val online: Boolean = false,
    val lastSeenAt: String? = null,
    val agentInfo: AgentInfo? = null,
    val mode: String? = null,
    val status: AgentStatus? = null
)
