/*
 * Static helpers whose one piece of shared state is the progress dialog; every show and dismiss
 * reaches it only on the main thread through onMain, so background threads such as the update
 * download can call them. Screen starting adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * activity. The picture helpers block on the network and return null on failure, and
 * getDrawableWithCache reuses ImageLoader's disk cache. configure must run before chat packets
 * arrive for the listed extensions to be parsed.
 */
package com.android.changshu.client.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.changshu.client.activity.R;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.VCardProvider;

/**
 * Helpers shared by every screen: starting screens, toasts and the one progress dialog, network
 * and GPS state, pictures from URLs, dates, and the chat faces.
 */
public class Utils {
	/**
	 * Bound to the main looper when the class loads, so it posts there from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * dismissProgressDialog closes whichever dialog was shown last, no matter which screen showed
	 * it.
	 */
	private static ProgressDialog progressDialog;

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A non-activity context such as the application has no task to start into, and Android
		// requires the new-task flag in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Runs r on the main thread: now when called there, else posted to it. */
	private static void onMain(Runnable r) {
		// Comparing loopers tells whether this is the main thread; running in place keeps calls
		// made on the UI thread in order instead of deferring them.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	public static void showToast(final Context context, final String text) {
		onMain(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProgressDialog(Context context, int title, int message) {
		// Resolves the two string resources and goes through the String overload.
		showProgressDialog(context, context.getString(title), context.getString(message));
	}

	/** Shows the one shared progress dialog, replacing one already showing. */
	public static void showProgressDialog(final Context context, final String title, final String message) {
		onMain(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Indeterminate and cancelable, so the back key can close it without going through
				// dismissProgressDialog.
				progressDialog = ProgressDialog.show(context, title, message, true, true);
			}
		});
	}

	public static void dismissProgressDialog() {
		onMain(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Cleared even when the dialog was not showing, so the next show starts fresh.
				progressDialog = null;
			}
		});
	}

	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which is reported as not
		// connected.
		return info != null && info.isConnected();
	}

	public static boolean isGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location does not count.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Call before setContentView. */
	public static void hideTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static Drawable getDrawable(Context context, String url) {
		try {
			// "src" is only the source name createFromStream records; the stream is read straight
			// from the url.
			return Drawable.createFromStream(new URL(url).openStream(), "src");
		} catch (Exception e) {
			Log.e("Utils", "no picture at " + url, e);
			return null;
		}
	}

	/** Like getDrawable, read through the disk cache of FileCache; null on failure. */
	public static Drawable getDrawableWithCache(Context context, String url) {
		Bitmap bitmap = ImageLoader.getBitmap(url, new FileCache(context));
		// Resources are passed so the drawable is scaled for the screen's density.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap getImage(String url) {
		try {
			return BitmapFactory.decodeStream(new URL(url).openStream());
		} catch (Exception e) {
			Log.e("Utils", "no picture at " + url, e);
			return null;
		}
	}

	public static String currentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String currentTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** Sortable date and time, as stored in the MSG table. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits, starting with 1 and with a second digit from 3 to 9: "13812345678"
		// matches, while "12812345678" and "1381234567" do not.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** Registers the smackx providers whose packets the chat receives. */
	public static void configure(ProviderManager pm) {
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		ChatStateExtension.Provider chatState = new ChatStateExtension.Provider();
		// One provider object serves all five chat state element names.
		for (String state : new String[] { "active", "composing", "paused", "inactive", "gone" }) {
			pm.addExtensionProvider(state, "http://jabber.org/protocol/chatstates", chatState);
		}
	}

	/**
	 * Turns each face tag in text (pattern, or "<#f001>".."<#f021>" when it is "") into the picture
	 * of the drawable it names.
	 */
	public static SpannableString getExpressionString(Context context, String text, String pattern) {
		SpannableString spannable = new SpannableString(text);
		// The default pattern captures the tag's name, so "<#f012>" yields "f012" as group 1.
		Matcher m = Pattern.compile("".equals(pattern) ? "<#(f0[0-9]{2})>" : pattern).matcher(text);
		while (m.find()) {
			try {
				// Looks up the drawable field named by the first group, or by the whole match when
				// the pattern has no group; through reflection, "f012" becomes R.drawable.f012.
				int id = R.drawable.class.getField(m.group(m.groupCount() > 0 ? 1 : 0)).getInt(null);
				ImageSpan span = new ImageSpan(context, BitmapFactory.decodeResource(context.getResources(), id));
				spannable.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				// A name with no drawable, such as f099, is logged and left as plain text, while
				// the remaining tags are still replaced.
				Log.d("Utils", "no face " + m.group());
			}
		}
		return spannable;
	}
}
