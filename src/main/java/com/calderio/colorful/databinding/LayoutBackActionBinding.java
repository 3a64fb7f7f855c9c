/*
 * Binds the back-action bar, whose only required child is the back arrow. It is inflated on its
 * own or bound from a view that already exists, as ActivityCheckVersionBinding does with its
 * include.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.calderio.colorful.R;

/**
 * Typed references for layout_back_action, the title bar with the back arrow that other layouts
 * include.
 */
public final class LayoutBackActionBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final ImageView idIvBack;

   @NonNull
   public static LayoutBackActionBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   /**
    * Inflates without attaching and then adds the root by hand, so the binding always wraps the
    * bar's own root; parent may only be null when attachToParent is false.
    */
   @NonNull
   public static LayoutBackActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.layout_back_action, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public LinearLayout getRootView() {
      return this.rootView;
   }

   private LayoutBackActionBinding(@NonNull LinearLayout rootView, @NonNull ImageView idIvBack) {
      this.rootView = rootView;
      this.idIvBack = idIvBack;
   }

   /**
    * Throws a NullPointerException naming id_iv_back when the arrow is missing, and a
    * ClassCastException when the root is not a LinearLayout.
    */
   @NonNull
   public static LayoutBackActionBinding bind(@NonNull View rootView) {
      int id = R.id.id_iv_back;
      ImageView idIvBack = ViewBindings.findChildViewById(rootView, R.id.id_iv_back);
      if (idIvBack != null) {
         return new LayoutBackActionBinding((LinearLayout)rootView, idIvBack);
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
