/*
 * Connects six views in the phone contacts layout to fields on a PhoneContactFragment and later
 * clears them. The constructor looks each view up by id under the given root and assigns it to the
 * matching fragment field. It must therefore run after the layout is inflated and before those
 * fields are read. unbind nulls the same six fields and may be called only once per instance.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

public final class PhoneContactFragment_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and cleared by unbind; a null value marks the binding as already
     * released.
     */
    private PhoneContactFragment target;

    /**
     * @param target Target view for binding.
     * @param source Hierarchy root (usually a {@link android.app.Activity}, {@link android.view.View}, or {@link android.app.Dialog}).
     */
    public PhoneContactFragment_ViewBinding(final PhoneContactFragment target, final View source) {
        this.target = target;

        // Required fields. Error if missing.
        target.swipToRefresh = Utils.findRequiredViewAsType(source, R.id.swipToRefresh, "field 'swipToRefresh'", SwipeRefreshLayout.class);
        target.linear_spinner = Utils.findRequiredViewAsType(source, R.id.linear_spinner, "field 'linear_spinner'", LinearLayout.class);
        target.layoutFirstLoad = Utils.findRequiredViewAsType(source, R.id.layoutFirstLoad, "field 'layoutFirstLoad'", RelativeLayout.class);
        target.edtPhoneSearch = Utils.findRequiredViewAsType(source, R.id.edtPhoneSearch, "field 'edtPhoneSearch'", EditText.class);
        target.phoneSearchClose = Utils.findRequiredViewAsType(source, R.id.phoneSearchClose, "field 'phoneSearchClose'", ImageView.class);
        target.spinner_framelayout = Utils.findRequiredViewAsType(source, R.id.spinner_framelayout, "field 'spinner_framelayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PhoneContactFragment target = this.target;
        // A second unbind call finds the target null and throws rather than silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references lets the released view hierarchy be collected even while the
        // fragment object is still alive. Every field assigned in the constructor must be cleared
        // here too.
        target.swipToRefresh = null;
        target.linear_spinner = null;
        target.layoutFirstLoad = null;
        target.edtPhoneSearch = null;
        target.phoneSearchClose = null;
        target.spinner_framelayout = null;
    }
}
