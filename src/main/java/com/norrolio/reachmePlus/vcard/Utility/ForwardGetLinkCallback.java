/*
 * Holds the arguments for a share-link request and, when the Play Services task finishes, hands
 * them together with the finished task to Utils.forwardGetLinkCallback.
 */
package com.norrolio.reachmePlus.vcard.Utility;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ForwardGetLinkCallback implements OnCompleteListener {
  /**
   * Stored as the same array reference, so the callee can read or write its elements and the
   * caller sees the result.
   */
  private final String[] shortLinkRef;

  private final String strTittle;

  private final String strDescription;

  private final boolean isWhatapps;

  private final Context context;

  private final String mobNo;

  public ForwardGetLinkCallback(String[] shortLinkRef, String strTittle, String strDescription, boolean isWhatapps, Context context,
      String mobNo) {
    this.shortLinkRef = shortLinkRef;
    this.strTittle = strTittle;
    this.strDescription = strDescription;
    this.isWhatapps = isWhatapps;
    this.context = context;
    this.mobNo = mobNo;
  }

  @Override
  public final void onComplete(Task task) {
    Utils.forwardGetLinkCallback(shortLinkRef, strTittle, strDescription, isWhatapps, context, mobNo, task);
  }
}
