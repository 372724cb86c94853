package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

/**
 * A response without servers decodes to an empty list.
 */
@Serializable
data class ServersResponse(
    val servers: List<ClawServer> = emptyList()
)
