/*
 * Kotlinx-serializable error body; error defaults to null when the field is absent.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(val error: String? = null)
