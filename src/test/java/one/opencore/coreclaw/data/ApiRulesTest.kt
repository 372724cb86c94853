/*
 * Checks ApiClient and ChatStreamer against routes answered by the base class's MockWebServer: how
 * login reads its answer, how failed calls become ApiException, and how the event stream is
 * parsed.
 */
package one.opencore.coreclaw.data

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import one.opencore.coreclaw.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on: login's answer, execute's failures, the chat stream. */
class ApiRulesTest : ServerTest() {

    /**
     * A getter, so each use builds a client from the session as it is at that moment, with the
     * base URL the base class set.
     */
    private val api get() = ApiClient(app.session)

    /**
     * Returns what the call threw. A call that succeeds, or that throws something other than
     * ApiException, fails the cast and so fails the test.
     */
    private fun failure(block: suspend () -> Unit): ApiClient.ApiException =
        runCatching { runBlocking { block() } }.exceptionOrNull() as ApiClient.ApiException

    @Test
    fun loginReadsTheTokenCookieTheUsernameAndTheCodeStep() = runBlocking {
        // The token is read from the token cookie even when another Set-Cookie header comes first.
        routes["POST /api/auth/login"] = {
            json("""{"user":{"username":"alice"}}""")
                .addHeader("Set-Cookie", "theme=dark").addHeader("Set-Cookie", "token=abc; Path=/; HttpOnly")
        }
        assertEquals(ApiClient.LoginResult("abc", false, "alice"), api.login("a@b.c", "pw"))

        // A verification step returns no token and no username, only the flag.
        routes["POST /api/auth/login"] = { json("""{"requiresVerification":true}""") }
        val pending = api.login("a@b.c", "pw")
        assertNull(pending.token)
        assertTrue(pending.requiresVerification)
        assertNull(pending.username)

        // A 403 whose body is not JSON still gives the fixed invalid-credentials message.
        routes["POST /api/auth/login"] = { MockResponse().setResponseCode(403).setBody("<html>") }
        assertEquals("Invalid credentials", failure { api.login("a@b.c", "pw") }.message)
    }

    @Test
    fun executeReports401AsUnauthorizedAndOtherFailuresByTheirErrorBody() {
        // A 401 is reported as unauthorized whatever its error body says.
        routes["GET /api/coreclaw/servers"] = { json("""{"error":"token expired"}""", 401) }
        val unauthorized = failure { api.listServers() }
        assertEquals(401, unauthorized.status)
        assertEquals("unauthorized", unauthorized.message)

        routes["DELETE /api/coreclaw/servers/x"] = { json("""{"error":"Server not found"}""", 404) }
        assertEquals("Server not found", failure { api.deleteServer("x") }.message)

        // With no JSON error body, the message is the status code.
        routes["GET /api/coreclaw/settings"] = { MockResponse().setResponseCode(502).setBody("Bad Gateway") }
        assertEquals("HTTP 502", failure { api.getSettings() }.message)
    }

    @Test
    fun streamKeepsTheEventNameSkipsBadDataAndEndsWithOneDone() = runBlocking {
        // The event name carries over to later data lines. "not json" and [DONE] are skipped, data
        // {} under error becomes Unknown error, and exactly one Done ends the list even though no
        // done event is sent.
        routes["POST /api/coreclaw/servers/s1/chat"] = {
            MockResponse().setBody(
                "event: text\ndata: {\"delta\":\"a\"}\ndata: not json\ndata: [DONE]\ndata: {\"delta\":\"b\"}\n\n" +
                    "event: error\ndata: {\"error\":\"offline\"}\ndata: {}\n",
            )
        }
        val events = mutableListOf<ChatStreamer.Event>()
        ChatStreamer(api).stream("s1", "hi", "m", "r1") { events += it }
        assertEquals(
            listOf(
                ChatStreamer.Event.Text("a"), ChatStreamer.Event.Text("b"),
                ChatStreamer.Event.Error("offline"), ChatStreamer.Event.Error("Unknown error"), ChatStreamer.Event.Done,
            ),
            events,
        )

        // A failed status throws before any event is delivered.
        routes["POST /api/coreclaw/servers/s1/chat"] = { MockResponse().setResponseCode(401) }
        assertEquals(401, failure { ChatStreamer(api).stream("s1", "hi", "m", "r2") {} }.status)
    }
}
