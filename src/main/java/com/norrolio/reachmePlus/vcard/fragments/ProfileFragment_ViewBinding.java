/*
 * Connects the profile editing layout to a ProfileFragment. The constructor finds each view by id
 * under the root, checks its type and stores it in the fragment's matching field. It also wires
 * the expand button's clicks to the fragment's onViewClicked. unbind reverses this by nulling
 * every bound field and removing that click listener, so the fragment keeps no references into the
 * released layout. The constructor must run after the layout exists and before any bound field is
 * read; unbind may run only once per instance.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

public final class ProfileFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and the guard in unbind relies on that.
     */
    private ProfileFragment target;

    /**
     * Kept only so unbind can detach the click listener. It is the same view that is cast and
     * stored in btnExpand.
     */
    private View view7f0a0098;

    /**
     * @param target Target view for binding.
     * @param source Hierarchy root (usually a {@link android.app.Activity}, {@link android.view.View}, or {@link android.app.Dialog}).
     */
    public ProfileFragment_ViewBinding(final ProfileFragment target, final View source) {
        this.target = target;

        // Required fields. Error if missing.
        target.txtMobileFix = Utils.findRequiredViewAsType(source, R.id.txt_mobile_fix, "field 'txtMobileFix'", EditText.class);
        target.imageShare = Utils.findRequiredViewAsType(source, R.id.image_share, "field 'imageShare'", ImageView.class);
        target.imageWhatsappShare = Utils.findRequiredViewAsType(source, R.id.image_whatsapp_share, "field 'imageWhatsappShare'", ImageView.class);
        target.llSocialConnect = Utils.findRequiredViewAsType(source, R.id.ll_social_connect, "field 'llSocialConnect'", LinearLayout.class);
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
        // The second email, phone, web and address fields are required just like the primary ones,
        // so the layout must contain them even when they are not shown.
        target.edtEmail2 = Utils.findRequiredViewAsType(source, R.id.edt_email2, "field 'edtEmail2'", EditText.class);
        target.edtEmail3 = Utils.findRequiredViewAsType(source, R.id.edt_email3, "field 'edtEmail3'", EditText.class);
        target.edtTel2 = Utils.findRequiredViewAsType(source, R.id.edt_tel2, "field 'edtTel2'", EditText.class);
        target.edtWebWork = Utils.findRequiredViewAsType(source, R.id.edt_web_work, "field 'edtWebWork'", EditText.class);
        target.edtWebPersonal = Utils.findRequiredViewAsType(source, R.id.edt_web_personal, "field 'edtWebPersonal'", EditText.class);
        target.edtStreet2 = Utils.findRequiredViewAsType(source, R.id.edt_street2, "field 'edtStreet2'", EditText.class);
        target.edtCity2 = Utils.findRequiredViewAsType(source, R.id.edt_city2, "field 'edtCity2'", EditText.class);
        target.edtState2 = Utils.findRequiredViewAsType(source, R.id.edt_state2, "field 'edtState2'", EditText.class);
        target.edtZip2 = Utils.findRequiredViewAsType(source, R.id.edt_zip2, "field 'edtZip2'", EditText.class);
        target.edtCountry2 = Utils.findRequiredViewAsType(source, R.id.edt_country2, "field 'edtCountry2'", EditText.class);
        target.layoutMoreFields = Utils.findRequiredViewAsType(source, R.id.layout_more_fields, "field 'layoutMoreFields'", LinearLayout.class);
        target.expandText = Utils.findRequiredViewAsType(source, R.id.expand_text, "field 'expandText'", TextView.class);
        // btnExpand needs both a field and a listener, so the view is found once untyped. It is
        // then cast for the field and kept uncast for the listener.
        View view;
        // The description names both the field and the method, so a failed lookup reports every
        // binding that depends on this id.
        view = Utils.findRequiredView(source, R.id.btn_expand, "field 'btnExpand' and method 'onViewClicked'");
        target.btnExpand = Utils.castView(view, R.id.btn_expand, "field 'btnExpand'", RelativeLayout.class);
        view7f0a0098 = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // previous one, so a quick double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This uses the final constructor parameter, not this.target, so a click would
                // still reach the fragment after unbind clears the field. Removing the listener in
                // unbind is what stops that.
                target.onViewClicked();
            }
        });
        target.txtAddINfo = Utils.findRequiredViewAsType(source, R.id.txt_addINfo, "field 'txtAddINfo'", TextView.class);
        // Bound as TextView, so the layout may place a TextView or any subclass of it, such as
        // EditText, at this id.
        target.edtCountryCode = Utils.findRequiredViewAsType(source, R.id.edtCountryCode, "field 'edtCountryCode'", TextView.class);
        target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
        target.mobileLayout = Utils.findRequiredViewAsType(source, R.id.mobile_layout, "field 'mobileLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ProfileFragment target = this.target;
        // Calling unbind twice throws, so the owner must call it exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // This list must mirror the constructor's assignments; a field left out keeps a stale view
        // alive through the fragment.
        target.txtMobileFix = null;
        target.imageShare = null;
        target.imageWhatsappShare = null;
        target.llSocialConnect = null;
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
        target.edtEmail2 = null;
        target.edtEmail3 = null;
        target.edtTel2 = null;
        target.edtWebWork = null;
        target.edtWebPersonal = null;
        target.edtStreet2 = null;
        target.edtCity2 = null;
        target.edtState2 = null;
        target.edtZip2 = null;
        target.edtCountry2 = null;
        target.layoutMoreFields = null;
        target.expandText = null;
        target.btnExpand = null;
        target.txtAddINfo = null;
        target.edtCountryCode = null;
        target.flag = null;
        target.mobileLayout = null;

        // The listener is removed through the saved view because btnExpand was just nulled.
        // Without this, the view would keep the listener, and through it the fragment, reachable.
        view7f0a0098.setOnClickListener(null);
        view7f0a0098 = null;
    }
}
