/*
 * Serializable map of string keys to ModelEntry values; when absent, models decodes as empty and
 * default as null.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class ModelsResponse(
    val models: Map<String, ModelEntry> = emptyMap(),
    val default: String? = null,
)
