/*
 * Connects CardInfoFragment's twenty-two contact-card views to its fields: profile image, editable
 * name, phone, email, organisation, designation and address inputs, note input, save control and
 * group controls. Construction fills every field from the given root in one pass and unbind nulls
 * the same set, so adding a view means editing both lists.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CardInfoFragment_ViewBinding implements Unbinder {
  private CardInfoFragment target;

  /**
   * All lookups are required; if any id is missing from the inflated layout the constructor throws
   * partway, leaving earlier fields set and later ones untouched.
   */
  public CardInfoFragment_ViewBinding(CardInfoFragment target, View source) {
    this.target = target;

    // The profile image must be a CircleImageView from the circleimageview library, not a plain
    // ImageView.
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
    // layoutSave is a TextView despite its name.
    target.layoutSave = Utils.findRequiredViewAsType(source, R.id.layout_save, "field 'layoutSave'", TextView.class);
    // txtAddGroup is typed as EditText, not TextView.
    target.txtAddGroup = Utils.findRequiredViewAsType(source, R.id.txt_add_group, "field 'txtAddGroup'", EditText.class);
    target.btnGroupSave = Utils.findRequiredViewAsType(source, R.id.btn_group_save, "field 'btnGroupSave'", Button.class);
    // spinnerGroup is bound as a Button, not a Spinner.
    target.spinnerGroup = Utils.findRequiredViewAsType(source, R.id.spinner_group, "field 'spinnerGroup'", Button.class);
    // The divider is kept as a plain View, so no type cast or type check is done for it.
    target.SplitLineHor1 = Utils.findRequiredView(source, R.id.SplitLine_hor1, "field 'SplitLineHor1'");
    target.btnAddGroups = Utils.findRequiredViewAsType(source, R.id.btn_add_groups, "field 'btnAddGroups'", ImageView.class);
    target.layoutGroup = Utils.findRequiredViewAsType(source, R.id.layout_group, "field 'layoutGroup'", LinearLayout.class);
    target.layoutAddGroup = Utils.findRequiredViewAsType(source, R.id.layout_add_group, "field 'layoutAddGroup'", LinearLayout.class);
    // edtAddNote uses the camel-case id edtAddNote while most other ids here use snake case.
    target.edtAddNote = Utils.findRequiredViewAsType(source, R.id.edtAddNote, "field 'edtAddNote'", EditText.class);
  }

  @Override
  public void unbind() {
    // Throws on a second call, because the first sets the stored target to null.
    CardInfoFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulls the fields in the same order they were bound, dropping the fragment's references to
    // views of the old layout.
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
    target.layoutSave = null;
    target.txtAddGroup = null;
    target.btnGroupSave = null;
    target.spinnerGroup = null;
    target.SplitLineHor1 = null;
    target.btnAddGroups = null;
    target.layoutGroup = null;
    target.layoutAddGroup = null;
    target.edtAddNote = null;
  }
}
