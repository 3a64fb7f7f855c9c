/*
 * Binds the instructions layout, a LinearLayout root holding a ComposeView and an included
 * back-action section. bind looks up describe_Compose first, then the layout_back_action view,
 * which it wraps in LayoutBackActionBinding, and stores the root LinearLayout both as rootView and
 * as idLlCon.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;

import com.calderio.colorful.R;

public final class ActivityInstructionsBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final ComposeView describeCompose;

   @NonNull
   public final LinearLayout idLlCon;

   @NonNull
   public final LayoutBackActionBinding layoutBackAction;

   @NonNull
   public static ActivityInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   @NonNull
   public static ActivityInstructionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params here; attaching is done by hand below, so
      // attachToParent true needs a non-null parent or addView throws NullPointerException.
      View root = inflater.inflate(R.layout.activity_instructions, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public LinearLayout getRootView() {
      return this.rootView;
   }

   private ActivityInstructionsBinding(
      @NonNull LinearLayout rootView,
      @NonNull ComposeView describeCompose,
      @NonNull LinearLayout idLlCon,
      @NonNull LayoutBackActionBinding layoutBackAction
   ) {
      this.rootView = rootView;
      this.describeCompose = describeCompose;
      this.idLlCon = idLlCon;
      this.layoutBackAction = layoutBackAction;
   }

   @NonNull
   public static ActivityInstructionsBinding bind(@NonNull View rootView) {
      int id = R.id.describe_Compose;
      ComposeView describeCompose = ViewBindings.findChildViewById(rootView, R.id.describe_Compose);
      if (describeCompose != null) {
         // The root is cast only once the ComposeView was found, so a missing describe_Compose
         // reports that ID instead of failing on a wrong root type.
         LinearLayout linearLayout = (LinearLayout)rootView;
         View backActionView = ViewBindings.findChildViewById(rootView, R.id.layout_back_action);
         if (backActionView != null) {
            LayoutBackActionBinding layoutBackAction = LayoutBackActionBinding.bind(backActionView);
            return new ActivityInstructionsBinding(linearLayout, describeCompose, linearLayout, layoutBackAction);
         }

         // id is updated only after the back-action lookup returned null, unlike the steps that
         // set it beforehand, yet the reported name is the same either way: describe_Compose when
         // the ComposeView is absent, layout_back_action when only the include is.
         id = R.id.layout_back_action;
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
