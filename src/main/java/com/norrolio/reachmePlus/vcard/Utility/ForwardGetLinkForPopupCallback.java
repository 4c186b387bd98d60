/*
 * Captures share text, a target number, a flag and a dialog, then forwards them along with the
 * completed task to Utils.forwardGetLinkForPopupCallback once the Play Services task ends.
 */
package com.norrolio.reachmePlus.vcard.Utility;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Also carries a Dialog. Here isWhatapps comes before mobNo, matching the parameter order of
 * Utils.forwardGetLinkForPopupCallback.
 */
public final class ForwardGetLinkForPopupCallback implements OnCompleteListener {
  private final String[] shortLinkRef;

  private final String strDescription;

  private final boolean isWhatapps;

  private final String mobNo;

  private final Context context;

  /**
   * Passed through unchanged to the forwarding call; this callback never touches it itself.
   */
  private final Dialog dialog;

  public ForwardGetLinkForPopupCallback(String[] shortLinkRef, String strDescription, boolean isWhatapps, String mobNo,
      Context context, Dialog dialog) {
    this.shortLinkRef = shortLinkRef;
    this.strDescription = strDescription;
    this.isWhatapps = isWhatapps;
    this.mobNo = mobNo;
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public final void onComplete(Task task) {
    // Runs for success and failure alike, since onComplete fires on any outcome; the callee must
    // check the task.
    Utils.forwardGetLinkForPopupCallback(shortLinkRef, strDescription, isWhatapps, mobNo, context, dialog, task);
  }
}
