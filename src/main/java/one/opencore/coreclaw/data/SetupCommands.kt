package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

/**
 * The commands that install the agent on a new machine; both are required.
 */
@Serializable
data class SetupCommands(
    val linux: String,
    val windows: String,
)
