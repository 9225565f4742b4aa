/*
 * Stores string values in a private SharedPreferences file, each encrypted with AES-CBC under a
 * fresh random IV and saved as Base64 of the IV followed by the ciphertext. Every public method
 * first maps the caller's key through toStoredKey, so put, getString, containsKey and removeValue
 * all reach the same entry. One SecretKeySpec serves both as the AES key and as the HMAC key for
 * stored names, so entries written earlier decrypt only if the same secretKey is passed again.
 */
package al.eng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences file prefsName whose values are AES-encrypted with a key derived (SHA-256)
 * from secretKey. With encryptKeys the stored keys are an HMAC of the real key, so they are
 * deterministic and containsKey/removeValue find them. Clearing the plain file wipes this store.
 */
public class SecurePreferences {

    /**
     * CBC needs an IV of exactly one AES block, which is why IV_LENGTH is 16.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final boolean encryptKeys;
    private final SecureRandom random = new SecureRandom();

    public SecurePreferences(Context context, String prefsName, String secretKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 yields 32 bytes, so any secretKey length becomes a 256-bit AES key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(UTF8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        // Only null deletes; an empty string is encrypted and stored like any other value.
        if (value == null) {
            removeValue(key);
            return;
        }
        preferences.edit().putString(toStoredKey(key), encrypt(value)).apply();
    }

    /** The stored value, or null when it is absent or cannot be decrypted. */
    public String getString(String key) {
        String stored = preferences.getString(toStoredKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    public boolean containsKey(String key) {
        return preferences.contains(toStoredKey(key));
    }

    public void removeValue(String key) {
        preferences.edit().remove(toStoredKey(key)).apply();
    }

    private String toStoredKey(String plainKey) {
        // Without encryptKeys the caller's key is used unchanged as the preference name.
        if (!encryptKeys) return plainKey;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            // HMAC-SHA256 gives 32 bytes, which Base64 turns into a 44-character name; the same
            // plain key always yields the same name under the same secretKey.
            return Base64.encodeToString(mac.doFinal(plainKey.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every write means storing the same value twice gives different
            // ciphertexts.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            // The output holds the IV first and the ciphertext after it, which is the layout
            // decrypt splits on. For example, "abc" pads to one 16-byte block, giving 32 bytes and
            // 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES unavailable", e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            // Valid data is at least the IV plus one padded block, so anything of 16 bytes or
            // fewer cannot decrypt.
            if (data.length <= IV_LENGTH) return null;
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            // Bad Base64, a different secretKey or damaged data all come back as null, the same
            // result as an absent value.
            return null;
        }
    }
}
