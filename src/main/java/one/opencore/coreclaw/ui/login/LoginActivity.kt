/*
 * Signs a user in with email and password and, when the server asks for it, with an emailed
 * six-digit code, then stores the returned token and username on the app session and opens the
 * fleet screen. One button drives both steps: attempt sends each click to doLogin until
 * pending2faEmail is set, and to verifyCode after that. Each network call runs in lifecycleScope,
 * with setLoading disabling the button until the call finishes. Failures are shown in the error
 * text rather than rethrown.
 */
package one.opencore.coreclaw.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import one.opencore.coreclaw.ClawApp
import one.opencore.coreclaw.data.ApiClient
import one.opencore.coreclaw.databinding.ActivityLoginBinding
import one.opencore.coreclaw.ui.fleet.FleetActivity

/**
 * Email + password login, with the optional email-2FA code step.
 * When login reports that verification is required, the user enters the
 * 6-digit code sent by email and it is verified before signing in.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var api: ApiClient
    /**
     * Set only when login reports that verification is required. Once it is non-null, the email
     * and password fields are ignored and every click verifies a code for this email.
     */
    private var pending2faEmail: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as ClawApp
        api = ApiClient(app.session)

        // A signed-in user skips the form, and binding is never inflated on this path, so nothing
        // that touches binding may run after this return.
        if (app.session.isSignedIn()) {
            openFleet()
            return
        }

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.loginBtn.setOnClickListener { attempt() }
    }

    private fun attempt() {
        val email = binding.emailInput.text.toString().trim()
        val password = binding.passwordInput.text.toString()
        // Trimmed before the length check, so " 123456 " counts as six characters.
        val code = binding.codeInput.text.toString().trim()
        binding.loginError.text = ""

        if (pending2faEmail != null) {
            // Only the length is checked here; the server decides whether the code is correct.
            if (code.length != 6) { binding.loginError.text = "Enter the 6-digit code"; return }
            verifyCode(pending2faEmail!!, code)
            return
        }
        if (email.isEmpty() || password.isEmpty()) {
            binding.loginError.text = "Enter email and password"; return
        }
        doLogin(email, password)
    }

    private fun doLogin(email: String, password: String) {
        setLoading(true)
        lifecycleScope.launch {
            try {
                val result = api.login(email, password)
                if (result.token != null) {
                    val app = application as ClawApp
                    app.session.token = result.token
                    // Falls back to the typed email when the server returns no username.
                    app.session.username = result.username ?: email
                    openFleet()
                } else if (result.requiresVerification) {
                    pending2faEmail = email
                    binding.codeLayout.visibility = View.VISIBLE
                    binding.loginBtn.text = "Verify code"
                    binding.loginError.text = "Check your email for the 6-digit code"
                } else {
                    binding.loginError.text = "Sign-in failed (no session returned)"
                }
            } catch (e: ApiClient.ApiException) {
                binding.loginError.text = e.message
            } catch (e: Exception) {
                binding.loginError.text = "Network error: ${e.message}"
            } finally {
                // Also runs after a successful sign-in, where openFleet has already called finish,
                // so it only resets views on a closing activity.
                setLoading(false)
            }
        }
    }

    private fun verifyCode(email: String, code: String) {
        setLoading(true)
        lifecycleScope.launch {
            try {
                val token = api.verifyLoginCode(email, code)
                if (token != null) {
                    val app = application as ClawApp
                    app.session.token = token
                    // The email becomes the username because this call returns only a token.
                    app.session.username = email
                    openFleet()
                } else {
                    binding.loginError.text = "Verification failed"
                }
            } catch (e: ApiClient.ApiException) {
                binding.loginError.text = e.message
            } catch (e: Exception) {
                binding.loginError.text = "Network error: ${e.message}"
            } finally {
                setLoading(false)
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        binding.loginProgress.visibility = if (loading) View.VISIBLE else View.GONE
        // Keeps a second request from starting while one is in flight.
        binding.loginBtn.isEnabled = !loading
    }

    private fun openFleet() {
        // finish removes the login screen from the back stack, so Back does not return here.
        startActivity(Intent(this, FleetActivity::class.java))
        finish()
    }
}
