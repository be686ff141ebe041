package com.cn.welraria;

import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** ActivityGroup asks the package manager for the SDK sandbox's package, which it lacks. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SandboxPackageShadow extends ShadowApplicationPackageManager {
	@Implementation
	protected String getSdkSandboxPackageName() {
		return "com.android.sdksandbox";
	}
}
