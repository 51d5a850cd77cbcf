/*
 * Extends Profitly to wire its configuration and services and to move its work onto the right
 * threads. onCreate publishes the instance through a static accessor, fills configuration fields
 * from string and boolean resources, builds the messaging, credential, error-handling and REST
 * services, and only then runs the parent onCreate. The load, session and refresh overrides each
 * hand the parent implementation to BackgroundExecutor, so callers return at once, while showAlert
 * is posted to the UI thread. Work started through these methods finishes later than the call that
 * started it.
 */
package com.garbetra.profitly.android;

import android.content.Context;
import android.content.res.Resources;

import com.garbetra.profitly.android.fcm.MyFirebaseMessagingService_;
import com.garbetra.profitly.android.model.DvdSet;
import com.garbetra.profitly.android.rest.CredentialStore;
import com.garbetra.profitly.android.rest.ProfitlyRequest;
import com.garbetra.profitly.android.rest.ProfitlyRestClient;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class Profitly_
  extends Profitly
{
  /**
   * Set once in onCreate; getInstance returns null until the application's onCreate has run.
   */
  private static Profitly instance;
  
  public Profitly_() {}
  
  public static Profitly getInstance()
  {
    return instance;
  }
  
  /**
   * initialize() runs last, after every field above has been assigned, so it can rely on all of
   * them being in place.
   */
  private void initServices()
  {
    Resources resources = getResources();
    environment = resources.getString(R.string.env);
    host = resources.getString(R.string.server);
    apiVersion = resources.getString(R.string.apiVersion);
    chatUrl = resources.getString(R.string.chatUrl);
    debug = resources.getBoolean(R.bool.debug);
    messagingService = MyFirebaseMessagingService_.getInstance(this, null);
    credentials = CredentialStore.getInstance(this);
    restErrorHandler = ProfitlyRequest.create(this, null);
    api = new ProfitlyRestClient(this);
    initialize();
  }
  
  @Override
  void markSubscriptionsLoaded(final Profitly.LoadState loadState, final ReadyCallback readyCallback)
  {
    // Runs the parent logic on a background thread with zero delay. Any Throwable is passed to the
    // default uncaught exception handler, so a failure is reported instead of vanishing inside the
    // executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          Profitly_.super.markSubscriptionsLoaded(loadState, readyCallback);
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
  void loadDvdImage(final DvdSet dvdSet)
  {
    // Returns before the image work starts; dvdSet is captured and used later on the background
    // thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          Profitly_.super.loadDvdImage(dvdSet);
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
  public void logout()
  {
    // Returns before logout has happened, so a caller must not assume the session is gone right
    // after this call.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          Profitly_.super.logout();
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
  public void clearSession(final boolean unregisterFromPush)
  {
    // unregisterFromPush is captured as final and passed unchanged to the parent when the task
    // runs.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          Profitly_.super.clearSession(unregisterFromPush);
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
  public void loadSubscriptions()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          Profitly_.super.loadSubscriptions();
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
  public void refreshData(final ReadyCallback readyCallback)
  {
    // readyCallback is handed to the parent as is; whether onReady fires, and on which thread, is
    // decided there.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          Profitly_.super.refreshData(readyCallback);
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
  public void showAlert(final Context context, final String title, final String message)
  {
    // Posted to the UI thread with zero delay, so the parent's alert code runs on the main thread
    // whichever thread calls showAlert.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        Profitly_.super.showAlert(context, title, message);
      }
    }, 0L);
  }
  
  @Override
  public void onCreate()
  {
    // Published first, so getInstance is non-null while initServices and the parent onCreate run;
    // the activities read it in their field injection.
    instance = this;
    // Services are set up before super.onCreate, so the parent's onCreate sees them initialized.
    initServices();
    super.onCreate();
  }
  
  @Override
  void markDvdSetsLoaded(final Profitly.LoadState loadState, final ReadyCallback readyCallback)
  {
    // Dispatched as its own background task, like markSubscriptionsLoaded; nothing in this class
    // orders the two relative to each other.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          Profitly_.super.markDvdSetsLoaded(loadState, readyCallback);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
