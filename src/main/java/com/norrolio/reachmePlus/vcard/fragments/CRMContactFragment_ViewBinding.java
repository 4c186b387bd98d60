/*
 * Binds the CRM search form fields, search button, result list, empty-state panel and root layout
 * of CRMContactFragment, and releases them on unbind. Lookups run against the root view passed in,
 * so the layout must be inflated first.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

public final class CRMContactFragment_ViewBinding implements Unbinder {
  private CRMContactFragment target;

  public CRMContactFragment_ViewBinding(CRMContactFragment target, View source) {
    this.target = target;

    // Field names and layout ids differ here: id_firstName, id_lastName and id_CompanyName come
    // from the edt_ ids, so renaming either side needs both changed.
    target.id_firstName = Utils.findRequiredViewAsType(source, R.id.edt_firstName, "field 'id_firstName'", EditText.class);
    target.id_lastName = Utils.findRequiredViewAsType(source, R.id.edt_lastName, "field 'id_lastName'", EditText.class);
    target.id_CompanyName = Utils.findRequiredViewAsType(source, R.id.edt_CompanyName, "field 'id_CompanyName'", EditText.class);
    target.id_btnSearchCRM = Utils.findRequiredViewAsType(source, R.id.btnSearchCRM, "field 'id_btnSearchCRM'", ImageView.class);
    target.recycler_log = Utils.findRequiredViewAsType(source, R.id.recycler_log, "field 'recycler_log'", RecyclerView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    // no_transactions is a ConstraintLayout in this layout; a layout that gave it another type
    // would make this throw.
    target.no_transactions = Utils.findRequiredViewAsType(source, R.id.no_transactions, "field 'no_transactions'", ConstraintLayout.class);
    // root_view is taken from the id root.
    target.root_view = Utils.findRequiredViewAsType(source, R.id.root, "field 'root_view'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CRMContactFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so a repeated call is caught by the check above.
    this.target = null;

    target.id_firstName = null;
    target.id_lastName = null;
    target.id_CompanyName = null;
    target.id_btnSearchCRM = null;
    target.recycler_log = null;
    target.textView = null;
    target.no_transactions = null;
    target.root_view = null;
  }
}
