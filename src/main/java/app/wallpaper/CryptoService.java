/*
 * Plugin module for encryption and encrypted storage. encrypt and decrypt work on whole byte
 * arrays and surface cipher failures as checked exceptions, and encrypt can also throw
 * IOException. decryptText comes with and without an explicit key. parse turns bytes into a
 * SettingsStore or throws SettingsException. DataRecord entries load by name, optionally with a
 * key, and store reports a boolean.
 */
package app.wallpaper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract interface CryptoService extends PluginModule
{
  public abstract SettingsStore parse(byte[] data)
    throws SettingsException;

  public abstract String decryptText(String text, String key);

  public abstract String decryptText(String text);

  public abstract CryptoCipher getCipher();

  public abstract byte[] decrypt(byte[] data)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

  public abstract byte[] encrypt(byte[] data)
    throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

  public abstract DataRecord load(String name, String key);

  public abstract boolean store(String name, String key, DataRecord record);

  public abstract DataRecord load(String name);
}
