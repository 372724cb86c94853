/*
 * Gives typed, null-checked access to the views of the activity_chat layout, whose root must be a
 * LinearLayout. Both inflate overloads end in bind, which resolves all seven required children by
 * id and passes them to the private constructor. A binding therefore exists only when every view
 * was found. Callers then read the public final fields instead of repeating lookups, and getRoot
 * supplies the view to display.
 */
package one.opencore.coreclaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import one.opencore.coreclaw.R;

public final class ActivityChatBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText messageInput;

    @NonNull
    public final RecyclerView messageList;

    @NonNull
    public final TextView modeSelector;

    @NonNull
    public final TextView modelSelector;

    @NonNull
    public final ImageButton moreBtn;

    @NonNull
    public final ImageButton sendBtn;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Only bind calls this constructor, so every field is non-null and is assigned exactly once
     * for the life of the binding.
     */
    private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull EditText messageInput, @NonNull RecyclerView messageList, @NonNull TextView modeSelector, @NonNull TextView modelSelector, @NonNull ImageButton moreBtn, @NonNull ImageButton sendBtn, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.messageInput = messageInput;
        this.messageList = messageList;
        this.modeSelector = modeSelector;
        this.modelSelector = modelSelector;
        this.moreBtn = moreBtn;
        this.sendBtn = sendBtn;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent leaves the root without layout params from a container,
        // detached for the caller to attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so that root is the inflated layout itself rather than
        // parent. Passing parent still lets the inflater build layout params that suit it.
        View root = inflater.inflate(R.layout.activity_chat, parent, false);
        // If attachToParent is true while parent is null, the addView call below throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // Lookups run in a fixed order, so when several views are missing only the earliest is
        // reported. For example, if both messageInput and toolbar are absent, the error names
        // messageInput. Reaching the return means all seven were found.
        missingId: {
            id = R.id.messageInput;
            EditText messageInput = ViewBindings.findChildViewById(rootView, id);
            if (messageInput == null) {
                break missingId;
            }

            id = R.id.messageList;
            RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
            if (messageList == null) {
                break missingId;
            }

            id = R.id.modeSelector;
            TextView modeSelector = ViewBindings.findChildViewById(rootView, id);
            if (modeSelector == null) {
                break missingId;
            }

            id = R.id.modelSelector;
            TextView modelSelector = ViewBindings.findChildViewById(rootView, id);
            if (modelSelector == null) {
                break missingId;
            }

            id = R.id.moreBtn;
            ImageButton moreBtn = ViewBindings.findChildViewById(rootView, id);
            if (moreBtn == null) {
                break missingId;
            }

            id = R.id.sendBtn;
            ImageButton sendBtn = ViewBindings.findChildViewById(rootView, id);
            if (sendBtn == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type fails here
            // with ClassCastException.
            return new ActivityChatBinding((LinearLayout) rootView, messageInput, messageList,
                    modeSelector, modelSelector, moreBtn, sendBtn, toolbar);
        }
        // getResourceName gives the full form, e.g. one.opencore.coreclaw:id/sendBtn, so the
        // message reads "Missing required view with ID: one.opencore.coreclaw:id/sendBtn".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
