/*
 * Shows the user's agents in a list and handles adding, removing and opening them, plus one
 * account setting. All server calls go through ApiClient inside lifecycleScope coroutines. Each
 * call catches CancellationException and rethrows it, so cancellation still propagates, and other
 * errors become toasts. The list reloads on every onResume, on pull-to-refresh, after a removal
 * and when the add dialog is closed with Done. A 401 while loading the list signs the session out
 * and replaces this screen with the login screen.
 */
package one.opencore.coreclaw.ui.fleet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import one.opencore.coreclaw.ClawApp
import one.opencore.coreclaw.R
import one.opencore.coreclaw.data.ApiClient
import one.opencore.coreclaw.data.ClawServer
import one.opencore.coreclaw.databinding.ActivityFleetBinding
import one.opencore.coreclaw.databinding.DialogAddServerBinding
import one.opencore.coreclaw.databinding.ItemServerBinding
import one.opencore.coreclaw.ui.chat.ChatActivity
import one.opencore.coreclaw.ui.login.LoginActivity

/**
 * Lists all agents. Tapping a row opens its chat; long-pressing offers removal.
 */
class FleetActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFleetBinding
    /**
     * Built in onCreate from the app session, so it must be assigned before any call that uses it;
     * onResume runs after onCreate, so the first load is covered.
     */
    lateinit var api: ApiClient
    /**
     * Last known server value of the memory-sharing setting; it stays at its old value if the
     * fetch in showSettingsDialog fails.
     */
    private var shareMemories = false

    /**
     * The lambdas only run on a row tap, after onCreate has run, so calling activity methods from
     * them is fine here.
     */
    private val adapter = ServerAdapter(
        onClick = { openChat(it) },
        onLongClick = { confirmDelete(it) },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = ApiClient((application as ClawApp).session)
        binding = ActivityFleetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        binding.serverList.layoutManager = LinearLayoutManager(this)
        binding.serverList.adapter = adapter
        binding.addServerFab.setOnClickListener { showAddDialog() }
        binding.swipeRefresh.setOnRefreshListener { loadServers() }
        binding.settingsBtn.setOnClickListener { showSettingsDialog() }
    }

    private fun showSettingsDialog() {
        lifecycleScope.launch {
            // A failed fetch is ignored, and the dialog still opens with the cached value.
            try { shareMemories = api.getSettings().shareMemories } catch (e: CancellationException) { throw e } catch (_: Exception) {}
            val check = CheckBox(this@FleetActivity).apply {
                text = "Share my main-chat memories with agents"
                isChecked = shareMemories
                setTextColor(getColor(R.color.text))
                setPadding(48, 32, 48, 16)
            }
            AlertDialog.Builder(this@FleetActivity)
                .setTitle("COReClaw settings")
                .setView(check)
                .setPositiveButton("Done") { _, _ ->
                    val next = check.isChecked
                    // The setting is saved only when the box differs from the value it was shown
                    // with. The cached value changes right away, before the request finishes.
                    if (next != shareMemories) {
                        shareMemories = next
                        lifecycleScope.launch {
                            try {
                                api.putSettings(next)
                                toast(if (next) "Memories shared" else "Memories not shared")
                            } catch (e: CancellationException) { throw e } catch (_: Exception) { toast("Failed to save") }
                        }
                    }
                }
                .show()
        }
    }

    /**
     * Reloading on every resume keeps the list current when the user comes back from chat or
     * another screen.
     */
    override fun onResume() {
        super.onResume()
        loadServers()
    }

    private fun loadServers() {
        // The spinner is turned on before the coroutine starts, and the finally block turns it off
        // whatever the outcome.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val servers = api.listServers()
                adapter.submit(servers)
                // With no servers, the refresh container is hidden along with the list, so
                // pull-to-refresh can't be used. Reloads then come only from onResume or from Done
                // in the add dialog.
                binding.emptyText.visibility = if (servers.isEmpty()) View.VISIBLE else View.GONE
                binding.swipeRefresh.visibility = if (servers.isEmpty()) View.GONE else View.VISIBLE
            } catch (e: ApiClient.ApiException) {
                // An expired or invalid session (401) leaves the screen. Other API errors show
                // their message.
                if (e.status == 401) returnToLogin() else toast(e.message ?: "Failed to load")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                toast("Network error: ${e.message}")
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Passes the server's id and name as the extras "server_id" and "server_name".
     */
    private fun openChat(server: ClawServer) {
        startActivity(
            Intent(this, ChatActivity::class.java)
                .putExtra("server_id", server.id)
                .putExtra("server_name", server.name),
        )
    }

    private fun confirmDelete(server: ClawServer) {
        AlertDialog.Builder(this)
            .setTitle("Remove ${server.name}?")
            .setMessage("The agent on that machine will be disconnected and its chat history deleted.")
            .setPositiveButton("Remove") { _, _ -> deleteServer(server) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The list is reloaded only after a successful delete; on failure the rows stay as they were.
     */
    private fun deleteServer(server: ClawServer) {
        lifecycleScope.launch {
            try {
                api.deleteServer(server.id)
                toast("Server removed")
                loadServers()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                toast(e.message ?: "Failed to remove")
            }
        }
    }

    /** Creates a server by name, then shows its setup commands to copy. */
    private fun showAddDialog() {
        // The dialog has two stages: entering a name, then the setup commands returned by the
        // server, each with a copy button.
        val dlg = DialogAddServerBinding.inflate(LayoutInflater.from(this))
        val dialog = AlertDialog.Builder(this).setView(dlg.root).create()

        dlg.copyLinuxBtn.setOnClickListener { copy(dlg.linuxCmd.text.toString(), "linux") }
        dlg.copyWindowsBtn.setOnClickListener { copy(dlg.windowsCmd.text.toString(), "windows") }
        dlg.cancelBtn.setOnClickListener { dialog.dismiss() }
        dlg.doneBtn.setOnClickListener {
            dialog.dismiss()
            loadServers()
        }
        // A blank or whitespace-only name sets an error and sends nothing. The button is disabled
        // while the request runs so a double tap can't create two servers.
        dlg.createBtn.setOnClickListener {
            val name = dlg.nameInput.text.toString().trim()
            if (name.isEmpty()) {
                dlg.nameLayout.error = "Enter a name"
                return@setOnClickListener
            }
            dlg.createBtn.isEnabled = false
            lifecycleScope.launch {
                try {
                    val created = api.createServer(name)
                    dlg.linuxCmd.setText(created.commands.linux)
                    dlg.windowsCmd.setText(created.commands.windows)
                    // On success the name stage is swapped for the setup stage, and Create is
                    // replaced by Done.
                    dlg.nameLayout.visibility = View.GONE
                    dlg.setupSection.visibility = View.VISIBLE
                    dlg.createBtn.visibility = View.GONE
                    dlg.doneBtn.visibility = View.VISIBLE
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    toast(e.message ?: "Failed to create")
                } finally {
                    // Re-enabling also runs on success, but Create is already hidden by then.
                    dlg.createBtn.isEnabled = true
                }
            }
        }
        dialog.show()
    }

    private fun copy(text: String, label: String) {
        // The label is passed as the clip's description; the command text is the content.
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
        toast("Copied")
    }

    /**
     * finish removes this screen so Back from login doesn't come back to a signed-out list.
     */
    private fun returnToLogin() {
        (application as ClawApp).session.signOut()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    class ServerAdapter(
        val onClick: (ClawServer) -> Unit,
        val onLongClick: (ClawServer) -> Unit,
    ) : RecyclerView.Adapter<ServerAdapter.VH>() {

        private val items = mutableListOf<ClawServer>()

        // Replaces the whole list and redraws every row; there is no per-item diffing.
        fun submit(list: List<ClawServer>) {
            items.clear(); items.addAll(list)
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

        class VH(val binding: ItemServerBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemServerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        // Rows are rebound on recycling, so the listeners set below always capture the server
        // currently at this position.
        override fun onBindViewHolder(holder: VH, position: Int) {
            val server = items[position]
            holder.binding.serverName.text = server.name
            holder.binding.statusDot.setBackgroundResource(
                if (server.online) R.drawable.bg_circle_online else R.drawable.bg_circle_offline,
            )
            val status = server.status
            // An "updating" state wins over the online flag. Otherwise the row reads Online or
            // Offline.
            holder.binding.statusText.text = when {
                status?.state == "updating" -> "Updating…"
                server.online -> "Online"
                else -> "Offline"
            }
            val info = server.agentInfo
            val role = if (server.mode == "root") "Root" else "User"
            // For an online server with agent info, non-null and non-empty parts are joined by " ·
            // ". For example, platform "linux", no hostname, mode "root" and version "1.2" give
            // "linux · Root · v1.2". An online server without info falls through to the last-seen
            // branch.
            holder.binding.serverMeta.text = when {
                server.online && info != null -> listOfNotNull(
                    info.platform, info.hostname, role,
                    info.agentVersion?.let { "v$it" },
                ).filter { it.isNotEmpty() }.joinToString(" · ")
                // Keeps the first 16 characters of an ISO-style timestamp (date plus hours and
                // minutes) and swaps the 'T' for a space.
                server.lastSeenAt != null ->
                    "Last seen ${server.lastSeenAt.take(16).replace('T', ' ')} · $role"
                else -> "Never connected · $role"
            }
            holder.itemView.setOnClickListener { onClick(server) }
            // Returning true consumes the long press, so a normal click doesn't also fire.
            holder.itemView.setOnLongClickListener { onLongClick(server); true }
        }
    }
}
