package one.opencore.coreclaw

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import one.opencore.coreclaw.data.Session
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app against a fake server: the session's baseUrl points at a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    val server = MockWebServer()
    val app: ClawApp get() = RuntimeEnvironment.getApplication() as ClawApp

    /** Answers by "METHOD /path"; any other call gets a 404. */
    val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()
    private val seen = mutableListOf<RecordedRequest>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                routes["${request.method} ${request.path}"]?.invoke(request) ?: MockResponse().setResponseCode(404)
        }
        server.start()
        app.getSharedPreferences(Session.PREFS, 0).edit()
            .putString(Session.KEY_BASE_URL, server.url("").toString().trimEnd('/')).commit()
    }

    @After
    fun stopServer() = server.shutdown()

    fun json(body: String, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    /** Runs the main looper until [done] holds, for at most five seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for half a second, for late work that should change nothing. */
    fun settle() = repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }

    /** The first request made to "METHOD /path", waiting for it if need be. */
    fun request(method: String, path: String): RecordedRequest {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            seen.firstOrNull { it.method == method && it.path == path }?.let { return it }
            check(System.currentTimeMillis() < end) { "no $method $path" }
            server.takeRequest(50, TimeUnit.MILLISECONDS)?.let { seen += it }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun requestCount(): Int = server.requestCount

    fun latestDialog(): Dialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Every TextView's text under [root], in order. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
