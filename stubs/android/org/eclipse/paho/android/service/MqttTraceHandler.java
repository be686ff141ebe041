/*
 * Stand-in for MqttTraceHandler of the Android MQTT client library (org.eclipse.paho.android.service).
 */
package org.eclipse.paho.android.service;

/**
 * Receives the trace output of an MqttAndroidClient.
 */
public interface MqttTraceHandler {

	void traceDebug(String tag, String message);

	void traceError(String tag, String message);

	void traceException(String tag, String message, Exception e);
}
