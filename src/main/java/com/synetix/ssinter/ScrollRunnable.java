/*
 * Scrolls the given ScrollView to x 0 and the Radio132989 view's trackInfoScrollY, reading that
 * value when run, not when built.
 */
package com.synetix.ssinter;

import android.widget.ScrollView;

final class ScrollRunnable
  implements Runnable
{
  ScrollRunnable(Radio132989 parent, ScrollView scrollView)
  {
    this.radio = parent;
    this.scrollView = scrollView;
  }
  final Radio132989 radio;
  final ScrollView scrollView;
  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
