/*
 * Builds an exit-confirmation popup for a ControlActivity from the popupexit layout. The popup
 * shows a message with a confirm button and a cancel button. The base class calls
 * onCreatePopupWindow to get the window. Each button is passed to addClickListener so that its
 * presses reach the ButtonListener given at construction. Button captions come from the
 * constructor, or fall back to the app's submit and cancel strings.
 */
package com.solratro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.valdeno.common.PopupWindowBase;
import com.beltedex.welraria.R;

public class ExitPopupWindow extends PopupWindowBase<ControlActivity> {

	private Button makeSure, cancel;
	private TextView textView;
	private String msg;
	private String but_ok_str;
	private String but_no_str;

	/**
	 * Leaves both caption fields null, so the buttons show the default resource strings.
	 */
	public ExitPopupWindow(ControlActivity context, String message, ButtonListener buttonListener) {
		super(context, buttonListener);
		msg = message;
	}
	
	public ExitPopupWindow(ControlActivity context, String msg, String but_ok_str,String but_no_str, ButtonListener buttonListener) {
		super(context, buttonListener);
		this.msg = msg;
		this.but_ok_str = but_ok_str;
		this.but_no_str = but_no_str;
	}
	

	@Override
	public PopupWindow onCreatePopupWindow() {
		View vPopupWindow = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupexit, null, false);
		vPopupWindow.setFocusableInTouchMode(true);
		View v = vPopupWindow.findViewById(R.id.messagebg);
		// The popup takes its size from the messagebg view's layout parameters, so that view needs
		// a fixed width and height in the layout XML.
		int height = v.getLayoutParams().height;
		int width = v.getLayoutParams().width;
		PopupWindow popupWindow = new PopupWindow(vPopupWindow, width, height, false);

		popupWindow.update();

		makeSure = (Button) vPopupWindow.findViewById(R.id.BtnOK);
		cancel = (Button) vPopupWindow.findViewById(R.id.BtnCancel);
		// The third argument is 0 for the confirm button and 1 for cancel.
		addClickListener(makeSure, true, 0);
		addClickListener(cancel, true, 1);

		textView = (TextView) vPopupWindow.findViewById(R.id.contenttext);
		textView.setText(msg);
		if(but_ok_str != null && !"".equals(but_ok_str)){
			makeSure.setText(but_ok_str);
		}else{
			makeSure.setText(ControlApp.getApplication().getString(R.string.submit));
		}
		if(but_no_str != null && !"".equals(but_no_str)){
			cancel.setText(but_no_str);
		}else{
			cancel.setText(ControlApp.getApplication().getString(R.string.cancel));
		}
		
		return popupWindow;
	}

	@Override
	public void onUpdatePopupWindow() {
	}

}
