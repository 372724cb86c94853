package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

/** State, version and mode of the agent; every field is optional. */
@Serializable
data class AgentStatus(
    val state: String? = null,
    val version: String? = null,
    val mode: String? = null,
)
