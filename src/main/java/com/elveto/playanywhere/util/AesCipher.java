/*
 * Lazily creates one shared instance that prepares an AES key, a 16-byte IV and an
 * AES/CBC/NoPadding Cipher from fixed strings. transform hands its argument back as is.
 */
package com.elveto.playanywhere.util;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private String               ivString     = "fedcba9876543210";
    private String               keyString    = "YOUR_AES_KEY_16B";
    private IvParameterSpec      ivSpec;
    private SecretKeySpec        keySpec;
    private Cipher               cipher;
    private static AesCipher     instance     = null;
    private AesCipher() {
        try {
            // getBytes() uses the platform default charset, and CBC needs an IV of exactly one
            // 16-byte AES block.
            ivSpec   = new IvParameterSpec(ivString.getBytes());
            keySpec  = new SecretKeySpec(keyString.getBytes(), "AES");
            cipher   = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e){
            // Any failure is only logged, so ivSpec, keySpec or cipher can stay null.
            Log.d("VM", "Utils.Utils():Exception:"+e.toString());
        }
    }

    /**
     * synchronized keeps two threads that race on the first call from each building an instance.
     */
    public static synchronized AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }

        return instance;
    }

    // Returns the input unchanged
    public String transform(String source ){
    	return source;
    }
}
