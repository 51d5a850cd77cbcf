package com.garbetra.profitly.android;

public abstract interface ReadyCallback
{
  public abstract void onReady();
}
