/*
 * Holds the views of one item_server card: a MaterialCardView root with server name, meta line,
 * status text and a plain status dot view. inflate creates the layout and hands it to bind, which
 * resolves all four children once; bind can also wrap a card that is already inflated. The fields
 * are final, so callers read the views directly for the card's whole life.
 */
package one.opencore.coreclaw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import one.opencore.coreclaw.R;

public final class ItemServerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView serverMeta;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final View statusDot;

  @NonNull
  public final TextView statusText;

  private ItemServerBinding(@NonNull MaterialCardView rootView, @NonNull TextView serverMeta,
      @NonNull TextView serverName, @NonNull View statusDot, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.serverMeta = serverMeta;
    this.serverName = serverName;
    this.statusDot = statusDot;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the card itself, not parent; adding it by hand afterwards keeps
    // bind working on the card. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first absent view; for example, a card with
    // serverMeta but no serverName leaves id at R.id.serverName, and that resource name goes into
    // the exception.
    missingId: {
      id = R.id.serverMeta;
      TextView serverMeta = ViewBindings.findChildViewById(rootView, id);
      if (serverMeta == null) {
        break missingId;
      }

      id = R.id.serverName;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.statusDot;
      // statusDot is typed as plain View, so any view class carrying that id passes this check.
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new ItemServerBinding((MaterialCardView) rootView, serverMeta, serverName, statusDot,
          statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
