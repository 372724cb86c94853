/*
 * Exercises FleetActivity against the routed server: the server rows and their texts, the empty
 * state, sign-out on a 401, adding a machine, removing one by long press, the settings dialog, and
 * answers that arrive after the screen is destroyed. Rows are compared as lists of each TextView's
 * text in view order, using the base class's texts helper.
 */
package one.opencore.coreclaw.ui.fleet

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import one.opencore.coreclaw.R
import one.opencore.coreclaw.ServerTest
import one.opencore.coreclaw.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FleetActivityTest : ServerTest() {

    /**
     * Three machines that cover the status cases: online with agent info and root mode, offline
     * with a last-seen time, and online while updating with no last-seen time.
     */
    private val servers = """{"servers":[
        {"id":"s1","name":"web","online":true,"mode":"root",
         "agentInfo":{"platform":"linux","hostname":"web-1","agentVersion":"1.2"}},
        {"id":"s2","name":"nas","lastSeenAt":"2026-12-01T08:30:12Z"},
        {"id":"s3","name":"db","online":true,"status":{"state":"updating"}}]}"""

    @Before
    fun signedIn() {
        app.session.token = "tok"
        routes["GET /api/coreclaw/servers"] = { json(servers) }
    }

    /**
     * Waits until at least one row is laid out, then returns the texts of each child.
     */
    private fun rows(fleet: FleetActivity): List<List<String>> {
        val list = fleet.findViewById<RecyclerView>(R.id.serverList)!!
        waitFor { list.childCount > 0 }
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    @Test
    fun listShowsStatusAndMetaThenTheEmptyTextAndA401SignsOut() {
        val controller = Robolectric.buildActivity(FleetActivity::class.java).setup()
        val fleet = controller.get()
        // Without a mode, a row shows User. Without lastSeenAt, it shows Never connected, and the
        // state updating replaces Online.
        assertEquals(
            listOf(
                listOf("web", "linux · web-1 · Root · v1.2", "Online"),
                listOf("nas", "Last seen 2026-12-01 08:30 · User", "Offline"),
                listOf("db", "Never connected · User", "Updating…"),
            ),
            rows(fleet),
        )
        // The stored token goes out as a bearer header.
        assertEquals("Bearer tok", request("GET", "/api/coreclaw/servers").getHeader("Authorization"))

        routes["GET /api/coreclaw/servers"] = { json("""{"servers":[]}""") }
        // A pause followed by a resume fetches the list again, so the new route's answer is shown.
        controller.pause().resume()
        val empty = fleet.findViewById<View>(R.id.emptyText)!!
        waitFor { empty.visibility == View.VISIBLE }

        routes["GET /api/coreclaw/servers"] = { json("""{"error":"expired"}""", 401) }
        // A 401 on reload clears the token and opens sign-in.
        controller.pause().resume()
        waitFor { fleet.isFinishing }
        assertNull(app.session.token)
        assertEquals(LoginActivity::class.java.name, shadowOf(fleet).nextStartedActivity.component!!.className)
    }

    @Test
    fun addChecksTheNameShowsBothCommandsAndCopiesThem() {
        routes["POST /api/coreclaw/servers"] = {
            json("""{"server":{"id":"s9","name":"box"},"token":"t9",
                "commands":{"linux":"curl x | sh","windows":"iwr x | iex"}}""")
        }
        val fleet = Robolectric.buildActivity(FleetActivity::class.java).setup().get()
        fleet.findViewById<View>(R.id.addServerFab)!!.performClick()
        val dialog = latestDialog()
        // Create with an empty name puts the error on the name field's layout.
        dialog.findViewById<View>(R.id.createBtn).performClick()
        assertEquals("Enter a name", dialog.findViewById<TextInputLayout>(R.id.nameLayout).error)

        dialog.findViewById<EditText>(R.id.nameInput).setText("box")
        dialog.findViewById<View>(R.id.createBtn).performClick()
        val linux = dialog.findViewById<TextView>(R.id.linuxCmd)
        waitFor { linux.text.toString() == "curl x | sh" }
        // The body carries only the name.
        assertEquals("""{"name":"box"}""", request("POST", "/api/coreclaw/servers").body.readUtf8())
        assertEquals("iwr x | iex", dialog.findViewById<TextView>(R.id.windowsCmd).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.setupSection).visibility)

        // Each copy button replaces the clipboard's primary clip with its own command.
        val clipboard = fleet.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        dialog.findViewById<View>(R.id.copyLinuxBtn).performClick()
        assertEquals("curl x | sh", clipboard.primaryClip!!.getItemAt(0).text)
        dialog.findViewById<View>(R.id.copyWindowsBtn).performClick()
        assertEquals("iwr x | iex", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun longPressRemoveDeletesAndReloads() {
        routes["DELETE /api/coreclaw/servers/s2"] = { json("{}") }
        val fleet = Robolectric.buildActivity(FleetActivity::class.java).setup().get()
        rows(fleet)
        // Row 1 is nas, whose id is s2.
        fleet.findViewById<RecyclerView>(R.id.serverList)!!.getChildAt(1).performLongClick()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        request("DELETE", "/api/coreclaw/servers/s2")
        // Three requests in all: the first list, the delete and the reload after it.
        waitFor { requestCount() == 3 }
    }

    @Test
    fun settingsShowTheServersValueAndSaveAChange() {
        // The PUT answer agrees with the change, so the box stays unchecked after saving.
        routes["GET /api/coreclaw/settings"] = { json("""{"settings":{"shareMemories":true}}""") }
        routes["PUT /api/coreclaw/settings"] = { json("""{"settings":{"shareMemories":false}}""") }
        val fleet = Robolectric.buildActivity(FleetActivity::class.java).setup().get()
        fleet.findViewById<View>(R.id.settingsBtn)!!.performClick()
        val dialog = latestDialog() as AlertDialog
        val box = findCheckBox(dialog.window!!.decorView)!!
        assertTrue(box.isChecked)
        box.isChecked = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The body sends the box's new value.
        assertEquals("""{"shareMemories":false}""", request("PUT", "/api/coreclaw/settings").body.readUtf8())
        assertFalse(box.isChecked)
    }

    @Test
    fun fetchesThatEndAfterTheScreenIsDestroyedShowNothing() {
        val release = CountDownLatch(1)
        // Both fetches are held until after the screen is destroyed, and neither may then open a
        // dialog or show a toast.
        routes["GET /api/coreclaw/servers"] = { release.await(); json(servers) }
        routes["GET /api/coreclaw/settings"] = { release.await(); json("""{"settings":{"shareMemories":true}}""") }
        val controller = Robolectric.buildActivity(FleetActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.settingsBtn)!!.performClick()
        request("GET", "/api/coreclaw/settings")
        controller.pause().stop().destroy()
        release.countDown()
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(ShadowToast.getLatestToast())
    }

    /**
     * Depth-first search that returns the first CheckBox found.
     */
    private fun findCheckBox(view: View): CheckBox? = when (view) {
        is CheckBox -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findCheckBox(view.getChildAt(it)) }
        else -> null
    }
}
