/*
 * Keeps a forward and a reverse ConcurrentHashMap in step, so values can be found by key and keys
 * by value. put drops the reverse entry of a replaced value only while that entry still points to
 * this key. removeByValue clears both sides. Lookups with null return null without reaching the
 * maps. The two maps are updated in separate steps, not as one atomic operation.
 */
package com.dianping.nvtunnelkit.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BidirectionalMap<K,V> {
    private final Map<K,V> forwardMap;
    private final Map<V,K> reverseMap;

    public BidirectionalMap() {
        forwardMap = new ConcurrentHashMap<>();
        reverseMap = new ConcurrentHashMap<>();
    }

    public void put(K key, V value) {
        V old = forwardMap.put(key, value);
        // Example: put(k, v1) then put(k, v2) removes v1→k, so getKey(v1) returns null.
        if(old != null && !old.equals(value)){
            reverseMap.remove(old, key);
        }
        reverseMap.put(value, key);
    }

    public V get(K key) {
        if(key == null){
            return null;
        }
        return forwardMap.get(key);
    }

    public K getKey(V value) {
        if(value == null){
            return null;
        }
        return reverseMap.get(value);
    }

    public void removeByValue(V value) {
        K looked = reverseMap.remove(value);
        if(looked != null){
            forwardMap.remove(looked);
        }
    }

    public void clear(){
        forwardMap.clear();
        reverseMap.clear();
    }

}
