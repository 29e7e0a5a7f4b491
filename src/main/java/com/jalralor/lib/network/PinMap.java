/*
 * Mutable key/value pair; PinRequest updates value in place when a header key repeats.
 */
package com.jalralor.lib.network;

/**
 * 简单的键值对
 */
public class PinMap<K, V> {
	
	public K key;
	public V value;
	
	public PinMap(K key , V value) {
		this.key = key;
		this.value = value;
	}
}
