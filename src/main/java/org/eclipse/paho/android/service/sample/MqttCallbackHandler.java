/*
 * Receives MQTT client callbacks for one connection, found by its handle in Connections on each
 * call. When the connection is lost, it marks the connection disconnected, records an action and
 * posts a notification that opens the details screen. Each arriving message is a JSON envelope:
 * messages from the current user are dropped, and the envelope's mode picks the path. Modes 0
 * (reply) and 1 (like) notify with a link to the gossip detail screen. Mode 2 (chat) stores a
 * session and a chat record, broadcasts the chat, and notifies only when the chat screen is not in
 * front.
 */
package org.eclipse.paho.android.service.sample;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.ImageManipulation;
import com.cn.welraria.comm.ImageUtils;
import com.cn.welraria.entity.MqttReplayEntity;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.greendao.SessionEntity;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 *
 * Handles call backs from the MQTT Client
 *
 */
public class MqttCallbackHandler implements MqttCallback {

	/** {@link Context} for the application used to format and import external strings**/
	private Context context;
	/** Client handle to reference the connection that this handler is attached to**/
	private String clientHandle;

	/**
	 * Creates an <code>MqttCallbackHandler</code> object
	 * @param context The application's context
	 * @param clientHandle The handle to a {@link Connection} object
	 */
	public MqttCallbackHandler(Context context, String clientHandle)
	{
		this.context = context;
		this.clientHandle = clientHandle;
	}

