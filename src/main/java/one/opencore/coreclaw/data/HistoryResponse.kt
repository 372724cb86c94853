/*
 * Serializable server plus its history entries; a missing history decodes as empty.
 */
package one.opencore.coreclaw.data

import kotlinx.serialization.Serializable

@Serializable
data class HistoryResponse(
    val server: ClawServer,
    val history: List<HistoryItem> = emptyList()
)
