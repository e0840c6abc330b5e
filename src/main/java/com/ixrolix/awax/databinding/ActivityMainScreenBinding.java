/*
 * Holds typed references into the activity_main_screen layout: its CoordinatorLayout root,
 * twenty-eight views found by id, and two nested bindings built over two further views. Either
 * inflate overload inflates the layout and passes its root to bind. bind looks up thirty ids in a
 * fixed order, hands the two nested roots to LayoutTechSupportBinding.bind and
 * IncludeDrawerBinding.bind as it reaches them, and gives everything to the private constructor.
 * The first id that cannot be found ends the lookup with a NullPointerException naming that
 * resource. All fields are final, so the binding keeps the views that bind found and this class
 * never resolves them again.
 */
package com.ixrolix.awax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.robinhood.ticker.TickerView;
import com.ixrolix.awax.R;

public final class ActivityMainScreenBinding implements ViewBinding {
  /**
   * Root of the tree, private and returned by getRoot typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageSwitcher bgImag;

  @NonNull
  public final FrameLayout bottomLayout;

  /**
   * Not a view but the binding that LayoutTechSupportBinding.bind builds over the view found at
   * R.id.bottomSheetSupport.
   */
  @NonNull
  public final LayoutTechSupportBinding bottomSheetSupport;

  @NonNull
  public final FrameLayout center;

  /**
   * Typed only as View, so callers get just the View API through this field; the same holds for
   * topBar.
   */
  @NonNull
  public final View center2;

  @NonNull
  public final FrameLayout dimForeground;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Nested binding like bottomSheetSupport, built by IncludeDrawerBinding.bind over the view with
   * id frame_drawer.
   */
  @NonNull
  public final IncludeDrawerBinding frameDrawer;

  @NonNull
  public final ImageSwitcher icBlockRequest;

  @NonNull
  public final ImageSwitcher icMenu;

  @NonNull
  public final ImageView icPull;

  @NonNull
  public final ImageSwitcher icSiteBlock;

  @NonNull
  public final ImageSwitcher icTrafficSave;

  @NonNull
  public final ImageSwitcher icVirus;

  @NonNull
  public final ImageView imgAwax;

  @NonNull
  public final ImageView imgBtnAwax;

  @NonNull
  public final FloatingActionButton logsButton;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final NavigationView naviView;

  @NonNull
  public final ImageView techSupportButton;

  @NonNull
  public final TextView textRequestBlock;

  @NonNull
  public final TickerView textRequestBlockCount;

  @NonNull
  public final TextView textSiteBlock;

  @NonNull
  public final TickerView textSiteBlockCount;

  @NonNull
  public final TextView textTrafficSave;

  @NonNull
  public final TickerView textTrafficSaveCount;

  @NonNull
  public final TextView textVirus;

  @NonNull
  public final TickerView textVirusCount;

  @NonNull
  public final TextView titleStartAbout;

  @NonNull
  public final View topBar;

