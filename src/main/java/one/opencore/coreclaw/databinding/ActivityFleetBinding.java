/*
 * Binds the activity_fleet layout, whose root must be a CoordinatorLayout, to typed fields for its
 * list, refresh container, buttons, empty-state text and toolbar. inflate builds the view tree and
 * delegates to bind, and bind can also wrap a tree inflated elsewhere. bind checks the six
 * required children in a fixed order and builds the binding only when every one exists. Otherwise
 * it throws with the resource name of the first absent id.
 */
package one.opencore.coreclaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import one.opencore.coreclaw.R;

public final class ActivityFleetBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FloatingActionButton addServerFab;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final RecyclerView serverList;

    @NonNull
    public final ImageButton settingsBtn;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Reached only from bind after every lookup succeeded, so each final field holds a non-null
     * view.
     */
    private ActivityFleetBinding(@NonNull CoordinatorLayout rootView, @NonNull FloatingActionButton addServerFab, @NonNull TextView emptyText, @NonNull RecyclerView serverList, @NonNull ImageButton settingsBtn, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.addServerFab = addServerFab;
        this.emptyText = emptyText;
        this.serverList = serverList;
        this.settingsBtn = settingsBtn;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFleetBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with a null parent and no attaching, so the returned root is not yet in any
        // hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFleetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches on its own here. The optional addView below does it instead,
        // which keeps root pointing at the inflated CoordinatorLayout rather than at parent.
        View root = inflater.inflate(R.layout.activity_fleet, parent, false);
        // A true attachToParent with a null parent makes the next line throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFleetBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // id is reassigned before each lookup, so after a break it names the view that failed. If
        // both emptyText and swipeRefresh were missing, emptyText is reported because it is
        // checked earlier.
        missingId: {
            id = R.id.addServerFab;
            FloatingActionButton addServerFab = ViewBindings.findChildViewById(rootView, id);
            if (addServerFab == null) {
                break missingId;
            }

            id = R.id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.serverList;
            RecyclerView serverList = ViewBindings.findChildViewById(rootView, id);
            if (serverList == null) {
                break missingId;
            }

            id = R.id.settingsBtn;
            ImageButton settingsBtn = ViewBindings.findChildViewById(rootView, id);
            if (settingsBtn == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // A root that is not a CoordinatorLayout would throw ClassCastException here, even
            // though every child was found.
            return new ActivityFleetBinding((CoordinatorLayout) rootView, addServerFab, emptyText,
                    serverList, settingsBtn, swipeRefresh, toolbar);
        }
        // For a missing refresh container the resulting message is "Missing required view with ID:
        // one.opencore.coreclaw:id/swipeRefresh".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
