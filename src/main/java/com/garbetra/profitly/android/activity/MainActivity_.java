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

public final class MainActivity_
  extends MainActivity
  implements d.a.a.d.a_2
{
  private final d.a.a.d.c_2 injector = new d.a.a.d.c_2();
  private final Map<Class<?>, Object> instanceCache = new HashMap();
  
  public MainActivity_() {}
  
  private void injectFields(Bundle paramBundle)
  {
    profitly = Profitly_.getInstance();
    messagingService = MyFirebaseMessagingService_.getInstance(this, null);
  }
  
  @Override
  void onMailRead(final Long paramLong)
  {
    d.a.a.a_2.e(new d.a.a.a_2.b_2("", 0L, "")
    {
      @Override
      public void g()
      {
        try
        {
          MainActivity_.super.onMailRead(paramLong);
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
  void onMailDeleted(final Long paramLong)
  {
    d.a.a.a_2.e(new d.a.a.a_2.b_2("", 0L, "")
    {
      @Override
      public void g()
      {
        try
        {
          MainActivity_.super.onMailDeleted(paramLong);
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
  void showDingMessage(final DingMessage paramDingMessage)
  {
    d.a.a.b_2.d("", new Runnable()
    {
      @Override
      public void run()
      {
        MainActivity_.super.showDingMessage(paramDingMessage);
      }
    }, 0L);
  }
  
  @Override
  void showMail(final Mail paramMail)
  {
    d.a.a.b_2.d("", new Runnable()
    {
      @Override
      public void run()
      {
        MainActivity_.super.showMail(paramMail);
      }
    }, 0L);
  }
  
  @Override
  public <T extends View> T i(int paramInt)
  {
    return findViewById(paramInt);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    d.a.a.d.c_2 localViewInjector = d.a.a.d.c_2.c(injector);
    injectFields(paramBundle);
    super.onCreate(paramBundle);
    d.a.a.d.c_2.c(localViewInjector);
    setContentView(R.layout.main);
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