  /**
   * Called only from bind, once all thirty lookups have succeeded and both nested bindings exist.
   * Parameters, fields and lookups share one order, and a new view must be added to all of them in
   * step.
   */
  private ActivityMainScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageSwitcher bgImag, @NonNull FrameLayout bottomLayout,
      @NonNull LayoutTechSupportBinding bottomSheetSupport, @NonNull FrameLayout center,
      @NonNull View center2, @NonNull FrameLayout dimForeground, @NonNull DrawerLayout drawerLayout,
      @NonNull IncludeDrawerBinding frameDrawer, @NonNull ImageSwitcher icBlockRequest,
      @NonNull ImageSwitcher icMenu, @NonNull ImageView icPull, @NonNull ImageSwitcher icSiteBlock,
      @NonNull ImageSwitcher icTrafficSave, @NonNull ImageSwitcher icVirus,
      @NonNull ImageView imgAwax, @NonNull ImageView imgBtnAwax,
      @NonNull FloatingActionButton logsButton, @NonNull RelativeLayout mainLayout,
      @NonNull NavigationView naviView, @NonNull ImageView techSupportButton,
      @NonNull TextView textRequestBlock, @NonNull TickerView textRequestBlockCount,
      @NonNull TextView textSiteBlock, @NonNull TickerView textSiteBlockCount,
      @NonNull TextView textTrafficSave, @NonNull TickerView textTrafficSaveCount,
      @NonNull TextView textVirus, @NonNull TickerView textVirusCount,
      @NonNull TextView titleStartAbout, @NonNull View topBar) {
    this.rootView = rootView;
    this.bgImag = bgImag;
    this.bottomLayout = bottomLayout;
    this.bottomSheetSupport = bottomSheetSupport;
    this.center = center;
    this.center2 = center2;
    this.dimForeground = dimForeground;
    this.drawerLayout = drawerLayout;
    this.frameDrawer = frameDrawer;
    this.icBlockRequest = icBlockRequest;
    this.icMenu = icMenu;
    this.icPull = icPull;
    this.icSiteBlock = icSiteBlock;
    this.icTrafficSave = icTrafficSave;
    this.icVirus = icVirus;
    this.imgAwax = imgAwax;
    this.imgBtnAwax = imgBtnAwax;
    this.logsButton = logsButton;
    this.mainLayout = mainLayout;
    this.naviView = naviView;
    this.techSupportButton = techSupportButton;
    this.textRequestBlock = textRequestBlock;
    this.textRequestBlockCount = textRequestBlockCount;
    this.textSiteBlock = textSiteBlock;
    this.textSiteBlockCount = textSiteBlockCount;
    this.textTrafficSave = textTrafficSave;
    this.textTrafficSaveCount = textTrafficSaveCount;
    this.textVirus = textVirus;
    this.textVirusCount = textVirusCount;
    this.titleStartAbout = titleStartAbout;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container, and the caller must
    // attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and attaching happens through the explicit addView below. With
    // attachToParent true, parent must be non-null, or addView fails with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws while the root is already a child of
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainScreenBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its resource name.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return. id keeps the id that
    // was last tried, which is the one reported after the block.
    missingId: {
      id = R.id.bg_imag;
      ImageSwitcher bgImag = ViewBindings.findChildViewById(rootView, id);
      if (bgImag == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.bottomSheetSupport;
      // Found as a plain View because it is only passed on to LayoutTechSupportBinding.bind.
      // Whatever that call does with the subtree happens before center and the later ids are
      // looked up, and any exception it raises leaves this method from here.
      View bottomSheetSupport = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetSupport == null) {
        break missingId;
      }
      LayoutTechSupportBinding bottomSheetSupportBinding = LayoutTechSupportBinding.bind(bottomSheetSupport);

      id = R.id.center;
      FrameLayout center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.center2;
      View center2 = ViewBindings.findChildViewById(rootView, id);
      if (center2 == null) {
        break missingId;
      }

      id = R.id.dimForeground;
      FrameLayout dimForeground = ViewBindings.findChildViewById(rootView, id);
      if (dimForeground == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.frame_drawer;
      // As with bottomSheetSupport, the raw view is not stored. Only the IncludeDrawerBinding
      // built from it reaches the constructor, and that bind call runs before ic_block_request and
      // the later ids are checked.
      View frameDrawer = ViewBindings.findChildViewById(rootView, id);
      if (frameDrawer == null) {
        break missingId;
      }
      IncludeDrawerBinding frameDrawerBinding = IncludeDrawerBinding.bind(frameDrawer);

      id = R.id.ic_block_request;
      ImageSwitcher icBlockRequest = ViewBindings.findChildViewById(rootView, id);
      if (icBlockRequest == null) {
        break missingId;
      }

      id = R.id.ic_menu;
      ImageSwitcher icMenu = ViewBindings.findChildViewById(rootView, id);
      if (icMenu == null) {
        break missingId;
      }

      id = R.id.ic_pull;
      ImageView icPull = ViewBindings.findChildViewById(rootView, id);
      if (icPull == null) {
        break missingId;
      }

      id = R.id.ic_site_block;
      ImageSwitcher icSiteBlock = ViewBindings.findChildViewById(rootView, id);
      if (icSiteBlock == null) {
        break missingId;
      }

      id = R.id.ic_traffic_save;
      ImageSwitcher icTrafficSave = ViewBindings.findChildViewById(rootView, id);
      if (icTrafficSave == null) {
        break missingId;
      }

      id = R.id.ic_virus;
      ImageSwitcher icVirus = ViewBindings.findChildViewById(rootView, id);
      if (icVirus == null) {
        break missingId;
      }

      id = R.id.img_awax;
      ImageView imgAwax = ViewBindings.findChildViewById(rootView, id);
      if (imgAwax == null) {
        break missingId;
      }

      id = R.id.img_btn_awax;
      ImageView imgBtnAwax = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnAwax == null) {
        break missingId;
      }

      id = R.id.logsButton;
      FloatingActionButton logsButton = ViewBindings.findChildViewById(rootView, id);
      if (logsButton == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.navi_view;
      NavigationView naviView = ViewBindings.findChildViewById(rootView, id);
      if (naviView == null) {
        break missingId;
      }

      id = R.id.techSupportButton;
      ImageView techSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (techSupportButton == null) {
        break missingId;
      }

      id = R.id.text_request_block;
      TextView textRequestBlock = ViewBindings.findChildViewById(rootView, id);
      if (textRequestBlock == null) {
        break missingId;
      }

      id = R.id.text_request_block_count;
      TickerView textRequestBlockCount = ViewBindings.findChildViewById(rootView, id);
      if (textRequestBlockCount == null) {
        break missingId;
      }

      id = R.id.text_site_block;
      TextView textSiteBlock = ViewBindings.findChildViewById(rootView, id);
      if (textSiteBlock == null) {
        break missingId;
      }

      id = R.id.text_site_block_count;
      TickerView textSiteBlockCount = ViewBindings.findChildViewById(rootView, id);
      if (textSiteBlockCount == null) {
        break missingId;
      }

      id = R.id.text_traffic_save;
      TextView textTrafficSave = ViewBindings.findChildViewById(rootView, id);
      if (textTrafficSave == null) {
        break missingId;
      }

      id = R.id.text_traffic_save_count;
      TickerView textTrafficSaveCount = ViewBindings.findChildViewById(rootView, id);
      if (textTrafficSaveCount == null) {
        break missingId;
      }

      id = R.id.text_virus;
      TextView textVirus = ViewBindings.findChildViewById(rootView, id);
      if (textVirus == null) {
        break missingId;
      }

      id = R.id.text_virus_count;
      TickerView textVirusCount = ViewBindings.findChildViewById(rootView, id);
      if (textVirusCount == null) {
        break missingId;
      }

      id = R.id.title_start_about;
      TextView titleStartAbout = ViewBindings.findChildViewById(rootView, id);
      if (titleStartAbout == null) {
        break missingId;
      }

      id = R.id.topBar;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException after every
      // lookup has passed. The two nested bindings take the place of their raw views in the
      // argument list.
      return new ActivityMainScreenBinding((CoordinatorLayout) rootView, bgImag, bottomLayout,
          bottomSheetSupportBinding, center, center2, dimForeground, drawerLayout,
          frameDrawerBinding, icBlockRequest, icMenu, icPull, icSiteBlock, icTrafficSave, icVirus,
          imgAwax, imgBtnAwax, logsButton, mainLayout, naviView, techSupportButton, textRequestBlock,
          textRequestBlockCount, textSiteBlock, textSiteBlockCount, textTrafficSave,
          textTrafficSaveCount, textVirus, textVirusCount, titleStartAbout, topBar);
    }
    // Only the first missing id is reported. For example, if both ic_menu and topBar are absent,
    // the lookup stops at ic_menu and the message ends in ":id/ic_menu", so topBar is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
