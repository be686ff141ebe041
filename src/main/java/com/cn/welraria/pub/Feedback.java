/*
 * Sends a feedback message from a form to the feedback endpoint and tells the user how it went.
 * pubFeedBack rejects blank text, builds an MAsyncHttpClient bound to this activity, turns off
 * that client's progress display and shows this screen's own dialog instead. Doit, the MDoit
 * callback, closes that dialog. It thanks the user and finishes only on a 200 reply whose ret
 * field reads "0"; any other outcome shows a resend toast and keeps the text. onPause also closes
 * the dialog, so it does not outlive the visible screen.
 */
package com.cn.welraria.pub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.interfacee.MDoit;
import com.valdeno.common.ControlActivity;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Feedback extends ControlActivity implements MDoit{
	private MyProgressDialog myprogressDialog;
	
	private EditText et_content;
	private EditText username,email;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_sc_feedback);
		init();
	}
	
	
  private void init(){
	  
	  myprogressDialog=new MyProgressDialog(this);
	  
	  et_content=findViewById(R.id.et_content);
	  username=findViewById(R.id.username_edit); 
	  email=findViewById(R.id.email_edit);
  }
  
  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.public_menu, menu);
		return true;
	}
	 
  
/**
 * Content that is only whitespace counts as empty, since "   " trims to "".
 */
public void pubFeedBack(View v) throws Exception{
	  if(et_content.getText().toString().trim().equals("")){
		  Toast.makeText(getApplicationContext(), "反馈内容不能为空", Toast.LENGTH_LONG).show();
	  }else{
		  
		    MAsyncHttpClient client=new MAsyncHttpClient(Feedback.this);
		    client.setUrl(Constants.FEEDBACK_URL);
		    // The "title" parameter carries the username field, trimmed.
		    client.addParams("title", username.getText().toString().trim());
		    client.addParams("email", email.getText().toString().trim());
		    client.addParams("feedback", et_content.getText().toString().trim());
		    client.addParams("platform", "android");
		    client.addParams("version", UIHelper.getVersionName(Feedback.this));
		    // The client's own progress is turned off because the activity's dialog is shown below
		    // and closed in Doit.
		    client.setProgressneedshow(false);
		    client.start();
		    closeSoftInput(et_content);
		    myprogressDialog.showprogress("Prompt", "Sending，please wait...");
	  }
  }
 
  @Override
	public void onPause(){
		super.onPause();
		myprogressDialog.dismissprogress();
	}

@Override
public void Doit(String ReturnConnection, int status) {
	myprogressDialog.dismissprogress();
	try {
		// The && skips parsing unless the status is 200. A missing ret key or an unparsable body
		// throws JSONException and falls through to the resend toast. A numeric ret of 0 also
		// matches, because toString gives "0".
		if (status == 200 && new JSONObject(ReturnConnection).get("ret").toString().equals("0")) {
			UIHelper.myToast(this, "谢谢您提供的宝贵建议...", Toast.LENGTH_LONG);
			finish();
			return;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	// the feedback was not taken: the text stays for another try
	UIHelper.myToast(this, getResources().getString(R.string.resend), Toast.LENGTH_LONG);
}

}
