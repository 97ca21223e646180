/*
 * Cancelling the dialog stops a running track-info task with interruption, clears its pending
 * request and task reference, and removes dialog 3; with no task it does nothing.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class CancelTaskListener
  implements DialogInterface.OnCancelListener
{
  CancelTaskListener(Radio132989 parent)
  {
    radio = parent;
  }
  final Radio132989 radio;
  public final void onCancel(DialogInterface dialog)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.clearPendingTrackInfo();
      radio.clearTrackInfoTask();
      radio.removeDialog(3);
    }
  }
}
