/*
 * Binds the search screen's five views from the inflated layout into fields of
 * SearchFromCRMActivity1, and clears them again on unbind. Construction looks up each view by id
 * and stores it in the activity; unbind nulls the same fields and may run only once per binding
 * instance.
 */
package com.norrolio.reachmePlus.vcard.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller;

public final class SearchFromCRMActivity1_ViewBinding implements Unbinder {
  private SearchFromCRMActivity1 target;

  public SearchFromCRMActivity1_ViewBinding(SearchFromCRMActivity1 target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or every lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public SearchFromCRMActivity1_ViewBinding(SearchFromCRMActivity1 target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.id_search = Utils.findRequiredViewAsType(source, R.id.id_search, "field 'id_search'", SearchView.class);
    target.recycler_log = Utils.findRequiredViewAsType(source, R.id.recycler_log, "field 'recycler_log'", RecyclerView.class);
    target.fast_scroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fast_scroller'", RecyclerViewFastScroller.class);
    target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbarBack, "field 'toolbarBack'", ImageView.class);
    target.no_transactions = Utils.findRequiredViewAsType(source, R.id.no_transactions, "field 'no_transactions'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchFromCRMActivity1 target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.id_search = null;
    target.recycler_log = null;
    target.fast_scroller = null;
    target.toolbarBack = null;
    target.no_transactions = null;
  }
}
