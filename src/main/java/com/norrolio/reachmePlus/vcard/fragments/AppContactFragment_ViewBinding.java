/*
 * Wires six views of AppContactFragment's layout into its fields and nulls them on unbind. The
 * fragment must pass the root it inflated, since there is no constructor that finds a view on its
 * own.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

public final class AppContactFragment_ViewBinding implements Unbinder {
  private AppContactFragment target;

  public AppContactFragment_ViewBinding(AppContactFragment target, View source) {
    this.target = target;

    // Every lookup searches below source and throws, naming the quoted field, when the id is
    // absent or the view is not of the given class.
    target.linear_spinner = Utils.findRequiredViewAsType(source, R.id.linear_spinner, "field 'linear_spinner'", LinearLayout.class);
    target.layoutFirstLoad = Utils.findRequiredViewAsType(source, R.id.layoutFirstLoad, "field 'layoutFirstLoad'", RelativeLayout.class);
    target.txt_group_name = Utils.findRequiredViewAsType(source, R.id.txt_group_name, "field 'txt_group_name'", TextView.class);
    target.edtPhoneSearch = Utils.findRequiredViewAsType(source, R.id.edtPhoneSearch, "field 'edtPhoneSearch'", EditText.class);
    target.phoneSearchClose = Utils.findRequiredViewAsType(source, R.id.phoneSearchClose, "field 'phoneSearchClose'", ImageView.class);
    target.top_linear = Utils.findRequiredViewAsType(source, R.id.top_linear, "field 'top_linear'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind sees the already-null target and throws rather than silently doing nothing.
    AppContactFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.linear_spinner = null;
    target.layoutFirstLoad = null;
    target.txt_group_name = null;
    target.edtPhoneSearch = null;
    target.phoneSearchClose = null;
    target.top_linear = null;
  }
}
