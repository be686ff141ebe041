/*
 * Receives the outcome of one asynchronous MQTT action and updates the matching Connection, found
 * by client handle in the Connections singleton. Each instance is built for a single Action, and
 * onSuccess and onFailure both switch on it to private helpers. A successful connect marks the
 * connection CONNECTED and a failed one ERROR, while a disconnect marks it DISCONNECTED either
 * way. Subscribe and publish leave the status unchanged: they only look up the connection and
 * format a toast string with additionalArgs.
 */
package org.eclipse.paho.android.service.sample;

import android.content.Context;

import com.beltedex.welraria.R;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Updates the status of a connection when an MQTT action succeeds or fails.
 *
 */
public class ActionListener implements IMqttActionListener {

    /**
     * Selects which helper each callback runs.
     */
    enum Action { CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH };

    private Context context;

    private Action action;
    private String clientHandle;
    /**
     * Format arguments passed to getString for the publish and subscribe toast strings; may be
     * empty.
     */
    private String[] additionalArgs;

    public ActionListener(Context context, Action action, String clientHandle, String... additionalArgs) {
        this.context = context;
        this.action = action;
        this.clientHandle = clientHandle;
        this.additionalArgs = additionalArgs;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {

        // There is no default branch, and a null action would make this switch throw
        // NullPointerException.
        switch (action) {
            case CONNECT:
                connect();
                break;
            case DISCONNECT:
                disconnect();
                break;

            case SUBSCRIBE:
                subscribe();
                break;
            case PUBLISH:
                publish();
                break;
        }

    }

    private void publish() {
        Connections.getInstance(context).getConnection(clientHandle);
        context.getString(R.string.toast_pub_success, additionalArgs);
    }

    private void subscribe() {
        Connections.getInstance(context).getConnection(clientHandle);
        context.getString(R.string.toast_sub_success, additionalArgs);

    }

    private void disconnect() {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        // The disconnect toast string takes no format arguments.
        context.getString(R.string.toast_disconnected);
    }

    private void connect() {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        c.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {

        switch (this.action) {
            case CONNECT:
                connect(exception);
                break;
            case DISCONNECT:
                disconnect(exception);
                break;

            case SUBSCRIBE:
                subscribe(exception);
                break;
            case PUBLISH:
                publish(exception);
                break;
        }
     
    }

    private void publish(Throwable exception) {
        Connections.getInstance(context).getConnection(clientHandle);
        // The failure variants ignore the exception; only the string resource differs from the
        // success path.
        context.getString(R.string.toast_pub_failed, additionalArgs);
    }

    private void subscribe(Throwable exception) {
        Connections.getInstance(context).getConnection(clientHandle);
        context.getString(R.string.toast_sub_failed, additionalArgs);
    }

    private void disconnect(Throwable exception) {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        // A failed disconnect is still recorded as DISCONNECTED, unlike a failed connect, which
        // becomes ERROR.
        c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
    }

    private void connect(Throwable exception) {
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        c.changeConnectionStatus(Connection.ConnectionStatus.ERROR);
    }

}
