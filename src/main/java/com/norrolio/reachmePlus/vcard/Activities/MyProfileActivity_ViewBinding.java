/*
 * Fills the activity's profile fields with views from its layout and clears them again. The
 * constructor looks up each required id under a root view and casts the result into the matching
 * activity field. unbind() later sets those same fields to null, and a second unbind() throws. No
 * listeners are installed, so any click handling must be wired by the activity itself.
 */
package com.norrolio.reachmePlus.vcard.Activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class MyProfileActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is nulled by unbind(), which marks the binder as used up.
   */
  private MyProfileActivity target;

  public MyProfileActivity_ViewBinding(MyProfileActivity target) {
    // Looks up views under the window's decor view, so this needs the activity's content view to
    // be set first, or the lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public MyProfileActivity_ViewBinding(MyProfileActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is absent or the
    // view is not of the stated class, so a mismatched layout fails at bind time.
    target.back_relative = Utils.findRequiredViewAsType(source, R.id.back_relative, "field 'back_relative'", RelativeLayout.class);
    target.imgAccountProfile = Utils.findRequiredViewAsType(source, R.id.img_account_profile, "field 'imgAccountProfile'", CircleImageView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.floatingActionButton, "field 'floatingActionButton'", ImageView.class);
    target.edtMobile = Utils.findRequiredViewAsType(source, R.id.edt_mobile, "field 'edtMobile'", EditText.class);
    target.edtPersonname = Utils.findRequiredViewAsType(source, R.id.edt_personname, "field 'edtPersonname'", EditText.class);
    target.edtLastname = Utils.findRequiredViewAsType(source, R.id.edt_lastname, "field 'edtLastname'", EditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.edtOrganisation = Utils.findRequiredViewAsType(source, R.id.edt_organisation, "field 'edtOrganisation'", EditText.class);
    target.edtDesignationProfile = Utils.findRequiredViewAsType(source, R.id.edt_designation_profile, "field 'edtDesignationProfile'", EditText.class);
    target.edtStreet = Utils.findRequiredViewAsType(source, R.id.edt_street, "field 'edtStreet'", EditText.class);
    target.edtCity = Utils.findRequiredViewAsType(source, R.id.edt_city, "field 'edtCity'", EditText.class);
    target.edtState = Utils.findRequiredViewAsType(source, R.id.edt_state, "field 'edtState'", EditText.class);
    target.edtZip = Utils.findRequiredViewAsType(source, R.id.edt_zip, "field 'edtZip'", EditText.class);
    target.edtCountry = Utils.findRequiredViewAsType(source, R.id.edt_country, "field 'edtCountry'", EditText.class);
    // edtCountryCode is bound as a TextView, so the layout may use any TextView type for this id.
    target.edtCountryCode = Utils.findRequiredViewAsType(source, R.id.edtCountryCode, "field 'edtCountryCode'", TextView.class);
    target.layoutSave = Utils.findRequiredViewAsType(source, R.id.layout_save, "field 'layoutSave'", TextView.class);
    target.edtAddNote = Utils.findRequiredViewAsType(source, R.id.edtAddNote, "field 'edtAddNote'", EditText.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    target.linear_flag = Utils.findRequiredViewAsType(source, R.id.linear_flag, "field 'linear_flag'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyProfileActivity target = this.target;
    // Nulling the field before clearing means a repeated call fails fast with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here. After unbinding, the activity's view
    // fields are null and must not be used.
    target.back_relative = null;
    target.imgAccountProfile = null;
    target.floatingActionButton = null;
    target.edtMobile = null;
    target.edtPersonname = null;
    target.edtLastname = null;
    target.edtEmail = null;
    target.edtOrganisation = null;
    target.edtDesignationProfile = null;
    target.edtStreet = null;
    target.edtCity = null;
    target.edtState = null;
    target.edtZip = null;
    target.edtCountry = null;
    target.edtCountryCode = null;
    target.layoutSave = null;
    target.edtAddNote = null;
    target.flag = null;
    target.linear_flag = null;
  }
}
