/*
 * Offers three ways to share the app: Sina Weibo, WeChat and SMS. The Weibo row starts OAuth
 * through the Weibo SDK, and AuthDialogListener turns the returned token into an
 * Oauth2AccessToken; when that token is valid it opens ShareToSinaActivity with the token and
 * expiry. The WeChat row opens WeChat, then shows an editable invitation text and sends it as a
 * text message through IWXAPI. The SMS row hands the same invitation text to the system messaging
 * app, and both texts embed the uid read when the controls are set up.
 */
package com.android.changshu.client.activity.person;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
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

/**
 * 实现社交分享
 * 
 */
public class ForwardActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_back;
	//用于登接sina
	private TextView mText;
	private Weibo mWeibo;
	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";// 替换为开发者的appkey
	private static final String REDIRECT_URL = "http://www.sina.com";// 替换为开发者的REDIRECT_URL
	public static final String TAG = "sinasdk";
	/**
	 * Static, so the token outlives this activity; it is first loaded from AccessTokenKeeper and
	 * replaced after each completed authorization.
	 */
	public static Oauth2AccessToken accessToken;
	LinearLayout lin_sina_oaut,lin_weixin_oaut,lin_tengxun,lin_msg_oaut;
	/**
	 * 微信分享接口
	 */
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private Intent it = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward);
		initControl();
	}
	/**
	 * 初始化控件事件
	 */
	private void initControl(){
		  //当前登录用户的ID
		  SharedPreferences spf=getSharedPreferences("data", Context.MODE_PRIVATE);
		  // Read once here and captured by the WeChat and SMS listeners; when no uid is stored,
		  // the shared text contains the word null.
		  String  uid=spf.getString("uid", null);
		//返回按钮事件
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mText=(TextView) findViewById(R.id.tv_show);
		//获得新浪微博实例
		mWeibo=Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		//社交分享按钮
		//新浪微博
		lin_sina_oaut=(LinearLayout) findViewById(R.id.linear_sina);
		lin_sina_oaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWeibo.authorize(ForwardActivity.this, new AuthDialogListener());
			}
		});
		accessToken = AccessTokenKeeper.readAccessToken(this);
    	
    	//微信分享
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",false);
    	// This second call replaces the instance from the first, so api is the one created without
    	// the third argument.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
    	
		lin_weixin_oaut=(LinearLayout) findViewById(R.id.linear_weixin);
		lin_weixin_oaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// openWXApp runs before the share dialog is shown, and its boolean result is what
				// the toast displays.
				Toast.makeText(ForwardActivity.this, "launch result = " + api.openWXApp(), Toast.LENGTH_LONG).show();
				final EditText editor = new EditText(ForwardActivity.this);
				editor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				editor.setText("我正在使用常熟帮Android版...亲，快来体验吧!我的用户ID是："+uid+",记得推荐我哦⊙０⊙");
				//启动微信分享窗口
				MMAlert.showAlert(ForwardActivity.this, "微信分享", editor,
						getString(R.string.app_share), getString(R.string.app_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								final String text = editor.getText().toString();
								// An empty edited text sends nothing and leaves this screen open.
								if (null == text || text.length() == 0) {
									return;
								}
								
								WXTextObject textObj = new WXTextObject();
								textObj.text = text;
					
								//发送文本消息
								WXMediaMessage msg = new WXMediaMessage();
								msg.mediaObject = textObj;
								msg.description = text;

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("text");
								req.message = msg;
								api.sendReq(req);
								// The screen closes right after sendReq, without waiting for
								// WeChat's response.
								finish();
							} }, 
							  null);
			}
		});
		
		lin_msg_oaut=(LinearLayout) findViewById(R.id.linear_msg);
		lin_msg_oaut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//短信分享
				Uri uri = Uri.parse("smsto:");
				// An smsto: URI with no address opens the messaging app with no recipient and the
				// invitation prefilled from sms_body.
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body","我正在使用常熟帮Android版...亲，快来体验吧!我的用户ID是："+uid+",记得推荐我哦⊙０⊙");
				startActivity(intent);
				// The toast appears as soon as the messaging app is launched, before anything has
				// been sent.
				Utils.showToast(
						ForwardActivity.this,
						"分享成功");
			}
		});
	}
	 /**
	  * 事件处理
	  */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			/**
			 * 返回按钮 转到上一个页面
			 */
			Utils.startActivity(ForwardActivity.this, MoreActivity.class);
			break;
		}
	}
	/**
	 * With type "text" and a clock of 12345 ms the id is "text12345"; a null type gives only the
	 * millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	 /** 
     * 将输入流转换为字节数组 
     *  
     * @param is 
     * @return 转换后的字节数组 
     * @throws IOException 
     */  
    private byte[] InputStreamToByte(InputStream is) throws IOException{  
        // Copies the stream one byte at a time until read returns -1; the stream is not closed
        // here, so the caller still owns it.
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;  
        while ((ch = is.read()) != -1) {  
            bytestream.write(ch);  
        }  
        byte imgdata[] = bytestream.toByteArray();  
        bytestream.close();  
        return imgdata;  
    } 
    
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        // Returns null when the asset cannot be opened or decoded; the stream is closed only when
        // no IOException is thrown.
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
	/**
	 * Empty because onCreate builds this screen through initControl.
	 */
	@Override
	protected void initView() {
				
	}
	
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid session goes on to the share screen; an invalid one still replaces the
			// static token but does nothing else.
			if (accessToken.isSessionValid()) {
				String date = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss").format(new Date(
						accessToken.getExpiresTime()));
				//成功连接新浪接口,进入下个页面
				Intent it = new Intent(ForwardActivity.this, ShareToSinaActivity.class);
				it.putExtra("com.weibo.android.accesstoken", accessToken.getToken());
				// The expiry is passed as the millisecond time from getExpiresTime, not as the
				// expires_in string that was received.
				it.putExtra("com.weibo.android.token.expires", accessToken.getExpiresTime());
				startActivity(it);
			}
		}

		/**
		 * Each failure path only shows a toast and leaves the user on this screen.
		 */
		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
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
}
