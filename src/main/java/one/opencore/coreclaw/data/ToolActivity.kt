/*
 * Serializable record of one named tool use, where arguments and output may be null.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ToolActivity(
    val name: String,
    val args: JsonElement? = null,
    val output: String? = null
)
