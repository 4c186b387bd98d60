/*
 * Binds the backup time text and the restore and backup rows of the settings layout to a
 * SettingFragment's fields. Lookup happens once in the constructor against the given root view.
 * unbind nulls the three fields again and throws if called a second time.
 */
package com.norrolio.reachmePlus.vcard.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

public final class SettingFragment_ViewBinding implements Unbinder {

    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private SettingFragment target;

    /**
     * @param target Target view for binding.
     * @param source Hierarchy root (usually a {@link android.app.Activity}, {@link android.view.View}, or {@link android.app.Dialog}).
     */
    public SettingFragment_ViewBinding(final SettingFragment target, final View source) {
        // Setting this before the lookups means it is assigned even if a required view is missing
        // and construction throws.
        this.target = target;

        // Required fields. Error if missing.
        target.textBackupDateAndTime = Utils.findRequiredViewAsType(source, R.id.textBackupDateAndTime, "field 'textBackupDateAndTime'", TextView.class);
        target.linRestore = Utils.findRequiredViewAsType(source, R.id.linRestore, "field 'linRestore'", LinearLayout.class);
        target.linBackup = Utils.findRequiredViewAsType(source, R.id.linBackup, "field 'linBackup'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // No click listeners are attached in this binding, so clearing the three fields is all
        // unbind has to undo.
        target.textBackupDateAndTime = null;
        target.linRestore = null;
        target.linBackup = null;
    }
}
