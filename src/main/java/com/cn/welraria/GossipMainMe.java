/*
 * Shows the user's own gossip in a pageable list, seven entries per request, with a full reload on
 * refresh and an appended page on load-more. getMyGossip without an argument requests the first
 * page and sets isneedclear, so that reply replaces the list; the overload with last_id asks for
 * the page after that id and keeps the list. Doit takes each reply's text and HTTP status. It
 * either finishes a pending delete, using state from the base class, or parses a page into the
 * adapter and counts entries newer than the previous top item. onLoad then stops the list's
 * indicators, updates the empty view and clears the static Main2 loading flag.
 */
package com.cn.welraria;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.widget.LJListView;
import com.solratro.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipMainMe extends GossipMainBase implements
		LJListView.IXListViewListener {
	private ProgressBar pb_gossipme;
	/**
	 * True from a full fetch until its reply is handled. While true, Doit clears the list before
	 * adding to it and onLoadMore requests nothing.
	 */
	private boolean isneedclear=false;
	private long lastupdatetime;
	public static boolean firstRefresh=false;
	/**
	 * Before each merge this holds the first item's gossip id, or -1 when the list is empty;
	 * countupdate counts the reply entries with a larger id.
	 */
	private int latestid=-1;
	private int countupdate=0;
	public MyProgressDialog myprogressDialog;
	private void init() {
		myprogressDialog=new MyProgressDialog(GossipMainMe.this);
		getMyGossip();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, since Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		init();
	}
    
	private void getMyGossip() {
		Main2.setLoadingState(true);
	   	lastupdatetime=System.currentTimeMillis()/1000;
		MAsyncHttpClient client =new MAsyncHttpClient(GossipMainMe.this);
		isneedclear = true;
		client.addParams("amount", "7");
		client.addParams("last_id", "");
		client.setUrl(Constants.GETMYGOSSIP_URL);
		client.setProgressneedshow(false);
		client.start();
	}

	private void getMyGossip(int last_id) {
		Main2.setLoadingState(true);
		lastupdatetime=System.currentTimeMillis()/1000;
		MAsyncHttpClient client =new MAsyncHttpClient(GossipMainMe.this);
		isneedclear = false;
		client.addParams("amount", "7");
		client.addParams("last_id", last_id + "");
		client.setUrl(Constants.GETMYGOSSIP_URL);
	    client.setProgressneedshow(false);
		client.start();
					}
	private void ShowNoDataBG() {
		if (msgAdapter.getCount() <= 0) {
			ly_nodata.setVisibility(View.VISIBLE);
		} else {
			ly_nodata.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(CommMethod.friendly_time(this, lastupdatetime));
		ShowNoDataBG();
		Main2.setLoadingState(false);
	}
	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			public void run() {
				getMyGossip();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			public void run() {
				// A refresh under way replaces the list, so no page is added to it meanwhile.
				if (isneedclear) {
					mListView.stopLoadMore();
					return;
				}
				// An empty list falls back to a full fetch. Otherwise the last item's id is the
				// cursor: a list ending in id 12 asks for the entries after 12.
				int len = msgAdapter.getCount();
				if (len <= 0) {
					getMyGossip();
				} else {
					int last_id = msgAdapter.getItem(len - 1).getGossip_id();
					getMyGossip(last_id);
				}
			}
		});
	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		// Delete reply: the entry is removed only for status 200, ret "0" and a recorded id. Both
		// delete fields are reset either way, and this path does not call onLoad.
		if(isGossipDelete) {
			try {
				if(200 == status && new JSONObject(ReturnConnection).get("ret").toString().equals("0") && -1 != deleteGossipid ) {
					Log.d("recv",ReturnConnection );
					removeGossip(deleteGossipid);
				}
			}catch(JSONException e) {
				e.printStackTrace();
				Log.d("json error", getClass().toString());
			}
			deleteGossipid = -1; //#clear deleteGossipid
			isGossipDelete = false;
		} else {
			if (200 == status) {
				JSONObject jb = null;
				try {
					jb = new JSONObject(ReturnConnection);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("json prase error", "String to json error : " + getClass());
				}
				if (jb != null) {
					try {
						if (jb.get("ret").toString().equals("0")) {
							List<GossipEntity> tmpGossips = new ArrayList<GossipEntity>();
							JSONObject resultjson = new JSONObject(jb.get("result").toString());
							JSONArray gossip = new JSONArray(resultjson.get("gossip").toString());

							// Read before the list is cleared, so a refresh is compared against
							// the old top item. With an old top id of 40 and reply ids 45, 42 and
							// 38, countupdate is 2. With an empty list latestid is -1, so every
							// non-negative id counts.
							if (msgAdapter.getCount() > 0) {
								latestid = msgAdapter.getItem(0).getGossip_id();
							}
							else {
								latestid=-1;
							}
							countupdate=0;

							// count entries newer than the newest one already listed
							for (int i = 0; i < gossip.length(); i++) {
								JSONObject myjObject = gossip.getJSONObject(i);
								GossipEntity gossipEntity = GossipEntity.parse(myjObject);
								tmpGossips.add(gossipEntity);
								if (gossipEntity.getGossip_id() > latestid)
									countupdate++;
							}

							if (isneedclear) {
								msgAdapter.clearList();
								isneedclear = false;
							}
							msgAdapter.addAllGossip(tmpGossips);
							msgAdapter.updateGossip();
							mListView.setCount(countupdate+"");

							// JSON null turns into the string "null", so the shared
							// CommValue.myGossip_last_id changes only when the server sends a
							// value.
							if (!resultjson.get("last_id").toString().equals("null"))
								CommValue.myGossip_last_id = (Integer) resultjson.get("last_id");
						} else {
							// On a nonzero ret, result carries the text shown in the toast.
							UIHelper.myToast(this, jb.get("result").toString(), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("error", "String to json error" + getClass());
					}
				}
			}
                // Runs for every status on the list path. A non-200 response leaves the list as it
                // was, and any reply ends a refresh.
                isneedclear = false;
                onLoad();
		}
	}
    @Override
	public void autoLoad() {
	}
}
