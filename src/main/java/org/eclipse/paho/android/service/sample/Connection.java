package org.eclipse.paho.android.service.sample;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * One connection to a broker: the options it connects with, its status and a history of what
 * happened to it. Port, context, client and ssl are not kept: nothing reads them back.
 */
public class Connection {

	public enum ConnectionStatus { CONNECTING, CONNECTED, DISCONNECTED, ERROR }

	private final String clientHandle;
	private final String clientId;
	private final String host;
	private MqttConnectOptions connectionOptions;
	private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
	private final List<String> history = new ArrayList<String>();

	public Connection(String clientHandle, String clientId, String host, int port, Context context,
			MqttAndroidClient client, boolean sslConnection) {
		this.clientHandle = clientHandle;
		this.clientId = clientId;
		this.host = host;
	}

	public String handle() {
		return clientHandle;
	}

	public String getId() {
		return clientId;
	}

	public String getHostName() {
		return host;
	}

	public synchronized void changeConnectionStatus(ConnectionStatus connectionStatus) {
		status = connectionStatus;
	}

	public synchronized void addAction(String action) {
		history.add(action);
	}

	public void addConnectionOptions(MqttConnectOptions connectOptions) {
		connectionOptions = connectOptions;
	}

	public MqttConnectOptions getConnectionOptions() {
		return connectionOptions;
	}
}
