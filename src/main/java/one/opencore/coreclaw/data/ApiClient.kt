/*
 * Wraps OkHttp and kotlinx.serialization for calls to the server at `session.baseUrl`. Most
 * endpoint methods build a request with `authedBuilder` and pass it to `execute`, which runs the
 * blocking call on the IO dispatcher, turns failures into `ApiException` and hands the body text
 * to a per-call parse lambda. `login` and `verifyLoginCode` skip both helpers: they send no auth
 * header and take the token from a `Set-Cookie` header instead. Chat requests are only built here;
 * the caller runs them through `rawClient()` and decodes with `jsonParser()`, so they share the
 * same client settings and lenient `Json` instance.
 */
package one.opencore.coreclaw.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Talks to the OpenCore server's CoreClaw endpoints. Authed calls carry the
 * `Authorization: Bearer <token>` header when the session has a token.
 */
class ApiClient(private val session: Session) {
    /**
     * `ignoreUnknownKeys` skips response fields the data classes lack, and `coerceInputValues`
     * replaces nulls for non-nullable properties, and unknown enum values, with the property's
     * default.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    // readTimeout 0 disables the read timeout.
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    /**
     * `status` is the HTTP code of the failed response; a 401 from `execute` always carries the
     * message "unauthorized".
     */
    class ApiException(val status: Int, message: String) : Exception(message)

    /**
     * With a null token the request is still built, just without an `Authorization` header.
     */
    private fun authedBuilder(path: String): Request.Builder {
        val b = Request.Builder().url("${session.baseUrl}$path")
        session.token?.let { b.header("Authorization", "Bearer $it") }
        return b
    }

