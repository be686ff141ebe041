/*
 * Wraps a spinner ProgressDialog that is shown only while a network is available. With no active
 * network it instead asks the user whether to open the system wireless settings. showprogress sets
 * the title and message on each call, and hideprogress and dismissprogress pass straight through
 * to the dialog.
 */
package com.solratro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

public class MyProgressDialog {
	private ProgressDialog myprogressDialog;
	private Activity myActivity;

	public MyProgressDialog(Context context) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		myActivity = (Activity) context;
		myprogressDialog = new ProgressDialog(context);
		myprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void showprogress(String strtitle, String message) {

		if (isOpenNetwork())
		{
			myprogressDialog.setMessage(message);
			myprogressDialog.setTitle(strtitle);
			myprogressDialog.show();
		} else
		{
			this.SetNetwork();
		}
	}

	public void hideprogress() {
		myprogressDialog.hide();
	}

	public void dismissprogress() {
		myprogressDialog.dismiss();
	}

	/**
	 * 提示用户进行网络设置
	 * 
	 */
	private void SetNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = null;
				try
				{
					// 判断手机系统的版本 即API大于10 就是3.0或以上版本
					if (Integer.valueOf(Build.VERSION.SDK)
							.intValue() > 10)
					{
						intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} else
					{
						// Below API 11 the wireless settings screen is opened by its explicit
						// component name instead of the settings action.
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					myActivity.startActivity(intent);
				} catch (Exception e)
				{
					// A failure to start the settings screen, such as no matching activity, is
					// only printed.
					e.printStackTrace();
				}
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		}).show();
	}

	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) myActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case counts as
		// unavailable.
		if (connManager.getActiveNetworkInfo() != null)
		{
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}

}
