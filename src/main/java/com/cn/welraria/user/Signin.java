package com.cn.welraria.user;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.ObjSerialization;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.comm.User;
import com.cn.welraria.interfacee.MDoit;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Signin extends ControlActivity implements View.OnClickListener,MDoit {

	private Button btn_signin;
	private EditText uname,upwd;
	private MHttpPost https;
	private MyProgressDialog myprogressDialog;
	public Signin() {
		super();
	}
	long startTime=0;
	long endTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// layout.
		setTheme(R.style.AppTheme);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_signin);

		init();
		//check login
		checkinglogin();
		
	}

	private void init() {
		
		https = new MHttpPost(this);
		
		myprogressDialog = new MyProgressDialog(this);
		
		btn_signin=(Button) findViewById(R.id.signin_button);
		uname =(EditText) findViewById(R.id.username_edit);
		upwd =(EditText) findViewById(R.id.password_edit);

		
		upwd.setOnTouchListener(et_touchListener);
		btn_signin.setOnClickListener( this);
		
		
	   

	}
	

	
	@Override
	public void Doit(String ReturnConnection, int status) {
		if(status==0){
			
			JSONObject jb;
			try {
				jb = new JSONObject(ReturnConnection);
				if(jb.get("ret").toString().equals("0")){
					//cook设置
					List<Cookie> cookies = MHttpPost.cookieStore.getCookies();
					PreferencesCookieStore preferencesCookieStore = new PreferencesCookieStore(Signin.this);
				    for (Cookie cookie: cookies) {
				      preferencesCookieStore.addCookie(cookie);
				    }
					
					// Here result is the profile itself, not result.user_profile as on the other
					// screens.
					JSONObject userprofile = new JSONObject(jb.get("result").toString());
					
					ControlApp.getApplication().setUser(User.parse(userprofile));

					ObjSerialization.saveObject(this, "user", ControlApp.getApplication().gettUser());
					toMain();
				}else {
					UIHelper.myToast(this, jb.get("msg").toString(), 0);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(status==1){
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
		// Reached even after a JSONException, since that is caught above.
		myprogressDialog.hideprogress();
		
		
	}

	/**
	 * Skips login only when stored cookies exist and a cached user object can be read back.
	 */
	public void checkinglogin(){
		PreferencesCookieStore cookieStore = new PreferencesCookieStore(Signin.this);
		// Replaces the shared store for all later requests.
		MHttpPost.cookieStore = cookieStore;
		if(!MHttpPost.cookieStore.getCookies().isEmpty()){
			ControlApp.getApplication().setUser((User) ObjSerialization.readObject(this, "user"));
			if(ControlApp.getApplication().gettUser()==null){
				Log.v("读取不到缓存", "读取不到缓存");
			}else{
				toMain();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		myprogressDialog.dismissprogress();
	}
    
	
	
	
	@SuppressLint("ClickableViewAccessibility") private View.OnTouchListener et_touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			switch(id){
			case R.id.password_edit:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press within the right icon's width shows the password and release hides
					// it again; the field must have a right compound drawable, or this throws.
					if (event.getRawX() >= upwd.getRight() - upwd.getCompoundDrawables()[2].getBounds().width()) {
						setPasswordVisibility(upwd,true);
					}
					return false;
				case MotionEvent.ACTION_UP:
					setPasswordVisibility(upwd,false);
					return false;
				default:
					return false;
				}
			}
			return false;
		}
	};
	
	
	/**
	 * Returns 0 if valid, 1 if under 6 characters, 2 if the first character is not a letter, e.g.
	 * "ab12" gives 1 and "1abcdef" gives 2.
	 */
	private int isValidUsername(String uname){
		int ret = 0;
		if(uname.length()<6)
			ret = 1;
		else if(!Character.isLetter(uname.charAt(0))){
			ret = 2;
		}
		return ret;
	}
	
	/**
	 * Returns 0 if valid, 1 if under 6 characters; no other rule is checked.
	 */
	private int isValidPasswd(String passwd){
		int ret = 0;
		if(passwd.length()<6)
			ret = 1;
		return ret;
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		//登陆
		case R.id.signin_button:
			// Both fields are trimmed before the checks, so surrounding spaces do not count toward
			// the length.
			String unameStr = uname.getText().toString().trim();
			String upasswdStr = upwd.getText().toString().trim();
			int ret = isValidUsername(unameStr);
			if(1==ret){
				//长度小于6
				UIHelper.myTopToast(this,getResources().getString(R.string.unametooshort), 0);
				break;
			}else if(2==ret){
				UIHelper.myTopToast(this,getResources().getString(R.string.muststartatchar), 0);
				break;
			}
			ret =  isValidPasswd(upasswdStr);
			if(1==ret){
				//长度小于6
				UIHelper.myTopToast(this,getResources().getString(R.string.passwdtooshort), 0);
				break;
			}
			// The dialog is shown only after all checks pass, so a rejected input leaves none
			// open.
			myprogressDialog.showprogress("提示", "正在处理，请稍后");
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("username", unameStr);
			parmas.put("password", upasswdStr);
			https.Seturl(Constants.UN_SIGNIN_URL);
			https.SetMap(parmas);
			https.start();
			
			break;
			
		}
	}
	

	public void setPasswordVisibility(EditText et,boolean flag){
		// True shows the text in plain form; false masks it as a password.
		et.setInputType(flag ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
			    : InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

}
