/*
 * Closes dialog 3 on a Radio132989 view and shows a long toast saying track info could not be
 * fetched.
 */
package com.synetix.ssinter;

import android.widget.Toast;

final class TrackInfoErrorTask
  implements Runnable
{
  TrackInfoErrorTask(Radio132989 parent)
  {
    radio = parent;
  }
  final Radio132989 radio;
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
