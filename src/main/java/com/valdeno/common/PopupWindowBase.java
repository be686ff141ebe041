/*
 * Base for popups owned by a ControlActivity. A subclass builds the PopupWindow once in
 * onCreatePopupWindow, and each show calls onUpdatePopupWindow before displaying it on the
 * activity's decor view. Views registered through addClickListener send clicks here, where a
 * per-view entry decides whether to close first and which command id goes to the ButtonListener
 * along with the popup id. On dismiss, the shared listener calls onPopupWindowDismiss and then,
 * unless the activity is finishing, clears the click table and removes the popup from the
 * activity's map.
 */
package com.valdeno.common;

import android.view.View;
import android.widget.PopupWindow;

import java.util.HashMap;

/**
 * popupwindow 基类
 */
public abstract class PopupWindowBase<T extends ControlActivity> implements View.OnClickListener {

	public static final int BUTTON_OK = 0;
	public static final int BUTTON_CANCEL = 1;
	
	/**
	 * One entry per registered view: id is the command id passed to the listener, and bClose says
	 * whether to close before notifying.
	 */
	public class ButtonClickData{
		public int id;
		public boolean bClose;
	}
	/**
	 * mPopupWindow
	 */
	protected PopupWindow mPopupWindow;
	/**
	 * 监听器ButtonListener
	 */
	private ButtonListener listener;
	/**
	 * 当前PopupWindow的id
	 */
	protected int mPopupWindowId;
	/**
	 * 处理点击事件的view的id
	 */
	HashMap<Integer,ButtonClickData> mIds = new HashMap<Integer,ButtonClickData>();
	/**
	 * 当前的Activity
	 */
	private T mActivity;

	/**
	 * 监听接口
	 */
	public interface ButtonListener {
		public void onClick(int mPopupWindowBase, int position);
	}

	/**
	 * 构造
	 */
	public PopupWindowBase(final T activity, final ButtonListener listener) {
		mActivity =  activity;
		this.listener =  listener;
		mPopupWindow =  null;
	}


	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		// Entries are keyed by the view's id. Two registered views with the same id share one
		// entry, and the later addClickListener call wins.
		if(mIds.containsKey(v.getId())){
			ButtonClickData bcd = mIds.get(v.getId());
			// Closing happens before the listener is called.
			if(bcd.bClose){
				close();
			}
			if (listener != null) {
				listener.onClick(mPopupWindowId, bcd.id);
			}
		}
	}

	/**
	 * 添加按钮点击响应事件
	 * 
	 * @param view
	 *            要响应点击事件的view
	 * @param closeWhenClick
	 *            点击后是否关闭
	 * @param cmdId
	 *            自定义的每个view的id
	 */
	public void addClickListener(View view, boolean closeWhenClick, int cmdId){
		view.setOnClickListener(this);
		ButtonClickData bcd = new ButtonClickData();
		bcd.id = cmdId;
		bcd.bClose = closeWhenClick;
		mIds.put(view.getId(), bcd);
	}

	/**
	 * 设置DialogId
	 * 
	 * @param id
	 */
	public void setId(int id) {
		mPopupWindowId = id;
	}

	/**
	 * 得到当前的Activity
	 * 
	 * @return
	 */
	public T getActivity() {
		return mActivity;
	}

	/**
	 * 获取定义的PopupWindow view
	 * 
	 * @return
	 */
	public abstract PopupWindow onCreatePopupWindow();

	/**
	 * 更新PopupWindow的内容
	 */
	public abstract void onUpdatePopupWindow();

	/**
	 * 展示PopupWindow
	 * 
	 * @param popupWindowLocation
	 *            位置
	 * @param offsetX
	 *            PopupWindow相对x位置
	 * @param offsetY
	 *            PopupWindow相对y位置
	 */
	public void showPopupWindow(int popupWindowLocation, int offsetX, int offsetY, boolean focusable) {
		if (mActivity.isFinishing()) {
			return;
		}
		// The window is built only on the first show and reused afterwards. onUpdatePopupWindow
		// runs on every show, even when the window is already showing and the display step below
		// is skipped.
		if(mPopupWindow == null){
			mPopupWindow = onCreatePopupWindow();
		}
		if(mPopupWindow != null){
			onUpdatePopupWindow();
		}
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.setOnDismissListener(mBaseDismissListener);
			// Focusable is forced off for showAtLocation and set to the requested value
			// afterwards; update() then applies it to the live window.
			mPopupWindow.setFocusable(false);
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), popupWindowLocation, offsetX, offsetY);
			mPopupWindow.setFocusable(focusable);
			mPopupWindow.update();
		}
	}
	public void showPopupWindow(int popupWindowLocation, int offsetX, int offsetY, boolean focusable,int animstyle) {
		if (mActivity.isFinishing()) {
			return;
		}
		if(mPopupWindow == null){
			mPopupWindow = onCreatePopupWindow();
		}
		if(mPopupWindow != null){
			onUpdatePopupWindow();
		}
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.setOnDismissListener(mBaseDismissListener);
			mPopupWindow.setFocusable(false);
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), popupWindowLocation, offsetX, offsetY);
			mPopupWindow.setFocusable(focusable);
			// The animation style is set after the window is already shown, and update() follows
			// it.
			mPopupWindow.setAnimationStyle(animstyle);
			mPopupWindow.update();
		}
	}
	public boolean isShowing(){
		// False until a show has created the window.
		return mPopupWindow != null && mPopupWindow.isShowing();
	}
	/**
	 * 监听关闭
	 */
	public void onPopupWindowDismiss() {

	}

	/**
	 * PopupWindow
	 * 
	 * @return
	 */
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * 关闭
	 */
	public void close() {
		// Closing a window that was never created, or is already hidden, does nothing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 关闭监听
	 */
	public PopupWindow.OnDismissListener mBaseDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			onPopupWindowDismiss();
			// When the activity is finishing, the activity's map is left as it is; its onDestroy
			// clears the map.
			if(!mActivity.isFinishing()){
				mIds.clear();
				mActivity.removePopupId(mPopupWindowId);
			}
		}

	};
	
}
