package com.cn.welraria.comm;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.beltedex.welraria.R;
import com.valdeno.common.ControlApp;

/**
 * Small helpers: the clipboard, friendly times and distances, gis strings and chat timestamps.
 * Times are in seconds and shown in the device's time zone.
 */
public class CommMethod {

	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** "N分钟前" or "N小时前" today, "昨天", "前天", "N天前" within a week, else the date. */
	public static String friendly_time(Context context, long seconds) {
		long days = daysAgo(seconds);
		if (days <= 0) {
			long minutes = Math.max(1, (System.currentTimeMillis() / 1000 - seconds) / 60);
			return minutes < 60 ? minutes + context.getString(R.string.fenzhongqian)
					: minutes / 60 + context.getString(R.string.xiaoshiqian);
		}
		if (days == 1) {
			return context.getString(R.string.zuotian);
		}
		if (days == 2) {
			return context.getString(R.string.qiantian);
		}
		return days < 7 ? days + context.getString(R.string.tianqian) : format("yyyy-MM-dd", seconds);
	}

	/** With the time of day: "HH:mm" today, "昨天 HH:mm", else "MM-dd HH:mm". */
	public static String friendly_time2(Context context, long seconds) {
		long days = daysAgo(seconds);
		if (days <= 0) {
			return format("HH:mm", seconds);
		}
		return days == 1 ? context.getString(R.string.zuotian) + " " + format("HH:mm", seconds)
				: format("MM-dd HH:mm", seconds);
	}

	/** Calendar days from the given time to today; 0 for today or later. */
	private static long daysAgo(long seconds) {
		return Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(seconds * 1000)) / 86400000.0);
	}

	private static long startOfDay(long millis) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(millis);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern, Locale.US).format(seconds * 1000);
	}

	/** "350米" under a kilometre, else "1.2公里". */
	public static String friendly_distance(double meters) {
		long rounded = Math.round(meters);
		return rounded < 1000 ? rounded + "米" : String.format(Locale.US, "%.1f公里", meters / 1000);
	}

	/** The friendly distance between two gis strings' positions; "" when either can't be read. */
	public static String getDistanceByGIS(String gisA, String gisB) {
		LatLng a = getLatLngByGIS(gisA);
		LatLng b = getLatLngByGIS(gisB);
		if (a == null || b == null) {
			return "";
		}
		float[] meters = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, meters);
		return friendly_distance(meters[0]);
	}

	/** The position in a gis string ("lat,lng,alt,,,,speed,time"); null when unreadable. */
	public static LatLng getLatLngByGIS(String gis) {
		String[] fields = gis == null ? new String[0] : gis.split(",");
		try {
			double lat = Double.parseDouble(fields[0]);
			double lng = Double.parseDouble(fields[1]);
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new LatLng(lat, lng) : null;
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/** The platform geocoder's first address line for the position; "" when none. */
	public static String getAddressByLatLng(Context context, LatLng latLng) {
		if (latLng == null) {
			return "";
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
			if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
				return found.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** A chat message's timestamp: the current UTC time in seconds. */
	public static String getGMTStamp() {
		return String.valueOf(TimeZoneUtil.getCurTimeStamp());
	}

	/** A chat timestamp as "yyyy-MM-dd HH:mm"; "" when unreadable. */
	public static String getStrTime(String timestamp) {
		try {
			return format("yyyy-MM-dd HH:mm", Long.parseLong(timestamp));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** The MQTT last-will message: this user has gone offline. */
	public static String packageOfflineMsg() {
		JSONObject outputJson = new JSONObject();
		try {
			outputJson.put("user_code", ControlApp.getApplication().getUserCode());
			outputJson.put("status", "offline");
			outputJson.put("timestamp", TimeZoneUtil.getCurTimeStamp() + "");
			outputJson.put("platform", "mobile_android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outputJson.toString();
	}

	/** The class name of the activity in front, or null when none is. */
	public static String getCurrActivity(Context context) {
		return ((ControlApp) context.getApplicationContext()).getCurrActivity();
	}
}
