package com.valdeno.common;

import android.view.View;
import android.widget.PopupWindow;

import java.util.HashMap;

/**
 * Base for a popup tied to a ControlActivityGroup. Subclasses build the window, and registered
 * views report clicks through ButtonListener, tagged with mPopupWindowId.
 */
public abstract class PopupWindowBaseGroup<T extends ControlActivityGroup>
        implements View.OnClickListener {
    public static final int BUTTON_OK = 0;
    public static final int BUTTON_CANCEL = 1;
    public static final int BUTTON_CLOSE = 2;
    public static final int BUTTON_SINGLESTUDY = 3;
    public static final int BUTTON_GROUPSTUDY = 4;
    public static final int BUTTON_DELETEDEVICE = 5;
    public static final int BUTTON_EDITDEVICE = 6;
    protected PopupWindow mPopupWindow;
    protected int mPopupWindowId;
    /**
     * Keyed by View.getId(), so views sharing an id overwrite each other's entry. Views with no id
     * all share View.NO_ID.
     */
    HashMap<Integer, ButtonClickData> mIds = new HashMap<Integer, PopupWindowBaseGroup<T>.ButtonClickData>();

    private ButtonListener listener;

    private T mActivity;

    /**
     * dismiss listener set on the popup window when it is shown
     */
    public PopupWindow.OnDismissListener mBaseDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            onPopupWindowDismiss();
            // The map is cleared and the id deregistered only while the activity is still alive.
            // During finishing both are left as they are.
            if (!mActivity.isFinishing()) {
                mIds.clear();
                mActivity.removePopupId(mPopupWindowId);
            }
        }
    };

    /**
     * The window itself is not built here. It is created on the first showPopupWindow call.
     */
    public PopupWindowBaseGroup(T activity, ButtonListener listener) {
        mActivity = activity;
        this.listener = listener;
        mPopupWindow = null;
    }

    public class ButtonClickData {
        // 具体点击的button的ID
        public int id;
        // 点击后是否自动关闭弹窗(弹窗本身的关闭)
        public boolean bClose;
    }

    /**
     * 回调接口
     */
    public interface ButtonListener {
        void onClick(int popupWinId, int btnId);
    }

    @Override
    public void onClick(View v) {
        // Ignores views not registered through addClickListener, and all clicks after a dismiss
        // has cleared the map.
        if (!mIds.containsKey(v.getId())) {
            return;
        }

        ButtonClickData data = mIds.get(v.getId());

        // Closing happens before the callback, so the listener sees the popup already dismissed.
        if (data.bClose) {
            close();
        }

        if (listener != null) {
            listener.onClick(mPopupWindowId, data.id);
        }
    }

    /**
     * 关联button的点击时间处理，关闭及回调通知等
     * 
     * @param view
     * @param autoClosePopWindow
     *            点击是否自动关闭弹窗
     * @param id
     *            回调时点击的btn的ID
     */
    public void addClickListener(View view, boolean autoClosePopWindow, int id) {
        view.setOnClickListener(this);

        ButtonClickData data = new ButtonClickData();
        data.id = id;
        data.bClose = autoClosePopWindow;
        // A later call for a view with the same id replaces the earlier button id and close flag.
        mIds.put(view.getId(), data);
    }

    /**
     * set PopupWindow id
     * 
     * @param id
     */
    public void setId(int id) {
        mPopupWindowId = id;
    }

    public T getActivity() {
        return mActivity;
    }

    /**
     * show the popupwindow
     * 
     * @param gravity
     * @param x
     * @param y
     * @param focusable
     */
    public void showPopupWindow(int gravity, int x, int y, boolean focusable) {
        if (mActivity.isFinishing()) {
            // 如果当前的Activity都已经finished了，没必要再显示了
            return;
        }
        // Created once and reused by later shows. onUpdatePopupWindow runs on every call, even if
        // the window is already showing.
        if (mPopupWindow == null) {
            mPopupWindow = onCreatePopupWindow();
        }

        if (mPopupWindow != null) {
            onUpdatePopupWindow();
        }

        // If the window is already showing, the call only refreshes content. Gravity, position and
        // focus are not reapplied.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.setOnDismissListener(mBaseDismissListener);
            // shown unfocusable first; the requested focus is applied afterwards
            mPopupWindow.setFocusable(false);
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                    gravity, x, y);
            mPopupWindow.setFocusable(focusable);
            // This update pushes the focus flag changed after showAtLocation to the shown window.
            mPopupWindow.update();
        }
    }

    /**
     * show the popupwindow
     * 
     * @param gravity
     * @param x
     * @param y
     * @param focusable
     * @param animationId
     *            动画效果资源Id
     */
    public void showPopupWindow(int gravity, int x, int y, boolean focusable,
            int animationId) {
        if (mActivity.isFinishing()) {
            // 如果当前的Activity都已经finished了，没必要再显示了
            return;
        }
        if (mPopupWindow == null) {
            mPopupWindow = onCreatePopupWindow();
        }
        if (mPopupWindow != null) {
            onUpdatePopupWindow();
        }
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.setOnDismissListener(mBaseDismissListener);
            // shown unfocusable first; the requested focus is applied afterwards
            mPopupWindow.setFocusable(false);
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                    gravity, x, y);
            mPopupWindow.setFocusable(focusable);
            // Set after the window is shown, so the style reaches it only through the update
            // below.
            mPopupWindow.setAnimationStyle(animationId);
            mPopupWindow.update();
        }
    }

    /**
     * Create Popup Window
     * 
     * @return mPopupWindow
     */
    public abstract PopupWindow onCreatePopupWindow();

    /**
     * in order to update the different item in diff configure
     */
    public abstract void onUpdatePopupWindow();

    /**
     * judge if it is showing or not
     * 
     * @return true if mPopupWindow is showing
     */
    public boolean isShowing() {
        // False until a show call has created mPopupWindow.
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * dismiss popupwindow
     */
    public void close() {
        // Does nothing before the window is created or while it is hidden.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Used for some actions when popup window is dismissed
     */
    public void onPopupWindowDismiss() {
    }

    /**
     * getPopupWindow
     * 
     * @return the PopupWindow
     */
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }
}
