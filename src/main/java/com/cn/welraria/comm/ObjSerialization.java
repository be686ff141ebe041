package com.cn.welraria.comm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;

/** Keeps a Serializable object under a key, in a file of the app's private files. */
public class ObjSerialization {

	public static void saveObject(Context context, String key, Object object) {
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The object saved under the key; null when absent or unreadable. */
	public static Object readObject(Context context, String key) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
