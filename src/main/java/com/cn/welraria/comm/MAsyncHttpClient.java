/*
 * Sends form-encoded POST requests through the loopj AsyncHttpClient and passes the response text
 * to an MDoit callback. Each constructor takes its context or adapter as the MDoit target, creates
 * fresh request params and attaches the cookie store held in MHttpPost.cookieStore, so all
 * instances share it. Callers set the url, add params, then call start. Start shows the progress
 * dialog if that is enabled and posts the request. A 200 body is decoded as UTF-8 and given to
 * Doit, while a failure calls Doit with the fixed text "error request" and the status code.
 */
package com.cn.welraria.comm;

import android.content.Context;

import com.cn.welraria.adapter.GossipAdapter;
import com.cn.welraria.adapter.GossipMyJoinAdapter;
import com.cn.welraria.adapter.ListViewCommentAdapter;
import com.cn.welraria.interfacee.MDoit;
import com.valdeno.common.utils.MHttpPost;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solratro.MyProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class MAsyncHttpClient {
	private RequestParams params;
	private AsyncHttpClient client;
	private String url;
	private MDoit myinterface_doit;
	private MyProgressDialog myProgressDialog;
	private Boolean progressneedshow=true;
	public void setProgressneedshow(Boolean b){
		progressneedshow=b;
	}

	/**
	 * Throws ClassCastException if the context does not implement MDoit.
	 */
	public MAsyncHttpClient(Context mContext) {
		this.myinterface_doit = (MDoit) mContext;
		params = new RequestParams();
		client = new AsyncHttpClient();
		myProgressDialog = new MyProgressDialog(mContext);
		SetCookies(mContext);
	}

	/**
	 * progressNeedShow sets progressneedshow; no progress dialog is created, so it is false.
	 */
	public MAsyncHttpClient(Context mContext,Boolean progressNeedShow) {
		this.myinterface_doit = (MDoit) mContext;
		progressneedshow = progressNeedShow;
		params = new RequestParams();
		client = new AsyncHttpClient();
		SetCookies(mContext);
	}
	
	/**
	 * The cast fails at runtime unless this adapter implements MDoit.
	 */
	public MAsyncHttpClient(GossipAdapter gossipAdapter, Context mContext) {
		this.myinterface_doit = (MDoit) gossipAdapter;
		params = new RequestParams();
		client = new AsyncHttpClient();
		myProgressDialog = new MyProgressDialog(mContext);
		SetCookies(mContext);
	}
	
	public MAsyncHttpClient(GossipMyJoinAdapter gossipMyJoinAdapter, Context mContext) {
		this.myinterface_doit = gossipMyJoinAdapter;
		params = new RequestParams();
		client = new AsyncHttpClient();
		myProgressDialog = new MyProgressDialog(mContext);
		SetCookies(mContext);
	}
	
	public MAsyncHttpClient(ListViewCommentAdapter commentAdapter, Context mContext) {
		this.myinterface_doit = commentAdapter;
		params = new RequestParams();
		client = new AsyncHttpClient();
		myProgressDialog = new MyProgressDialog(mContext);
		SetCookies(mContext);
	}


	public void dismissProgress() {
		myProgressDialog.dismissprogress();
	}

	public void showProgress() {
		if(progressneedshow){
		myProgressDialog.showprogress("promoto", "loading...");
		}
	}
	
	public void hideProgress() {
		if(progressneedshow){
		myProgressDialog.hideprogress();
		}
	}

	public void SetCookies(Context mContext) {
		// Creates the shared store only once; later clients reuse it, so cookies from one response
		// are sent by every client.
		if (MHttpPost.cookieStore == null) {
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(mContext);
			MHttpPost.cookieStore = cookieStore;
		}
		// Needs client to be assigned already, which is why every constructor calls this last.
		client.setCookieStore(MHttpPost.cookieStore);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Nothing clears params, so values added before one start call are sent again by the next.
	 */
	public void addParams(String key, String value){
		params.add(key, value);
		}
  

	public void start() {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// Other success codes, such as 204, neither call Doit nor hide the dialog.
				if (statusCode == 200) {
					String res = "";
					try {
						res = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Doit runs before hideProgress, so the dialog stays visible while the
					// callback works.
					myinterface_doit.Doit(res, statusCode);
					hideProgress();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.ShowLoge("error", error.toString()+"");
				myinterface_doit.Doit("error request", statusCode);
				LogUtils.ShowLoge("error s", error.toString());
				hideProgress();
			}
		};
		// Shown before posting so it covers the whole request.
		showProgress();
		client.post(url, params, handler);
	}

}
