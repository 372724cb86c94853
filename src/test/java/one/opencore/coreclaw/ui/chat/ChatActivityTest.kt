/*
 * Drives ChatActivity under Robolectric against the routed server. Each test opens the fleet, taps
 * its first row and starts the chat with the intent that tap produced. Network answers come back
 * on other threads and reach the views only while waitFor or request runs the main looper, so the
 * helpers poll for laid-out rows and showing dialogs. The tests cover showing history, streaming,
 * stopping, choosing a model and mode, clearing, and answers that arrive after the screen is
 * destroyed.
 */
package one.opencore.coreclaw.ui.chat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import one.opencore.coreclaw.R
import one.opencore.coreclaw.ServerTest
import one.opencore.coreclaw.ui.fleet.FleetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class ChatActivityTest : ServerTest() {
    private lateinit var controller: ActivityController<ChatActivity>

    @Before
    fun server() {
        // A stored token lets the fleet load its list, sent as the bearer header.
        app.session.token = "tok"
        routes["GET /api/coreclaw/servers"] = { json("""{"servers":[{"id":"s1","name":"web","online":true}]}""") }
        // One user message, then one assistant message with a shell tool. Mode root makes the
        // selector read Root.
        routes["GET /api/coreclaw/servers/s1/history"] = {
            json("""{"server":{"id":"s1","name":"web","mode":"root"},"history":[
                {"role":"user","content":"hi"},
                {"role":"assistant","content":"Hello","toolActivity":[
                    {"name":"shell","args":{"command":"ls"},"output":"a.txt"}]}]}""")
        }
        // m1 is the default, so the selector shows Model One and messages carry m1 until m2 is
        // picked.
        routes["GET /api/models"] = {
            json("""{"models":{"m1":{"name":"Model One"},"m2":{"name":"Model Two","description":"fast"}},"default":"m1"}""")
        }
    }

    /** Opens the chat as the fleet does: a tap on its row. */
    private fun open(): ChatActivity {
        // Going through the fleet means the chat gets the same server_id and server_name extras
        // the app sends.
        val fleet = Robolectric.buildActivity(FleetActivity::class.java).setup().get()
        val rows = fleet.findViewById<RecyclerView>(R.id.serverList)!!
        waitFor { rows.childCount > 0 }
        rows.getChildAt(0).performClick()
        val intent = shadowOf(fleet).nextStartedActivity
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        val chat = controller.get()
        // Waiting for row 1 makes sure the history has arrived and been laid out before the test
        // continues.
        row(chat, 1)
        return chat
    }

    private fun list(chat: ChatActivity) = chat.findViewById<RecyclerView>(R.id.messageList)!!

    /** The row at [position], once it is laid out. */
    private fun row(chat: ChatActivity, position: Int): View {
        // Polls the looper because the row exists only after the adapter is filled and a layout
        // pass has run.
        waitFor { list(chat).findViewHolderForAdapterPosition(position) != null }
        return list(chat).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun send(chat: ChatActivity, message: String) {
        chat.findViewById<EditText>(R.id.messageInput)!!.setText(message)
        chat.findViewById<View>(R.id.sendBtn)!!.performClick()
    }

    /**
     * Taps the item at this index in the newest AlertDialog's list.
     */
    private fun pick(item: Int) = (latestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())

    @Test
    fun openShowsTheHistoryWithToolCardsThatOpenOnTap() {
        val chat = open()
        assertEquals("web", chat.supportActionBar!!.title)
        val user = row(chat, 0)
        val assistant = row(chat, 1)
        assertEquals("hi", text(user, R.id.userText))
        assertEquals("Hello", text(assistant, R.id.assistantText))
        assertEquals("shell", text(assistant, R.id.toolName))
        assertEquals("ls", text(assistant, R.id.toolArg))
        val output = assistant.findViewById<TextView>(R.id.toolOutput)
        // The tool output starts collapsed, and a tap on the header opens it.
        assertEquals(View.GONE, output.visibility)
        assistant.findViewById<View>(R.id.toolHeader).performClick()
        assertEquals(View.VISIBLE, output.visibility)
        assertEquals("a.txt", output.text.toString())
        assertEquals("Root", text(chat.window.decorView, R.id.modeSelector))
    }

    @Test
    fun sendStreamsTextToolsAndErrors() {
        routes["POST /api/coreclaw/servers/s1/chat"] = {
            MockResponse().setHeader("Content-Type", "text/event-stream").setBody(
                "event: text\ndata: {\"delta\":\"Sure, \"}\n\ndata: {\"delta\":\"listing.\"}\n\n" +
                    "event: tool_call\ndata: {\"id\":\"t1\",\"name\":\"shell\",\"args\":{\"command\":\"pwd\"}}\n\n" +
                    "event: tool_pending\ndata: {}\n\n" +
                    "event: tool_result\ndata: {\"id\":\"t1\",\"name\":\"shell\",\"output\":\"/root\"}\n\n" +
                    "event: error\ndata: {\"error\":\"agent busy\"}\n\nevent: done\ndata: {}\n\n",
            )
        }
        val chat = open()
        // Whitespace only: nothing is added, so the two history rows remain.
        send(chat, "   ")
        assertEquals(2, list(chat).adapter!!.itemCount)

        send(chat, "where am I?")
        val sendBtn = chat.findViewById<View>(R.id.sendBtn)!!
        // The button turns back to Send only after the stream has returned, so every event has
        // been applied by then.
        waitFor { sendBtn.contentDescription == "Send" }
        val body = request("POST", "/api/coreclaw/servers/s1/chat").body.readUtf8()
        // The body starts with the message and the default model. The requestId that follows
        // differs on every send.
        assertTrue(body, body.startsWith("""{"message":"where am I?","model":"m1","requestId":"""))
        val user = row(chat, 2)
        val reply = row(chat, 3)
        assertEquals("where am I?", text(user, R.id.userText))
        // The two deltas join, and the error follows a blank line.
        assertEquals("Sure, listing.\n\nError: agent busy", text(reply, R.id.assistantText))
        assertEquals("pwd", text(reply, R.id.toolArg))
        assertEquals("/root", text(reply, R.id.toolOutput))
    }

    @Test
    fun sendButtonStopsTheStreamByItsRequestId() {
        // The chat answer is held until the cancel route counts down, so the stream is still open
        // when Stop is tapped.
        val cancelled = CountDownLatch(1)
        routes["POST /api/coreclaw/servers/s1/chat"] = {
            cancelled.await(5, TimeUnit.SECONDS)
            MockResponse().setBody("event: done\ndata: {}\n\n")
        }
        routes["POST /api/coreclaw/servers/s1/cancel"] = { cancelled.countDown(); json("{}") }
        val chat = open()
        send(chat, "long job")
        val sendBtn = chat.findViewById<View>(R.id.sendBtn)!!
        assertEquals("Stop", sendBtn.contentDescription)
        sendBtn.performClick()
        val cancel = request("POST", "/api/coreclaw/servers/s1/cancel").body.readUtf8()
        val chatBody = request("POST", "/api/coreclaw/servers/s1/chat").body.readUtf8()
        // The cancel body and the chat body must carry the same requestId.
        assertEquals(chatBody.substringAfter("\"requestId\":").trimEnd('}'), cancel.substringAfter("\"requestId\":").trimEnd('}'))
        waitFor { sendBtn.contentDescription == "Send" }
    }

    @Test
    fun chosenModelGoesWithTheNextMessage() {
        routes["POST /api/coreclaw/servers/s1/chat"] = { MockResponse().setBody("event: done\ndata: {}\n\n") }
        val chat = open()
        val selector = chat.findViewById<TextView>(R.id.modelSelector)!!
        waitFor { selector.text.toString() == "Model One" }
        selector.performClick()
        // Index 1 is m2, following the order of the JSON object.
        pick(1)
        assertEquals("Model Two", selector.text.toString())
        send(chat, "hi")
        assertTrue(request("POST", "/api/coreclaw/servers/s1/chat").body.readUtf8().contains("\"model\":\"m2\""))
    }

    @Test
    fun modeIsSavedOnTheServer() {
        routes["PATCH /api/coreclaw/servers/s1/mode"] = { json("{}") }
        val chat = open()
        val selector = chat.findViewById<TextView>(R.id.modeSelector)!!
        selector.performClick()
        // Index 0 is user. The label changes only after the PATCH has been answered.
        pick(0)
        assertEquals("""{"mode":"user"}""", request("PATCH", "/api/coreclaw/servers/s1/mode").body.readUtf8())
        waitFor { selector.text.toString() == "User" }
    }

    @Test
    fun clearDeletesTheHistoryAfterAConfirm() {
        routes["DELETE /api/coreclaw/servers/s1/history"] = { json("{}") }
        val chat = open()
        chat.findViewById<View>(R.id.moreBtn)!!.performClick()
        // The more menu has a single item, and the confirm dialog's positive button clears.
        pick(0)
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        request("DELETE", "/api/coreclaw/servers/s1/history")
        waitFor { list(chat).adapter!!.itemCount == 0 }
    }

    @Test
    fun aCallThatEndsAfterTheScreenIsDestroyedShowsNoError() {
        val release = CountDownLatch(1)
        // The models call is answered only after the screen is destroyed. The late result must
        // then neither show a toast nor throw.
        routes["GET /api/models"] = { release.await(); json("{}") }
        open()
        request("GET", "/api/models")
        controller.pause().stop().destroy()
        release.countDown()
        settle()
        assertNull(ShadowToast.getLatestToast())
    }
}
