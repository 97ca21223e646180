/*
 * For a Radio132992 view, cancelling the dialog stops a running trackInfoLoader with interruption,
 * clears the pending request and task reference, and removes dialog 3; with no loader it does
 * nothing.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class CancelTaskListener2
  implements DialogInterface.OnCancelListener
{
  CancelTaskListener2(Radio132992 parent)
  {
    radio = parent;
  }
  final Radio132992 radio;
  public final void onCancel(DialogInterface dialog)
  {
    if (radio.trackInfoLoader != null)
    {
      radio.trackInfoLoader.cancel(true);
      radio.clearPendingTrackInfo();
      radio.clearTrackInfoTask();
      radio.removeDialog(3);
    }
  }
}