    private suspend fun <T> execute(request: Request, parse: (String) -> T): T =
        withContext(Dispatchers.IO) {
            // `use` closes the response on every path. The body is read before any status check so
            // that error responses can still be decoded.
            client.newCall(request).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // 401 is checked first, so its message ignores whatever error body the server
                // sent.
                if (resp.code == 401) throw ApiException(401, "unauthorized")
                if (!resp.isSuccessful) {
                    // Any body that does not decode to `ErrorResponse` falls back to the status
                    // text, e.g. an HTML 502 page becomes "HTTP 502".
                    val errMsg = runCatching {
                        json.decodeFromString(ErrorResponse.serializer(), body).error
                    }.getOrNull() ?: "HTTP ${resp.code}"
                    throw ApiException(resp.code, errMsg)
                }
                // A successful response with no body reaches the parser as an empty string.
                parse(body)
            }
        }

    // -- auth --------------------------------------------------------------

    data class LoginResult(val token: String?, val requiresVerification: Boolean, val username: String?)

    /** Returns the token from the `token` cookie (if any), whether code verification is required, and the username. */
    suspend fun login(email: String, password: String): LoginResult = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("email", email)
            put("password", password)
            put("tosAccepted", true)
        }.toString().toRequestBody(jsonMedia)
        /**
         * This request is built without `authedBuilder`, so no bearer header is sent even if the
         * session already holds a token.
         */
        val request = Request.Builder().url("${session.baseUrl}/api/auth/login").post(body).build()
        client.newCall(request).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                val msg = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }
                    .getOrNull() ?: "Invalid credentials"
                throw ApiException(resp.code, msg)
            }
            // Takes the first cookie starting with `token=` and cuts it at the first ';', e.g.
            // "token=abc; Path=/; HttpOnly" gives "abc"; with no such cookie the token is null.
            val token = resp.headers("Set-Cookie").firstOrNull { it.startsWith("token=") }
                ?.substringAfter("token=")?.substringBefore(';')
            // The flag comes from a raw text match, not from parsing, so it is only true for the
            // exact compact spelling `"requiresVerification":true`.
            val verification = text.contains("\"requiresVerification\":true")
            val username = runCatching {
                // `toString()` on a JSON string primitive keeps its quotes, so `trim('"')` strips
                // them. A missing `user` object, or a body that is not JSON, yields null.
                json.parseToJsonElement(text).jsonObject["user"]?.jsonObject?.get("username")
                    ?.toString()?.trim('"')
            }.getOrNull()
            LoginResult(token, verification, username)
        }
    }

    /** Completes a code-verified login and returns the token from the `token` cookie, or null. */
    suspend fun verifyLoginCode(email: String, code: String): String? = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("email", email)
            put("code", code)
        }.toString().toRequestBody(jsonMedia)
        val request = Request.Builder().url("${session.baseUrl}/api/auth/login/verify-code").post(body).build()
        client.newCall(request).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                val msg = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }
                    .getOrNull() ?: "Verification failed"
                throw ApiException(resp.code, msg)
            }
            // A success response without a `token` cookie returns null rather than throwing.
            resp.headers("Set-Cookie").firstOrNull { it.startsWith("token=") }
                ?.substringAfter("token=")?.substringBefore(';')
        }
    }

    // -- servers -------------------------------------------------------------

    suspend fun listServers(): List<ClawServer> =
        execute(authedBuilder("/api/coreclaw/servers").get().build()) {
            json.decodeFromString(ServersResponse.serializer(), it).servers
        }

    suspend fun createServer(name: String): CreateServerResponse {
        val body = buildJsonObject { put("name", name) }.toString().toRequestBody(jsonMedia)
        return execute(authedBuilder("/api/coreclaw/servers").post(body).build()) {
            json.decodeFromString(CreateServerResponse.serializer(), it)
        }
    }

    suspend fun deleteServer(id: String) {
        // The empty lambda discards the body; only a non-2xx status (thrown by `execute`) matters
        // to the caller.
        execute(authedBuilder("/api/coreclaw/servers/$id").delete().build()) { }
    }

    suspend fun getHistory(id: String): HistoryResponse =
        execute(authedBuilder("/api/coreclaw/servers/$id/history").get().build()) {
            json.decodeFromString(HistoryResponse.serializer(), it)
        }

    suspend fun clearHistory(id: String) {
        execute(authedBuilder("/api/coreclaw/servers/$id/history").delete().build()) { }
    }

    suspend fun listModels(): ModelsResponse =
        execute(authedBuilder("/api/models").get().build()) { json.decodeFromString(ModelsResponse.serializer(), it) }

    suspend fun setMode(id: String, mode: String) {
        val body = buildJsonObject { put("mode", mode) }.toString().toRequestBody(jsonMedia)
        // The new mode is sent as the JSON body of a PATCH request.
        execute(authedBuilder("/api/coreclaw/servers/$id/mode").method("PATCH", body).build()) { }
    }

    suspend fun cancelChat(id: String, requestId: String) {
        val body = buildJsonObject { put("requestId", requestId) }.toString().toRequestBody(jsonMedia)
        // Names the chat to stop by the same `requestId` field that `buildChatRequest` can attach
        // to a chat body.
        execute(authedBuilder("/api/coreclaw/servers/$id/cancel").post(body).build()) { }
    }

    // -- settings ---------------------------------------------------------------

    suspend fun getSettings(): ClawSettings =
        execute(authedBuilder("/api/coreclaw/settings").get().build()) {
            // Only the nested `settings` object is returned; the `SettingsResponse` wrapper is
            // discarded.
            json.decodeFromString(SettingsResponse.serializer(), it).settings
        }

    suspend fun putSettings(shareMemories: Boolean): ClawSettings {
        val body = buildJsonObject { put("shareMemories", shareMemories) }.toString().toRequestBody(jsonMedia)
        // The server's returned settings are decoded and returned, rather than echoing the value
        // that was sent.
        return execute(authedBuilder("/api/coreclaw/settings").put(body).build()) {
            json.decodeFromString(SettingsResponse.serializer(), it).settings
        }
    }

    // -- chat stream --------------------------------------------------------------

    /**
     * Builds the authed chat POST request. The caller executes it and reads
     * the response body.
     */
    fun buildChatRequest(serverId: String, message: String, model: String?, requestId: String? = null): Request {
        // Null `model` or `requestId` keys are left out of the JSON entirely rather than sent as
        // JSON null.
        val body = buildJsonObject {
            put("message", message)
            if (model != null) put("model", model)
            if (requestId != null) put("requestId", requestId)
        }.toString().toRequestBody(jsonMedia)
        return authedBuilder("/api/coreclaw/servers/$serverId/chat").post(body).build()
    }

    /**
     * Gives streaming callers the same client, whose zero read timeout keeps a long chat stream
     * from being cut off between chunks.
     */
    fun rawClient(): OkHttpClient = client
    fun jsonParser(): Json = json
}
