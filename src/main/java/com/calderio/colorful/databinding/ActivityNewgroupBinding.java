/*
 * Binds the new-group layout, a LinearLayout root with two ListViews, idLvNearbyDevices and
 * idLvRecentDevices. The inflate overloads create the tree and pass it to bind, which requires
 * both lists and throws a NullPointerException naming the first one missing.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.calderio.colorful.R;

public final class ActivityNewgroupBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final ListView idLvNearbyDevices;

   @NonNull
   public final ListView idLvRecentDevices;

   @NonNull
   public static ActivityNewgroupBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   @NonNull
   public static ActivityNewgroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params; attaching is done afterwards by hand, so
      // attachToParent true needs a non-null parent.
      View root = inflater.inflate(R.layout.activity_newgroup, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public LinearLayout getRootView() {
      return this.rootView;
   }

   private ActivityNewgroupBinding(
      @NonNull LinearLayout rootView, @NonNull ListView idLvNearbyDevices, @NonNull ListView idLvRecentDevices
   ) {
      this.rootView = rootView;
      this.idLvNearbyDevices = idLvNearbyDevices;
      this.idLvRecentDevices = idLvRecentDevices;
   }

   @NonNull
   public static ActivityNewgroupBinding bind(@NonNull View rootView) {
      // The nearby list is checked first, so when both lists are absent the message names
      // id_lv_nearby_devices.
      int id = R.id.id_lv_nearby_devices;
      ListView nearbyDevices = ViewBindings.findChildViewById(rootView, R.id.id_lv_nearby_devices);
      if (nearbyDevices != null) {
         id = R.id.id_lv_recent_devices;
         ListView recentDevices = ViewBindings.findChildViewById(rootView, R.id.id_lv_recent_devices);
         if (recentDevices != null) {
            // The root cast comes last; a root that is not a LinearLayout throws
            // ClassCastException even when both lists exist.
            return new ActivityNewgroupBinding((LinearLayout)rootView, nearbyDevices, recentDevices);
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
