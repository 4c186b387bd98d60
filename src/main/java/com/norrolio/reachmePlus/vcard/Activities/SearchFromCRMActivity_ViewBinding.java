/*
 * Attaches SearchFromCRMActivity's search view, list, fast scroller, back icon and empty-state
 * text to its fields, then detaches them on unbind. The constructor must run after the layout
 * holding these ids is in place, and unbind may be called at most once.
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

public final class SearchFromCRMActivity_ViewBinding implements Unbinder {
  private SearchFromCRMActivity target;

  public SearchFromCRMActivity_ViewBinding(SearchFromCRMActivity target) {
    // Delegates with the decor view as root, which covers the whole window including the content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public SearchFromCRMActivity_ViewBinding(SearchFromCRMActivity target, View source) {
    this.target = target;

    target.id_search = Utils.findRequiredViewAsType(source, R.id.id_search, "field 'id_search'", SearchView.class);
    target.recycler_log = Utils.findRequiredViewAsType(source, R.id.recycler_log, "field 'recycler_log'", RecyclerView.class);
    target.fast_scroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fast_scroller'", RecyclerViewFastScroller.class);
    target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbarBack, "field 'toolbarBack'", ImageView.class);
    target.no_transactions = Utils.findRequiredViewAsType(source, R.id.no_transactions, "field 'no_transactions'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the field to a local and nulls it first, so a second unbind finds null and throws
    // instead of clearing the fields twice.
    SearchFromCRMActivity target = this.target;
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
