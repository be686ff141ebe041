package com.valdeno.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valdeno.common.ControlActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Static history of ControlActivity screens used for back navigation. onSaveActivityStack and
 * onRestoreActivityStack carry it through a saved Bundle.
 */
public class Route {

    public static final String ACTION_COM_BOYAA_LOGIN_LOGOUT = "com.boyaa.intent.action.LOGOUT";
    /**
     * Boolean intent extra read by {@link Route#onStartActivity}; when true,
     * the calling activity is not added to the ActivityStack.
     */
    public static final String ACTION_DO_NOT_RECORD_ME = "com.boyaa.intent.action.do.not.record.me";

    public static final String ACTION_ENTERING_FROM_MARKET = "com.boyaa.intent.action.entering.from.market";

    private static final String KEY_PARCELABLE_SAVE_ACTIVITY_STACK = "parcelable.save.activity.stack";
    /**
     * the ActivityStack
     */
    private static LinkedList<ActivityWrap> mActivityStack = new LinkedList<ActivityWrap>();

    /**
     * Starts the launch intent, then kills this process, so static state such as mActivityStack
     * starts empty again.
     */
    public static void restartLauncherActivity(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        context.startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Copied into an ArrayList because Bundle only stores Parcelable lists of that type.
     */
    public static void onSaveActivityStack(Bundle outState) {
        ArrayList<ActivityWrap> as = new ArrayList<Route.ActivityWrap>(
                mActivityStack);
        outState.putParcelableArrayList(KEY_PARCELABLE_SAVE_ACTIVITY_STACK, as);
    }

    /**
     * Expects a Bundle filled by onSaveActivityStack. A missing key makes the LinkedList
     * constructor throw.
     */
    public static void onRestoreActivityStack(Bundle savedInstanceState) {
        ArrayList<ActivityWrap> s = savedInstanceState
                .getParcelableArrayList(KEY_PARCELABLE_SAVE_ACTIVITY_STACK);
        mActivityStack = new LinkedList<Route.ActivityWrap>(s);
    }

    /**
     * record all the activity which is about to open
     */
    public static void onStartActivity(Context thiz, Intent intent, int requestCode) {
        // Non-ControlActivity targets, intents with no explicit component and unloadable class
        // names are all ignored without recording anything.
        try {
            Class<ControlActivity> c = ControlActivity.class;
            String targetClassName = intent.getComponent().getClassName();
            Class<?> dest = Class.forName(targetClassName);
            // we only take care of list between ControlActivitys
            if (!c.isAssignableFrom(dest)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        ActivityWrap targetWrap = new ActivityWrap(
                intent.getComponent().getClassName());
        int size = mActivityStack.size();
        int index = mActivityStack.indexOf(targetWrap);
        // Matching is by class name. The matched entry and everything above it are removed.
        // Example: with [A, B, C], starting B gives size 3 and index 1, so two removals leave [A].
        if (index != -1) {
            // one of them is exist, so remove those activitys
            for (int i = index; i < size; i++) {
                mActivityStack.removeLast();
            }
        } else {
            // The caller, not the target, is pushed. It is skipped when the intent carries
            // ACTION_DO_NOT_RECORD_ME = true.
            if (!intent
                    .getBooleanExtra(Route.ACTION_DO_NOT_RECORD_ME, false)) {
                // add this activity to list, for later finish(actual
                // using)
                mActivityStack.addLast(new ActivityWrap(thiz));
            }
        }
    }

    /**
     * record those which is already finished
     */
    public static void onFinish(Context thiz) {
        Iterator<ActivityWrap> iterator = mActivityStack.iterator();
        while (iterator.hasNext()) {
            ActivityWrap ar = iterator.next();
            // Matches by the Context's hashCode. The entry is only marked dead and stays in the
            // stack.
            if (ar.hashCode == thiz.hashCode()) {
                ar.isAlive = false;
            }
        }
    }

    /**
     * builds the intent that {@link Route#onBack(Context, Intent)} starts;
     * returns null if the last recorded activity is still alive
     * 
     * @param thiz
     * @return the intent to go back with, or null
     * @see Route#onBack(Context)
     */
    public static Intent getIntentToBack(Context thiz) {
        Intent i = null;
        try {
            // An empty stack throws here, is caught, and yields null.
            ActivityWrap aw = mActivityStack.getLast();
            // If the last entry is alive it is popped and null is returned. If it is dead, it is
            // popped too and an intent to recreate it is built, which does not record the caller.
            if (aw.isAlive) {
                mActivityStack.removeLast();
            } else {
                i = new Intent(thiz, Class.forName(aw.name)).putExtra(ACTION_DO_NOT_RECORD_ME, true);
                mActivityStack.removeLast();
            }
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * starts the given intent if it is not null
     * 
     * @param thiz
     * @param intent
     */
    public static void onBack(Context thiz, Intent intent) {
        if (intent != null) {
            thiz.startActivity(intent);
        }
    }

    /**
     * go back to the previous context
     * 
     * @param thiz
     */
    public static void onBack(Context thiz) {
        onBack(thiz, getIntentToBack(thiz));
    }

    static class ActivityWrap implements Parcelable {
        private String name;
        private boolean isAlive;
        private int hashCode;

        private ActivityWrap(Parcel in) {
            readFromParcel(in);
        }

        public ActivityWrap(Context context) {
            hashCode = context.hashCode();
            name = context.getClass().getName();
            isAlive = true;
        }

        /**
         * Built only as a lookup key for indexOf. It is not alive and has hashCode 0.
         */
        public ActivityWrap(String targetName) {
            name = targetName;
            isAlive = false;
            hashCode = 0;
        }

        @Override
        public boolean equals(Object o) {
            // Only name is compared, so isAlive and hashCode do not affect indexOf.
            return name.equals(((ActivityWrap) o).name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match readFromParcel: name, alive flag, then hashCode.
            dest.writeString(name);
            dest.writeByte((byte) (isAlive ? 1 : 0)); // if myBoolean ==
                                                      // true, byte == 1
            dest.writeInt(hashCode);
        }

        public void readFromParcel(Parcel in) {
            name = in.readString();
            isAlive = in.readByte() == 1; // myBoolean == true if byte == 1
            hashCode = in.readInt();
        }

        /**
         * Parcelable requires this to rebuild entries when the stack is restored from a Bundle.
         */
        public static Parcelable.Creator<ActivityWrap> CREATOR = new Parcelable.Creator<ActivityWrap>() {
            public ActivityWrap createFromParcel(Parcel in) {
                return new ActivityWrap(in);
            }

            public ActivityWrap[] newArray(int size) {
                return new ActivityWrap[size];
            }
        };
    }
}
