/*
 * Debug logging helpers that put the caller's name in front of a message, with the DEBUG flag able
 * to turn all output off.
 */
package com.valdeno.util;

import android.util.Log;

public class LogOut {
	private final static boolean DEBUG = true;
	public final static String TAG = "ANDROID_LAB";
    public static void out(Object obj ,String content){
        if(!DEBUG)
            return;
        
        String mTag = TAG;
        // Messages beginning with "length" go to the TAG plus "_TMP" tag.
        if(content.startsWith("length"))
            mTag = TAG + "_TMP";
        if(obj instanceof String)
            Log.d(mTag, (String)obj + "->" + content);
        else
            Log.d(mTag, obj.getClass().toString().substring(6) + "->" + content);
    }
    
    public static void out(Object obj , String mTag,String content){
        if(!DEBUG)
            return;
        
        if(obj instanceof String)
            Log.d(TAG + "|" + mTag, (String)obj + "->" + content);
        else
            Log.d(TAG + "|" + mTag, obj.getClass().toString().substring(6) + "->" + content);
    }
}
