/*
 * Platform GestureDetector constructed with a GestureZoomListener as its gesture listener.
 */
package com.bralavio.user.Utils;

import android.content.Context;
import android.view.GestureDetector;

class ListenerGestureDetector extends GestureDetector
{
  ListenerGestureDetector(Context context, GestureZoomListener listener)
  {
    super(context, listener);
  }
}
