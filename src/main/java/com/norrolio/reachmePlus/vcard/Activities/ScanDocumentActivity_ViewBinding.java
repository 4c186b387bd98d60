/*
 * Binds the activity's single chooseFile button from its layout and clears it on unbind(). The
 * constructor must run first, and unbind() works only once.
 */
package com.norrolio.reachmePlus.vcard.Activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolio.reachmePlus.vcard.R;

public final class ScanDocumentActivity_ViewBinding implements Unbinder {
  private ScanDocumentActivity target;

  public ScanDocumentActivity_ViewBinding(ScanDocumentActivity target) {
    // The decor view is the lookup root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public ScanDocumentActivity_ViewBinding(ScanDocumentActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the layout has no choose_file view or that view is not an
    // AppCompatButton.
    target.chooseFile = Utils.findRequiredViewAsType(source, R.id.choose_file, "field 'chooseFile'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    ScanDocumentActivity target = this.target;
    // A second call throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseFile = null;
  }
}
