/*
 * Clears the Radio132989 view's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class DismissCancelListener
  implements DialogInterface.OnCancelListener
{
  DismissCancelListener(Radio132989 parent)
  {
    radio = parent;
  }
  final Radio132989 radio;
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