	/**
	 * @see MqttCallback#connectionLost(Throwable)
	 */
	@Override
	public void connectionLost(Throwable cause) {

		// Only a non-null cause is handled; with null, no status change, action or notification
		// happens.
		if (cause != null) {
			// Get the connection that this handler is for
			Connection c = Connections.getInstance(context).getConnection(clientHandle);
			c.addAction("Connection Lost");
			c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);

			// format string to use a notification text
			Object[] args = new String[2];
			// These two fill the placeholders of connection_lost in order: connection id, then
			// host name.
			args[0] = c.getId();
			args[1] = c.getHostName();

			String message = context.getString(R.string.connection_lost, args);

			// get the details in ConnectionDetails screen
			Intent intent = new Intent();
			intent.setClassName(context, "org.eclipse.paho.android.service.sample.ConnectionDetails");
			intent.putExtra("handle", clientHandle);
			// Each path passes its own final number to Notify: 3 here, and 0, 1 and 2 for reply,
			// like and chat.
			Notify.notifcation(context, message, intent, R.string.notifyTitle_connectionLost, 3);
		}
	}

	/**
	 * @see MqttCallback#messageArrived(String, MqttMessage)
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
		Connections connections = Connections.getInstance(context);
		Connection c = connections.getConnection(clientHandle);
		String messageFormat[] = new String[2];
		// new String(byte[]) decodes the payload with the platform's default charset.
		messageFormat[0] = new String(message.getPayload());
		messageFormat[1] = topic + ";qos:" + message.getQos() + ";retained:"
				+ message.isRetained();
		// A payload that is not a JSON object throws JSONException, which leaves this method
		// before any mode is handled.
		JSONObject recvjson = new JSONObject(message.toString());

		Log.v("recv message", message.toString());

		MqttReplayEntity mqttReplayMsg = MqttReplayEntity.parse(recvjson);

		// Compared with the envelope's from field, so messages this user published and received on
		// a subscribed topic produce nothing.
		String usercode = ControlApp.getApplication()
				.getUserCode();

		// Ignore own messages
		if (mqttReplayMsg.getFrom().equals(usercode))
			return;

		// Modes other than 0, 1 and 2 match no branch and are dropped silently.
		int mode = mqttReplayMsg.getMode();

		if (mode == 0) {
			// The envelope's message field is itself a JSON string, parsed a second time for
			// gossipid and content.
			Replaymsg replaymsg = Replaymsg.parse(new JSONObject(mqttReplayMsg
					.getMessage()));
			// messageRecieved is formatted with the payload and a "topic;qos:N;retained:B" summary
			// and recorded as a connection action at the end of the branch.
			String msgFormatstr = context.getString(R.string.messageRecieved,
					messageFormat);
			Intent intent = new Intent();
			intent.setClassName(context, "com.cn.welraria.GossipDetail");
			int gossipid = replaymsg.getGossipid();
			Log.d("Gossip id", String.valueOf(gossipid));
			// FLAG_ACTIVITY_NEW_TASK lets the detail screen start from a notification, outside any
			// existing activity task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(context.getResources().getString(R.string.iNTENTMSGOBJ),
					gossipid);
			// Only the reply path adds this extra; the like path's intent lacks it.
			intent.putExtra("isComeFromNotify", "yes");
			String content = replaymsg.getContent();
			Object[] notifyformat = new String[3];
			notifyformat[0] = c.getId();
			notifyformat[1] = content;
			notifyformat[2] = topic;
			Notify.notifcation(context,
					context.getString(R.string.notification,notifyformat[1]), intent,
					R.string.notifyTitle, 0);
			c.addAction(msgFormatstr);
		} else if (1 == mode) {
			Likemsg likemsg = Likemsg.parse(new JSONObject(mqttReplayMsg
					.getMessage()));
			String msgFormatstr = context.getString(R.string.messageRecieved,
					messageFormat);
			Intent intent = new Intent();
			intent.setClassName(context, "com.cn.welraria.GossipDetail");
			int gossipid = likemsg.getGossipid();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(context.getResources().getString(R.string.iNTENTMSGOBJ),
					gossipid);
			// A like notification shows the fixed notifyTitle3 text, not anything from the
			// received message.
			String content = context.getResources().getString(R.string.notifyTitle3);
			Object[] notifyformat = new String[3];
			notifyformat[0] = c.getId();
			notifyformat[1] = content;
			notifyformat[2] = topic;
			Notify.notifcation(context,
					context.getString(R.string.notification, notifyformat[1]), intent,
					R.string.notifyTitle1, 1);
			c.addAction(msgFormatstr);
		} else if (2 == mode) {
			MqttChatEntity chatEntity = MqttChatEntity.Parse(message
					.toString());
			JSONObject msgJsonObject = new JSONObject(
					chatEntity.getMessage());
			String msgString = msgJsonObject.optString("message", "");
			String sessionString = msgJsonObject.optString("sessionid", "");
			String Gossip = msgJsonObject.optString("gossip", "");
			// A missing gossipid becomes 0 and a missing chattype becomes 0, so such chats take
			// the text path.
			long Gossipid = msgJsonObject.optLong("gossipid", 0);
			int ChatType = msgJsonObject.optInt("chattype", 0);
			String imgPath = msgJsonObject.optString("imagepath", "");

			chatEntity.setMessage(msgString);

			// A chat without a sessionid is dropped before any image save, storage, broadcast or
			// notification.
			if ("".equals(sessionString))
				return;
			chatEntity.setSessionid(sessionString);
			chatEntity.setChattype(ChatType);
			chatEntity.setImagepath(imgPath);
			// For chattype 1 the message text is read as base64 image data, decoded and written to
			// imgPath.
			if (ChatType == 1) {
				Bitmap bitmap = ImageManipulation
						.base64ToBitmap(msgString);
				ImageUtils.saveMyBitmap(imgPath, bitmap);
			}

			DBHelper dbManager = DBHelper.getInstance(context);
			// The session is stored from the receiver's side: its to is the chat's sender and its
			// from is the recipient.
			SessionEntity sessionEntity = new SessionEntity();
			sessionEntity.setTo(chatEntity.getFrom());
			sessionEntity.setFrom(chatEntity.getTo());
			sessionEntity.setSessionid(sessionString);
			sessionEntity.setGossip(Gossip);
			sessionEntity.setGossipid(Gossipid);
			dbManager.saveSession(sessionEntity);

			Intent intent = new Intent();
			intent.setAction("com.welraria.chat.recv");
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat.recv", chatEntity);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);

			// A chat counts as read only when the chat screen is in front and its current session
			// id equals this chat's session.
			if ("com.cn.welraria.chat.ChatActivity".equals(CommMethod
					.getCurrActivity(context))) {
				if (ControlApp.getApplication()
						.getCursessionid().equals(sessionString)) {
					chatEntity.setIsread(true);
				} else {
					chatEntity.setIsread(false);
				}
			} else {
				chatEntity.setIsread(false);
				Intent intentNotify = new Intent();
				intentNotify
						.setClassName(context, "com.cn.welraria.chat.ChatActivity");
				bundle = new Bundle();
				bundle.putSerializable(context.getResources().getString(R.string.iNTENTUSEROBJ),
						sessionEntity);
				intentNotify.putExtras(bundle);

				// Image chats show the image2 text instead of the base64 message.
				if (chatEntity.getChattype() == 1) {
					Notify.notifcation(
							context,
							context.getString(
									R.string.notification,
									context.getResources().getString(R.string.image2)),
							intentNotify, R.string.notifyTitle2,
							2);
				} else {
					Notify.notifcation(
							context,
							context.getString(R.string.notification,
									chatEntity.getMessage()),
							intentNotify, R.string.notifyTitle2,
							2);
				}
			}

			// Saved last, so the stored record carries the read flag decided above on either path.
			dbManager.saveNote(chatEntity);
		}
	}

	/**
	 * @see MqttCallback#deliveryComplete(IMqttDeliveryToken)
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {}

}
