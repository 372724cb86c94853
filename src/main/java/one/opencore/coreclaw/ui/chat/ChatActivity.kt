/*
 * Shows one machine's chat. onCreate reads the server id and name from the intent, then loads the
 * history and the model list in two separate coroutines on lifecycleScope. send() appends the
 * user's message and an empty reply row, then streams the answer through ChatStreamer; each event
 * edits that same reply Message in place and asks the adapter to redraw its row.
 * streamingRequestId links send and stop: while it is set, the send button asks the server to
 * cancel that request, and the finally in send clears it. Network failures go through fail():
 * cancellation propagates, a 401 returns to sign-in, and anything else shows as a toast.
 */
package one.opencore.coreclaw.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import one.opencore.coreclaw.ClawApp
import one.opencore.coreclaw.data.ApiClient
import one.opencore.coreclaw.data.ChatStreamer
import one.opencore.coreclaw.data.HistoryItem
import one.opencore.coreclaw.data.ModelEntry
import one.opencore.coreclaw.databinding.ActivityChatBinding
import one.opencore.coreclaw.databinding.ItemMessageAssistantBinding
import one.opencore.coreclaw.databinding.ItemMessageUserBinding
import one.opencore.coreclaw.databinding.ItemToolCardBinding
import one.opencore.coreclaw.ui.login.LoginActivity

/**
 * Chats with the agent of one machine: its history, then replies streamed with their tool calls.
 */
class ChatActivity : AppCompatActivity() {

    private lateinit var binding: ActivityChatBinding
    /**
     * Public and lateinit. It is built in onCreate from the application's session, so it cannot be
     * used before then.
     */
    lateinit var api: ApiClient
    private lateinit var serverId: String
    private val adapter = MessageAdapter()
    /**
     * Model entries by id, filled by loadModels. The map stays empty until that call succeeds, and
     * while it is empty chooseModel opens no dialog.
     */
    private var models: Map<String, ModelEntry> = emptyMap()
    /** The id of the model sent with each message; the server's default until another is chosen. */
    private var model: String? = null
    /** Non-null while a reply streams; the send button then stops that request. */
    private var streamingRequestId: String? = null

    /**
     * api and serverId must be set before loadHistory and loadModels run, because both coroutines
     * read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = ApiClient((application as ClawApp).session)
        // orEmpty turns a missing extra into an empty string rather than null.
        serverId = intent.getStringExtra("server_id").orEmpty()
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = intent.getStringExtra("server_name")

        // stackFromEnd keeps a short conversation pinned to the bottom, next to the input.
        binding.messageList.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.messageList.adapter = adapter
        // One button with two roles, chosen at tap time from streamingRequestId.
        binding.sendBtn.setOnClickListener { if (streamingRequestId != null) stop() else send() }
        binding.modelSelector.setOnClickListener { chooseModel() }
        binding.modeSelector.setOnClickListener { chooseMode() }
        binding.moreBtn.setOnClickListener { showMore() }
        // The two loads run independently, so either may finish first. This is harmless because
        // they touch different views.
        loadHistory()
        loadModels()
    }

    /**
     * Replaces the whole list with the stored messages, sets the mode label from the server record
     * and scrolls to the newest row.
     */
    private fun loadHistory() {
        lifecycleScope.launch {
            try {
                val response = api.getHistory(serverId)
                adapter.submit(response.history.map { it.toMessage() })
                // A missing mode shows as User, and so does any value other than root.
                showMode(response.server.mode ?: "user")
                scrollToEnd()
            } catch (e: Exception) {
                fail(e, "Failed to load history")
            }
        }
    }

    /**
     * Keeps the map for the chooser and shows the server's default model. With no default, model
     * stays null and each message is sent with an empty model string.
     */
    private fun loadModels() {
        lifecycleScope.launch {
            try {
                val response = api.listModels()
                models = response.models
                response.default?.let { showModel(it) }
            } catch (e: Exception) {
                fail(e, "Failed to load models")
            }
        }
    }

    private fun showModel(id: String) {
        model = id
        // Falls back to the raw id when the map has no entry for it or the entry has no name, for
        // example a default that names an unknown model.
        binding.modelSelector.text = models[id]?.name ?: id
    }

    private fun showMode(next: String) {
        binding.modeSelector.text = if (next == "root") "Root" else "User"
    }

    /**
     * Builds one label per id: the name, or the id if there is no name, joined with the
     * description by a dash. For m2, named Model Two with description fast, the label reads "Model
     * Two — fast". ids keeps the map's order, so the dialog's which index maps straight back into
     * it.
     */
    private fun chooseModel() {
        val ids = models.keys.toList()
        // There is nothing to choose before the models have loaded, or when the server lists none.
        if (ids.isEmpty()) return
        val labels = ids.map { id ->
            val entry = models.getValue(id)
            listOfNotNull(entry.name ?: id, entry.description).joinToString(" — ")
        }
        AlertDialog.Builder(this)
            .setTitle("Model")
            .setItems(labels.toTypedArray()) { _, which -> showModel(ids[which]) }
            .show()
    }

