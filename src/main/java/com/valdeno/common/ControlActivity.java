/*
 * Base activity that keeps a map of popup windows keyed by integer id, tracks its own paused
 * state, and reports navigation to Route. The openPopupWindow overloads fill in defaults and end
 * in one of two full versions, which register the popup, remember it as the current one for
 * refresh, stamp its id and show it. A popup removes itself from the map when it is dismissed
 * while the activity is not finishing, and onDestroy closes and clears whatever is left. Back
 * presses are filtered for repeats and then honoured only while isUiAvailable holds. There are
 * also helpers that open other screens, hide the keyboard and register receivers.
 */
package com.valdeno.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cn.welraria.GossipDetail;
import com.cn.welraria.Main2;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.pub.GossipPub;
import com.cn.welraria.user.Signin;
import com.cn.welraria.user.Signup;
import com.valdeno.common.utils.Route;
import com.valdeno.util.ClickFilter;
import com.valdeno.util.LogOut;
import com.beltedex.welraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * activity的扩展
 * 
 */
public class ControlActivity extends Activity {
	/**
	 * 通过key管理每个弹出窗口
	 */
	private HashMap<Integer, PopupWindowBase<?>> controlPopupList = new HashMap<Integer, PopupWindowBase<?>>();
	/**
	 * 当前打开的PopupWindow
	 */
	private PopupWindowBase<?> currentPw = null;
	/**
	 * 当前的activity是否暂停中
	 */
	private boolean isPaused = false;
	
