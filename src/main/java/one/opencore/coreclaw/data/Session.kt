package one.opencore.coreclaw.data

import android.content.Context

/**
 * The server's address and the signed-in user, kept in SharedPreferences so they survive restarts.
 */
class Session(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** A setting; unless set, the stand-in server of stubs/ on this machine. No trailing slash. */
    val baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, null) ?: DEFAULT_BASE_URL

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) = prefs.edit().putString(KEY_USERNAME, value).apply()

    fun isSignedIn(): Boolean = token != null

    /** Forgets the token and username; the server address stays. */
    fun signOut() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USERNAME).apply()
    }

    companion object {
        const val PREFS = "session"
        const val KEY_BASE_URL = "base_url"
        const val KEY_TOKEN = "token"
        const val KEY_USERNAME = "username"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8080"
    }
}
