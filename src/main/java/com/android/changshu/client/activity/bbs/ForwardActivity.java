/*
 * Offers three ways to share: Weibo, WeChat and SMS, using the uid, tid and message extras read in
 * initControl. The Weibo row starts an OAuth authorization. On a valid token, its
 * AuthDialogListener opens ShareToSinaActivity with the token, its expiry time and the same
 * extras. The WeChat row lets the user edit a prefilled invitation text in a dialog and sends it
 * as a text message through the WeChat SDK. The SMS row opens the system composer with the same
 * text, then calls BBSService.ShareTimes on a background thread.
 */
package com.android.changshu.client.activity.bbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.sina.AccessTokenKeeper;
import com.android.changshu.client.util.weixin.MMAlert;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ForwardActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	LinearLayout lin_weixin_oaut, lin_sina_oaut, lin_msg_oaut;
	private TextView mText;

	private Weibo mWeibo;
	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";
	public static final String TAG = "sinasdk";
	/**
	 * Static, so the token from AccessTokenKeeper or from a finished authorization is shared by
	 * every instance of this screen.
	 */
	public static Oauth2AccessToken accessToken;
	private Intent it = null;
	Bundle b;
	private String uid, message, tid, activityname;
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward);
		initControl();
	}

	private void initControl() {
		// Only one ForwardActivity is kept: any instance already registered in activityMap is
		// finished before this one takes its place.
		if (activityMap.get("ForwardActivity") != null) {
			activityMap.get("ForwardActivity").finish();
		}
		activityMap.put("ForwardActivity", this);
		b = getIntent().getExtras();
		// Without extras, uid, tid, message and activityname stay null, and the share texts below
		// then show "null" where the uid goes.
		if (b != null) {
			uid = b.getString("uid");
			tid = b.getString("tid");
			message = b.getString("message");
			activityname = b.getString("activity");
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mText = (TextView) findViewById(R.id.tv_show);
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);

		// 分享到新浪微博
		lin_sina_oaut = (LinearLayout) findViewById(R.id.linear_sina);
		lin_sina_oaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The authorization result arrives in AuthDialogListener; nothing is shared from
				// this click directly.
				mWeibo.authorize(ForwardActivity.this, new AuthDialogListener());
			}
		});
		accessToken = AccessTokenKeeper.readAccessToken(this);

		// 分享到微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		lin_weixin_oaut = (LinearLayout) findViewById(R.id.linear_weixin);
		lin_weixin_oaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// openWXApp is called and its boolean result is shown in a toast before the share
				// dialog is built.
				Toast.makeText(ForwardActivity.this,
						"launch result = " + api.openWXApp(), Toast.LENGTH_LONG)
						.show();
				final EditText editor = new EditText(ForwardActivity.this);
				editor.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				editor.setText("我正在使用常熟帮Android版"
						+ "...亲，快来体验吧!我的用户ID是：" + uid + ",记得推荐我哦⊙０⊙");
				MMAlert.showAlert(ForwardActivity.this, "微信分享", editor,
						ForwardActivity.this.getString(R.string.app_share),
						ForwardActivity.this
								.getString(R.string.app_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String text = editor.getText().toString();
								// An emptied text box cancels the share and leaves this screen
								// open.
								if (text == null || text.length() == 0) {
									return;
								}
								// 初始化一个 WXTextObject 对象
								WXTextObject textObj = new WXTextObject();
								textObj.text = text;

								// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
								WXMediaMessage msg = new WXMediaMessage();
								msg.mediaObject = textObj;
								msg.description = text;

								// 构造一个Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("text"); // transaction
																			// 字段用于唯一标识一个请求
								req.message = msg;

								// 调用api接口发送数据到微信
								api.sendReq(req);
								// Closes this screen as soon as the request is handed to the SDK,
								// whatever its outcome.
								finish();
							}
						},
						null);
			}
		});

		// 分享到短信
		lin_msg_oaut = (LinearLayout) findViewById(R.id.linear_msg);
		lin_msg_oaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// The text goes in the "sms_body" extra of an ACTION_SENDTO intent on a "smsto:"
				// URI with no number, so the user picks the recipient in the composer.
				intent.putExtra("sms_body", "我正在使用常熟帮Android版"
						+ "...亲，快来体验吧!我的用户ID是：" + uid + ",记得推荐我哦⊙０⊙");
				startActivity(intent);
				// The success toast and the ShareTimes call run right after the composer is
				// launched, not after a message is actually sent.
				Utils.showToast(ForwardActivity.this, "分享成功");
				MyThread mythread = new MyThread();
				new Thread(mythread).start();
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Builds the token from the "access_token" and "expires_in" values in the result
			// bundle; if it is not session-valid, nothing else happens.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));
				// The uid, tid and message passed on are read again from this screen's own intent
				// extras, not from the fields.
				Bundle b = ForwardActivity.this.getIntent().getExtras();
				Intent it = new Intent(ForwardActivity.this,
						ShareToSinaActivity.class);
				it.putExtra("com.weibo.android.accesstoken",
						accessToken.getToken());
				it.putExtra("com.weibo.android.token.expires",
						accessToken.getExpiresTime());
				it.putExtra("uid", b.getString("uid"));
				it.putExtra("tid", b.getString("tid"));
				it.putExtra("message", b.getString("message"));
				startActivity(it);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Each failure callback only shows a long toast with the error text; tapping the Weibo
			// row starts authorization again.
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	private String buildTransaction(final String type) {
		// A null type gives only the current millisecond timestamp; otherwise the type is put in
		// front, as in "text" followed by the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void initView() {
	}

	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;

	}

	/**
	 * get Bitmap from assets file by FileName
	 * 
	 * @param fileName
	 * @return bitmap
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	class MyThread implements Runnable {
		@Override
		public void run() {
			// Prepares a Looper so the calls below can run on this worker thread. Looper.loop()
			// then runs what they queued and returns, so the thread ends.
			Looper.prepare();
			// ShareTimes runs here, off the UI thread, with the uid, tid and fixed code 1023.
			BBSService service = new BBSService();
			service.ShareTimes(uid, tid, String.valueOf(1023));
			Utils.dismissProgressDialog();
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
}