	/**
	 * Request code sent by toMsgDetail(int, int); that screen's result comes back to
	 * onActivityResult with this value.
	 */
	public static final int REQUEST = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogOut.out(this,"onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * 登记并打开popupWindow
	 * 
	 * @param popid
	 */
	public void openPopupWindow(int popid, PopupWindowBase<?> boyaaPopupWindowBase, int popupWindowLocation, int offsetX,
			int offsetY, boolean focus) {
		// A finishing activity registers and shows nothing, so no window is added against an
		// activity that is going away.
		if (isFinishing()) {
			return;
		}
		if (boyaaPopupWindowBase != null) {
			// A popup already registered under the same id is replaced in the map but is not
			// closed here.
			controlPopupList.put(popid, boyaaPopupWindowBase);
			// currentPw is the only popup that refresh works on. It stays the last one opened even
			// after that popup is dismissed, and refresh guards this with isShowing.
			currentPw= boyaaPopupWindowBase;
			// The id is stored on the popup so that its dismiss listener can call removePopupId
			// with the matching key.
			boyaaPopupWindowBase.setId(popid);
			try {
				boyaaPopupWindowBase.showPopupWindow(popupWindowLocation, offsetX, offsetY, focus);
			} catch (ClassCastException e) {
				boyaaPopupWindowBase.showPopupWindow(popupWindowLocation, offsetX, offsetY, focus);
			}
		}
	}
	
	/**
	 * Same registration as the focus overload, but it passes an animation style through and has no
	 * ClassCastException handling.
	 */
	public void openPopupWindow(int popid, PopupWindowBase<?> controlPopupWindowBase, int popupWindowLocation, int offsetX,
			int offsetY, boolean focus, int animstyle) {
		if (isFinishing()) {
			return;
		}
		if (controlPopupWindowBase != null) {
			controlPopupList.put(popid, controlPopupWindowBase);
			currentPw= controlPopupWindowBase;
			controlPopupWindowBase.setId(popid);
			controlPopupWindowBase.showPopupWindow(popupWindowLocation, offsetX, offsetY, focus,animstyle);
		}
	}
	/**
	 * Focus defaults to true. Offsets are used as given.
	 */
	public void openPopupWindow(int popid, PopupWindowBase<?> controlPopupWindowBase, int popupWindowLocation, int offsetX,
			int offsetY) {
		openPopupWindow(popid, controlPopupWindowBase, popupWindowLocation, offsetX, offsetY, true);
	}
	public void openPopupWindow(int popid, PopupWindowBase<?> controlPopupWindowBase, int popupWindowLocation, int offsetX,
			int offsetY, int animstyle) {
		openPopupWindow(popid, controlPopupWindowBase, popupWindowLocation, offsetX, offsetY, true,animstyle);
	}
	
	/**
	 * 默认无偏移
	 * 
	 * @param popid
	 * @param controlPopupWindowBase
	 * @param popupWindowLocation
	 *            Gravity.LEFT|Gravity.CENTER_VERTICAL;Gravity.RIGHT|Gravity.CENTER_VERTICAL; Gravity.TOP;
	 *            Gravity.BOTTOM; Gravity.LEFT|Gravity.TOP; Gravity.LEFT|Gravity.BOTTOM;
	 *            Gravity.RIGHT|Gravity.TOP; Gravity.RIGHT|Gravity.BOTTOM;
	 */
	public void openPopupWindow(int popid, PopupWindowBase<?> controlPopupWindowBase, int popupWindowLocation) {
		openPopupWindow(popid, controlPopupWindowBase, popupWindowLocation, 0, 0);
	}

	/**
	 * 默认打开中间
	 * 
	 * @param popid
	 * @param controlPopupWindowBase
	 */
	public void openPopupWindow(int popid, PopupWindowBase<?> controlPopupWindowBase) {
		openPopupWindow(popid, controlPopupWindowBase, Gravity.CENTER);
	}

	/**
	 * 关闭单个popupWindow
	 * 
	 * @param popid
	 */
	public void closePopupWindow(int popid) {
		// An id that is not registered is ignored. close only dismisses a showing window, and the
		// map entry is then removed by the popup's dismiss listener, not here.
		PopupWindowBase<?> mPopupWindowBase = getPopupWindow(popid);
		if (mPopupWindowBase != null) {
			mPopupWindowBase.close();
		}
	}

	/**
	 * 关闭除了某一个popupWindow以外的所有popuWindow
	 * 
	 * @param ids
	 */
	protected void closePopupExceptSome(Integer... ids) {
		// Example: with popups 1, 2 and 3 registered and ids = {2}, popups 1 and 3 are closed and
		// 2 stays open.
		if (controlPopupList.size() > 0) {
			// 关闭时会从列表中移除，所以遍历副本
			Iterator<Integer> ite = new ArrayList<Integer>(controlPopupList.keySet()).iterator();
			while (ite.hasNext()) {
				boolean cando = true;
				int popid = ite.next();
				// The scan does not stop at a match; cando ends false if popid appears anywhere in
				// ids. Each element is unboxed, so a null element throws.
				for (int id : ids) {
					if (id == popid) {
						cando = false;
					}
				}
				if (cando) {
					PopupWindowBase<?> boyaaPopupWindowBase = getPopupWindow(popid);
					if (boyaaPopupWindowBase != null) {
						boyaaPopupWindowBase.close();
					}
				}
			}
		}
	}

	/**
	 * 获取PopupWindow
	 * 
	 * @param popid
	 * @return
	 */
	public PopupWindowBase<?> getPopupWindow(int popid) {
		// Returns null both when nothing is registered and when popid is unknown.
		return (controlPopupList.size() > 0) ? controlPopupList.get(popid) : null;
	}

	/**
	 * 获取多个客户自定义的popwindow
	 * 
	 * @param ids
	 * @return
	 */
	public List<PopupWindowBase<?>> getPopupWindows(Integer... ids) {
		// Returns null when nothing is registered at all. Otherwise it returns a list as long as
		// ids, holding null for each unknown id. For example, ids {1, 9} with only 1 registered
		// gives [popup 1, null].
		if (controlPopupList.size() > 0) {
			List<PopupWindowBase<?>> list = new ArrayList<PopupWindowBase<?>>();
			for (int popid : ids) {
				list.add(controlPopupList.get(popid));
			}
			return list;
		}
		return null;
	}

	/**
	 * 删除弹出窗口的popupWindow
	 * 
	 * @param popid
	 */
	public void removePopupId(int popid) {
		// Called from PopupWindowBase's dismiss listener. Removing an unknown id has no effect.
		controlPopupList.remove(popid);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is set after super, so isUiAvailable reports false from here until the next
		// onResume.
		setPaused(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPaused(false);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// currentPw is cleared so that refresh cannot reach a popup of a destroyed activity.
		// clearPopupWindowlist then closes every remaining popup.
		currentPw=null;
		clearPopupWindowlist();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Route rebuilds its saved activity stack from the bundle before super restores the view
	 * state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// restore操作
		Route.onRestoreActivityStack(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 用于子类实现，启动跳转前，需清理哪些东西
	 */
	protected void onClean() {
	}

	/**
	 * onClean runs first, then Route records the target and request code, and only then is the
	 * activity actually started.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// 用于子类实现
		onClean();
		Route.onStartActivity(this,intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Route.onFinish runs before the real finish. back, toSignin, toSignup, toMain and onKeyDown
	 * all pass through here.
	 */
	@Override
	public void finish() {
	    // 关闭 Activity 时将当前 Activity 数据清理
		Route.onFinish(this);
		super.finish();
	}



	/**
	 * Route writes its activity stack into outState before super saves the view state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存当前 Activity 栈信息
		Route.onSaveActivityStack(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 清空所有的popupwindow
	 */
	protected void clearPopupWindowlist() {
		// If the activity is not finishing, each close can trigger a dismiss listener that removes
		// its own entry during the loop; the copied key list keeps the iteration valid.
		if (controlPopupList.size() > 0) {
			// 关闭时会从列表中移除，所以遍历副本
			Iterator<Integer> ite = new ArrayList<Integer>(controlPopupList.keySet()).iterator();
			while (ite.hasNext()) {
				int popid = ite.next();
				PopupWindowBase<?> boyaaPopupWindowBase = getPopupWindow(popid);
				if (boyaaPopupWindowBase != null) {
					boyaaPopupWindowBase.close();
				}
			}
			// A finishing activity's dismiss listeners skip removePopupId, so this clear is what
			// empties the map in that case.
			controlPopupList.clear();
		}
	}
	/**
	 * A press that ClickFilter marks as a repeat is only logged. Otherwise back() runs only while
	 * the UI is available, so a press after onPause or during finishing does nothing.
	 */
	@Override
	public void onBackPressed() {
		// 连续点击防止快速两次退出或其它状况，只执行第一次
		if (ClickFilter.TestMultiClick()) {
			LogOut.out(this,"multi click back");

			return;
		}
		if (isUiAvailable()) {// 非常重要
			back();
		}
	}

	/**
	 * 返回键的实现
	 */
	public void back() {
		// Route is told about the back navigation first; finish then notifies Route again through
		// onFinish.
		Route.onBack(this);
		finish();
	}

	/**
	 * UI是否可用，不可用时不能在弹出Dialog,如果此时弹出Dialog,会报 android.view.WindowManager$BadTokenException:
	 * Unable to add window -- token null is not valid; is your activity running?
	 * 异常
	 * 
	 * @return
	 *         返回true表示当前activity处于运行状态可以为用户操作，返回false表示activity现在不能让用户操作（例如应用处于后台、应用正在结束）。
	 */
	public boolean isUiAvailable() {
		// True only between onResume and onPause, and only if the activity is not finishing.
		return !isPaused() && !isFinishing();
	}

	/**
	 * Takes a boxed Boolean, so a null argument throws on unboxing.
	 */
	public void setPaused(Boolean paused) {
		this.isPaused = paused;
	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Registers a receiver for the app's own broadcasts: not exported from API 33, and before that
	 * open only to holders of the app's signature permission (declared in the manifest).
	 */
	protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// A null scheduler means onReceive runs on the main thread.
			registerReceiver(receiver, filter, getPackageName() + ".permission.BROADCAST", null);
		}
	}

	/**
	 * The popup is reattached only if it is showing and the new orientation is landscape. Its
	 * content view is removed from the activity's window manager and added back with its own
	 * layout params. An IllegalArgumentException from the window manager closes the popup instead.
	 */
	public void refresh(Configuration newConfig){
		if(currentPw !=null && currentPw.isShowing()){
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				try {
					currentPw.getActivity().getWindowManager().removeView(currentPw.getPopupWindow().getContentView());
					currentPw.getActivity().getWindowManager().addView(currentPw.getPopupWindow().getContentView(),currentPw.getPopupWindow().getContentView().getLayoutParams());
				} catch (IllegalArgumentException e) {
					currentPw.close();
				}
			}
		}
	}
	
	/**
	 * This activity finishes before Signin starts, so it leaves the back stack. toSignup and
	 * toMain do the same, while toPub keeps this activity.
	 */
	public void toSignin() {
		finish();
		Intent intent = new Intent();
		intent.setClass(this, Signin.class);
		startActivity(intent);
	}
	
	public void toSignup() {
		finish();
		Intent intent = new Intent();
		intent.setClass(this, Signup.class);
		startActivity(intent);
	}
	
	public void toPub() {
		Intent intent = new Intent();
		intent.setClass(this, GossipPub.class);
		startActivity(intent);
	}
	
	public void toMain() {
		finish();
		Intent intent = new Intent();
		intent.setClass(this, Main2.class);
		startActivity(intent);
	}
	
	public void toMsgDetail(int gossip_id,int adapterid) {
		Intent intent = new Intent();
		intent.setClass(this, GossipDetail.class);
		// The gossip id is stored under a key read from string resources, so the receiving screen
		// must read it with that same resource key.
		intent.putExtra(getResources().getString(R.string.iNTENTMSGOBJ), gossip_id);
		intent.putExtra("adapterid", adapterid);
		// Goes through the overridden startActivityForResult, so onClean and Route both run; the
		// result returns with request code REQUEST.
		startActivityForResult(intent,REQUEST);
	}
	
	/**
	 * Unlike the two-argument overload, this uses plain startActivity, so no result comes back and
	 * no adapterid extra is sent.
	 */
	public void toMsgDetail(int gossip_id) {
		Intent intent = new Intent();
		intent.setClass(this, GossipDetail.class);
		intent.putExtra(getResources().getString(R.string.iNTENTMSGOBJ), gossip_id);
		startActivity(intent);
	}
	
	/**
	 * 关闭软键盘
	 */
    public void closeSoftInput (EditText iEditText) 
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The EditText's window token identifies the window whose keyboard is hidden. Flags 0
		// hides the keyboard however it was shown.
		imm.hideSoftInputFromWindow(iEditText.getWindowToken(), 0);
    }
     
    /**
     * Has the public void (View) shape used by layout onClick attributes. It finishes the
     * activity, then applies UIHelper's left-in transition.
     */
    public void onBackBtnClick (View iView) 
    {
		finish();
		UIHelper.animLeftIn(this);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed here and true is returned, so super never sees it. This path
	    // reaches Route only through finish's onFinish, without the Route.onBack call that back()
	    // makes.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			UIHelper.animLeftIn(this);
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
}
