/*
 * Maps the main screen's DrawerLayout tree to typed fields: four included sections
 * (activity_bottom, activity_top, slide_left, slide_right), each wrapped in its own binding class,
 * plus a FrameLayout container, two LinearLayouts and two text views. The inflate overloads create
 * the tree and call bind, which checks all nine children in a fixed order and stops at the first
 * absent one, throwing a NullPointerException with its resource name. The root DrawerLayout is
 * stored twice, as rootView and as idDlMain, so both refer to one object.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.calderio.colorful.R;

public final class ActivityMainBinding {
   @NonNull
   private final DrawerLayout rootView;

   @NonNull
   public final ActivityBottomBinding activityBottom;

   @NonNull
   public final ActivityTopBinding activityTop;

   @NonNull
   public final DrawerLayout idDlMain;

   @NonNull
   public final FrameLayout idFlContainer;

   @NonNull
   public final LinearLayout idLlCon;

   @NonNull
   public final LinearLayout idLlToast;

   @NonNull
   public final TextView idTvOpen;

   @NonNull
   public final AppCompatTextView idTvPermission;

   @NonNull
   public final SlideLeftBinding slideLeft;

   @NonNull
   public final SlideRightBinding slideRight;

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * Widens the root to View for callers that need only that type, while getRootView keeps it
    * typed as DrawerLayout.
    */
   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params here; attaching happens by hand below, so
      // attachToParent true with a null parent throws NullPointerException at addView.
      View root = inflater.inflate(R.layout.activity_main, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public DrawerLayout getRootView() {
      return this.rootView;
   }

   private ActivityMainBinding(
      @NonNull DrawerLayout rootView,
      @NonNull ActivityBottomBinding activityBottom,
      @NonNull ActivityTopBinding activityTop,
      @NonNull DrawerLayout idDlMain,
      @NonNull FrameLayout idFlContainer,
      @NonNull LinearLayout idLlCon,
      @NonNull LinearLayout idLlToast,
      @NonNull TextView idTvOpen,
      @NonNull AppCompatTextView idTvPermission,
      @NonNull SlideLeftBinding slideLeft,
      @NonNull SlideRightBinding slideRight
   ) {
      this.rootView = rootView;
      this.activityBottom = activityBottom;
      this.activityTop = activityTop;
      this.idDlMain = idDlMain;
      this.idFlContainer = idFlContainer;
      this.idLlCon = idLlCon;
      this.idLlToast = idLlToast;
      this.idTvOpen = idTvOpen;
      this.idTvPermission = idTvPermission;
      this.slideLeft = slideLeft;
      this.slideRight = slideRight;
   }

   @NonNull
   public static ActivityMainBinding bind(@NonNull View rootView) {
      // Lookups run in the order bottom, top, container, con, toast, open, permission, slide_left,
      // slide_right, and id is set before each, so if id_ll_toast is absent the message carries
      // its resource name and the later four lookups never run.
      int id = R.id.activity_bottom;
      // includedView is reused for activity_bottom, activity_top and slide_left; each value is
      // handed to its binding's bind before the variable is overwritten.
      View includedView = ViewBindings.findChildViewById(rootView, R.id.activity_bottom);
      if (includedView != null) {
         ActivityBottomBinding activityBottom = ActivityBottomBinding.bind(includedView);
         id = R.id.activity_top;
         includedView = ViewBindings.findChildViewById(rootView, R.id.activity_top);
         if (includedView != null) {
            ActivityTopBinding activityTop = ActivityTopBinding.bind(includedView);
            // The cast happens only after both top and bottom includes are bound, so a root of
            // another type throws ClassCastException at this point rather than a missing-view
            // error.
            DrawerLayout drawerLayout = (DrawerLayout)rootView;
            id = R.id.id_fl_container;
            FrameLayout idFlContainer = ViewBindings.findChildViewById(rootView, R.id.id_fl_container);
            if (idFlContainer != null) {
               id = R.id.id_ll_con;
               LinearLayout idLlCon = ViewBindings.findChildViewById(rootView, R.id.id_ll_con);
               if (idLlCon != null) {
                  id = R.id.id_ll_toast;
                  LinearLayout idLlToast = ViewBindings.findChildViewById(rootView, R.id.id_ll_toast);
                  if (idLlToast != null) {
                     id = R.id.id_tv_open;
                     TextView idTvOpen = ViewBindings.findChildViewById(rootView, R.id.id_tv_open);
                     if (idTvOpen != null) {
                        id = R.id.id_tv_permission;
                        // The local is typed AppCompatTextView, so the view under id_tv_permission
                        // must be one; a plain TextView there throws ClassCastException on
                        // assignment.
                        AppCompatTextView idTvPermission = ViewBindings.findChildViewById(rootView, R.id.id_tv_permission);
                        if (idTvPermission != null) {
                           id = R.id.slide_left;
                           includedView = ViewBindings.findChildViewById(rootView, R.id.slide_left);
                           if (includedView != null) {
                              SlideLeftBinding slideLeft = SlideLeftBinding.bind(includedView);
                              id = R.id.slide_right;
                              View slideRightView = ViewBindings.findChildViewById(rootView, R.id.slide_right);
                              if (slideRightView != null) {
                                 SlideRightBinding slideRight = SlideRightBinding.bind(slideRightView);
                                 return new ActivityMainBinding(
                                    drawerLayout,
                                    activityBottom,
                                    activityTop,
                                    drawerLayout,
                                    idFlContainer,
                                    idLlCon,
                                    idLlToast,
                                    idTvOpen,
                                    idTvPermission,
                                    slideLeft,
                                    slideRight
                                 );
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached whenever any lookup returned null; getResourceName converts the ID held in id into
      // its full resource name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
