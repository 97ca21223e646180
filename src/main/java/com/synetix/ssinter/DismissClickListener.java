/*
 * Clears the Radio132989 view's showingTrackInfo flag whenever any button of its dialog is
 * clicked.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  DismissClickListener(Radio132989 parent)
  {
    radio = parent;
  }
  final Radio132989 radio;
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
