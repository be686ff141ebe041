/*
 * A ProgressDialog that adds nothing beyond its context constructor.
 */
package com.valdeno.common;

import android.app.ProgressDialog;
import android.content.Context;

public class BoyaaProgressDialog extends ProgressDialog {

	public BoyaaProgressDialog(Context context) {
		super(context);
	}
}
