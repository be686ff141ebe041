package com.cn.welraria.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.welraria.comm.ObjSerialization;
import com.cn.welraria.comm.User;
import com.cn.welraria.interfacee.MDoit;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScRegisterCode extends ControlActivity implements View.OnTouchListener,MDoit {

	private Button btn_confirm;
	private EditText et_vercode,et_password;
	/**
	 * Holds the last created screen; it is not cleared here.
	 */
	public static ScRegisterCode instance = null;
	private MyProgressDialog myprogressDialog;
	private MHttpPost https;
	private String sn = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_sc_register_code);
		init();
	}

	private void init() {
		
		https = new MHttpPost(this);
		
		myprogressDialog = new MyProgressDialog(this);
		
		btn_confirm=(Button) findViewById(R.id.confirm);
		et_vercode =(EditText) findViewById(R.id.vercode);
		et_password=(EditText) findViewById(R.id.password);

		Intent intent = getIntent();
		// Needs an "sn" extra; a start without extras throws here.
		sn = intent.getExtras().getString("sn");

		btn_confirm.setOnTouchListener(this);
		Log.v("snString",sn);
		instance = this;
	}
	


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.confirm:
				// Acts only on release, so one tap sends one request.
				if(event.getAction()==MotionEvent.ACTION_UP){
					Map<String, String> parmas = new HashMap<String, String>();
					parmas.put("sn", sn);
					parmas.put("v_code", et_vercode.getText().toString());
					// Sent untrimmed, unlike the code check on the password change screen.
					parmas.put("password", et_password.getText().toString());
					https.Seturl(ControlApp.getApplication().url+"/api_m1/user/mobile/check/v_code");
					https.SetMap(parmas);
					https.start();
					myprogressDialog.showprogress("注册", "正在注册，请稍后...");
				}
			
			break;
		default:
			
			break;
		}
		// Returning false lets the button keep its normal touch handling.
		return false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		myprogressDialog.dismissprogress();
	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		// The dialog is hidden first, so every status path hides it.
		myprogressDialog.hideprogress();
		Log.v("status", "statusq: "+status);
		if(status==0){
			
			JSONObject jb;
			try {
				jb = new JSONObject(ReturnConnection);
				// Only ret "0" is success; any other value shows the server's msg.
				if(jb.get("ret").toString().equals("0")){
					
					// The profile is under result.user_profile and is parsed again from its string
					// form.
					JSONObject jb1 = new JSONObject(jb.get("result").toString());
					String userprofilestr = jb1.get("user_profile").toString();
					JSONObject userprofilejs = new JSONObject(userprofilestr);
					ControlApp.getApplication().setUser(User.parse(userprofilejs));
					// The user is saved before leaving, so the next start can restore it.
					ObjSerialization.saveObject(this, "user", ControlApp.getApplication().gettUser());
					toMain();
				}else {
					Toast.makeText(getApplicationContext(), jb.get("msg").toString(), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(status==1){
			// A 401 on a config URL clears the stored login flag; every other error text is shown
			// as is.
			if(ReturnConnection.indexOf("401")>=0&&https.Geturl().indexOf("config")>=0){
				SharedPreferences kaymatics = getSharedPreferences("kaymatics",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = kaymatics.edit();
				editor.putBoolean("login",false);
				editor.commit();
				Toast.makeText(getApplicationContext(), "请重新登陆！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), ReturnConnection, Toast.LENGTH_SHORT).show();	
			}
		}
		
	
		
	}

}
