/*
 * Thread whose run either restarts an AnimationDrawable or finishes an Activity and starts the
 * given class with a "sign" extra set to true. The no-argument form does nothing.
 */
package com.valdeno.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;

/**
 * 重启动画或者关闭当前Activity并启动指定Activity的线程
 */
public class OtherThread extends Thread
{
	private Activity act;
	private Class<?> clazz;
	private AnimationDrawable animDrawable;

	public OtherThread()
	{

	}

	public OtherThread(Activity act, Class<?> clazz)
	{
		this.act = act;
		this.clazz = clazz;
	}

	public OtherThread(AnimationDrawable animDrawable)
	{
		this.animDrawable = animDrawable;
	}

	public void run()
	{
		if (animDrawable != null)
		{
			// Stopping first makes start replay from the first frame, because start is ignored
			// while the animation is running.
			animDrawable.stop();
			animDrawable.start();
		} else if (act != null && clazz != null)
		{
			act.finish();
			Intent in = new Intent(act, clazz);
			in.putExtra("sign", true);
			act.startActivity(in);
		}
	}
};
