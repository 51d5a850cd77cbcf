/*
 * Callback that Profitly_'s refresh and load-marking methods pass on.
 */
package com.garbetra.profitly.android;

public interface ReadyCallback
{
  void onReady();
}
