/*
 * Robolectric tests that drive the login screen against the local test server from ServerTest,
 * using its routes map, requestCount and waitFor to stub responses and wait for asynchronous
 * results. Each test launches the app's launcher activity, fills the fields through signIn and
 * reads the shown message through error. Together they cover launcher routing with a stored token,
 * local field checks, server error display, session storage from the cookie, and the six-digit
 * email code step.
 */
package one.opencore.coreclaw.ui.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import one.opencore.coreclaw.R
import one.opencore.coreclaw.ServerTest
import one.opencore.coreclaw.ui.fleet.FleetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : ServerTest() {

    /**
     * Resolves the activity from the package's launch intent instead of naming LoginActivity, so
     * the manifest's launcher choice is also under test.
     */
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    private fun LoginActivity.signIn(email: String, password: String) {
        findViewById<EditText>(R.id.emailInput)!!.setText(email)
        findViewById<EditText>(R.id.passwordInput)!!.setText(password)
        findViewById<View>(R.id.loginBtn)!!.performClick()
    }

    private val LoginActivity.error get() =
        findViewById<TextView>(R.id.loginError)!!.text.toString()

    @Test
    fun launcherOpensSignInOrWithASessionTheFleet() {
        val login = launch()
        assertTrue(login is LoginActivity)
        assertTrue(!login.isFinishing)

        // With a token already stored, the next launch is expected to finish at once and forward
        // to FleetActivity.
        app.session.token = "kept"
        val again = launch()
        assertTrue(again.isFinishing)
        assertEquals(FleetActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInChecksFieldsShowsTheServersErrorAndKeepsTheSession() {
        val login = launch() as LoginActivity
        login.signIn("", "")
        assertEquals("Enter email and password", login.error)
        // A count of zero shows the empty-field check runs before any server call.
        assertEquals(0, requestCount())

        routes["POST /api/auth/login"] = { json("""{"error":"Wrong password"}""", 401) }
        login.signIn("a@b.c", "bad")
        // The reply arrives asynchronously, so the test polls until the text changes.
        waitFor { login.error == "Wrong password" }

        routes["POST /api/auth/login"] = {
            json("""{"user":{"username":"alice"}}""").addHeader("Set-Cookie", "token=abc; Path=/; HttpOnly")
        }
        login.signIn("a@b.c", "good")
        waitFor { login.isFinishing }
        assertEquals("abc", app.session.token)
        assertEquals("alice", app.session.username)
        assertEquals(FleetActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun emailCodeStepRefusesAShortCodeAndSignsInWithTheRightOne() {
        routes["POST /api/auth/login"] = { json("""{"requiresVerification":true}""") }
        // Only a body containing code 123456 gets a cookie; any other code gets a 400 error.
        routes["POST /api/auth/login/verify-code"] = {
            if (it.body.readUtf8().contains("\"code\":\"123456\"")) json("{}").addHeader("Set-Cookie", "token=xyz")
            else json("""{"error":"Wrong code"}""", 400)
        }
        val login = launch() as LoginActivity
        login.signIn("a@b.c", "pw")
        val codeLayout = login.findViewById<View>(R.id.codeLayout)!!
        waitFor { codeLayout.visibility == View.VISIBLE }

        val code = login.findViewById<EditText>(R.id.codeInput)!!
        code.setText("12345")
        login.findViewById<View>(R.id.loginBtn)!!.performClick()
        assertEquals("Enter the 6-digit code", login.error)
        // The count stays at 1, the first login call, so the five-digit code is refused locally.
        assertEquals(1, requestCount())

        code.setText("123456")
        login.findViewById<View>(R.id.loginBtn)!!.performClick()
        waitFor { login.isFinishing }
        assertEquals("xyz", app.session.token)
        // The expected username is the entered email, since the verify reply carries no user
        // object.
        assertEquals("a@b.c", app.session.username)
    }
}
