/*
 * Looks up two LinearLayouts by id under a root view and stores them in the activity's fields,
 * then nulls those fields on unbind. Both constructors end in the two-argument one, which keeps
 * the activity in target so that unbind can reach it later.
 */
package com.norrolio.reachmePlus.vcard.Activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

/**
 * Binds the add-contact button and the bottom bar. The decor-view constructor needs the content
 * view set first, and a second unbind throws.
 */
public final class HomeMainActivity_ViewBinding implements Unbinder {
  private HomeMainActivity target;

  public HomeMainActivity_ViewBinding(HomeMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeMainActivity_ViewBinding(HomeMainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found under source or the view is not a
    // LinearLayout, and the quoted text names the field in that error.
    target.fabAddContact = Utils.findRequiredViewAsType(source, R.id.fabAddContact, "field 'fabAddContact'", LinearLayout.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'layoutBottom'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabAddContact = null;
    target.layoutBottom = null;
  }
}
