// Stand-in for Tencent's key-value store com.tencent.mmkv.MMKV. The real store runs on a native
// library that cannot load on a desktop JVM; this one keeps each instance's values in memory and
// rewrites them, Java-serialized, to one file per instance ID under the root folder given to
// initialize on every change. No native library is loaded, so initialize never calls the LibLoader.
package com.tencent.mmkv;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV {

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static volatile String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final String id;
    private HashMap<String, Object> values = new HashMap<>();

    private MMKV(String id) {
        this.id = id;
    }

    /**
     * Sets the folder the instances are stored under. Instances already open are re-read from the
     * new folder, so callers holding one see what is stored there.
     */
    public static void initialize(String rootDir, LibLoader loader) {
        // initialize returns nothing in this stub, unlike MMKV, whose initialize returns the root
        // folder path it will use.
        synchronized (instances) {
            MMKV.rootDir = rootDir;
            for (MMKV mmkv : instances.values()) {
                mmkv.load();
            }
        }
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("MMKV.initialize has not been called");
            }
            MMKV mmkv = instances.get(mmapID);
            if (mmkv == null) {
                mmkv = new MMKV(mmapID);
                mmkv.load();
                instances.put(mmapID, mmkv);
            }
            return mmkv;
        }
    }

    /**
     * Each encode overload returns nothing in this stub, unlike MMKV, where encode returns a
     * boolean that reports whether the write succeeded.
     */
    public void encode(String key, int value) {
        put(key, value);
    }

    public void encode(String key, long value) {
        put(key, value);
    }

    public void encode(String key, float value) {
        put(key, value);
    }

    public void encode(String key, double value) {
        put(key, value);
    }

    public void encode(String key, boolean value) {
        put(key, value);
    }

    public void encode(String key, byte[] value) {
        put(key, value);
    }

    public void encode(String key, String value) {
        put(key, value);
    }

    public void encode(String key, Set<String> value) {
        put(key, new HashSet<>(value));
    }

    /** Stored as the bytes of the object written to a Parcel. */
    public void encode(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            put(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public int decodeInt(String key, int defaultValue) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public float decodeFloat(String key, float defaultValue) {
        Object value = get(key);
        return value instanceof Float ? (Float) value : defaultValue;
    }

    public double decodeDouble(String key, double defaultValue) {
        Object value = get(key);
        return value instanceof Double ? (Double) value : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public byte[] decodeBytes(String key, byte[] defaultValue) {
        Object value = get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : defaultValue;
    }

    public String decodeString(String key, String defaultValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object value = get(key);
        return value instanceof Set ? new HashSet<>((Set<String>) value) : defaultValue;
    }

    /**
     * Rebuilds the object with the CREATOR field of tClass from the bytes encode stored. Returns
     * null when the key holds no such bytes.
     */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        Object value = get(key);
        if (!(value instanceof byte[])) {
            return null;
        }
        Parcelable.Creator<T> creator;
        try {
            creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException(tClass.getName() + " has no public CREATOR field", e);
        }
        byte[] bytes = (byte[]) value;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        for (String key : keys) {
            values.remove(key);
        }
        save();
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    private synchronized void put(String key, Object value) {
        values.put(key, value);
        save();
    }

    private File file() {
        return new File(rootDir, id);
    }

    @SuppressWarnings("unchecked")
    private synchronized void load() {
        File file = file();
        if (!file.exists()) {
            values = new HashMap<>();
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            values = (HashMap<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private void save() {
        File file = file();
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (IOException e) {
            // A failed write throws here, unlike MMKV, which reports a failed encode by returning
            // false.
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
