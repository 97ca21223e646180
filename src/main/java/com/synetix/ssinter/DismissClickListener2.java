/*
 * Clears the Radio132992 view's showingTrackInfo flag whenever any button of its dialog is
 * clicked.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class DismissClickListener2
  implements DialogInterface.OnClickListener
{
  DismissClickListener2(Radio132992 parent)
  {
    radio = parent;
  }
  final Radio132992 radio;
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
