/*
 * Callback contract for a background job: onThreadRun runs off the UI thread, onUIBackPressed
 * handles a back press, and onAfterUIRun runs last. The volatile backPressed flag lets the worker
 * see a back press.
 */
package com.valdeno.util;

import com.valdeno.common.BoyaaProgressDialog;

public abstract class OnThreadTask {
	/*
	 * 非主线程：未能中断时,点击立刻关闭需要标志位
	 */
	public volatile boolean backPressed = false;
	
	public BoyaaProgressDialog progressDialog;
	public String tips;

	public OnThreadTask() {
		super();
	}

	/*
	 * 在非UI线程中运行
	 */
	public abstract void onThreadRun();

	/*
	 * 在UI线程中运行,有简单中断
	 */
	public abstract void onUIBackPressed();

	/*
	 * 在UI线程最后运行
	 */
	public abstract void onAfterUIRun();
}
