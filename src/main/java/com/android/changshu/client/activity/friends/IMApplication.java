/*
 * Starts process-wide services when the application is created: JPush in debug mode, a static
 * application Context and the shared MyDbHelper, which is opened here. getMsgService builds one
 * Intent for MessageService on its first call and returns that same object afterwards. It needs
 * onCreate to have run first, since it uses the stored Context.
 */
package com.android.changshu.client.activity.friends;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.changshu.client.app.db.MyDbHelper;

public class IMApplication extends Application {
	public Application applicaiton;
	private static Context mContext ;
	public static MyDbHelper mDbHelper ;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("IMApplication", "IMApplication onCreate");
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		mContext = this.getApplicationContext();
		mDbHelper = MyDbHelper.getInstance(this);
		mDbHelper.open();
	}
	
	private static Intent msgService;
	public static Intent getMsgService() {
		if (msgService == null) {
			msgService = new Intent(mContext, MessageService.class);
		}
		return msgService;
	}

}
