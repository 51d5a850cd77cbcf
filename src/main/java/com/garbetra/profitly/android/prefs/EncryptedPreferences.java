/*
 * Wraps SharedPreferences so that booleans, numbers and strings are stored as encrypted Base64
 * text in a delegate store and decrypted on read. Getters read the raw string, pass it through
 * decrypt and parse the text back into the requested type. EncryptedEditor converts each value to
 * text and passes it through encrypt before handing it to the delegate's editor. Keys, string
 * sets, removals and listener registration go to the delegate unchanged. The salt is read from
 * ANDROID_ID on every call, so stored values are tied to the ANDROID_ID in effect when they were
 * written.
 */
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
  /**
   * Both encrypt and decrypt derive the PBE key from this; changing it means existing entries no
   * longer decrypt to their old values.
   */
  private static final char[] secretChars = "PBE_PASSWORD_PLACEHOLDER".toCharArray();
  /**
   * Last salt used by decrypt; like encryptionSalt, it is kept only for the mismatch log message.
   */
  private String decryptionSalt;
  protected final SharedPreferences delegate;
  private String encryptionSalt;
  protected final Context context;
  private final String tag = EncryptedPreferences.class.getSimpleName();
  
  public EncryptedPreferences(Context context, SharedPreferences delegate)
  {
    this.delegate = delegate;
    this.context = context;
  }
  
  /**
   * Reverses encrypt: it Base64-decodes the text, derives the same key, salts with the current
   * ANDROID_ID at 20 iterations and decodes the result as UTF-8. A BadPaddingException, which the
   * log attributes to a salt mismatch, yields null, so the typed getters fall back to their
   * defaults. Any other failure, including a null ANDROID_ID, is rethrown as a RuntimeException.
   */
  protected String decrypt(String encrypted)
  {
    try
    {
      byte[] bytes;
      if (encrypted != null) {
        bytes = Base64.decode(encrypted, Base64.DEFAULT);
      } else {
        bytes = new byte[0];
      }
      SecretKey secretKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(secretChars));
      Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
      decryptionSalt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(decryptionSalt.getBytes(), 20));
      return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      if (!(e instanceof BadPaddingException)) {
        throw new RuntimeException(e);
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
  
  /**
   * NO_WRAP keeps the stored Base64 text free of line breaks. A null plain is encrypted as zero
   * bytes, so putString(key, null) stores a ciphertext that later reads back as an empty string
   * rather than as absent.
   */
  protected String encrypt(String plain)
  {
    try
    {
      byte[] bytes;
      if (plain != null) {
        bytes = plain.getBytes(StandardCharsets.UTF_8);
      } else {
        bytes = new byte[0];
      }
      SecretKey secretKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(secretChars));
      Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
      encryptionSalt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(encryptionSalt.getBytes(), 20));
      return new String(Base64.encode(cipher.doFinal(bytes), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public boolean contains(String key)
  {
    // Checks the raw key, so a value that fails to decrypt still counts as present.
    return delegate.contains(key);
  }
  
  @Override
  public Map<String, ?> getAll()
  {
    // Always throws, so callers must read keys one at a time.
    throw new UnsupportedOperationException();
  }
  
  @Override
  public boolean getBoolean(String key, boolean defValue)
  {
    // Every typed value is stored as an encrypted string. Example: after putInt("n", 42),
    // getLong("n", 0) decrypts "42" and returns 42, but getInt on a value written by
    // putFloat(1.5f) throws NumberFormatException on "1.5".
    String value = delegate.getString(key, null);
    if (value != null && (value = decrypt(value)) != null) {
      // parseBoolean returns false for any text other than "true" (in any case), so this getter
      // never throws on bad text.
      defValue = Boolean.parseBoolean(value);
    }
    return defValue;
  }
  
  @Override
  public float getFloat(String key, float defValue)
  {
    String value = delegate.getString(key, null);
    if (value != null && (value = decrypt(value)) != null) {
      defValue = Float.parseFloat(value);
    }
    return defValue;
  }
  
  @Override
  public int getInt(String key, int defValue)
  {
    String value = delegate.getString(key, null);
    if (value != null && (value = decrypt(value)) != null) {
      defValue = Integer.parseInt(value);
    }
    return defValue;
  }
  
  @Override
  public long getLong(String key, long defValue)
  {
    String value = delegate.getString(key, null);
    if (value != null && (value = decrypt(value)) != null) {
      defValue = Long.parseLong(value);
    }
    return defValue;
  }
  
  @Override
  public String getString(String key, String defValue)
  {
    String value = delegate.getString(key, null);
    if (value != null && (value = decrypt(value)) != null) {
      return value;
    }
    return defValue;
  }
  
  // String sets are stored as-is, without encryption
  @Override
  public Set<String> getStringSet(String key, Set<String> defValues)
  {
    Set<String> stringSet = delegate.getStringSet(key, null);
    if (stringSet != null) {
      defValues = stringSet;
    }
    return defValues;
  }
  
  @Override
  public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    delegate.registerOnSharedPreferenceChangeListener(listener);
  }
  
  @Override
  public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    delegate.unregisterOnSharedPreferenceChangeListener(listener);
  }
  
  public class EncryptedEditor
    implements SharedPreferences.Editor
  {
    /**
     * Each editor opens its own delegate editor when it is created, so its changes are staged
     * apart from other editors until apply or commit.
     */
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
    public EncryptedEditor putBoolean(String key, boolean value)
    {
      // Each put encrypts the value's toString form, which is exactly what the getters parse back,
      // e.g. Float.toString(1.5f) gives "1.5".
      delegate.putString(key, EncryptedPreferences.this.encrypt(Boolean.toString(value)));
      return this;
    }
    
    @Override
    public EncryptedEditor putFloat(String key, float value)
    {
      delegate.putString(key, EncryptedPreferences.this.encrypt(Float.toString(value)));
      return this;
    }
    
    @Override
    public boolean commit()
    {
      return delegate.commit();
    }
    
    @Override
    public EncryptedEditor putInt(String key, int value)
    {
      delegate.putString(key, EncryptedPreferences.this.encrypt(Integer.toString(value)));
      return this;
    }
    
    @Override
    public EncryptedEditor putLong(String key, long value)
    {
      delegate.putString(key, EncryptedPreferences.this.encrypt(Long.toString(value)));
      return this;
    }
    
    @Override
    public EncryptedEditor putString(String key, String value)
    {
      delegate.putString(key, EncryptedPreferences.this.encrypt(value));
      return this;
    }
    
    @Override
    public EncryptedEditor putStringSet(String key, Set<String> values)
    {
      delegate.putStringSet(key, values);
      return this;
    }
    
    @Override
    public EncryptedEditor remove(String key)
    {
      // Keys are never encrypted, so the plain key removes the encrypted entry.
      delegate.remove(key);
      return this;
    }
  }
}
