/*
 * Stores its keys in an encoded form, so a "$" prefix is rejected and matches of the dot pattern
 * become "_". Lookups, puts, removals and putAll encode the key the same way, so callers can use
 * raw keys, but keySet returns the encoded ones.
 */
package privelio.sdk.android.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import privelio.sdk.android.core.util.VerbalExpression;

public class MongoKeyHashMap<V> extends HashMap<String, V> {

    public MongoKeyHashMap() {
        super();
    }

    public MongoKeyHashMap(int capacity, float loadFactor) {
        super(capacity, loadFactor);
    }

    public MongoKeyHashMap(int capacity) {
        super(capacity);
    }

    @Override
    public V get(Object key) {
        return super.get(encodeKey((String) key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(encodeKey((String) key));
    }
    
    @Override
    public V put(String key, V object) {
        return super.put(encodeKey(key), object);
    }
    
    @Override
    public V remove(Object key) {
        return super.remove(encodeKey((String)key));
    }

    /**
     * Throws RuntimeException for a leading "$" and NullPointerException for a null key. Every
     * match of the pattern that VerbalExpression builds from "." is replaced with "_".
     */
    private String encodeKey(String key) {
	if (key.startsWith("$")) {
	    throw new RuntimeException("Key can not start with a '$': " + key);
	}
	return key.replaceAll(new VerbalExpression().then(".").toString(), "_");
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
        Set<? extends String> keys = map.keySet();
        for (String key : keys) {
            super.put(encodeKey(key), map.get(key));
        }
    }
}
