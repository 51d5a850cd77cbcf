package com.garbetra.profitly.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptedPreferences
  implements SharedPreferences
{
  private static final char[] secretChars = "PBE_PASSWORD_PLACEHOLDER".toCharArray();
  private String decryptionSalt;
  protected final SharedPreferences delegate;
  private String encryptionSalt;
  protected final Context context;
  private final String tag = EncryptedPreferences.class.getSimpleName();
  
  public EncryptedPreferences(Context paramContext, SharedPreferences paramSharedPreferences)
  {
    delegate = paramSharedPreferences;
    context = paramContext;
  }
  
  protected String decrypt(String paramString)
  {
    try
    {
      byte[] bytes;
      if (paramString != null) {
        bytes = Base64.decode(paramString, 0);
      } else {
        bytes = new byte[0];
      }
      SecretKey localSecretKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(secretChars));
      Cipher localCipher = Cipher.getInstance("PBEWithMD5AndDES");
      decryptionSalt = Settings.Secure.getString(context.getContentResolver(), "android_id");
      localCipher.init(2, localSecretKey, new PBEParameterSpec(decryptionSalt.getBytes(), 20));
      return new String(localCipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
    catch (Exception localException)
    {
      if (!(localException instanceof BadPaddingException)) {
        throw new RuntimeException(localException);
      }
      Log.e(tag, "decrypt: salt is different in encryption and decryption\nencryption salt - " + encryptionSalt + "\ndecryption salt - " + decryptionSalt);
      return null;
    }
  }
  
  @Override
  public EncryptedEditor edit()
  {
    return new EncryptedEditor();
  }
  
  protected String encrypt(String paramString)
  {
    try
    {
      byte[] bytes;
      if (paramString != null) {
        bytes = paramString.getBytes(StandardCharsets.UTF_8);
      } else {
        bytes = new byte[0];
      }
      SecretKey localSecretKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(secretChars));
      Cipher localCipher = Cipher.getInstance("PBEWithMD5AndDES");
      encryptionSalt = Settings.Secure.getString(context.getContentResolver(), "android_id");
      localCipher.init(1, localSecretKey, new PBEParameterSpec(encryptionSalt.getBytes(), 20));
      return new String(Base64.encode(localCipher.doFinal(bytes), 2), StandardCharsets.UTF_8);
    }
    catch (Exception localException)
    {
      throw new RuntimeException(localException);
    }
  }
  
  @Override
  public boolean contains(String paramString)
  {
    return delegate.contains(paramString);
  }
  
  @Override
  public Map<String, ?> getAll()
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public boolean getBoolean(String paramString, boolean paramBoolean)
  {
    paramString = delegate.getString(paramString, null);
    if (paramString != null && (paramString = decrypt(paramString)) != null) {
      paramBoolean = Boolean.parseBoolean(paramString);
    }
    return paramBoolean;
  }
  
  @Override
  public float getFloat(String paramString, float paramFloat)
  {
    paramString = delegate.getString(paramString, null);
    if (paramString != null && (paramString = decrypt(paramString)) != null) {
      paramFloat = Float.parseFloat(paramString);
    }
    return paramFloat;
  }
  
  @Override
  public int getInt(String paramString, int paramInt)
  {
    paramString = delegate.getString(paramString, null);
    if (paramString != null && (paramString = decrypt(paramString)) != null) {
      paramInt = Integer.parseInt(paramString);
    }
    return paramInt;
  }
  
  @Override
  public long getLong(String paramString, long paramLong)
  {
    paramString = delegate.getString(paramString, null);
    if (paramString != null && (paramString = decrypt(paramString)) != null) {
      paramLong = Long.parseLong(paramString);
    }
    return paramLong;
  }
  
  @Override
  public String getString(String paramString1, String paramString2)
  {
    paramString1 = delegate.getString(paramString1, null);
    if (paramString1 != null && (paramString1 = decrypt(paramString1)) != null) {
      return paramString1;
    }
    return paramString2;
  }
  
  // String sets are stored as-is, without encryption
  @Override
  public Set<String> getStringSet(String paramString, Set<String> paramSet)
  {
    Set<String> stringSet = delegate.getStringSet(paramString, null);
    if (stringSet != null) {
      paramSet = stringSet;
    }
    return paramSet;
  }
  
  @Override
  public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener paramOnSharedPreferenceChangeListener)
  {
    delegate.registerOnSharedPreferenceChangeListener(paramOnSharedPreferenceChangeListener);
  }
  
  @Override
  public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener paramOnSharedPreferenceChangeListener)
  {
    delegate.unregisterOnSharedPreferenceChangeListener(paramOnSharedPreferenceChangeListener);
  }
  
  public class EncryptedEditor
    implements SharedPreferences.Editor
  {
    protected final SharedPreferences.Editor delegate = EncryptedPreferences.this.delegate.edit();
    
    public EncryptedEditor() {}
    
    @Override
    public EncryptedEditor clear()
    {
      delegate.clear();
      return this;
    }
    
    @Override
    public void apply()
    {
      delegate.apply();
    }
    
    @Override
    public EncryptedEditor putBoolean(String paramString, boolean paramBoolean)
    {
      delegate.putString(paramString, EncryptedPreferences.this.encrypt(Boolean.toString(paramBoolean)));
      return this;
    }
    
    @Override
    public EncryptedEditor putFloat(String paramString, float paramFloat)
    {
      delegate.putString(paramString, EncryptedPreferences.this.encrypt(Float.toString(paramFloat)));
      return this;
    }
    
    @Override
    public boolean commit()
    {
      return delegate.commit();
    }
    
    @Override
    public EncryptedEditor putInt(String paramString, int paramInt)
    {
      delegate.putString(paramString, EncryptedPreferences.this.encrypt(Integer.toString(paramInt)));
      return this;
    }
    
    @Override
    public EncryptedEditor putLong(String paramString, long paramLong)
    {
      delegate.putString(paramString, EncryptedPreferences.this.encrypt(Long.toString(paramLong)));
      return this;
    }
    
    @Override
    public EncryptedEditor putString(String paramString1, String paramString2)
    {
      delegate.putString(paramString1, EncryptedPreferences.this.encrypt(paramString2));
      return this;
    }
    
    @Override
    public EncryptedEditor putStringSet(String paramString, Set<String> paramSet)
    {
      delegate.putStringSet(paramString, paramSet);
      return this;
    }
    
    @Override
    public EncryptedEditor remove(String paramString)
    {
      delegate.remove(paramString);
      return this;
    }
  }
}
