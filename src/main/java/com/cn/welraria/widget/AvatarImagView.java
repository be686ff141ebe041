/*
 * An image view that installs a click listener whose handler does nothing, which makes the view
 * clickable with no effect on tap, and keeps the creating context in a public field.
 */
package com.cn.welraria.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class AvatarImagView extends ImageView {

	private View.OnClickListener theCommonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	public Context mContext;

	public AvatarImagView(Context context) {
		super(context);
		setOnClickListener(this.theCommonListener);
		this.mContext = context;
	}

}
