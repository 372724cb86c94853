/*
 * Binds the item_message_assistant layout, rooted in a LinearLayout, to its message text view and
 * the container that sits beside it. inflate creates the views and calls bind, which checks both
 * children exist before building the binding. If either is absent, bind throws instead of
 * returning a partial binding.
 */
package one.opencore.coreclaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import one.opencore.coreclaw.R;

public final class ItemMessageAssistantBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView assistantText;

    @NonNull
    public final LinearLayout toolContainer;

    /**
     * Only bind invokes this, so both fields are known non-null and fixed once set.
     */
    private ItemMessageAssistantBinding(@NonNull LinearLayout rootView, @NonNull TextView assistantText, @NonNull LinearLayout toolContainer) {
        this.rootView = rootView;
        this.assistantText = assistantText;
        this.toolContainer = toolContainer;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageAssistantBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageAssistantBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so root stays the inflated LinearLayout. Any attaching happens
        // through the explicit addView below, which throws NullPointerException if attachToParent
        // is true but parent is null.
        View root = inflater.inflate(R.layout.item_message_assistant, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageAssistantBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // assistantText is checked before toolContainer, so if both are missing the error names
        // assistantText.
        missingId: {
            id = R.id.assistantText;
            TextView assistantText = ViewBindings.findChildViewById(rootView, id);
            if (assistantText == null) {
                break missingId;
            }

            id = R.id.toolContainer;
            LinearLayout toolContainer = ViewBindings.findChildViewById(rootView, id);
            if (toolContainer == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; another type causes ClassCastException.
            return new ItemMessageAssistantBinding((LinearLayout) rootView, assistantText,
                    toolContainer);
        }
        // A missing container gives "Missing required view with ID:
        // one.opencore.coreclaw:id/toolContainer".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
