/*
 * Lets a user create an account: the button handler checks the trimmed username and password,
 * shows a progress dialog and posts both fields to the signup URL through an MHttpPost built with
 * this activity. Doit, the MDoit callback, takes the reply text and a status code. On a ret of "0"
 * it stores the parsed user on the application object and serializes it under "user" before moving
 * on with toMain. Separately, a touch listener on the password field shows the password in plain
 * text while its right-hand icon is held down.
 */
package com.cn.welraria.user;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.ObjSerialization;
import com.cn.welraria.comm.UIHelper;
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

public class Signup extends ControlActivity implements MDoit,View.OnClickListener{
	private EditText et_username, et_passwd;
	private Button signup;

	private MHttpPost https; // 网络请求
	private MyProgressDialog myprogressDialog; // 等待框
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before setContentView so the user_signup layout is inflated with
		// AppTheme.
		setTheme(R.style.AppTheme);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_signup);
		init();
	}

	private void init() {
		https = new MHttpPost(this);
		myprogressDialog = new MyProgressDialog(this);

		et_username = (EditText) findViewById(R.id.username);
		et_passwd = (EditText) findViewById(R.id.userpasswd);
		// Only the password field gets the touch listener; the username field never switches its
		// input type.
		et_passwd.setOnTouchListener(et_touchListener);

		signup = (Button) findViewById(R.id.btn_signup);
		signup.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the wait dialog from staying up after the activity leaves the
		// foreground while a request is still running.
		myprogressDialog.dismissprogress();
	}

	/**
	 * Returns 0 for a valid name, 1 when it is shorter than six characters, and 2 when the first
	 * character is not a letter. Length is checked first, so "" and "ab" give 1 and charAt(0)
	 * never runs on an empty string, while "1abcdef" gives 2.
	 */
	private int isValidUsername(String uname) {

		int ret = 0;
		if (uname.length() < 6) {
			ret = 1; // 用户名太短
		} else if (Character.isLetter(uname.charAt(0)) == false) {
			ret = 2; // 用户名必须字母开头
		}
		return ret;
	}

	/**
	 * Returns 0 or 1; "12345" gives 1 and "123456" gives 0, with no rule on character kinds.
	 */
	private int isValidPasswd(String passwd) {
		int ret = 0;
		if (passwd.length() < 6) {
			ret = 1; // 密码太短
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signup:
			// Both values are trimmed before checking, so surrounding spaces neither count toward
			// the six-character minimum nor get sent.
			String unameStr = et_username.getText().toString().trim();
			String upasswdStr = et_passwd.getText().toString().trim();

			int ret = isValidUsername(unameStr);
			if (1 == ret) {
				UIHelper.myTopToast(
						Signup.this,
						this.getResources().getString(R.string.unametooshort),
						0);
				// Leaving the switch here means no request is sent and no progress dialog is
				// shown.
				break;
			} else if (2 == ret) {
				UIHelper.myTopToast(
						Signup.this,
						this.getResources().getString(R.string.muststartatchar),
						0);
				break;
			}

			ret = isValidPasswd(upasswdStr);
			if (1 == ret) {
				UIHelper.myTopToast(
						Signup.this,
						this.getResources().getString(R.string.passwdtooshort),
						0);
				break;
			}

			// The dialog opens before the request starts and is closed at the end of Doit.
			myprogressDialog.showprogress(
					getResources().getString(R.string.prompt), getResources()
							.getString(R.string.promptmsg));
			Map<String, String> parmas = new HashMap<String, String>();// 存放Post的数据
			parmas.put("username", unameStr);
			parmas.put("password", upasswdStr);
			// URL and parameters must be set on the MHttpPost before start().
			https.Seturl(Constants.UN_SIGNUP_URL);
			https.SetMap(parmas);
			https.start();
			break;
		default:
			break;
		}

	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		if (status == 0) {
			try {
				JSONObject jb = new JSONObject(ReturnConnection);
				// On success "result" holds JSON text whose "user_profile" field is itself JSON
				// text, hence the two extra parses before User.parse.
				if (jb.get("ret").toString().equals("0")) {	
					String userprofilestr=new JSONObject(jb.get("result").toString()).get("user_profile").toString();
					JSONObject userprofilejs=new JSONObject(userprofilestr);
					
					ControlApp.getApplication().setUser(User.parse(userprofilejs));
					ObjSerialization.saveObject(this, "user", ControlApp
							.getApplication().gettUser());
					toMain(); // 登陆成功后跳转到主页面
				} else {
					// A non-zero ret shows the server's "msg" text; the user stays on this screen.
					UIHelper.myTopToast(Signup.this, jb.get("msg").toString(), 0);
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and control still reaches hideprogress below.
				e.printStackTrace();
			}
		} else if (status == 1) {
			// 请求出错
			if (ReturnConnection.indexOf("401") >= 0
					&& https.Geturl().indexOf("config") >= 0) {
				// This branch clears the "login" flag in the "kaymatics" preferences and asks the
				// user to sign in again.
				SharedPreferences kaymatics = getSharedPreferences("kaymatics",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = kaymatics.edit();
				editor.putBoolean("login", false);
				editor.commit();
				Toast.makeText(this.getApplicationContext(), "请重新登陆！",
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(this.getApplicationContext(), ReturnConnection, Toast.LENGTH_SHORT)
						.show();
			}
		}

		// Runs for every status, so the wait dialog is closed whatever the reply.
		myprogressDialog.hideprogress();

	}
	private View.OnTouchListener et_touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.userpasswd:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The press counts as a hit on the icon when its x is within the icon's width
					// of the field's right edge; with getRight() at 700 and a 48-pixel icon, x of
					// 652 or more matches.
					if (event.getRawX() >= (et_passwd.getRight() - et_passwd
							.getCompoundDrawables()[2].getBounds().width())) {
						// 点击了密码框的小图标
						setPasswordVisibility(et_passwd, true);
					}
					break;
				// Any finger lift hides the text again, so the password is visible only while
				// pressed.
				case MotionEvent.ACTION_UP:
					setPasswordVisibility(et_passwd, false);
					break;
				}
			}
			// Returning false leaves the event to the EditText, so focus and cursor handling still
			// work.
			return false;
		}
	};

	public void setPasswordVisibility(EditText et, boolean flag) {
		// true selects the visible-password variation; false restores text class with password
		// variation, which masks the input.
		et.setInputType(flag ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
	}
}
