/*
 * Scrolls the given ScrollView to x 0 and the Radio132992 view's trackInfoScrollY, reading that
 * value at run time.
 */
package com.synetix.ssinter;

import android.widget.ScrollView;

final class ScrollRunnable2
  implements Runnable
{
  ScrollRunnable2(Radio132992 parent, ScrollView scrollView)
  {
    this.radio = parent;
    this.scrollView = scrollView;
  }
  final Radio132992 radio;
  final ScrollView scrollView;
  public final void run()
  {
    this.scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
