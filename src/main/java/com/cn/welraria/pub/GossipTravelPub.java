/*
 * Posts a gossip text tied to a place passed in by the launching Intent, as a
 * ReqMapSendTravelPubEntity under the mapsendtravelpub string key. Without that place, the screen
 * shows a toast and finishes. The compose layout and the 160-character remaining counter work as
 * in the nearby post screen. pubGossip fills one MAsyncHttpClient with the place and text and lets
 * the client show its own progress. Doit, the MDoit callback, handles the reply: ret "0" with a
 * gossip id subscribes to that id's reply topic, broadcasts "updategossip" and finishes. A refusal
 * shows the server's result text, and a non-200 status shows a resend toast.
 */
package com.cn.welraria.pub;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.widget.SimpleTextWatcher;
import com.valdeno.common.ControlActivity;
import com.beltedex.welraria.R;

import org.eclipse.paho.android.service.sample.ActivityConstants;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GossipTravelPub extends ControlActivity implements OnClickListener,MDoit {//发表漫游八卦
	
	/**
	 * Set once in onCreate, and read only when sending.
	 */
	ReqMapSendTravelPubEntity place;
	MAsyncHttpClient client;
	private TextView mTvClear;	
	private EditText et_content;
	private static final int MAX_TEXT_LENGTH=160;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_sc_msgpub);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Intent intent=getIntent();
		// The extra's key is the string resource value, so the launching screen must use the same
		// resource.
		place=(ReqMapSendTravelPubEntity) intent.getSerializableExtra(getResources().getString(R.string.mapsendtravelpub));
		// One client instance is reused for every send from this screen; onPause needs it too.
		client=new MAsyncHttpClient(GossipTravelPub.this);
		// Without the extra, a toast is shown and the screen closes; init() is skipped.
		if(place==null){
			UIHelper.myToast(GossipTravelPub.this, "不支持漫游功能", Toast.LENGTH_SHORT);
			finish();
		}else{
			init(); 
		} 
	}
	
	
  private void init(){ 
	  mTvClear=findViewById(R.id.tv_clear);
	  mTvClear.setOnClickListener(this);
	  mTvClear.setText(String.valueOf(MAX_TEXT_LENGTH));
	  
	  et_content=findViewById(R.id.et_content); 
	  et_content.addTextChangedListener(new SimpleTextWatcher(){
		  @Override
		  public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			  mTvClear.setText(new StringBuilder().append(MAX_TEXT_LENGTH - s.length()).toString());
		}
	  });
	  
  }
  
  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.public_menu, menu);
		return true;
	}
  
  public void back(){
	  finish();
  }
  
  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;
		default:
			break;
		}
		return true;
	}
  
  @Override
	public void onPause(){
		super.onPause();
		// Works even when place was null, because the client is built before that check.
		client.dismissProgress();
	}
  
@Override
public void onClick(View v) {
}



public void pubGossip(View v){
	// Whitespace-only text counts as empty, and nothing is sent.
	if(et_content.getText().toString().trim().equals("")){
		UIHelper.myToast(GossipTravelPub.this, getResources().getString(R.string.kongfabiao), Toast.LENGTH_LONG);
	}else{
		client.setUrl(Constants.IMEI_POST_GOSSIP_ROAM);
		// event, tags and gossip_class are always sent as empty strings. Place name and
		// coordinates come only from place.
		client.addParams("event", "");
		client.addParams("content", et_content.getText().toString().trim());
		client.addParams("tags", "");
		client.addParams("gossip_class", "");
		client.addParams("location_name", place.getLocation_name());
		// The coordinates are sent as decimal text from String.valueOf.
		client.addParams("latitude", String.valueOf(place.getLatitude()));
		client.addParams("longitude", String.valueOf(place.getLongitude()));
		// Progress is shown by the client here, which is why onPause dismisses it through the
		// client.
		client.setProgressneedshow(true);
		client.start();
		closeSoftInput(et_content);
	}
}


@Override
public void Doit(String ReturnConnection, int status) {
	// Only status 200 reads the body. Any other status shows the resend toast and keeps the text.
	if(status==200){
		Log.d("sync http request", "漫游发送成功");
		try {
			JSONObject jb = new JSONObject(ReturnConnection);
			// a refusal is told and the text stays
			if (!jb.get("ret").toString().equals("0")) {
				UIHelper.myToast(GossipTravelPub.this, jb.get("result").toString(), Toast.LENGTH_LONG);
				return;
			}
			// The result value is parsed again as JSON. A missing gossip_id gives -1 and skips the
			// subscribe and the broadcast.
			JSONObject subJb = new JSONObject(jb.get("result").toString());
			int gossipid = subJb.optInt("gossip_id", -1);
			//如果八卦发送成功，调用订阅
			if (-1 != gossipid) {
				final String topic = "mobile/gossip_reply/" + gossipid;
				ActivityConstants.subscribe(GossipTravelPub.this, topic);
				
				// after success, post a broadcast for update the gossip list
				Intent intent = new Intent("updategossip");
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a JSONException, so a 200 reply with a bad body still closes the
		// screen.
		finish();	
	} else {
		UIHelper.myToast(GossipTravelPub.this, getResources().getString(R.string.resend), Toast.LENGTH_LONG);
	}
}

}
