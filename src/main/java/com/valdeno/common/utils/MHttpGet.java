/*
 * Runs an HTTP GET on the configured url in an AsyncTask. doInBackground stores the body in the
 * shared ReturnConnection field, and onPostExecute reads that field on the main thread instead of
 * its result argument. Seturl must be called before start, and myinterface_doit must be non-null,
 * either set by the Context constructor or assigned directly.
 */
package com.valdeno.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.cn.welraria.interfacee.MDoit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends a GET on an AsyncTask and passes a non-empty body to MDoit.Doit with code 0, or a
 * message with code 1.
 */
public class MHttpGet {
	private String url;
	private String ReturnConnection = "";
	public MDoit myinterface_doit;

	public MHttpGet() {
	}

	public MHttpGet(Context context) {
		// The cast throws ClassCastException if the context does not implement MDoit.
		myinterface_doit = (MDoit) context;
	}

	public void start() {
		// An AsyncTask instance can be executed only once, so each start creates a new task;
		// overlapping tasks share ReturnConnection.
		httpgetThread httpg = new httpgetThread();
		httpg.execute();
	}

	class httpgetThread extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			DefaultHttpClient client = new DefaultHttpClient();
			ReturnConnection = "";
			HttpGet httpget = new HttpGet(Geturl());
			try {
				System.out.println(Geturl());
				HttpResponse response = client.execute(httpget);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				String body = convertStreamToString(stream);
				System.out.println(body);
				// If the request fails, ReturnConnection stays empty.
				ReturnConnection = body;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println(e);
			}
			// This runs after success and after both caught exception types; any other runtime
			// exception ends the task before shutdown.
			client.getConnectionManager().shutdown();
			return ReturnConnection;

		}

		@Override
		protected void onPostExecute(String result) {
			// An empty body or a failed request reports code 1, as MHttpPost does.
			if (!ReturnConnection.equals("")) {
				myinterface_doit.Doit(ReturnConnection, 0);
			} else {
				myinterface_doit.Doit("网络异常", 1);
			}

		}

		/**
		 * readLine drops line terminators and lines are joined with no separator, so "a\nb"
		 * becomes "ab". The stream is closed in finally, and a read error returns the text read so
		 * far.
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

	public String GetReturnConnection() {
		return ReturnConnection;
	}

	public String Geturl() {
		String sValue = "";
		try {
			// Encodes the url with the platform default charset and decodes the bytes as UTF-8; a
			// null url throws NullPointerException here.
			sValue = new String(url.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return sValue;
	}

}
