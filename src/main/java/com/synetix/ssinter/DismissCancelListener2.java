/*
 * Clears the Radio132992 view's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class DismissCancelListener2
  implements DialogInterface.OnCancelListener
{
  
  DismissCancelListener2(Radio132992 parent)
  {
    radio = parent;
  }
  final Radio132992 radio;
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
