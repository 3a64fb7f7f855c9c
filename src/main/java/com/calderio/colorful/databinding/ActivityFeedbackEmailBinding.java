/*
 * Holds typed references to the feedback-email layout's views: a ClickButton, a title TextView and
 * an included back-action section wrapped in LayoutBackActionBinding. Both inflate overloads build
 * the tree and pass it to bind, which looks the children up in a fixed order and either returns a
 * full instance or throws a NullPointerException naming the first absent ID.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.calderio.colorful.R;
import com.calderio.colorful.views.ClickButton;

public final class ActivityFeedbackEmailBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final ClickButton emailButton;

   @NonNull
   public final LinearLayout idLlCon;

   @NonNull
   public final LayoutBackActionBinding layoutBackAction;

   @NonNull
   public final TextView title;

   @NonNull
   public static ActivityFeedbackEmailBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   @NonNull
   public static ActivityFeedbackEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params here, and attaching is done by hand below, so
      // attachToParent true with a null parent throws NullPointerException at addView.
      View root = inflater.inflate(R.layout.activity_feedback_email, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public LinearLayout getRootView() {
      return this.rootView;
   }

   private ActivityFeedbackEmailBinding(
      @NonNull LinearLayout rootView,
      @NonNull ClickButton emailButton,
      @NonNull LinearLayout idLlCon,
      @NonNull LayoutBackActionBinding layoutBackAction,
      @NonNull TextView title
   ) {
      this.rootView = rootView;
      this.emailButton = emailButton;
      this.idLlCon = idLlCon;
      this.layoutBackAction = layoutBackAction;
      this.title = title;
   }

   @NonNull
   public static ActivityFeedbackEmailBinding bind(@NonNull View rootView) {
      // id is set before each lookup, so if emailButton is found but layout_back_action is not,
      // the message names layout_back_action and title is never searched for.
      int id = R.id.emailButton;
      ClickButton emailButton = ViewBindings.findChildViewById(rootView, R.id.emailButton);
      if (emailButton != null) {
         LinearLayout linearLayout = (LinearLayout)rootView;
         id = R.id.layout_back_action;
         View backActionView = ViewBindings.findChildViewById(rootView, R.id.layout_back_action);
         if (backActionView != null) {
            LayoutBackActionBinding layoutBackAction = LayoutBackActionBinding.bind(backActionView);
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
            if (title != null) {
               // The root LinearLayout fills both rootView and idLlCon, since the child lookups
               // search only beneath the root and could not return it.
               return new ActivityFeedbackEmailBinding(linearLayout, emailButton, linearLayout, layoutBackAction, title);
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
