/*
 * Encrypts and decrypts byte arrays with one AES key, which key() loads from the "settings"
 * preferences on first use and then caches in a field. encrypt writes a fresh random IV followed
 * by the CBC ciphertext, and decrypt splits that IV off the front again, so decrypt accepts
 * exactly the layout encrypt produces. The settings, text and record methods of the service all
 * throw UnsupportedOperationException.
 */
package app.wallpaper;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's file cipher: AES/CBC/PKCS5Padding, a random IV ahead of each ciphertext. The key is
 * the app's setting "file_key" (Base64), made once at random when the app has none.
 */
public class CryptoCipher extends ModuleBase implements CryptoService {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes is the AES block size, which CBC needs as the IV length; encrypt writes exactly
     * this many leading bytes and decrypt reads them back.
     */
    private static final int IV_LENGTH = 16;

    /**
     * Null until the first key() call, then kept for the life of this object.
     */
    private SecretKeySpec key;

    private static class KeyPrefs extends SharedPrefsStore {
        KeyPrefs() {
            super("settings");
        }
    }

    @Override
    public ModuleName moduleName() {
        return ModuleName.empty;
    }

    /**
     * Synchronized so that two first calls cannot each generate and commit a different key; a
     * later caller gets the cached field. The new key is 128 bits, stored as one-line Base64
     * (NO_WRAP) and decoded again for the spec.
     */
    private synchronized SecretKeySpec key() throws NoSuchAlgorithmException {
        if (key == null) {
            KeyPrefs prefs = new KeyPrefs();
            String text = prefs.getString("file_key", null);
            if (text == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                text = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                // Committed before the key is used, so data encrypted now can still be decrypted
                // by a later process reading the same setting.
                prefs.putStringAndCommit("file_key", text);
            }
            key = new SecretKeySpec(Base64.decode(text, Base64.NO_WRAP), "AES");
        }
        return key;
    }

    @Override
    public byte[] encrypt(byte[] data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on each call, so the same plaintext gives a different ciphertext every
        // time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        // copyOf yields the IV followed by zeros, sized for the body, and arraycopy then fills the
        // body in from index 16; for example, 20 bytes of data pad to a 32-byte body, giving 48
        // bytes out.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Input too short to hold an IV fails here with IllegalBlockSizeException instead of an
        // out-of-range read.
        if (data.length < IV_LENGTH) {
            throw new IllegalBlockSizeException("no IV");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV comes from the first 16 bytes; doFinal decrypts the rest and strips and checks
        // the PKCS5 padding.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    @Override
    public CryptoCipher getCipher() {
        return this;
    }

    // The app reads no settings file and no encrypted text or records through this service.
    @Override
    public SettingsStore parse(byte[] data) throws SettingsException {
        throw new UnsupportedOperationException("no settings file");
    }

    @Override
    public String decryptText(String text, String key) {
        throw new UnsupportedOperationException("no encrypted text");
    }

    @Override
    public String decryptText(String text) {
        throw new UnsupportedOperationException("no encrypted text");
    }

    @Override
    public DataRecord load(String name, String key) {
        throw new UnsupportedOperationException("no records");
    }

    @Override
    public boolean store(String name, String key, DataRecord record) {
        throw new UnsupportedOperationException("no records");
    }

    @Override
    public DataRecord load(String name) {
        throw new UnsupportedOperationException("no records");
    }
}
