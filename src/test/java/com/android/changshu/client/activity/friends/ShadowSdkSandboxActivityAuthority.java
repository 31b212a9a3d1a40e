/*
 * A Robolectric shadow that answers false to every SDK sandbox intent check, so activities
 * embedded by the make-friends home launch normally; the friends tests enable it through their
 * @Config shadows.
 */
package com.android.changshu.client.activity.friends;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the make-friends home (an ActivityGroup): before ActivityThread launches an
 * embedded screen it asks whether the intent is for the SDK sandbox, which Robolectric's package
 * manager cannot answer. This host has no SDK sandbox, so the answer is no.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
