package com.garbetra.profitly.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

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
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> instanceCache = new HashMap();
  
  public LoginActivity_() {}
  
  private void injectFields(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    accentColor = ContextCompat.getColor(this, R.color.profitlyGreen);
    profitly = Profitly_.getInstance();
  }
  
  @Override
  void onLoginSuccess()
  {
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
  void setLoading(final boolean paramBoolean)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.setLoading(paramBoolean);
      }
    }, 0L);
  }
  
  @Override
  void onLoginError()
  {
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
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
  
  @Override
  void onCredentialsReady(final String paramString, final boolean paramBoolean)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.onCredentialsReady(paramString, paramBoolean);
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
  void setRememberMe(final boolean paramBoolean)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.setRememberMe(paramBoolean);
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
  public <T extends View> T internalFindViewById(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void onViewChanged(HasViews paramViewFinder)
  {
    usernameField = ((EditText)paramViewFinder.internalFindViewById(R.id.username));
    passwordField = ((EditText)paramViewFinder.internalFindViewById(R.id.password));
    loginButton = ((Button)paramViewFinder.internalFindViewById(R.id.loginButton));
    forgotPasswordButton = ((Button)paramViewFinder.internalFindViewById(R.id.forgotPasswordButton));
    progressIndicator = ((ProgressBar)paramViewFinder.internalFindViewById(R.id.progressIndicator));
    if (loginButton != null) {
      loginButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          LoginActivity_.this.attemptLogin();
        }
      });
    }
    if (forgotPasswordButton != null) {
      forgotPasswordButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          LoginActivity_.this.onForgotPasswordClick();
        }
      });
    }
    setupListeners();
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    OnViewChangedNotifier localViewInjector = OnViewChangedNotifier.replaceNotifier(injector);
    injectFields(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localViewInjector);
    setContentView(R.layout.login);
  }
  
  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    injector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    injector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    injector.notifyViewChanged(this);
  }
}
