package com.norrolio.reachmePlus.vcard.Utility;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Also carries a Dialog. Here flag comes before second, matching the parameter order of
 * Utils.forwardGetLinkOld123Callback.
 */
public final class ForwardGetLinkOld123Callback implements OnCompleteListener {
  private final String[] array;

  private final String first;

  private final boolean flag;

  private final String second;

  private final Context context;

  private final Dialog dialog;

  public ForwardGetLinkOld123Callback(String[] array, String first, boolean flag, String second,
      Context context, Dialog dialog) {
    this.array = array;
    this.first = first;
    this.flag = flag;
    this.second = second;
    this.context = context;
    this.dialog = dialog;
  }

  /**
   * Context and dialog stay referenced until the task completes.
   */
  @Override
  public final void onComplete(Task task) {
    Utils.forwardGetLinkOld123Callback(array, first, flag, second, context, dialog, task);
  }
}
