/*
 * Opens one SharedPreferences file, chosen by name and private to the app; reads and writes go
 * straight to it, and load copies every entry into a map.
 */
package android_serialport_api.payment;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Named preferences of the POS engine (batch number, keys).
 */
public class PrefStore {
	private SharedPreferences sp;
	private Map values;

	public PrefStore(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public void putString(String key, String value) {
		// commit writes the value before returning, so the stored number or key is already saved
		// when putString ends.
		sp.edit().putString(key, value).commit();
	}

	public void load() {
		values = sp.getAll();
	}
}
