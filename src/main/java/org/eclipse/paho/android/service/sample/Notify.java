/*
 * Posts tapable notifications under one app channel, each keyed by the caller's id.
 */
package org.eclipse.paho.android.service.sample;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.beltedex.welraria.R;

/**
 * Shows the app's notifications.
 */
public class Notify {

	private static final String CHANNEL = "welraria";

	/**
	 * Shows a notification titled with the string titleStringRes that opens intent when tapped;
	 * a later one with the same id replaces it.
	 */
	public static void notifcation(Context context, String message, Intent intent, int titleStringRes, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification must have a channel, so it is created before the builder
		// that names it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The id doubles as request code, keeping pending intents for different ids apart;
		// FLAG_UPDATE_CURRENT gives an existing one the new intent's extras, and FLAG_IMMUTABLE
		// sets the mutability newer Android requires.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(titleStringRes))
				.setContentText(message)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		// A later call with the same id replaces this notification.
		manager.notify(id, builder.build());
	}
}
