/*
 * Bolds a TextView by turning on fake-bold in its Paint, leaving its typeface unchanged.
 */
package com.valdeno.util;

import android.widget.TextView;

public class SetTools {
	public static void setCharacters(TextView txtview){
		//通过画笔设置粗体
		txtview.getPaint().setFakeBoldText(true);
	}
}
