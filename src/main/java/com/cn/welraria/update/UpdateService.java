/*
 * Downloads an update package on a worker thread into the file apkFile names, shows the progress
 * in an ongoing notification, then hands the file to the package installer. onStartCommand sets up
 * the notification manager, a main-looper handler, the title and the channel, shows 0%, reads
 * down_url once and starts the thread. download posts each UI step back through the handler, so
 * showProgress and finished run on the main thread. finished removes the progress notice, tries to
 * start the installer, posts a failure notice if that did not happen, and stops the service.
 */
package com.cn.welraria.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.beltedex.welraria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from down_url with a progress notification, then opens it for
 * install and stops. A failed download leaves a notification saying so.
 */
public class UpdateService extends Service {

	/** Set by the update check before the service is started. */
	public static String down_url;

	private static final String CHANNEL = "update";
	/**
	 * The progress notice and the failure notice share this id, so each replaces whatever was
	 * shown under it.
	 */
	private static final int NOTIFY_ID = 1;

	private NotificationManager manager;
	private Handler handler;
	private String title;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The download thread cannot touch notifications' views safely itself, so it posts every
		// progress and finish step through this main-looper handler.
		handler = new Handler(Looper.getMainLooper());
		// A null intent or a missing "app_name" extra falls back to the app's own name; the title
		// prefixes the progress text.
		title = intent != null && intent.getStringExtra("app_name") != null
				? intent.getStringExtra("app_name") : getString(R.string.app_name);
		// From API 26 a notification needs a channel, and builder() uses CHANNEL there, so the
		// channel must exist before showProgress(0) below.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.soft_update_title), NotificationManager.IMPORTANCE_LOW));
		}
		// Copied into a local so the thread downloads the address seen at start, even if the
		// static changes later.
		final String url = down_url;
		showProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
		// The system will not recreate this service on its own if its process is killed
		// mid-download.
		return START_NOT_STICKY;
	}

	/** Where the download goes; UpdateFileProvider hands it to the installer. */
	static File apkFile(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable; the internal
		// files directory is used then.
		File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
		return new File(dir, "update.apk");
	}

	private void download(String url) {
		final File apk = apkFile(this);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength is -1 when the server sends no length; the percent then stays 0 for
			// the whole download.
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int done = 0, shown = 0, n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				// The 100L makes the product a long, so large files do not overflow int; e.g. done
				// 1,500,000 of total 6,000,000 gives 150,000,000 / 6,000,000 = 25.
				final int percent = total > 0 ? (int) (done * 100L / total) : 0;
				// A post happens only when the whole percent rises, so there are at most 100
				// notification updates however many reads there are.
				if (percent > shown) {
					shown = percent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgress(percent);
						}
					});
				}
			}
			out.close();
			in.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					finished(null);
				}
			});
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				finished(apk);
			}
		});
	}

	private Notification.Builder builder() {
		// Before API 26 there are no channels, so the plain constructor is used.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
		return builder.setSmallIcon(android.R.drawable.stat_sys_download);
	}

	private void showProgress(int percent) {
		// The RemoteViews is rebuilt on every call and replaces the previous notification under
		// NOTIFY_ID.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.update_notification_item);
		views.setTextViewText(R.id.notificationTitle, title + " " + getString(R.string.soft_updating));
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		// Ongoing, so the user cannot swipe the progress notice away while it downloads.
		manager.notify(NOTIFY_ID, builder().setContent(views).setOngoing(true).build());
	}

	/** Opens the downloaded file for install, or says the download failed (apk null). */
	private void finished(File apk) {
		manager.cancel(NOTIFY_ID);
		boolean opened = false;
		if (apk != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			// The installer gets the file through UpdateFileProvider's content URI;
			// FLAG_GRANT_READ_URI_PERMISSION lets it read that URI.
			install.setDataAndType(UpdateFileProvider.APK, "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, which is added
				// above.
				startActivity(install);
				opened = true;
			} catch (RuntimeException e) {
				// no installer
				e.printStackTrace();
			}
		}
		// Reached on a failed download or when no activity could take the install intent; the
		// notice clears when tapped.
		if (!opened) {
			manager.notify(NOTIFY_ID, builder().setContentTitle(getString(R.string.soft_update_title))
					.setContentText(getString(R.string.soft_update_no)).setAutoCancel(true).build());
		}
		stopSelf();
	}
}
