/*
 * Binds LogFragment's contact-list views (fast scrollers, swipe-refresh containers, search inputs,
 * group and header layouts) and attaches click handling to four of them. Those four views get a
 * debouncing listener that forwards every click to the fragment's single onClick, and their View
 * references are kept here so unbind can remove the listeners. Unbind nulls all twenty-six
 * fragment fields, then detaches and forgets the four clickable views; a second unbind throws.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller;

public final class LogFragment_ViewBinding implements Unbinder {
  private LogFragment target;

  /**
   * This and the next three fields hold the clickable views themselves, apart from the fragment
   * fields, so their listeners can still be cleared after those fields are nulled.
   */
  private View appSearchCloseView;

  private View phoneSearchCloseView;

  private View linResetCancelForPhoneView;

  private View linResetCancelForAppView;

  /**
   * target is final because the anonymous click listeners below capture it.
   */
  public LogFragment_ViewBinding(final LogFragment target, View source) {
    this.target = target;

    // Plain bindings throw, naming the field, if the id is missing or the view has the wrong
    // class.
    target.fast_scroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fast_scroller'", RecyclerViewFastScroller.class);
    target.fast_scrollerPhone = Utils.findRequiredViewAsType(source, R.id.fast_scrollerPhone, "field 'fast_scrollerPhone'", RecyclerViewFastScroller.class);
    target.lin_phoneSearch = Utils.findRequiredViewAsType(source, R.id.lin_phoneSearch, "field 'lin_phoneSearch'", LinearLayout.class);
    target.layoutSelectGroup = Utils.findRequiredViewAsType(source, R.id.layout_select_group, "field 'layoutSelectGroup'", LinearLayout.class);
    target.linSearchParent = Utils.findRequiredViewAsType(source, R.id.linSearchParent, "field 'linSearchParent'", LinearLayout.class);
    target.txtCRMConnect = Utils.findRequiredViewAsType(source, R.id.txtCRMConnect, "field 'txtCRMConnect'", TextView.class);
    target.swipToRefresh = Utils.findRequiredViewAsType(source, R.id.swipToRefresh, "field 'swipToRefresh'", SwipeRefreshLayout.class);
    target.swipToRefreshForApp = Utils.findRequiredViewAsType(source, R.id.swipToRefreshForApp, "field 'swipToRefreshForApp'", SwipeRefreshLayout.class);
    target.linAppContact = Utils.findRequiredViewAsType(source, R.id.linAppContact, "field 'linAppContact'", LinearLayout.class);
    target.linMyContact = Utils.findRequiredViewAsType(source, R.id.linMyContact, "field 'linMyContact'", LinearLayout.class);
    target.linCRMConnect = Utils.findRequiredViewAsType(source, R.id.linCRMConnect, "field 'linCRMConnect'", LinearLayout.class);
    target.card_appSearch = Utils.findRequiredViewAsType(source, R.id.card_appSearch, "field 'card_appSearch'", CardView.class);
    target.linSearchViewAppContact = Utils.findRequiredViewAsType(source, R.id.linSearchViewAppContact, "field 'linSearchViewAppContact'", LinearLayout.class);
    target.linSearchViewPhoneContact = Utils.findRequiredViewAsType(source, R.id.linSearchViewPhoneContact, "field 'linSearchViewPhoneContact'", LinearLayout.class);
    target.relvForMyContact = Utils.findRequiredViewAsType(source, R.id.relvForMyContact, "field 'relvForMyContact'", RelativeLayout.class);
    target.relvForMyApp = Utils.findRequiredViewAsType(source, R.id.relvForMyApp, "field 'relvForMyApp'", RelativeLayout.class);
    target.edtAppSearch = Utils.findRequiredViewAsType(source, R.id.edtAppSearch, "field 'edtAppSearch'", EditText.class);
    target.edtPhoneSearch = Utils.findRequiredViewAsType(source, R.id.edtPhoneSearch, "field 'edtPhoneSearch'", EditText.class);
    target.linear_ViewHeader = Utils.findRequiredViewAsType(source, R.id.linear_ViewHeader, "field 'linear_ViewHeader'", LinearLayout.class);
    // Views with a click handler are found untyped first; the description also names onClick so a
    // missing id reports both bindings.
    View view = Utils.findRequiredView(source, R.id.appSearchClose, "field 'appSearchClose' and method 'onClick'");
    // castView then checks the type and assigns the same object to the fragment field.
    target.appSearchClose = Utils.castView(view, R.id.appSearchClose, "field 'appSearchClose'", ImageView.class);
    appSearchCloseView = view;
    // The listener holds the fragment through target, so it keeps the fragment reachable until
    // unbind removes it. ButterKnife's debouncing listener ignores clicks on any debounced view
    // until a runnable it posts after the accepted click has run, so a fast double tap reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four handlers call the same method, so onClick must tell them apart by the clicked
        // view, for example by its id.
        target.onClick(p0);
      }
    });
    target.linForGroup = Utils.findRequiredViewAsType(source, R.id.linForGroup, "field 'linForGroup'", LinearLayout.class);
    // The local view variable is reused for each clickable lookup; the per-view fields above keep
    // each one.
    view = Utils.findRequiredView(source, R.id.phoneSearchClose, "field 'phoneSearchClose' and method 'onClick'");
    target.phoneSearchClose = Utils.castView(view, R.id.phoneSearchClose, "field 'phoneSearchClose'", ImageView.class);
    phoneSearchCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // txtGroupName is bound from the snake-case id txt_group_name.
    target.txtGroupName = Utils.findRequiredViewAsType(source, R.id.txt_group_name, "field 'txtGroupName'", TextView.class);
    target.relvBottomSearchView = Utils.findRequiredViewAsType(source, R.id.relvBottomSearchView, "field 'relvBottomSearchView'", RelativeLayout.class);
    // The reset/cancel rows are LinearLayouts wired exactly like the close icons, also sending
    // clicks to onClick.
    view = Utils.findRequiredView(source, R.id.linResetCancelForPhone, "field 'linResetCancelForPhone' and method 'onClick'");
    target.linResetCancelForPhone = Utils.castView(view, R.id.linResetCancelForPhone, "field 'linResetCancelForPhone'", LinearLayout.class);
    linResetCancelForPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linResetCancelForApp, "field 'linResetCancelForApp' and method 'onClick'");
    target.linResetCancelForApp = Utils.castView(view, R.id.linResetCancelForApp, "field 'linResetCancelForApp'", LinearLayout.class);
    linResetCancelForAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling the field first makes a repeat call throw before any
    // view field is touched.
    LogFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Clears every fragment field bound in the constructor, in the same order.
    target.fast_scroller = null;
    target.fast_scrollerPhone = null;
    target.lin_phoneSearch = null;
    target.layoutSelectGroup = null;
    target.linSearchParent = null;
    target.txtCRMConnect = null;
    target.swipToRefresh = null;
    target.swipToRefreshForApp = null;
    target.linAppContact = null;
    target.linMyContact = null;
    target.linCRMConnect = null;
    target.card_appSearch = null;
    target.linSearchViewAppContact = null;
    target.linSearchViewPhoneContact = null;
    target.relvForMyContact = null;
    target.relvForMyApp = null;
    target.edtAppSearch = null;
    target.edtPhoneSearch = null;
    target.linear_ViewHeader = null;
    target.appSearchClose = null;
    target.linForGroup = null;
    target.phoneSearchClose = null;
    target.txtGroupName = null;
    target.relvBottomSearchView = null;
    target.linResetCancelForPhone = null;
    target.linResetCancelForApp = null;

    // Removing each listener releases the fragment captured inside it; the stored views are then
    // nulled so this binding also lets go of them.
    appSearchCloseView.setOnClickListener(null);
    appSearchCloseView = null;
    phoneSearchCloseView.setOnClickListener(null);
    phoneSearchCloseView = null;
    linResetCancelForPhoneView.setOnClickListener(null);
    linResetCancelForPhoneView = null;
    linResetCancelForAppView.setOnClickListener(null);
    linResetCancelForAppView = null;
  }
}
