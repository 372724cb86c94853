/*
 * Kotlinx-serializable data holder grouping a ClawServer, a token string and SetupCommands.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateServerResponse(
    val server: ClawServer,
    val token: String,
    val commands: SetupCommands,
)
