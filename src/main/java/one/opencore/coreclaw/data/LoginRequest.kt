/*
 * Serializable login payload; email and password have no defaults, so both are required.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
)
