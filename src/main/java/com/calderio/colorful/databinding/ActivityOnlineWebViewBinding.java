/*
 * Binds the online web-view layout, a FrameLayout root holding a WebView and a FloatingActionsMenu
 * with four FloatingActionButtons whose IDs end in back, close, home and next. Either inflate
 * overload builds the tree and passes it to bind, which looks up all six children one after
 * another and throws a NullPointerException naming the first one it cannot find; an instance is
 * built only when all six exist. The fields are public and final, so callers read the views
 * directly, and the root is reachable through getRootView as a FrameLayout or through getRoot as a
 * View.
 */
package com.calderio.colorful.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.calderio.colorful.R;
import com.calderio.colorful.views.floatingactionbutton.FloatingActionButton;
import com.calderio.colorful.views.floatingactionbutton.FloatingActionsMenu;

public final class ActivityOnlineWebViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final FloatingActionButton idFabNavigationBack;

   @NonNull
   public final FloatingActionButton idFabNavigationClose;

   @NonNull
   public final FloatingActionButton idFabNavigationHome;

   @NonNull
   public final FloatingActionButton idFabNavigationNext;

   @NonNull
   public final FloatingActionsMenu idFamNavigationMenu;

   @NonNull
   public final WebView idWbMusicWebsite;

   @NonNull
   public static ActivityOnlineWebViewBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public View getRoot() {
      return this.getRootView();
   }

   @NonNull
   public static ActivityOnlineWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params here; attaching is done by hand below, so
      // attachToParent true with a null parent throws NullPointerException at addView.
      View root = inflater.inflate(R.layout.activity_online_web_view, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public FrameLayout getRootView() {
      return this.rootView;
   }

   private ActivityOnlineWebViewBinding(
      @NonNull FrameLayout rootView,
      @NonNull FloatingActionButton idFabNavigationBack,
      @NonNull FloatingActionButton idFabNavigationClose,
      @NonNull FloatingActionButton idFabNavigationHome,
      @NonNull FloatingActionButton idFabNavigationNext,
      @NonNull FloatingActionsMenu idFamNavigationMenu,
      @NonNull WebView idWbMusicWebsite
   ) {
      this.rootView = rootView;
      this.idFabNavigationBack = idFabNavigationBack;
      this.idFabNavigationClose = idFabNavigationClose;
      this.idFabNavigationHome = idFabNavigationHome;
      this.idFabNavigationNext = idFabNavigationNext;
      this.idFamNavigationMenu = idFamNavigationMenu;
      this.idWbMusicWebsite = idWbMusicWebsite;
   }

   @NonNull
   public static ActivityOnlineWebViewBinding bind(@NonNull View rootView) {
      // Worked case: if back, close and home are found but next is missing, id is set to
      // id_fab_navigation_next before the failed lookup, so the message names that button and the
      // menu and WebView are never searched for.
      int id = R.id.id_fab_navigation_back;
      FloatingActionButton backButton = ViewBindings.findChildViewById(rootView, R.id.id_fab_navigation_back);
      if (backButton != null) {
         id = R.id.id_fab_navigation_close;
         FloatingActionButton closeButton = ViewBindings.findChildViewById(rootView, R.id.id_fab_navigation_close);
         if (closeButton != null) {
            id = R.id.id_fab_navigation_home;
            FloatingActionButton homeButton = ViewBindings.findChildViewById(rootView, R.id.id_fab_navigation_home);
            if (homeButton != null) {
               id = R.id.id_fab_navigation_next;
               FloatingActionButton nextButton = ViewBindings.findChildViewById(rootView, R.id.id_fab_navigation_next);
               if (nextButton != null) {
                  id = R.id.id_fam_navigation_menu;
                  // The local's FloatingActionsMenu type must match the view under
                  // id_fam_navigation_menu; otherwise the assignment throws ClassCastException.
                  FloatingActionsMenu navigationMenu = ViewBindings.findChildViewById(rootView, R.id.id_fam_navigation_menu);
                  if (navigationMenu != null) {
                     id = R.id.id_wb_music_website;
                     WebView musicWebsite = ViewBindings.findChildViewById(rootView, R.id.id_wb_music_website);
                     if (musicWebsite != null) {
                        // The root is cast to FrameLayout only after all six children resolved;
                        // the buttons are passed in back, close, home, next order to match the
                        // constructor.
                        return new ActivityOnlineWebViewBinding((FrameLayout)rootView, backButton, closeButton, homeButton, nextButton, navigationMenu, musicWebsite);
                     }
                  }
               }
            }
         }
      }

      // id now holds whichever lookup returned null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
