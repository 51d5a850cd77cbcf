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

public final class LoginActivity_
  extends LoginActivity
  implements d.a.a.d.a_2, d.a.a.d.b_2
{
  private final d.a.a.d.c_2 injector = new d.a.a.d.c_2();
  private final Map<Class<?>, Object> instanceCache = new HashMap();
  
  public LoginActivity_() {}
  
  private void injectFields(Bundle paramBundle)
  {
    d.a.a.d.c_2.b(this);
    accentColor = ContextCompat.getColor(this, R.color.profitlyGreen);
    profitly = Profitly_.getInstance();
  }
  
  @Override
  void onLoginSuccess()
  {
    d.a.a.b_2.d("", new Runnable()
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
    d.a.a.b_2.d("", new Runnable()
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
    d.a.a.a_2.e(new d.a.a.a_2.b_2("", 0L, "")
    {
      @Override
      public void g()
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
    d.a.a.b_2.d("", new Runnable()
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
    d.a.a.b_2.d("", new Runnable()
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
    d.a.a.b_2.d("", new Runnable()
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
    d.a.a.b_2.d("", new Runnable()
    {
      @Override
      public void run()
      {
        LoginActivity_.super.onPasswordReset();
      }
    }, 0L);
  }
  
  @Override
  public <T extends View> T i(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void o(d.a.a.d.a_2 paramViewFinder)
  {
    usernameField = ((EditText)paramViewFinder.i(R.id.username));
    passwordField = ((EditText)paramViewFinder.i(R.id.password));
    loginButton = ((Button)paramViewFinder.i(R.id.loginButton));
    forgotPasswordButton = ((Button)paramViewFinder.i(R.id.forgotPasswordButton));
    progressIndicator = ((ProgressBar)paramViewFinder.i(R.id.progressIndicator));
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
    d.a.a.d.c_2 localViewInjector = d.a.a.d.c_2.c(injector);
    injectFields(paramBundle);
    super.onCreate(paramBundle);
    d.a.a.d.c_2.c(localViewInjector);
    setContentView(R.layout.login);
  }
  
  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    injector.a(this);
  }
  
  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    injector.a(this);
  }
  
  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    injector.a(this);
  }
}
