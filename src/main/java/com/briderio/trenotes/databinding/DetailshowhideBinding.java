/*
 * Wraps the detailshowhide layout, whose root is a ScrollView, and exposes its nine SwitchCompat
 * descendants as final fields. Both inflate overloads end in bind, and callers may also pass an
 * already inflated root straight to bind. bind resolves every switch by id before the constructor
 * runs, so a returned binding never holds a missing view; a layout lacking any switch makes bind
 * throw instead.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class DetailshowhideBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each switch is found once in bind and fixed by final, so reading a field never repeats the
   * lookup.
   */
  @NonNull
  public final SwitchCompat setting10;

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

  @NonNull
  public final SwitchCompat setting8;

  @NonNull
  public final SwitchCompat setting9;

  /**
   * Only bind calls this private constructor, and only after every lookup returned a view, which
   * is what lets the fields be marked non-null.
   */
  private DetailshowhideBinding(@NonNull ScrollView rootView, @NonNull SwitchCompat setting10,
      @NonNull SwitchCompat setting2, @NonNull SwitchCompat setting3,
      @NonNull SwitchCompat setting4, @NonNull SwitchCompat setting5,
      @NonNull SwitchCompat setting6, @NonNull SwitchCompat setting7,
      @NonNull SwitchCompat setting8, @NonNull SwitchCompat setting9) {
    this.rootView = rootView;
    this.setting10 = setting10;
    this.setting2 = setting2;
    this.setting3 = setting3;
    this.setting4 = setting4;
    this.setting5 = setting5;
    this.setting6 = setting6;
    this.setting7 = setting7;
    this.setting8 = setting8;
    this.setting9 = setting9;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailshowhideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailshowhideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here; attaching is done on the next
    // line so that the new root, not the parent, reaches bind. With attachToParent true the parent
    // must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.detailshowhide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailshowhideBinding bind(@NonNull View rootView) {
    // Looks up each child view, breaking out with the id of the first one missing.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several switches are absent the message names the
      // first: with setting3 and setting7 both gone, id holds R.id.setting3 when the break
      // happens.
      id = R.id.setting10;
      SwitchCompat setting10 = ViewBindings.findChildViewById(rootView, id);
      if (setting10 == null) {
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

      id = R.id.setting8;
      SwitchCompat setting8 = ViewBindings.findChildViewById(rootView, id);
      if (setting8 == null) {
        break missingId;
      }

      id = R.id.setting9;
      SwitchCompat setting9 = ViewBindings.findChildViewById(rootView, id);
      if (setting9 == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, even after every switch
      // was found.
      return new DetailshowhideBinding((ScrollView) rootView, setting10, setting2, setting3,
          setting4, setting5, setting6, setting7, setting8, setting9);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
