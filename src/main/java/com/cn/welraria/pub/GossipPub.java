/*
 * Posts a short "nearby" gossip text, with the current location, to a path under the application's
 * base URL, using a loopj AsyncHttpClient. The client shares the static MHttpPost cookie store,
 * which is created from preferences the first time it is null. As the user types, a label shows
 * how many characters remain out of 160. On a 200 reply with ret "0", the code subscribes to the
 * reply topic for the new gossip id, broadcasts "updategossip" and closes the screen. A refusal
 * shows the server's result text, and a transport failure shows a resend toast; both keep the
 * typed text.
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

import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.widget.SimpleTextWatcher;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.eclipse.paho.android.service.sample.ActivityConstants;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GossipPub extends ControlActivity implements OnClickListener {//发表八卦
	private MyProgressDialog myprogressDialog;
	
	private TextView mTvClear;	
	private EditText et_content;
	/**
	 * Base for the remaining-count label. Input is not cut here, so the label goes negative past
	 * it.
	 */
	private static final int MAX_TEXT_LENGTH=160;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_sc_msgpub);
		// The keyboard opens with the screen, and the layout resizes to stay visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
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
			  // For example, 150 characters shows "10", and 170 shows "-10".
			  mTvClear.setText(new StringBuilder().append(MAX_TEXT_LENGTH - s.length()).toString());
		}
	  });
	  myprogressDialog=new MyProgressDialog(this);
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
		// Returns true for every item, including ones not handled.
		return true;
	}
  
  @Override
	public void onPause(){
		super.onPause();
		myprogressDialog.dismissprogress();
	}
  
@Override
public void onClick(View v) {
}



public void pubGossip(View v){
	if(et_content.getText().toString().trim().equals("")){
		UIHelper.myToast(GossipPub.this, getResources().getString(R.string.kongfabiao), Toast.LENGTH_LONG);
	}else{
		 AsyncHttpClient client=new AsyncHttpClient();
		 // The endpoint is the application's base url followed by this fixed path.
		 String url=ControlApp.getApplication().url + "/api_m1/user/mobile/post/gossip/nearby";
		 RequestParams params=new RequestParams();
		 params.put("content", et_content.getText().toString().trim());
		 // The current location is sent as CommValue.currentLocation holds it.
		 params.put("gis", CommValue.currentLocation);
		 // The store is created only once and kept in the static field, so later requests reuse
		 // the same cookies.
		 if(MHttpPost.cookieStore==null)
			{
				PreferencesCookieStore cookieStore = new PreferencesCookieStore(GossipPub.this);
				MHttpPost.cookieStore = cookieStore;
			}
		 client.setCookieStore(MHttpPost.cookieStore);
			// The post is asynchronous: the keyboard closes and the dialog shows before either
			// callback runs.
			client.post(url, params, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			        // Only a 200 reply parses the body and closes the screen, unless it is a refusal.
			        if(statusCode==200){
			        	Log.d("sync http request", "sync http request success");
			        	try {
							try {
								JSONObject jb = new JSONObject(new String(binaryData, "UTF-8"));
								// a refusal is told and the text stays
								if (!jb.get("ret").toString().equals("0")) {
									myprogressDialog.hideprogress();
									UIHelper.myToast(GossipPub.this, jb.get("result").toString(), Toast.LENGTH_LONG);
									return;
								}
								// The result value is parsed again as its own JSON object. A
								// missing gossip_id gives -1, which skips the subscribe and the
								// broadcast but still closes the screen.
								JSONObject subJb = new JSONObject(jb.get("result").toString());
								int gossipid = subJb.optInt("gossip_id", -1);
								//如果八卦发送成功，调用订阅
								if (-1 != gossipid) {
									// For example, gossip_id 42 gives the topic
									// "mobile/gossip_reply/42".
									final String topic = "mobile/gossip_reply/" + gossipid;
									ActivityConstants.subscribe(GossipPub.this, topic);
									
									// after success, post a broadcast for update the gossip list
									Intent intent = new Intent("updategossip");
									sendBroadcast(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
			        	// Also reached after a parse or encoding error, so a 200 reply with a bad
			        	// body still closes the screen.
			        	finish();
			        	myprogressDialog.hideprogress();
			        }
			    }

			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			    	error.printStackTrace();
			    	// The dialog is hidden and the text stays, so the user can send again.
			    	myprogressDialog.hideprogress();
			    	UIHelper.myToast(GossipPub.this, getResources().getString(R.string.resend), Toast.LENGTH_LONG);
			    }
			});
		closeSoftInput(et_content);
		myprogressDialog.showprogress("信息", "正在发送，请稍后");
	}
}

}
