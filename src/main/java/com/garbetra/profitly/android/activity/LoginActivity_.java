/*
 * Extends LoginActivity to wire its dependencies and views through AndroidAnnotations. onCreate
 * makes this activity's notifier current, registers the activity on it, reads the accent color and
 * the shared Profitly_ instance, runs the parent onCreate, restores the previous notifier and then
 * sets the login layout. Every setContentView variant then notifies the injector, which calls
 * onViewChanged to look up the fields and buttons, attach click handlers and call setupListeners.
 * The UI callbacks are reposted to the main thread, while onLoginError runs on a background
 * thread.
 */
package com.garbetra.profitly.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
  extends LoginActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds listeners for this activity only; notifyViewChanged reaches onViewChanged because
   * injectFields registered this activity while the injector was the current notifier.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> instanceCache = new HashMap<>();
  
  public LoginActivity_() {}
  
  private void injectFields(Bundle savedInstanceState)
  {
    // Registers on whichever notifier is current, which onCreate has just set to the injector;
    // called at any other time the listener would attach to a different notifier.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    accentColor = ContextCompat.getColor(this, R.color.profitlyGreen);
    // Null if the application's onCreate has not run, since Profitly_ assigns its instance there.
    profitly = Profitly_.getInstance();
  }
  
  @Override
  void onLoginSuccess()
  {
    // Posted to the main thread with zero delay, so background work can call these UI callbacks
    // directly.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.onLoginSuccess();
      }
    }, 0L);
  }
  
  @Override
  void setLoading(final boolean loading)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.setLoading(loading);
      }
    }, 0L);
  }
  
  @Override
  void onLoginError()
  {
    // Unlike the other callbacks this one runs on a background thread; a Throwable from it goes to
    // the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          LoginActivity_.super.onLoginError();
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
  void onCredentialsReady(final String username, final boolean passwordStored)
  {
    // username and passwordStored are captured as final, so the posted runnable sees the values
    // from this call.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.onCredentialsReady(username, passwordStored);
      }
    }, 0L);
  }
  
  @Override
  void onRegistrationComplete()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.onRegistrationComplete();
      }
    }, 0L);
  }
  
  @Override
  void setRememberMe(final boolean rememberMe)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.setRememberMe(rememberMe);
      }
    }, 0L);
  }
  
  @Override
  void onPasswordReset()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.onPasswordReset();
      }
    }, 0L);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Each lookup yields null if the layout lacks that id; only the two buttons are null-checked
    // before use.
    usernameField = hasViews.internalFindViewById(R.id.username);
    passwordField = hasViews.internalFindViewById(R.id.password);
    loginButton = hasViews.internalFindViewById(R.id.loginButton);
    forgotPasswordButton = hasViews.internalFindViewById(R.id.forgotPasswordButton);
    progressIndicator = hasViews.internalFindViewById(R.id.progressIndicator);
    if (loginButton != null) {
      loginButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LoginActivity_.this.attemptLogin();
        }
      });
    }
    if (forgotPasswordButton != null) {
      forgotPasswordButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LoginActivity_.this.onForgotPasswordClick();
        }
      });
    }
    // Called after the views are bound, so setupListeners can use the fields assigned above.
    setupListeners();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The injector is current only while injectFields and super.onCreate run, and the previous
    // notifier is back in place before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
    injectFields(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Goes through the overridden setContentView, which fires onViewChanged and binds the views.
    setContentView(R.layout.login);
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Notifying after super.setContentView means the views exist when onViewChanged looks them up;
    // the other two overloads do the same.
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
