package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

/** Host and version details of the agent; every field is optional. */
@Serializable
data class AgentInfo(
    val platform: String? = null,
    val arch: String? = null,
    val release: String? = null,
    val hostname: String? = null,
    val cwd: String? = null,
    val shell: String? = null,
    val agentVersion: String? = null,
)
