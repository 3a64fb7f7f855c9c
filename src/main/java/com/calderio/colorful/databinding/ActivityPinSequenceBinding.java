/*
 * Binds the PIN-sequence layout, a LinearLayout root with fourteen required children: faqButton
 * (itself a LinearLayout), nine ImageViews id_iv_pin_r00, r01, r02, r10, r11, r12, r20, r21 and
 * r22, three display ImageViews suffixed b, g and r, and a send ImageView. The inflate overloads
 * build the tree and call bind, which checks the children one after another in that order and
 * throws a NullPointerException naming the first one it cannot find. Only when all fourteen are
 * present is the root cast and an instance created, with the root stored as both rootView and
 * idLlCon.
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

public final class ActivityPinSequenceBinding {
   @NonNull
   private final LinearLayout rootView;

   /**
    * Declared as LinearLayout, so the layout must place a LinearLayout or a subclass under
    * faqButton for the assignment in bind to succeed.
    */
   @NonNull
   public final LinearLayout faqButton;

   @NonNull
   public final ImageView idIvPinR00;

   @NonNull
   public final ImageView idIvPinR01;

   @NonNull
   public final ImageView idIvPinR02;

   @NonNull
   public final ImageView idIvPinR10;

   @NonNull
   public final ImageView idIvPinR11;

   @NonNull
   public final ImageView idIvPinR12;

   @NonNull
   public final ImageView idIvPinR20;

   @NonNull
   public final ImageView idIvPinR21;

   @NonNull
   public final ImageView idIvPinR22;

   @NonNull
   public final ImageView idIvPinSequenceDisplayB;

   @NonNull
   public final ImageView idIvPinSequenceDisplayG;

   @NonNull
   public final ImageView idIvPinSequenceDisplayR;

   @NonNull
   public final ImageView idIvPinSequenceSend;

   /**
    * The same object as rootView; no separate lookup is made for it, because the child searches in
    * bind look only beneath the root.
    */
   @NonNull
   public final LinearLayout idLlCon;

   /**
    * Inflates without a parent, so the root gets no layout params from a container until it is
    * added somewhere.
    */
   @NonNull
   public static ActivityPinSequenceBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      // Returns the same object as getRootView, widened to View.
      return this.getRootView();
   }

   @NonNull
   public static ActivityPinSequenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params here; attaching is done by hand below, so
      // attachToParent true with a null parent throws NullPointerException at addView.
      View root = inflater.inflate(R.layout.activity_pin_sequence, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public LinearLayout getRootView() {
      return this.rootView;
   }

   /**
    * Private, so instances come only from bind; the parameter order (root, faqButton, nine pins,
    * display B, G, R, send, idLlCon) must match the argument list in bind, since all pin and
    * display arguments share the ImageView type and a swap would still compile.
    */
   private ActivityPinSequenceBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout faqButton,
      @NonNull ImageView idIvPinR00,
      @NonNull ImageView idIvPinR01,
      @NonNull ImageView idIvPinR02,
      @NonNull ImageView idIvPinR10,
      @NonNull ImageView idIvPinR11,
      @NonNull ImageView idIvPinR12,
      @NonNull ImageView idIvPinR20,
      @NonNull ImageView idIvPinR21,
      @NonNull ImageView idIvPinR22,
      @NonNull ImageView idIvPinSequenceDisplayB,
      @NonNull ImageView idIvPinSequenceDisplayG,
      @NonNull ImageView idIvPinSequenceDisplayR,
      @NonNull ImageView idIvPinSequenceSend,
      @NonNull LinearLayout idLlCon
   ) {
      this.rootView = rootView;
      this.faqButton = faqButton;
      this.idIvPinR00 = idIvPinR00;
      this.idIvPinR01 = idIvPinR01;
      this.idIvPinR02 = idIvPinR02;
      this.idIvPinR10 = idIvPinR10;
      this.idIvPinR11 = idIvPinR11;
      this.idIvPinR12 = idIvPinR12;
      this.idIvPinR20 = idIvPinR20;
      this.idIvPinR21 = idIvPinR21;
      this.idIvPinR22 = idIvPinR22;
      this.idIvPinSequenceDisplayB = idIvPinSequenceDisplayB;
      this.idIvPinSequenceDisplayG = idIvPinSequenceDisplayG;
      this.idIvPinSequenceDisplayR = idIvPinSequenceDisplayR;
      this.idIvPinSequenceSend = idIvPinSequenceSend;
      this.idLlCon = idLlCon;
   }

   @NonNull
   public static ActivityPinSequenceBinding bind(@NonNull View rootView) {
      // id always names the lookup in progress: if faqButton and pins r00 through r11 are found
      // but r12 is not, id is id_iv_pin_r12 when the check fails, the message names it, and
      // nothing after r12 is looked up.
      int id = R.id.faqButton;
      LinearLayout faqButton = ViewBindings.findChildViewById(rootView, R.id.faqButton);
      if (faqButton != null) {
         id = R.id.id_iv_pin_r00;
         // The assignment assumes the layout declares an ImageView under this ID. A different view
         // type throws ClassCastException, not the missing-view error.
         ImageView pinR00 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r00);
         if (pinR00 != null) {
            id = R.id.id_iv_pin_r01;
            ImageView pinR01 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r01);
            if (pinR01 != null) {
               id = R.id.id_iv_pin_r02;
               ImageView pinR02 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r02);
               if (pinR02 != null) {
                  id = R.id.id_iv_pin_r10;
                  ImageView pinR10 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r10);
                  if (pinR10 != null) {
                     id = R.id.id_iv_pin_r11;
                     ImageView pinR11 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r11);
                     if (pinR11 != null) {
                        id = R.id.id_iv_pin_r12;
                        ImageView pinR12 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r12);
                        if (pinR12 != null) {
                           id = R.id.id_iv_pin_r20;
                           ImageView pinR20 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r20);
                           if (pinR20 != null) {
                              id = R.id.id_iv_pin_r21;
                              ImageView pinR21 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r21);
                              if (pinR21 != null) {
                                 id = R.id.id_iv_pin_r22;
                                 ImageView pinR22 = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_r22);
                                 if (pinR22 != null) {
                                    id = R.id.id_iv_pin_sequence_display_b;
                                    // The display views are looked up in B, G, R order, so when
                                    // several are absent id_iv_pin_sequence_display_b is the one
                                    // reported.
                                    ImageView displayB = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_sequence_display_b);
                                    if (displayB != null) {
                                       id = R.id.id_iv_pin_sequence_display_g;
                                       ImageView displayG = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_sequence_display_g);
                                       if (displayG != null) {
                                          id = R.id.id_iv_pin_sequence_display_r;
                                          ImageView displayR = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_sequence_display_r);
                                          if (displayR != null) {
                                             id = R.id.id_iv_pin_sequence_send;
                                             ImageView sendButton = ViewBindings.findChildViewById(rootView, R.id.id_iv_pin_sequence_send);
                                             if (sendButton != null) {
                                                // The cast waits until every child was found; a root
                                                // other than LinearLayout throws ClassCastException
                                                // here rather than the missing-view error.
                                                LinearLayout linearLayout = (LinearLayout)rootView;
                                                // linearLayout appears first and last in the
                                                // argument list, filling rootView and idLlCon.
                                                return new ActivityPinSequenceBinding(
                                                   linearLayout,
                                                   faqButton,
                                                   pinR00,
                                                   pinR01,
                                                   pinR02,
                                                   pinR10,
                                                   pinR11,
                                                   pinR12,
                                                   pinR20,
                                                   pinR21,
                                                   pinR22,
                                                   displayB,
                                                   displayG,
                                                   displayR,
                                                   sendButton,
                                                   linearLayout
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
                  }
               }
            }
         }
      }

      // Shared exit for all fourteen checks; getResourceName turns the integer ID into its
      // resource name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
