/*
 * Holds a comment row's subviews so ListViewCommentAdapter can rebind a recycled row without
 * looking them up again.
 */
package com.cn.welraria.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class CommentHolder {
	public TextView tv_replycontent;
	public TextView tv_commentdate;
	public TextView tv_commentdistance;
	public ImageView iv_thumbup;
	public ImageView iv_deletecomment;
	public TextView tv_likecount;
	public TextView tv_story;
}
