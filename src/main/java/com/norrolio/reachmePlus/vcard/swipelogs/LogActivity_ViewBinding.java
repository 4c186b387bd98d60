/*
 * Finds the log list and its fast scroller in a view tree, stores them in a LogActivity's fields,
 * and nulls them on unbind; lookup fails on a missing or wrong-typed view.
 */
package com.norrolio.reachmePlus.vcard.swipelogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller;

public final class LogActivity_ViewBinding implements Unbinder {
  private LogActivity target;

  public LogActivity_ViewBinding(LogActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LogActivity_ViewBinding(LogActivity target, View source) {
    this.target = target;

    target.recycler_log = Utils.findRequiredViewAsType(source, R.id.recycler_log, "field 'recycler_log'", RecyclerView.class);
    target.fast_scroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fast_scroller'", RecyclerViewFastScroller.class);
  }

  @Override
  public void unbind() {
    LogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.recycler_log = null;
    target.fast_scroller = null;
  }
}
