package com.norrolio.reachmePlus.vcard.Utility;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Keeps the values known when the task was started and hands them, with the finished task, to
 * Utils.forwardGetLinkCallback in this same package.
 */
public final class ForwardGetLinkCallback implements OnCompleteListener {
  private final String[] array;

  private final String first;

  private final String second;

  private final boolean flag;

  private final Context context;

  private final String message;

  public ForwardGetLinkCallback(String[] array, String first, String second, boolean flag, Context context,
      String message) {
    this.array = array;
    this.first = first;
    this.second = second;
    this.flag = flag;
    this.context = context;
    this.message = message;
  }

  /**
   * Called on success and failure alike; this class never checks the outcome.
   */
  @Override
  public final void onComplete(Task task) {
    Utils.forwardGetLinkCallback(array, first, second, flag, context, message, task);
  }
}
