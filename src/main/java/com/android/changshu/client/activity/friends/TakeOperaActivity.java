/*
 * Shows a small menu for the current chat: tapping the background closes it, the friend-info entry
 * opens the friend's profile screen, and the clear entry deletes the stored chat messages.
 * Deletion runs on a worker thread against the msg table, using Constants.currentUser and
 * Constants.currentfriend, and reports back through the handler, which closes the progress dialog
 * and this screen.
 */
package com.android.changshu.client.activity.friends;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.util.Utils;

public class TakeOperaActivity extends Activity implements View.OnClickListener{

	RelativeLayout main_layout; 
	TextView more_friends_info, more_clear_info;
	
	/**
	 * Built on the main thread when the activity is constructed, so its messages run there and may
	 * touch the UI; what 1 means the first delete succeeded and 2 means it did not.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				//成功删除
				case 1:
					Utils.showToast(TakeOperaActivity.this, "删除成功");
					Utils.dismissProgressDialog();
					Utils.startActivity(TakeOperaActivity.this, JyTakeMsgActivity.class);
					finish();
					break;
				//出现错误
				case 2:
					Utils.dismissProgressDialog();
					Utils.showToast(TakeOperaActivity.this, "删除失败,亲,你确定能您有聊天数据?");
					finish();
					break;
				}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance);
		
		main_layout= (RelativeLayout) findViewById(R.id.main_layout);
		
		more_friends_info = (TextView) findViewById(R.id.more_friends_info);
		
		more_clear_info  = (TextView) findViewById(R.id.more_clear_info);
		
		main_layout.setOnClickListener(this);
		more_friends_info.setOnClickListener(this);
		more_clear_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.main_layout:
				finish();
				break;
			case R.id.more_friends_info:
				Utils.startActivity(TakeOperaActivity.this, JyFriendsInfoActivity.class);
				finish();
				break;
			case R.id.more_clear_info:
				deleteMsgByUser();
				break;
		}
	}
	
	public void deleteMsgByUser(){
		// Shown here on the main thread and dismissed in the handler, whichever outcome is posted.
		Utils.showProgressDialog(this, R.string.please_wait,
				R.string.loading_data);
		
		new Thread() {
			@Override
			public void run() {
				// Only this first delete, of messages sent by the current user to the friend,
				// decides the outcome; the reverse-direction delete below runs either way and its
				// result is not read.
				boolean isSucc = IMApplication.mDbHelper.delete("msg",
						"fromuser=? and touser=?", new String[] {
								Constants.currentUser,
								Constants.currentfriend });
				IMApplication.mDbHelper.delete("msg",
						"fromuser=? and touser=?", new String[] {
								Constants.currentfriend,
								Constants.currentUser });
				if(isSucc) {
					//删除成功,退回前一页面
					handler.sendEmptyMessage(1);
				}
				else {
					//遇到问题,回退前一页面
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

}
