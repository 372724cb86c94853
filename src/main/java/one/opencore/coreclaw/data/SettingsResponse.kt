package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

/**
 * settings lacks a default, so decoding fails unless it is present.
 */
@Serializable
data class SettingsResponse(
    val settings: ClawSettings
)
