/*
 * Gives typed access to the guide screen's RelativeLayout root, its ViewPager and the LinearLayout
 * named guideLlPoint. The inflate overloads build the layout and delegate to bind, which requires
 * both children and throws a NullPointerException naming the first one absent.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.calderio.colorful.R;

public final class ActivityGuideBinding {
   @NonNull
   private final RelativeLayout rootView;

   @NonNull
   public final LinearLayout guideLlPoint;

   @NonNull
   public final ViewPager guideVp;

   @NonNull
   public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   @NonNull
   public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params; it is added to afterwards when attachToParent is
      // true, which therefore needs a non-null parent.
      View root = inflater.inflate(R.layout.activity_guide, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public RelativeLayout getRootView() {
      return this.rootView;
   }

   private ActivityGuideBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout guideLlPoint, @NonNull ViewPager guideVp) {
      this.rootView = rootView;
      this.guideLlPoint = guideLlPoint;
      this.guideVp = guideVp;
   }

   @NonNull
   public static ActivityGuideBinding bind(@NonNull View rootView) {
      // If guide_ll_point is missing, guide_vp is never looked up and the message names
      // guide_ll_point; id is advanced before each lookup to keep that pairing.
      int id = R.id.guide_ll_point;
      LinearLayout guideLlPoint = ViewBindings.findChildViewById(rootView, R.id.guide_ll_point);
      if (guideLlPoint != null) {
         id = R.id.guide_vp;
         ViewPager guideVp = ViewBindings.findChildViewById(rootView, R.id.guide_vp);
         if (guideVp != null) {
            // The cast expects the layout's root to be a RelativeLayout; any other root type
            // throws ClassCastException here, after both children were found.
            return new ActivityGuideBinding((RelativeLayout)rootView, guideLlPoint, guideVp);
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
