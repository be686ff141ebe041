/*
 * Keeps one process-wide registry of Connection objects keyed by handle, created lazily by
 * getInstance, and creates MqttAndroidClient instances for callers.
 */
package org.eclipse.paho.android.service.sample;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.android.service.MqttAndroidClient;

/**
 * The application's connections, by handle.
 */
public class Connections {

	private static Connections instance;

	private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

	/**
	 * Synchronized so two threads cannot each create a registry; context is not used.
	 */
	public static synchronized Connections getInstance(Context context) {
		if (instance == null) {
			instance = new Connections();
		}
		return instance;
	}

	public MqttAndroidClient createClient(Context context, String serverURI, String clientId) {
		return new MqttAndroidClient(context, serverURI, clientId);
	}

	public void addConnection(Connection connection) {
		// A connection with an existing handle replaces the earlier one.
		connections.put(connection.handle(), connection);
	}

	public Connection getConnection(String handle) {
		// Returns null for an unknown handle.
		return connections.get(handle);
	}
}
