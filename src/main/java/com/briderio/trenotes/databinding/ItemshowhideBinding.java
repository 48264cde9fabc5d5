/*
 * Binds the seven SwitchCompat views of the itemshowhide layout, whose root is a TableLayout.
 * inflate builds the tree from R.layout.itemshowhide and passes it to bind. bind checks setting1
 * through setting7 in numeric order and constructs the binding only if all seven exist, so each
 * field is non-null on any instance.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ItemshowhideBinding implements ViewBinding {
  /**
   * The TableLayout root returned by getRoot; the switches are found beneath it, never as the root
   * itself.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final SwitchCompat setting1;

  @NonNull
  public final SwitchCompat setting2;

  @NonNull
  public final SwitchCompat setting3;

  @NonNull
  public final SwitchCompat setting4;

  @NonNull
  public final SwitchCompat setting5;

  @NonNull
  public final SwitchCompat setting6;

  @NonNull
  public final SwitchCompat setting7;

  private ItemshowhideBinding(@NonNull TableLayout rootView, @NonNull SwitchCompat setting1,
      @NonNull SwitchCompat setting2, @NonNull SwitchCompat setting3, @NonNull SwitchCompat setting4,
      @NonNull SwitchCompat setting5, @NonNull SwitchCompat setting6,
      @NonNull SwitchCompat setting7) {
    this.rootView = rootView;
    this.setting1 = setting1;
    this.setting2 = setting2;
    this.setting3 = setting3;
    this.setting4 = setting4;
    this.setting5 = setting5;
    this.setting6 = setting6;
    this.setting7 = setting7;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemshowhideBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is left detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemshowhideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching happens below, so the same root then goes through
    // bind in both cases.
    View root = inflater.inflate(R.layout.itemshowhide, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemshowhideBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // Since id is set just before each lookup, a break out of this block leaves the failing id in
    // place. If setting3 and setting6 are both missing, only setting3 is reported.
    missingId: {
      id = R.id.setting1;
      SwitchCompat setting1 = ViewBindings.findChildViewById(rootView, id);
      if (setting1 == null) {
        break missingId;
      }

      id = R.id.setting2;
      SwitchCompat setting2 = ViewBindings.findChildViewById(rootView, id);
      if (setting2 == null) {
        break missingId;
      }

      id = R.id.setting3;
      SwitchCompat setting3 = ViewBindings.findChildViewById(rootView, id);
      if (setting3 == null) {
        break missingId;
      }

      id = R.id.setting4;
      SwitchCompat setting4 = ViewBindings.findChildViewById(rootView, id);
      if (setting4 == null) {
        break missingId;
      }

      id = R.id.setting5;
      SwitchCompat setting5 = ViewBindings.findChildViewById(rootView, id);
      if (setting5 == null) {
        break missingId;
      }

      id = R.id.setting6;
      SwitchCompat setting6 = ViewBindings.findChildViewById(rootView, id);
      if (setting6 == null) {
        break missingId;
      }

      id = R.id.setting7;
      SwitchCompat setting7 = ViewBindings.findChildViewById(rootView, id);
      if (setting7 == null) {
        break missingId;
      }

      // The cast runs only after all seven switches were found; a root that is not a TableLayout
      // then throws ClassCastException.
      return new ItemshowhideBinding((TableLayout) rootView, setting1, setting2, setting3, setting4,
          setting5, setting6, setting7);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
