/*
 * Extends MainActivity to supply its dependencies and its thread dispatch. onCreate makes this
 * activity's notifier current, assigns the shared Profitly_ instance and the messaging service,
 * runs the parent onCreate, restores the previous notifier and then sets the main layout. Handling
 * for reading and deleting mail moves to a background thread, and showing a ding message or a mail
 * is posted to the UI thread. This class registers no view listener of its own, so
 * setContentView's notifications reach only listeners registered by other code.
 */
package com.garbetra.profitly.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.fcm.MyFirebaseMessagingService_;
import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.Mail;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
  extends MainActivity
  implements HasViews
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> instanceCache = new HashMap<>();
  
  public MainActivity_() {}
  
  private void injectFields(Bundle savedInstanceState)
  {
    // profitly is null unless Profitly_.onCreate has already run.
    profitly = Profitly_.getInstance();
    messagingService = MyFirebaseMessagingService_.getInstance(this, null);
  }
  
  @Override
  void onMailRead(final Long id)
  {
    // The id is handed on unchanged, null included; failures go to the default uncaught exception
    // handler instead of being lost in the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          MainActivity_.super.onMailRead(id);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  void onMailDeleted(final Long id)
  {
    // Returns before the deletion logic runs, so callers cannot assume the mail is gone on return.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          MainActivity_.super.onMailDeleted(id);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  void showDingMessage(final DingMessage message)
  {
    // Posted to the UI thread, so background tasks can hand over a message to display.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        MainActivity_.super.showDingMessage(message);
      }
    }, 0L);
  }
  
  @Override
  void showMail(final Mail mail)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        MainActivity_.super.showMail(mail);
      }
    }, 0L);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The same notifier swap as in LoginActivity_: the injector is current only while fields are
    // injected and the parent onCreate runs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    injectFields(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.main);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Fired after the content is set, so any listener finds the new views.
    injector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    injector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    injector.notifyViewChanged(this);
  }
}
