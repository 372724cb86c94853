/*
 * Wraps the dialog_add_server layout, rooted in a ScrollView, and exposes its ten required views
 * as typed fields. These are a name input with its layout, a setup section, two command texts and
 * five buttons. inflate produces the view tree and hands it to bind, which confirms each view
 * exists in a fixed order before calling the private constructor. Because every field is final and
 * non-null, dialog code can wire listeners and fill text directly through the binding. A layout
 * missing any of the ten fails fast with the first missing resource name.
 */
package one.opencore.coreclaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import one.opencore.coreclaw.R;

public final class DialogAddServerBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button cancelBtn;

    @NonNull
    public final Button copyLinuxBtn;

    @NonNull
    public final Button copyWindowsBtn;

    @NonNull
    public final Button createBtn;

    @NonNull
    public final Button doneBtn;

    @NonNull
    public final TextView linuxCmd;

    @NonNull
    public final TextInputEditText nameInput;

    @NonNull
    public final TextInputLayout nameLayout;

    @NonNull
    public final LinearLayout setupSection;

    @NonNull
    public final TextView windowsCmd;

    /**
     * Called solely from bind, after all ten lookups succeeded, so no field can be null and none
     * changes after construction.
     */
    private DialogAddServerBinding(@NonNull ScrollView rootView, @NonNull Button cancelBtn, @NonNull Button copyLinuxBtn, @NonNull Button copyWindowsBtn, @NonNull Button createBtn, @NonNull Button doneBtn, @NonNull TextView linuxCmd, @NonNull TextInputEditText nameInput, @NonNull TextInputLayout nameLayout, @NonNull LinearLayout setupSection, @NonNull TextView windowsCmd) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.copyLinuxBtn = copyLinuxBtn;
        this.copyWindowsBtn = copyWindowsBtn;
        this.createBtn = createBtn;
        this.doneBtn = doneBtn;
        this.linuxCmd = linuxCmd;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.setupSection = setupSection;
        this.windowsCmd = windowsCmd;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAddServerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, which suits content that another
        // container will hold.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddServerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches to parent itself, so root is the ScrollView from the layout
        // rather than parent. Giving parent still lets the inflater create layout params matching
        // that container.
        View root = inflater.inflate(R.layout.dialog_add_server, parent, false);
        // parent is only dereferenced when attaching; attachToParent true with parent null throws
        // NullPointerException from addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAddServerBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // Each of the ten checks overwrites id before searching, so any break carries the id of
        // the failing view. Checks go from cancelBtn through windowsCmd. If both createBtn and
        // windowsCmd are missing, createBtn is named, because it is checked fourth and windowsCmd
        // last.
        missingId: {
            id = R.id.cancelBtn;
            Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
                break missingId;
            }

            id = R.id.copyLinuxBtn;
            Button copyLinuxBtn = ViewBindings.findChildViewById(rootView, id);
            if (copyLinuxBtn == null) {
                break missingId;
            }

            id = R.id.copyWindowsBtn;
            Button copyWindowsBtn = ViewBindings.findChildViewById(rootView, id);
            if (copyWindowsBtn == null) {
                break missingId;
            }

            id = R.id.createBtn;
            Button createBtn = ViewBindings.findChildViewById(rootView, id);
            if (createBtn == null) {
                break missingId;
            }

            id = R.id.doneBtn;
            Button doneBtn = ViewBindings.findChildViewById(rootView, id);
            if (doneBtn == null) {
                break missingId;
            }

            id = R.id.linuxCmd;
            TextView linuxCmd = ViewBindings.findChildViewById(rootView, id);
            if (linuxCmd == null) {
                break missingId;
            }

            id = R.id.nameInput;
            TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = R.id.nameLayout;
            TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
            if (nameLayout == null) {
                break missingId;
            }

            id = R.id.setupSection;
            LinearLayout setupSection = ViewBindings.findChildViewById(rootView, id);
            if (setupSection == null) {
                break missingId;
            }

            id = R.id.windowsCmd;
            TextView windowsCmd = ViewBindings.findChildViewById(rootView, id);
            if (windowsCmd == null) {
                break missingId;
            }

            // Succeeds only when the layout's root is a ScrollView; another root type throws
            // ClassCastException despite all children being present.
            return new DialogAddServerBinding((ScrollView) rootView, cancelBtn, copyLinuxBtn,
                    copyWindowsBtn, createBtn, doneBtn, linuxCmd, nameInput, nameLayout, setupSection,
                    windowsCmd);
        }
        // Turns the numeric id back into a readable name, so a missing Linux command text reports
        // "Missing required view with ID: one.opencore.coreclaw:id/linuxCmd".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
