/*
 * Posts parmas as a UTF-8 form to url on an AsyncTask with 10-second connect and read timeouts. It
 * calls MDoit with code 0 and the body only when the body is non-empty and parses as a JSON
 * object; every other outcome sends code 1 with a message. The static cookieStore is shared by all
 * instances: it is taken from the client after a 200 response and attached to each later request,
 * so cookies from one call carry into the next. The body and status code are kept in fields that
 * onPostExecute reads.
 */
package com.valdeno.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.cn.welraria.interfacee.MDoit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MHttpPost {
	private String url;
	/**
	 * Starts as an empty map; SetMap replaces the reference, and a null map sends an empty form.
	 */
	private Map<String, String> parmas = new HashMap<String, String>();
	private String ReturnConnection = "";
	/**
	 * Stays 0 when no response arrives, so a timeout reports the network message followed by 0,
	 * while a 500 with an empty body reports it followed by 500.
	 */
	private int StatusCode;
	public MDoit myinterface_doit;
	public static CookieStore cookieStore;

	public MHttpPost() {

	}

	public MHttpPost(Context context) {
		myinterface_doit = (MDoit) context;
	}

	/**
	 * This constructor leaves myinterface_doit null, so it must be assigned before the task
	 * finishes.
	 */
	public MHttpPost(String url) {
		this.url = url;
	}

	public void start() {
		httppostThread httpt = new httppostThread();
		httpt.execute();
	}

	class httppostThread extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			DefaultHttpClient client = new DefaultHttpClient();
			ReturnConnection = "";
			StatusCode = 0;

			HttpPost httpPost = new HttpPost(Geturl());

			ArrayList<NameValuePair> p_params = new ArrayList<NameValuePair>();
			// HashMap iteration order is unspecified, so the order of form fields may differ
			// between calls.
			if (GetMap() != null) {
				Set<String> keys = GetMap().keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					p_params.add(new BasicNameValuePair(key, GetMap().get(key)));
				}
			}

			try {
				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
						p_params, "utf-8");
				httpPost.setEntity(p_entity);
				// Both values are in milliseconds. A timeout ends in the IOException branch,
				// leaving ReturnConnection empty.
				client.getParams().setParameter("http.connection.timeout", 10000);
				client.getParams().setParameter("http.socket.timeout", 10000);
				if (cookieStore != null) {
					client.setCookieStore(cookieStore);
				}
				HttpResponse response = client.execute(httpPost);
				StatusCode = response.getStatusLine().getStatusCode();
				// Non-200 bodies are stored as well, so an error body that is a valid JSON object
				// is still reported with code 0; only a 200 updates cookieStore.
				if (StatusCode == org.apache.http.HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					String body = convertStreamToString(stream);
					System.out.println(body);
					System.out.println("HttpEntity1: " + StatusCode);
					ReturnConnection = body;
					// Replaces the shared store with this client's store, which holds any cookies
					// this response set.
					cookieStore = client.getCookieStore();
				} else {
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					String body = convertStreamToString(stream);
					System.out.println(body);
					ReturnConnection = body;
					System.out.println("HttpEntity: " + body);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("异常：" + e.toString());
			}
			// Runs after success and after both caught exception types; other runtime exceptions
			// skip it.
			client.getConnectionManager().shutdown();
			System.out.println(ReturnConnection+"是什么节奏");
			return ReturnConnection;

		}

		@Override
		protected void onPostExecute(String result) {
			if (!ReturnConnection.equals("")) {
				try {
					// 用trycatch解析返回的data，如果返回的data不是json串就会出现异常
					new JSONObject(ReturnConnection);
					myinterface_doit.Doit(ReturnConnection, 0);
				} catch (JSONException e) {
					myinterface_doit.Doit("网络繁忙，请稍候再试", 1);
				}

			} else {
				myinterface_doit.Doit("网络异常" + StatusCode, 1);
			}
		}

		/**
		 * Lines are concatenated without their terminators, and a read error returns the text read
		 * so far.
		 */
		private String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}

	}

	public void SetReturnConnection(String connection) {
		ReturnConnection = connection;
	}

	public void Seturl(String url) {
		this.url = url;
	}

	public void SetMap(Map<String, String> parmas) {
		this.parmas = parmas;
	}

	public String GetReturnConnection() {
		return ReturnConnection;
	}

	public String Geturl() {
		return url;
	}

	public Map<String, String> GetMap() {
		return parmas;
	}

}
