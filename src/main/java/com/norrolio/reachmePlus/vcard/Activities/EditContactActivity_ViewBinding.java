/*
 * Binds the activity's fields to its layout views and routes clicks on four of those views to the
 * activity's onClick(View). The constructor finds each required view under a root view and assigns
 * it to the activity's field. For each clickable view it also keeps the view in a private field
 * and installs a debouncing listener that forwards to target.onClick. unbind() must follow the
 * constructor exactly once: it nulls the activity's fields, then detaches the four listeners
 * through the binder's own references. Because all four share one handler, the activity's onClick
 * must tell them apart by the view it receives.
 */
package com.norrolio.reachmePlus.vcard.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class EditContactActivity_ViewBinding implements Unbinder {
  private EditContactActivity target;

  /**
   * This and the next three fields keep the clickable views separately from the activity's fields.
   * unbind() can then still reach them to remove the listeners after the activity's fields have
   * been nulled.
   */
  private View saveBtnView;

  private View imgAccountProfileView;

  private View workAddressRelativeView;

  private View workDetailsRelativeView;

  public EditContactActivity_ViewBinding(EditContactActivity target) {
    // The decor view is the lookup root, so the activity's layout must already be set. Otherwise
    // the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public EditContactActivity_ViewBinding(EditContactActivity target, View source) {
    this.target = target;

    target.back_relative = Utils.findRequiredViewAsType(source, R.id.back_relative, "field 'back_relative'", RelativeLayout.class);
    // Shared temporary. Each clickable view is first found as a plain View so the same object can
    // be cast into the activity's field, stored for unbind(), and given a listener.
    View view;
    // The description names both the field and the method, so the exception thrown for a missing
    // save_btn says which binding needed it.
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'save_btn' and method 'onClick'");
    target.save_btn = Utils.castView(view, R.id.save_btn, "field 'save_btn'", TextView.class);
    saveBtnView = view;
    // DebouncingOnClickListener ignores further clicks on any debouncing listener until the main
    // thread runs the re-enable step it posts. A quick double tap therefore reaches onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures target, so the view keeps the activity reachable until unbind()
        // clears the listener.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_account_profile, "field 'img_account_profile' and method 'onClick'");
    target.img_account_profile = Utils.castView(view, R.id.img_account_profile, "field 'img_account_profile'", CircleImageView.class);
    imgAccountProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Plain field lookups. Each throws IllegalStateException if the id is missing from the layout
    // or the view is not of the stated class.
    target.MobileNumber_tv = Utils.findRequiredViewAsType(source, R.id.MobileNumber_tv, "field 'MobileNumber_tv'", EditText.class);
    target.first_name_tv = Utils.findRequiredViewAsType(source, R.id.first_name_tv, "field 'first_name_tv'", EditText.class);
    target.last_name_tv = Utils.findRequiredViewAsType(source, R.id.last_name_tv, "field 'last_name_tv'", EditText.class);
    target.EmailAddress_tv = Utils.findRequiredViewAsType(source, R.id.EmailAddress_tv, "field 'EmailAddress_tv'", EditText.class);
    target.Organisation_tv = Utils.findRequiredViewAsType(source, R.id.Organisation_tv, "field 'Organisation_tv'", EditText.class);
    target.Designation_tv = Utils.findRequiredViewAsType(source, R.id.Designation_tv, "field 'Designation_tv'", EditText.class);
    target.Streetn_tv = Utils.findRequiredViewAsType(source, R.id.Streetn_tv, "field 'Streetn_tv'", EditText.class);
    target.City_tv = Utils.findRequiredViewAsType(source, R.id.City_tv, "field 'City_tv'", EditText.class);
    target.State_tv = Utils.findRequiredViewAsType(source, R.id.State_tv, "field 'State_tv'", EditText.class);
    target.Zip_tv = Utils.findRequiredViewAsType(source, R.id.Zip_tv, "field 'Zip_tv'", EditText.class);
    target.Country_tv = Utils.findRequiredViewAsType(source, R.id.Country_tv, "field 'Country_tv'", EditText.class);
    target.et_notes = Utils.findRequiredViewAsType(source, R.id.et_notes, "field 'et_notes'", EditText.class);
    target.spinnerGroup = Utils.findRequiredViewAsType(source, R.id.spinner_group, "field 'spinnerGroup'", Button.class);
    target.btnGroupSave = Utils.findRequiredViewAsType(source, R.id.btn_group_save, "field 'btnGroupSave'", Button.class);
    target.txtAddGroup = Utils.findRequiredViewAsType(source, R.id.txt_add_group, "field 'txtAddGroup'", EditText.class);
    target.layoutGroup = Utils.findRequiredViewAsType(source, R.id.layout_group, "field 'layoutGroup'", LinearLayout.class);
    target.btnAddGroups = Utils.findRequiredViewAsType(source, R.id.btn_add_groups, "field 'btnAddGroups'", ImageView.class);
    target.layoutAddGroup = Utils.findRequiredViewAsType(source, R.id.layout_add_group, "field 'layoutAddGroup'", LinearLayout.class);
    // The work-address and work-details rows are the two remaining clickable views. The images and
    // linear layouts between and after them are bound as fields only, with no listener.
    view = Utils.findRequiredView(source, R.id.work_address_relative, "field 'work_address_relative' and method 'onClick'");
    target.work_address_relative = Utils.castView(view, R.id.work_address_relative, "field 'work_address_relative'", RelativeLayout.class);
    workAddressRelativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linear_work_details = Utils.findRequiredViewAsType(source, R.id.linear_work_details, "field 'linear_work_details'", LinearLayout.class);
    target.linear_work_address = Utils.findRequiredViewAsType(source, R.id.linear_work_address, "field 'linear_work_address'", LinearLayout.class);
    target.work_address_img = Utils.findRequiredViewAsType(source, R.id.work_address_img, "field 'work_address_img'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.work_details_relative, "field 'work_details_relative' and method 'onClick'");
    target.work_details_relative = Utils.castView(view, R.id.work_details_relative, "field 'work_details_relative'", RelativeLayout.class);
    workDetailsRelativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.work_details_img = Utils.findRequiredViewAsType(source, R.id.work_details_img, "field 'work_details_img'", ImageView.class);
    // edtCountryCode is cast to TextView, not EditText, so any TextView subclass under this id is
    // accepted.
    target.edtCountryCode = Utils.findRequiredViewAsType(source, R.id.edtCountryCode, "field 'edtCountryCode'", TextView.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    target.linear_flag = Utils.findRequiredViewAsType(source, R.id.linear_flag, "field 'linear_flag'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EditContactActivity target = this.target;
    // A second unbind() finds target already null and throws, instead of calling
    // setOnClickListener on the binder's views, which would by then be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Field clearing comes first. The listener removal below relies only on the binder's own view
    // references, not on these fields.
    target.back_relative = null;
    target.save_btn = null;
    target.img_account_profile = null;
    target.MobileNumber_tv = null;
    target.first_name_tv = null;
    target.last_name_tv = null;
    target.EmailAddress_tv = null;
    target.Organisation_tv = null;
    target.Designation_tv = null;
    target.Streetn_tv = null;
    target.City_tv = null;
    target.State_tv = null;
    target.Zip_tv = null;
    target.Country_tv = null;
    target.et_notes = null;
    target.spinnerGroup = null;
    target.btnGroupSave = null;
    target.txtAddGroup = null;
    target.layoutGroup = null;
    target.btnAddGroups = null;
    target.layoutAddGroup = null;
    target.work_address_relative = null;
    target.linear_work_details = null;
    target.linear_work_address = null;
    target.work_address_img = null;
    target.work_details_relative = null;
    target.work_details_img = null;
    target.edtCountryCode = null;
    target.flag = null;
    target.linear_flag = null;

    // Removes each listener and drops the binder's reference. Without this, each view would keep
    // its listener and, through the captured target, the activity.
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    imgAccountProfileView.setOnClickListener(null);
    imgAccountProfileView = null;
    workAddressRelativeView.setOnClickListener(null);
    workAddressRelativeView = null;
    workDetailsRelativeView.setOnClickListener(null);
    workDetailsRelativeView = null;
  }
}