    /**
     * The dialog labels and the modes list share indexes: 0 is user and 1 is root.
     */
    private fun chooseMode() {
        val modes = listOf("user", "root")
        AlertDialog.Builder(this)
            .setTitle("Mode")
            .setItems(arrayOf("User", "Root")) { _, which ->
                val next = modes[which]
                // The selector changes only once the server has saved the mode.
                lifecycleScope.launch {
                    try {
                        // If setMode throws, showMode is skipped and the label keeps the old mode.
                        api.setMode(serverId, next)
                        showMode(next)
                    } catch (e: Exception) {
                        fail(e, "Failed to set mode")
                    }
                }
            }
            .show()
    }

    /**
     * A one-item menu, so the clicked index is ignored.
     */
    private fun showMore() {
        AlertDialog.Builder(this)
            .setItems(arrayOf("Clear history")) { _, _ -> confirmClear() }
            .show()
    }

    /**
     * Asks before deleting. Only the positive button sends the request, and the local list empties
     * only after the server call returns without error.
     */
    private fun confirmClear() {
        AlertDialog.Builder(this)
            .setTitle("Clear history?")
            .setMessage("All messages with this agent will be deleted.")
            .setPositiveButton("Clear") { _, _ ->
                lifecycleScope.launch {
                    try {
                        api.clearHistory(serverId)
                        adapter.submit(emptyList())
                    } catch (e: Exception) {
                        fail(e, "Failed to clear")
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Blank or whitespace-only input sends nothing and leaves the field unchanged.
     */
    private fun send() {
        val text = binding.messageInput.text.toString().trim()
        if (text.isEmpty()) return
        binding.messageInput.setText("")
        adapter.add(Message(user = true, text = text))
        // The reply starts empty, so its text view stays hidden until the first delta arrives.
        // Later events edit this same object.
        val reply = Message(user = false, text = "")
        adapter.add(reply)
        scrollToEnd()
        // A fresh id for each message. stop() sends it so the server can cancel this stream.
        val requestId = UUID.randomUUID().toString()
        // Set before launching, so a tap during the stream already reaches stop().
        setStreaming(requestId)
        lifecycleScope.launch {
            try {
                // The streamer reports from its IO thread; the rows change on the main thread.
                ChatStreamer(api).stream(serverId, text, model.orEmpty(), requestId) { event ->
                    withContext(Dispatchers.Main) { onEvent(reply, event) }
                }
            } catch (e: Exception) {
                // Text that has already streamed stays in the reply row when the stream throws.
                fail(e, "Failed to send")
            } finally {
                // Runs on success, failure or cancellation, so the button turns back to Send
                // whenever this coroutine ends.
                setStreaming(null)
            }
        }
    }

    /**
     * Edits the reply in place. Deltas append; a tool call adds a card with one-line args; a
     * result fills the newest tool with the same id and clears its pending flag; an error goes
     * after a blank line unless the text is empty. For example, "Sure, " and then "listing.",
     * followed by error "agent busy", gives "Sure, listing.\n\nError: agent busy".
     */
    private fun onEvent(reply: Message, event: ChatStreamer.Event) {
        when (event) {
            is ChatStreamer.Event.Text -> reply.text += event.delta
            is ChatStreamer.Event.ToolCall -> reply.tools += Tool(event.id, event.name, shortArgs(event.args))
            is ChatStreamer.Event.ToolResult -> reply.tools.lastOrNull { it.id == event.id }?.let {
                it.output = event.output
                it.pending = false
            }
            // Marks the newest card whatever its id. If there are no tools yet, it does nothing.
            ChatStreamer.Event.ToolPending -> reply.tools.lastOrNull()?.pending = true
            is ChatStreamer.Event.Error ->
                reply.text += (if (reply.text.isEmpty()) "" else "\n\n") + "Error: ${event.message}"
            // The finally in send() ends the reply, once the stream has returned.
            ChatStreamer.Event.Done -> Unit
        }
        // Every event redraws the row, including Done, which changes nothing.
        adapter.changed(reply)
        scrollToEnd()
    }

    /**
     * Does not end the stream itself. It asks the server to cancel, and the stream's return then
     * runs the finally in send(). When nothing is streaming, it returns at once.
     */
    private fun stop() {
        val requestId = streamingRequestId ?: return
        lifecycleScope.launch {
            try {
                api.cancelChat(serverId, requestId)
            } catch (e: Exception) {
                fail(e, "Failed to stop")
            }
        }
    }

    /**
     * The one place where the streaming state and the button change together. The Stop/Send
     * description is what the tests wait on.
     */
    private fun setStreaming(requestId: String?) {
        streamingRequestId = requestId
        binding.sendBtn.setImageResource(
            if (requestId != null) android.R.drawable.ic_menu_close_clear_cancel else android.R.drawable.ic_menu_send,
        )
        binding.sendBtn.contentDescription = if (requestId != null) "Stop" else "Send"
    }

    /**
     * Guards against an empty list, where the position would be -1.
     */
    private fun scrollToEnd() {
        if (adapter.itemCount > 0) binding.messageList.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * fallback is used only when the exception carries no message.
     */
    private fun fail(e: Exception, fallback: String) {
        // A call cancelled because the screen is gone ends its coroutine quietly.
        if (e is CancellationException) throw e
        // As in the fleet, a 401 means the session is no longer accepted.
        if (e is ApiClient.ApiException && e.status == 401) returnToLogin() else toast(e.message ?: fallback)
    }

    /**
     * The session is signed out before sign-in opens. CLEAR_TASK together with NEW_TASK removes
     * the earlier screens from the back stack.
     */
    private fun returnToLogin() {
        (application as ClawApp).session.signOut()
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /**
     * Mutable because the streaming reply is a single object whose text and tools grow as events
     * arrive.
     */
    class Message(val user: Boolean, var text: String, val tools: MutableList<Tool> = mutableListOf())

    /** A tool call; id is null for the history's tools, whose results came with them. */
    class Tool(val id: String?, val name: String, val args: String, var output: String? = null) {
        // True from a tool_pending event until the tool's result arrives. While it is true, a card
        // with no output says it is waiting.
        var pending = false
        // Kept on the model, so a card stays open or closed across rebinds.
        var open = false
    }

    /**
     * History tools get a null id, so no later ToolResult matches them, and their output is filled
     * in at once.
     */
    private fun HistoryItem.toMessage() = Message(
        user = role == "user",
        text = content.orEmpty(),
        tools = toolActivity.orEmpty().map { Tool(null, it.name, shortArgs(it.args), it.output) }.toMutableList(),
    )

    /** The args on one line: an object's values (a shell tool's command), else the JSON. */
    private fun shortArgs(args: JsonElement?): String = when (args) {
        // Missing or JSON-null args show as blank. For {"command":"ls"} the object branch gives
        // "ls". Several values join with spaces, and values that are not primitives keep their
        // JSON text.
        null, JsonNull -> ""
        is JsonObject -> args.values.joinToString(" ") { (it as? JsonPrimitive)?.content ?: it.toString() }
        else -> args.toString()
    }

    class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = mutableListOf<Message>()

        fun submit(list: List<Message>) {
            items.clear(); items.addAll(list)
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

        fun add(message: Message) {
            items.add(message)
            notifyItemInserted(items.size - 1)
        }

        /** A reply whose list was cleared while it streamed is no longer shown. */
        fun changed(message: Message) {
            // Message does not override equals, so indexOf finds the very object the stream edits.
            // The result is -1 after a clear.
            val position = items.indexOf(message)
            if (position >= 0) notifyItemChanged(position)
        }

        class UserVH(val binding: ItemMessageUserBinding) : RecyclerView.ViewHolder(binding.root)
        class AssistantVH(val binding: ItemMessageAssistantBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = items.size

        /**
         * Two row layouts, chosen by the user flag.
         */
        override fun getItemViewType(position: Int) = if (items[position].user) USER else ASSISTANT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == USER) UserVH(ItemMessageUserBinding.inflate(inflater, parent, false))
            else AssistantVH(ItemMessageAssistantBinding.inflate(inflater, parent, false))
        }

        /**
         * Rebuilds the tool cards from scratch on every bind, because holders are reused and a
         * streaming reply's tool list grows.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = items[position]
            if (holder is UserVH) {
                holder.binding.userText.text = message.text
                return
            }
            val binding = (holder as AssistantVH).binding
            binding.assistantText.text = message.text
            // Hides the empty text view, as in a fresh reply or one that holds only tools.
            binding.assistantText.visibility = if (message.text.isEmpty()) View.GONE else View.VISIBLE
            binding.toolContainer.removeAllViews()
            val inflater = LayoutInflater.from(binding.root.context)
            for (tool in message.tools) {
                // Passing true attaches each card to the container, in list order.
                val card = ItemToolCardBinding.inflate(inflater, binding.toolContainer, true)
                card.toolName.text = tool.name
                card.toolArg.text = tool.args
                // Output comes first. With no output, a pending tool shows the waiting text, and
                // otherwise the field is blank.
                card.toolOutput.text = tool.output ?: if (tool.pending) "Waiting for result…" else ""
                showOpen(card, tool.open)
                // The tap toggles this card's views and the Tool flag directly, without notifying
                // the adapter.
                card.toolHeader.setOnClickListener {
                    tool.open = !tool.open
                    showOpen(card, tool.open)
                }
            }
        }

        private fun showOpen(card: ItemToolCardBinding, open: Boolean) {
            card.toolOutput.visibility = if (open) View.VISIBLE else View.GONE
            card.toolChevron.text = if (open) "▾" else "▸"
        }

        companion object {
            const val USER = 0
            const val ASSISTANT = 1
        }
    }
}
