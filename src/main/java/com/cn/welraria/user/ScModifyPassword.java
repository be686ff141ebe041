package com.cn.welraria.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

public class ScModifyPassword extends ControlActivity implements android.view.View.OnClickListener,MDoit {

	private Button btn_confirmpassword;
	private EditText et_password1,et_password2,et_verifycode;
	private MyProgressDialog myprogressDialog;
	private MHttpPost https;
	private String snString="";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypassword);
		init();

	}

	private void init() {
		
		https = new MHttpPost(this);
		
		myprogressDialog = new MyProgressDialog(this);
		
		btn_confirmpassword=(Button) findViewById(R.id.modifycomfirm);
		et_verifycode =(EditText) findViewById(R.id.mdverficode);
		et_password1 =(EditText) findViewById(R.id.password1);
		et_password2 =(EditText) findViewById(R.id.password2);
		
		Intent intent = getIntent();
		// Needs an "sn" extra; a start without extras throws here.
		snString = intent.getExtras().getString("sn");

		btn_confirmpassword.setOnClickListener(this);
		
		

	}
	


	@Override
	public void onPause()
	{
		super.onPause();
		// Dismissed on pause so the dialog does not outlive the visible screen.
		myprogressDialog.dismissprogress();
	}
    
	
	@SuppressWarnings("static-access")
	@Override
	public void Doit(String ReturnConnection, int status) {
		myprogressDialog.hideprogress();
		// Status 0 carries the response body, status 1 an error text.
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
					ControlApp myapp = ControlApp.getApplication();
					myapp.setUser(User.parse(userprofilejs));
					// The user is saved before leaving, so the next start can restore it.
					ObjSerialization.saveObject(this, "user", myapp.gettUser());
					toMain();
					
				}else {
					Toast.makeText(getApplicationContext(), jb.get("msg").toString(), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.errornetwork), Toast.LENGTH_SHORT).show();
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

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modifycomfirm:
			String passwd1 = et_password1.getText().toString().trim();
			String passwd2 = et_password2.getText().toString().trim();
			
			// Compared after trimming, so two empty fields pass and are sent.
			if(!passwd1.equals(passwd2)){
				//两次密码不同样
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.passwdnotequal), Toast.LENGTH_SHORT).show();
				break;
			}
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("sn", snString);
			parmas.put("v_code", et_verifycode.getText().toString().trim());
			parmas.put("password", passwd1);
			Log.v("my sn", snString);
			// The reset request sends the sn from the intent with the typed code and the new
			// password.
			https.Seturl(ControlApp.getApplication().url+"/api_m1/user/mobile/change/password/reset");
			https.SetMap(parmas);
			https.start();
			myprogressDialog.showprogress("修改密码", "正在修改密码，请稍后...");
			break;
		default:
			
			break;
		}
	}

}
