/*
 * STAND-IN for com.velderia.cellfie.entry.data.encryptedprefer.EncryptedPrefer of the vendor DUKPT
 * client SDK (not in the tree, not served by Maven Central). The vendor keeps these values in
 * encrypted preferences; this stand-in keeps them in memory for the process, one store for all
 * callers. A missing string is null, a missing int 0, a missing list empty.
 */
package com.velderia.cellfie.entry.data.encryptedprefer;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EncryptedPrefer {
    private static final EncryptedPrefer instance = new EncryptedPrefer();

    private final Map<String, Object> values = new HashMap<>();

    public static EncryptedPrefer getInstance(Context context) throws IOException, GeneralSecurityException {
        return instance;
    }

    public synchronized String get(String key) {
        return (String) values.get(key);
    }

    public synchronized void save(String key, String value) {
        values.put(key, value);
    }

    public synchronized int intGet(String key) {
        Integer value = (Integer) values.get(key);
        return value == null ? 0 : value;
    }

    public synchronized void intSave(String key, int value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized Set<String> getList(String key) {
        Set<String> value = (Set<String>) values.get(key);
        return value == null ? new HashSet<>() : new HashSet<>(value);
    }

    public synchronized void saveList(String key, Set<String> value) {
        values.put(key, new HashSet<>(value));
    }
}
