/*
 * Sends a chat message as an HTTP request built by ApiClient, reads the response body line by line
 * as server-sent events, and hands each recognised event to a suspending callback as a typed
 * Event. The name from the latest "event:" line applies to every later "data:" line until another
 * name arrives. Data is parsed as a JSON object, and lines that fail to parse are skipped. The
 * whole call runs on the IO dispatcher and blocks on the network read.
 */
package one.opencore.coreclaw.data

import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

class ChatStreamer(private val api: ApiClient) {

    /** One event of the SSE stream. */
    sealed interface Event {
        data class Text(val delta: String) : Event
        data class ToolCall(val id: String, val name: String, val args: JsonObject?) : Event
        data class ToolResult(val id: String, val name: String, val output: String) : Event
        object ToolPending : Event
        object Done : Event
        data class Error(val message: String) : Event
    }

    /**
     * Streams a chat message over SSE and reports each recognised event to [onEvent].
     * If the stream ends without a "done" event, [Event.Done] is still reported.
     */
    suspend fun stream(
        serverId: String,
        message: String,
        model: String,
        requestId: String,
        onEvent: suspend (Event) -> Unit,
    ) = withContext(Dispatchers.IO) {
        val request: Request = api.buildChatRequest(serverId, message, model, requestId)
        // The use block closes the response on every exit, including the early return on "done"
        // and thrown errors.
        api.rawClient().newCall(request).execute().use { response ->
            if (response.code == 401) throw ApiClient.ApiException(401, "unauthorized")
            if (!response.isSuccessful) throw ApiClient.ApiException(response.code, "HTTP ${response.code}")
            // A missing body is reported with code -1, since there is no HTTP status to blame.
            val source = response.body ?: throw ApiClient.ApiException(-1, "empty stream")
            val reader = BufferedReader(InputStreamReader(source.byteStream()))
            val json = api.jsonParser()

            // SSE: an "event: x" line comes before its "data:" line.
            var eventName = "message"
            while (true) {
                // A null from readLine means the server closed the stream, which falls through to
                // the closing Done report.
                val raw = reader.readLine() ?: break // stream closed
                val line = raw.trim()
                when {
                    // The name is never reset on blank lines, so several data lines after one
                    // "event: text" are all treated as text.
                    line.startsWith("event:") -> eventName = line.substringAfter("event:").trim()
                    line.startsWith("data:") -> {
                        val data = line.substringAfter("data:").trim()
                        // Empty payloads and the "[DONE]" marker produce no event at all.
                        if (data.isEmpty() || data == "[DONE]") continue
                        // Payloads that are not valid JSON, or are JSON but not an object, are
                        // dropped without any report.
                        val obj = runCatching { json.parseToJsonElement(data).jsonObject }.getOrNull() ?: continue
                        // Event names not listed here, including the default "message", produce no
                        // event. A "done" event returns at once, so Done is never reported twice.
                        when (eventName) {
                            "text" -> stringField(obj, "delta").takeIf { it.isNotEmpty() }
                                ?.let { onEvent(Event.Text(it)) }
                            "tool_call" -> onEvent(
                                Event.ToolCall(
                                    id = stringField(obj, "id"),
                                    name = stringField(obj, "name").ifEmpty { "tool" },
                                    args = obj["args"] as? JsonObject,
                                ),
                            )
                            "tool_result" -> onEvent(
                                Event.ToolResult(
                                    id = stringField(obj, "id"),
                                    name = stringField(obj, "name").ifEmpty { "tool" },
                                    output = stringField(obj, "output"),
                                ),
                            )
                            "tool_pending" -> onEvent(Event.ToolPending)
                            "done" -> { onEvent(Event.Done); return@withContext }
                            "error" -> onEvent(Event.Error(stringField(obj, "error").ifEmpty { "Unknown error" }))
                        }
                    }
                }
            }
            onEvent(Event.Done)
        }
    }

    /**
     * Yields "" when the key is absent or its value is an object or array. A JSON null yields the
     * text "null".
     */
    private fun stringField(obj: JsonObject, key: String): String =
        obj[key]?.let { runCatching { it.jsonPrimitive.content }.getOrDefault("") } ?: ""
}
