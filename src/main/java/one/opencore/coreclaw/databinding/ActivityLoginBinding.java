/*
 * Resolves the activity_login layout, rooted in a LinearLayout, into typed fields for its email,
 * password and code inputs, the code input's layout, the button, progress bar and error text.
 * Construction always goes through bind, either directly on an existing tree or via inflate. bind
 * looks up the seven required views one by one and stops at the first missing id. A returned
 * binding therefore always has every field set, and a layout lacking any view fails immediately
 * rather than later at first use.
 */
package one.opencore.coreclaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import one.opencore.coreclaw.R;

public final class ActivityLoginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText codeInput;

    @NonNull
    public final TextInputLayout codeLayout;

    @NonNull
    public final TextInputEditText emailInput;

    @NonNull
    public final MaterialButton loginBtn;

    @NonNull
    public final TextView loginError;

    @NonNull
    public final ProgressBar loginProgress;

    @NonNull
    public final TextInputEditText passwordInput;

    /**
     * Private so that bind is the only way in; each field is assigned once from a view bind has
     * already checked for null.
     */
    private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText codeInput, @NonNull TextInputLayout codeLayout, @NonNull TextInputEditText emailInput, @NonNull MaterialButton loginBtn, @NonNull TextView loginError, @NonNull ProgressBar loginProgress, @NonNull TextInputEditText passwordInput) {
        this.rootView = rootView;
        this.codeInput = codeInput;
        this.codeLayout = codeLayout;
        this.emailInput = emailInput;
        this.loginBtn = loginBtn;
        this.loginError = loginError;
        this.loginProgress = loginProgress;
        this.passwordInput = passwordInput;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and attachToParent false, leaving the
        // new root unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument stays false so that root is the layout's own LinearLayout. Adding to
        // parent is handled separately below, and parent still informs the generated layout
        // params.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        // Passing true together with a null parent fails with NullPointerException inside addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // The order of checks decides the error text when more than one view is absent. With
        // codeLayout and loginError both missing, the break happens at codeLayout first, so only
        // that id is reported.
        missingId: {
            id = R.id.codeInput;
            TextInputEditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = R.id.codeLayout;
            TextInputLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
            if (codeLayout == null) {
                break missingId;
            }

            id = R.id.emailInput;
            TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.loginBtn;
            MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
            if (loginBtn == null) {
                break missingId;
            }

            id = R.id.loginError;
            TextView loginError = ViewBindings.findChildViewById(rootView, id);
            if (loginError == null) {
                break missingId;
            }

            id = R.id.loginProgress;
            ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
            if (loginProgress == null) {
                break missingId;
            }

            id = R.id.passwordInput;
            TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            // The cast relies on the layout being rooted in a LinearLayout; another root type
            // raises ClassCastException at this point.
            return new ActivityLoginBinding((LinearLayout) rootView, codeInput, codeLayout,
                    emailInput, loginBtn, loginError, loginProgress, passwordInput);
        }
        // The resource name includes package and type, so a missing password field produces
        // "Missing required view with ID: one.opencore.coreclaw:id/passwordInput".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
