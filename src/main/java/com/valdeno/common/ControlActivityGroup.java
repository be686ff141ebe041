/*
 * Base ActivityGroup that keeps PopupWindowBaseGroup popups in a map keyed by integer id, tracks
 * whether it is paused, and reports starts, finishes, back presses and saved state to Route. The
 * openPopupWindow overloads fill in defaults and end in one of two full versions, which register
 * the popup, remember it as current for refresh, stamp its id and show it. Back presses are
 * filtered for repeats and then honoured only while isUiAvailable holds. onDestroy drops the
 * current popup, then closes and forgets every registered one.
 */
package com.valdeno.common;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;

import com.valdeno.common.utils.Route;
import com.valdeno.util.ClickFilter;
import com.valdeno.util.LogOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * ActivityGroup扩展
 */
public class ControlActivityGroup extends ActivityGroup {
	/**
	 * 通过key管理每个弹出窗口
	 */
	private HashMap<Integer, PopupWindowBaseGroup<?>> controlPopupList = new HashMap<Integer, PopupWindowBaseGroup<?>>();
	/**
	 * 当前打开的PopupWindow
	 */
	private PopupWindowBaseGroup<?> currentPw = null;
	/**
	 * 当前的activity是否暂停中
	 */
	private boolean isPaused = false;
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
	public void openPopupWindow(int popid, PopupWindowBaseGroup<?> boyaaPopupWindowBaseGroup, int popupWindowLocation, int offsetX,
			int offsetY, boolean focus) {
		// Nothing is registered or shown once the group is finishing.
		if (isFinishing()) {
			return;
		}
		if (boyaaPopupWindowBaseGroup != null) {
			// A popup already stored under this id is replaced in the map without being closed.
			controlPopupList.put(popid, boyaaPopupWindowBaseGroup);
			// refresh only ever acts on this last-opened popup.
			currentPw= boyaaPopupWindowBaseGroup;
			// The popup keeps its own id so it can identify itself to the group.
			boyaaPopupWindowBaseGroup.setId(popid);
			try {
				boyaaPopupWindowBaseGroup.showPopupWindow(popupWindowLocation, offsetX, offsetY, focus);
			} catch (ClassCastException e) {
				boyaaPopupWindowBaseGroup.showPopupWindow(popupWindowLocation, offsetX, offsetY, focus);
			}
		}
	}
	
	/**
	 * Full version taking an animation style. It has no ClassCastException handling.
	 */
	public void openPopupWindow(int popid, PopupWindowBaseGroup<?> controlPopupWindowBaseGroup, int popupWindowLocation, int offsetX,
			int offsetY, boolean focus, int animstyle) {
		if (isFinishing()) {
			return;
		}
		if (controlPopupWindowBaseGroup != null) {
			controlPopupList.put(popid, controlPopupWindowBaseGroup);
			currentPw= controlPopupWindowBaseGroup;
			controlPopupWindowBaseGroup.setId(popid);
			controlPopupWindowBaseGroup.showPopupWindow(popupWindowLocation, offsetX, offsetY, focus,animstyle);
		}
	}
	/**
	 * Focus defaults to true.
	 */
	public void openPopupWindow(int popid, PopupWindowBaseGroup<?> controlPopupWindowBaseGroup, int popupWindowLocation, int offsetX,
			int offsetY) {
		openPopupWindow(popid, controlPopupWindowBaseGroup, popupWindowLocation, offsetX, offsetY, true);
	}
	
	public void openPopupWindow(int popid, PopupWindowBaseGroup<?> controlPopupWindowBaseGroup, int popupWindowLocation, int offsetX,
			int offsetY, int animstyle) {
		openPopupWindow(popid, controlPopupWindowBaseGroup, popupWindowLocation, offsetX, offsetY, true,animstyle);
	}
	
	/**
	 * 默认无偏移
	 * 
	 * @param popid
	 * @param controlPopupWindowBaseGroup
	 * @param popupWindowLocation
	 *            Gravity.LEFT|Gravity.CENTER_VERTICAL;Gravity.RIGHT|Gravity.CENTER_VERTICAL; Gravity.TOP;
	 *            Gravity.BOTTOM; Gravity.LEFT|Gravity.TOP; Gravity.LEFT|Gravity.BOTTOM;
	 *            Gravity.RIGHT|Gravity.TOP; Gravity.RIGHT|Gravity.BOTTOM;
	 */
	public void openPopupWindow(int popid, PopupWindowBaseGroup<?> controlPopupWindowBaseGroup, int popupWindowLocation) {
		openPopupWindow(popid, controlPopupWindowBaseGroup, popupWindowLocation, 0, 0);
	}

