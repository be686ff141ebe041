/*
 * Stand-in for MqttAndroidClient of the Android MQTT client library (org.eclipse.paho.android.service),
 * whose served version lacks getMqttSerivce(). The work is done by paho's MqttAsyncClient in this
 * process instead of a bound service; as there, every callback arrives on the main looper.
 */
package org.eclipse.paho.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {

	private static final String TAG = "MqttAndroidClient";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MqttAsyncClient client;
	private MqttTraceHandler traceHandler;

	/**
	 * The Context is ignored and no service is bound, unlike the library, which binds its
	 * MqttService through it.
	 */
	public MqttAndroidClient(Context context, String serverURI, String clientId) {
		try {
			// Unacknowledged messages are kept only in memory here; the library's service persists
			// them to files when no persistence is given.
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		} catch (MqttException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** What does the service's work; the app only checks it for null. */
	public IMqttAsyncClient getMqttSerivce() {
		return client;
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	/**
	 * Like the service: when already connected the listener hears of success, a connect already
	 * under way is left to finish, and other failures go to the listener.
	 */
	public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback)
			throws MqttException {
		trace(false, "connect " + client.getServerURI());
		IMqttActionListener listener = onMain(callback);
		try {
			return client.connect(options, userContext, listener);
		} catch (MqttException e) {
			MqttToken token = new MqttToken(client.getClientId());
			token.setUserContext(userContext);
			switch (e.getReasonCode()) {
			case MqttException.REASON_CODE_CONNECT_IN_PROGRESS:
				break;
			case MqttException.REASON_CODE_CLIENT_CONNECTED:
				if (listener != null) {
					listener.onSuccess(token);
				}
				break;
			default:
				trace(true, "connect failed: " + e);
				if (listener != null) {
					listener.onFailure(token, e);
				}
			}
			return token;
		}
	}

	public void setCallback(final MqttCallback callback) {
		client.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(final Throwable cause) {
				trace(true, "connection lost: " + cause);
				mainHandler.post(() -> callback.connectionLost(cause));
			}

			@Override
			public void messageArrived(final String topic, final MqttMessage message) {
				mainHandler.post(() -> {
					try {
						callback.messageArrived(topic, message);
					} catch (Exception e) {
						if (traceHandler != null) {
							traceHandler.traceException(TAG, "messageArrived " + topic, e);
						}
					}
				});
			}

			@Override
			public void deliveryComplete(final IMqttDeliveryToken token) {
				mainHandler.post(() -> callback.deliveryComplete(token));
			}
		});
	}

	public void setTraceCallback(MqttTraceHandler traceCallback) {
		traceHandler = traceCallback;
	}

	/** A socket factory trusting the certificates of the given key store (BKS on a device). */
	public SSLSocketFactory getSSLSocketFactory(InputStream keyStore, String password)
			throws MqttSecurityException {
		try {
			// The JVM's default key-store type is used, where the library always asks for BKS, so
			// a BKS stream may fail to load here.
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(keyStore, password.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			return ssl.getSocketFactory();
		} catch (GeneralSecurityException | IOException e) {
			throw new MqttSecurityException(e);
		}
	}

	public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback)
			throws MqttException {
		trace(false, "subscribe " + topic);
		return client.subscribe(topic, qos, userContext, onMain(callback));
	}

	public IMqttToken unsubscribe(String topic) throws MqttException {
		trace(false, "unsubscribe " + topic);
		return client.unsubscribe(topic);
	}

	public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained,
			Object userContext, IMqttActionListener callback) throws MqttException {
		trace(false, "publish " + topic);
		MqttMessage message = new MqttMessage(payload);
		message.setQos(qos);
		message.setRetained(retained);
		return client.publish(topic, message, userContext, onMain(callback));
	}

	/** The listener, with its calls moved to the main looper. */
	private IMqttActionListener onMain(final IMqttActionListener listener) {
		if (listener == null) {
			return null;
		}
		return new IMqttActionListener() {
			@Override
			public void onSuccess(final IMqttToken token) {
				mainHandler.post(() -> listener.onSuccess(token));
			}

			@Override
			public void onFailure(final IMqttToken token, final Throwable exception) {
				mainHandler.post(() -> listener.onFailure(token, exception));
			}
		};
	}

	private void trace(boolean error, String message) {
		if (traceHandler == null) {
			return;
		}
		if (error) {
			traceHandler.traceError(TAG, message);
		} else {
			traceHandler.traceDebug(TAG, message);
		}
	}
}
