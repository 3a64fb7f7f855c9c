/*
 * Binds activity_check_version to typed fields, by inflating the layout or by taking an existing
 * root view. bind looks up every required child and throws if one is missing, so a binding that
 * exists always has all its views. The back-action bar is bound by its own
 * LayoutBackActionBinding, reached through layoutBackAction.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.calderio.colorful.R;

/**
 * Typed references for activity_check_version: the new-version panel, the already-latest panel
 * and the button under them.
 */
public final class ActivityCheckVersionBinding {
   /**
    * The layout's root, cast to LinearLayout in bind; getRoot and getRootView both return it.
    */
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final Button checkButton;

   /**
    * A nested binding for the included back-action bar, built from the child view with that
    * include's id.
    */
   @NonNull
   public final LayoutBackActionBinding layoutBackAction;

   /**
    * The panel for the already-latest case; the two panels share the screen, and the code that
    * shows or hides them is not in this class.
    */
   @NonNull
   public final LinearLayout llAlreadyLatestVersion;

   @NonNull
   public final LinearLayout llHaveNewVersion;

   @NonNull
   public final TextView tvUpdateContent;

   @NonNull
   public final TextView tvUpdatePoint;

   @NonNull
   public final TextView tvVersionNumber;

   @NonNull
   public final TextView tvVersionNumberNow;

   /**
    * Inflates with no parent, so the root's layout parameters from the XML are not resolved
    * against any container.
    */
   @NonNull
   public static ActivityCheckVersionBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   /**
    * The inflate call always passes false and adds the view by hand, so the returned binding wraps
    * the layout's own root and never the parent. With attachToParent true, parent must not be
    * null, or addView fails with a NullPointerException.
    */
   @NonNull
   public static ActivityCheckVersionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.activity_check_version, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public LinearLayout getRootView() {
      return this.rootView;
   }

   private ActivityCheckVersionBinding(
      @NonNull LinearLayout rootView,
      @NonNull Button checkButton,
      @NonNull LayoutBackActionBinding layoutBackAction,
      @NonNull LinearLayout llAlreadyLatestVersion,
      @NonNull LinearLayout llHaveNewVersion,
      @NonNull TextView tvUpdateContent,
      @NonNull TextView tvUpdatePoint,
      @NonNull TextView tvVersionNumber,
      @NonNull TextView tvVersionNumberNow
   ) {
      this.rootView = rootView;
      this.checkButton = checkButton;
      this.layoutBackAction = layoutBackAction;
      this.llAlreadyLatestVersion = llAlreadyLatestVersion;
      this.llHaveNewVersion = llHaveNewVersion;
      this.tvUpdateContent = tvUpdateContent;
      this.tvUpdatePoint = tvUpdatePoint;
      this.tvVersionNumber = tvVersionNumber;
      this.tvVersionNumberNow = tvVersionNumberNow;
   }

   /**
    * Looks the children up in a fixed order, updating id before each lookup, so the exception
    * names the first child that is missing. For example, if checkButton and the back bar exist but
    * ll_already_latest_version does not, id still holds that id when the chain falls through. The
    * cast to LinearLayout throws ClassCastException if the root is another kind of view.
    */
   @NonNull
   public static ActivityCheckVersionBinding bind(@NonNull View rootView) {
      int id = R.id.checkButton;
      Button checkButton = ViewBindings.findChildViewById(rootView, R.id.checkButton);
      if (checkButton != null) {
         id = R.id.layout_back_action;
         View backActionView = ViewBindings.findChildViewById(rootView, R.id.layout_back_action);
         if (backActionView != null) {
            // Throws its own missing-view exception if the included bar has no back arrow, before
            // the later lookups run.
            LayoutBackActionBinding layoutBackAction = LayoutBackActionBinding.bind(backActionView);
            id = R.id.ll_already_latest_version;
            LinearLayout llAlreadyLatestVersion = ViewBindings.findChildViewById(rootView, R.id.ll_already_latest_version);
            if (llAlreadyLatestVersion != null) {
               id = R.id.ll_have_new_version;
               LinearLayout llHaveNewVersion = ViewBindings.findChildViewById(rootView, R.id.ll_have_new_version);
               if (llHaveNewVersion != null) {
                  id = R.id.tv_update_content;
                  TextView tvUpdateContent = ViewBindings.findChildViewById(rootView, R.id.tv_update_content);
                  if (tvUpdateContent != null) {
                     id = R.id.tv_update_point;
                     TextView tvUpdatePoint = ViewBindings.findChildViewById(rootView, R.id.tv_update_point);
                     if (tvUpdatePoint != null) {
                        id = R.id.tv_version_number;
                        TextView tvVersionNumber = ViewBindings.findChildViewById(rootView, R.id.tv_version_number);
                        if (tvVersionNumber != null) {
                           id = R.id.tv_version_number_now;
                           TextView tvVersionNumberNow = ViewBindings.findChildViewById(rootView, R.id.tv_version_number_now);
                           if (tvVersionNumberNow != null) {
                              return new ActivityCheckVersionBinding((LinearLayout)rootView, checkButton, layoutBackAction,
                                 llAlreadyLatestVersion, llHaveNewVersion, tvUpdateContent, tvUpdatePoint, tvVersionNumber,
                                 tvVersionNumberNow);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Turns the numeric id into its resource name so the message names the view, not a number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
