/*
 * Gives typed access to the item_tool_card layout: a LinearLayout root with a toolHeader row and
 * the tool name, argument, chevron and output texts. inflate builds the layout and passes its root
 * to bind, which finds all five views once and throws with the missing id's resource name if any
 * is absent. The result cannot change, so callers keep it and use the fields instead of searching
 * the tree again.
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

public final class ItemToolCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toolArg;

  @NonNull
  public final TextView toolChevron;

  @NonNull
  public final LinearLayout toolHeader;

  @NonNull
  public final TextView toolName;

  @NonNull
  public final TextView toolOutput;

  private ItemToolCardBinding(@NonNull LinearLayout rootView, @NonNull TextView toolArg,
      @NonNull TextView toolChevron, @NonNull LinearLayout toolHeader, @NonNull TextView toolName,
      @NonNull TextView toolOutput) {
    this.rootView = rootView;
    this.toolArg = toolArg;
    this.toolChevron = toolChevron;
    this.toolHeader = toolHeader;
    this.toolName = toolName;
    this.toolOutput = toolOutput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToolCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemToolCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the returned view is the card root that bind
    // expects; an attachToParent of true with a null parent throws.
    View root = inflater.inflate(R.layout.item_tool_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemToolCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its lookup, so breaking out leaves the first missing view's id;
    // with toolArg and toolChevron present but toolHeader absent, the error names toolHeader.
    missingId: {
      id = R.id.toolArg;
      TextView toolArg = ViewBindings.findChildViewById(rootView, id);
      if (toolArg == null) {
        break missingId;
      }

      id = R.id.toolChevron;
      TextView toolChevron = ViewBindings.findChildViewById(rootView, id);
      if (toolChevron == null) {
        break missingId;
      }

      id = R.id.toolHeader;
      // toolHeader must be a LinearLayout found beneath rootView, a nested row distinct from the
      // root.
      LinearLayout toolHeader = ViewBindings.findChildViewById(rootView, id);
      if (toolHeader == null) {
        break missingId;
      }

      id = R.id.toolName;
      TextView toolName = ViewBindings.findChildViewById(rootView, id);
      if (toolName == null) {
        break missingId;
      }

      id = R.id.toolOutput;
      TextView toolOutput = ViewBindings.findChildViewById(rootView, id);
      if (toolOutput == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is handed a view that is not a
      // LinearLayout.
      return new ItemToolCardBinding((LinearLayout) rootView, toolArg, toolChevron, toolHeader,
          toolName, toolOutput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