	/**
	 * 默认打开中间
	 * 
	 * @param popid
	 * @param controlPopupWindowBaseGroup
	 */
	public void openPopupWindow(int popid, PopupWindowBaseGroup<?> controlPopupWindowBaseGroup) {
		openPopupWindow(popid, controlPopupWindowBaseGroup, Gravity.CENTER);
	}

	/**
	 * 关闭单个popupWindow
	 * 
	 * @param popid
	 */
	public void closePopupWindow(int popid) {
		// Unknown ids are ignored. close decides for itself whether anything is dismissed.
		PopupWindowBaseGroup<?> mPopupWindowBaseGroup = getPopupWindow(popid);
		if (mPopupWindowBaseGroup != null) {
			mPopupWindowBaseGroup.close();
		}
	}
	
	/**
	 * 关闭除了某一个popupWindow以外的所有popuWindow
	 * 
	 * @param ids
	 */
	protected void closePopupExceptSome(Integer... ids) {
		// Example: with popups 4 and 7 registered and ids = {7}, only popup 4 is closed. The loop
		// walks the map's key set directly rather than a copy.
		if (controlPopupList.size() > 0) {
			Iterator<Integer> ite = controlPopupList.keySet().iterator();
			while (ite.hasNext()) {
				boolean cando = true;
				int popid = ite.next();
				// Each id is unboxed for the comparison, so a null element in ids throws.
				for (int id : ids) {
					if (id == popid) {
						cando = false;
					}
				}
				if (cando) {
					PopupWindowBaseGroup<?> boyaaPopupWindowBaseGroup = getPopupWindow(popid);
					if (boyaaPopupWindowBaseGroup != null) {
						boyaaPopupWindowBaseGroup.close();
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
	public PopupWindowBaseGroup<?> getPopupWindow(int popid) {
		// Returns null for an empty map and for an unknown id alike.
		return (controlPopupList.size() > 0) ? controlPopupList.get(popid) : null;
	}

	/**
	 * 获取多个客户自定义的popwindow
	 * 
	 * @param ids
	 * @return
	 */
	public List<PopupWindowBaseGroup<?>> getPopupWindows(Integer... ids) {
		// Returns null when nothing is registered. Otherwise it returns one slot per requested id,
		// with null for each unknown id.
		if (controlPopupList.size() > 0) {
			List<PopupWindowBaseGroup<?>> list = new ArrayList<PopupWindowBaseGroup<?>>();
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
		// Removing an id that is not present changes nothing.
		controlPopupList.remove(popid);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From this point until onResume, isUiAvailable returns false.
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
		// currentPw is cleared before the popups are closed, so refresh has nothing left to act
		// on.
		currentPw=null;
		clearPopupWindowlist();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Route restores its saved stack before super restores the views.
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
	 * onClean lets subclasses tidy up, then Route records the target and request code before the
	 * start actually happens.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// 用于子类实现
		onClean();
		Route.onStartActivity(this,intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Route.onFinish runs before the group actually finishes; back() reaches it as well.
	 */
	@Override
	public void finish() {
		// 关闭 Activity 时将当前 Activity 数据清理
		Route.onFinish(this);
		super.finish();
	}

	/**
	 * Route saves its stack into outState first, then super saves the view state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存当前 Activity 数据
		Route.onSaveActivityStack(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 清空所有的popupwindow
	 */
	protected void clearPopupWindowlist() {
		// Each registered popup is closed, and the map is then cleared whether or not any close
		// took effect.
		if (controlPopupList.size() > 0) {
			Iterator<Integer> ite = controlPopupList.keySet().iterator();
			while (ite.hasNext()) {
				int popid = ite.next();
				PopupWindowBaseGroup<?> boyaaPopupWindowBaseGroup = getPopupWindow(popid);
				if (boyaaPopupWindowBaseGroup != null) {
					boyaaPopupWindowBaseGroup.close();
				}
			}
			controlPopupList.clear();
		}
	}

	/**
	 * A repeat press is only logged. Otherwise back() runs only while the group is resumed and not
	 * finishing.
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
		// Route.onBack runs first, then finish also calls Route.onFinish.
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
		// True only between onResume and onPause, and only if the group is not finishing.
		return !isPaused() && !isFinishing();
	}

	/**
	 * A null Boolean throws on unboxing.
	 */
	public void setPaused(Boolean paused) {
		this.isPaused = paused;
	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Only the current popup is touched, and only when it is showing and the orientation is
	 * landscape. Its content view is removed from and re-added to the window manager, and the
	 * popup is closed if that throws IllegalArgumentException.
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
}
