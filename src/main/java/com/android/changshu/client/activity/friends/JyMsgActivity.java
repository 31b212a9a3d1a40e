/*
 * Shows the current user's local chat history as one row per sender, read from the MSG table
 * through IMApplication.mDbHelper. Each read or delete runs on a new thread. The thread then posts
 * a code to deleteMsghandler or handler, so the list and toasts change only on the UI thread.
 * Tapping a row picks the friend, takes that sender's unread count off Constants.msg_Count and
 * opens JyTakeMsgActivity. A long press offers to delete that conversation, and the clear button
 * offers to delete every message. A receiver registered in onResume re-runs the query on each
 * "com.csbjstx.service.msg" broadcast.
 */
package com.android.changshu.client.activity.friends;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.adapter.ListViewHistoryMsgAdapter;
import com.android.changshu.client.base.MyActivityGroup;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.Msg;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 短信列表
 * 
 */
public class JyMsgActivity extends MyActivityGroup {
	Intent intentService = null;
	/**
	 * Created and registered only on the first onResume; the null check keeps later resumes from
	 * registering a second receiver.
	 */
	private MsgReceiver msgReceiver = null;
	PersonService service = new PersonService();
	ListViewHistoryMsgAdapter adapter;
	Button home_btn,clear_all_msg;
	/**
	 * Rows the list currently shows, in adapter order; the click handlers index it by position, so
	 * it must be the same list handed to the adapter.
	 */
	ArrayList<Msg> dBList;
	ListView msg_lv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_jy_msg_list);
        initView();
        queryMsgByUser();
    }
	
	/**
	 * Blocks the calling thread while it opens the URL and decodes the stream. It falls back to
	 * the R.drawable.deafult resource on IOException, so the returned drawable is never null.
	 */
	public Drawable getDrawable(String path){
		Drawable d;
		try {
		    URL url = new URL(path);
		    InputStream in = url.openStream();
		    d = Drawable.createFromStream(in,"image.gif");
		    in.close();
		}catch(IOException e){
			Bitmap defaultPhoto=BitmapFactory.decodeResource(this.getResources(), R.drawable.deafult);
			
			d=  new BitmapDrawable(defaultPhoto);
		}
		
		// Drawable.createFromStream returns null when the bytes cannot be decoded, so this second
		// fallback covers a download that succeeded but is not an image.
		if(d==null){
			Bitmap defaultPhoto=BitmapFactory.decodeResource(this.getResources(), R.drawable.deafult);
				
			d=  new BitmapDrawable(defaultPhoto);
			
		}
		return d;
	}
	
	public void initView(){
		home_btn=(Button) findViewById(R.id.msg_home);
		home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Utils.startActivity(JyMsgActivity.this, IndexActivity.class);
			}
		});
		msg_lv=(ListView) findViewById(R.id.msg_lv);
		clear_all_msg=(Button) findViewById(R.id.clear_all_msg);
		clear_all_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//确认后清除本地数据库所有聊天记录
				final AlertDialog.Builder builder = new AlertDialog.Builder(JyMsgActivity.this);	
				builder.setMessage("确定清除所有的聊天记录?");
				builder.setTitle(JyMsgActivity.this.getString(R.string.prompt));
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog closes itself after a button press; the actual
								// deletion happens later on a worker thread.
								deleteMsgAll();
							}
						});

				builder.setNegativeButton("取消",
				  new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					 }
				  });

				builder.create().show();
			}
		});

	
		msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row may name the current user on either side, so the friend is whichever of
				// user and fromUser is not Constants.currentUser.
				Msg msg=dBList.get(position);
				Constants.currentfriend=msg.user;
				if(msg.user.equals(Constants.currentUser)){
					Constants.currentfriend=msg.fromUser;
				}
				// UpdateMsg maps a sender to its unread count. With msg_Count 5 and 3 unread from
				// this sender, msg_Count becomes 2. With a count of 7 against a total of 5, it
				// would go to -2 and is clamped to 0. The entry is then removed and the list
				// reloaded.
				if(Constants.UpdateMsg.get(msg.fromUser)!=null){
					Log.d("fromUser", String.valueOf(Constants.UpdateMsg.get(msg.fromUser)));
					//如果点击 的是最新有短信的用户,需要让未读消息数,减去该用户的未读消息
					Constants.msg_Count=Constants.msg_Count-Constants.UpdateMsg.get(msg.fromUser);
					Constants.msg_Count=Constants.msg_Count<0?0:Constants.msg_Count;
					Constants.UpdateMsg.remove(msg.fromUser);
					queryMsgByUser();
				}
				// Constants.currentfriend, set above, is the only friend value prepared before the
				// chat screen starts.
				Utils.startActivity(JyMsgActivity.this, JyTakeMsgActivity.class);

			}
		});
		
		msg_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same friend choice as a tap; deleteMsgRecord reads Constants.currentfriend when
				// its thread runs.
				Msg msg= dBList.get(position);
				Constants.currentfriend=msg.user;
				if(msg.user.equals(Constants.currentUser)){
					Constants.currentfriend=msg.fromUser;
				}
				//确认后清除与该好友的聊天记录
				final AlertDialog.Builder builder = new AlertDialog.Builder(JyMsgActivity.this);	
				builder.setMessage("确定清除聊天记录?");
				builder.setTitle(JyMsgActivity.this.getString(R.string.prompt));
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteMsgRecord();
							}
						});

				builder.setNegativeButton("取消",
				  new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					 }
				  });

				builder.create().show();
				// 长按已处理, 不再当作点击打开聊天
				return true;
			}
		});
	}

	public void deleteMsgRecord(){
		new Thread(){
			public void run(){
				
				// The four arguments fill the where clause in order. AND binds tighter than OR, so
				// rows sent me→friend and friend→me are both deleted.
				String[] parms=new String[]{Constants.currentUser,Constants.currentfriend,Constants.currentfriend,Constants.currentUser};
				
				boolean isSucc =IMApplication.mDbHelper.delete("MSG",
						"fromuser=? and touser=? or fromuser=? and touser=?",
						parms);
				if (isSucc) {
					// The worker thread cannot touch views, so it only posts a code: QUERY_USERMSG
					// reloads and reports success, 2 reports failure.
					deleteMsghandler.sendEmptyMessage(QUERY_USERMSG);
				} else {
					deleteMsghandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	public void deleteMsgAll(){
		new Thread(){
			public void run(){
				
				
				// A null where clause and null arguments delete every row of MSG, whatever its
				// sender or recipient.
				boolean isSucc =IMApplication.mDbHelper.delete("MSG",
						null,
						null);
				if (isSucc) {
					deleteMsghandler.sendEmptyMessage(QUERY_USERMSG);
				} else {
					deleteMsghandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	
	
	protected static final int QUERY_USERMSG = 1;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs on the main looper.
	 */
	public Handler deleteMsghandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_USERMSG:
				queryMsgByUser();
				Utils.showToast(JyMsgActivity.this, "删除成功.");
		
				break;
			case 2:
				Utils.showToast(JyMsgActivity.this,"删除失败."+"大神,你确定有聊天记录?");
				break;
			}
		}
	};
	
	/**
	 * QUERY_LOCALDB and the failure code used by deleteMsghandler are both 2, but they go to
	 * different handlers and so never collide.
	 */
	protected static final int QUERY_LOCALDB = 2;
	/**
	 * Runs the query off the UI thread and posts QUERY_LOCALDB when done. The messages to the
	 * current user are grouped by sender and ordered by DATETIME. The rows are read into a list of
	 * the worker's own, which replaces dBList on the UI thread only when complete.
	 */
	public void queryMsgByUser(){
		new Thread(){
			public void run(){

				String[] colums = null;
				String selection = "touser=?";
				String[] selectionArgs = {Constants.currentUser};
				String groupBy = "fromuser";
				String orderBy = "DATETIME";
				ArrayList<Msg> dBList=new ArrayList<Msg>();
				Cursor cursor = IMApplication.mDbHelper.select(
						"MSG", colums, selection, selectionArgs,
						groupBy, null, orderBy);
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and an empty list is posted.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Msg item=new Msg();
					int FROMUSER = cursor
							.getColumnIndex("FROMUSER");
					int TOUSER = cursor
							.getColumnIndex("TOUSER");
					
					int MSGTEXT = cursor
							.getColumnIndex("MSGTEXT");
					int DATETIME = cursor
					.getColumnIndex("DATETIME");
					int isFromIndex = cursor
					.getColumnIndex("isFrom");
					
					item.fromUser = cursor
					.getString(FROMUSER);
					item.user = cursor.getString(TOUSER);
					item.date = cursor.getString(DATETIME);
					item.text = cursor.getString(MSGTEXT);
					// Only the stored value "y" maps to true; any other string maps to false.
					item.isFrom =cursor.getString(isFromIndex).equals("y")?true:false;
					dBList.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				Log.d("dBList", ""+dBList.size());
				Message msg = Message.obtain();
				msg.what = QUERY_LOCALDB;
				msg.obj = dBList;
				// The worker drops its list after posting, so the UI thread becomes its only user.
				handler.sendMessage(msg);
				
			}
			
		}.start();
	}
	
	
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_LOCALDB:
				// A new adapter is built on each load, so click positions always match the rows
				// just read.
				dBList = (ArrayList<Msg>) msg.obj;
				adapter = new ListViewHistoryMsgAdapter(JyMsgActivity.this, dBList);
				msg_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Utils.dismissProgressDialog();
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		// 注册新消息广播
		IntentFilter msgfilter = new IntentFilter("com.csbjstx.service.msg");
		if (msgReceiver == null) {
			msgReceiver = new MsgReceiver();
			registerReceiver(msgReceiver, msgfilter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The null check skips unregistering when onResume never ran, since unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.csbjstx.service.msg")) {
				Log.d("MsgReceiver", "update   MsgReceiver");
				queryMsgByUser();//更新页面
				// The loop only logs each pending unread count; it changes nothing.
				Collection<Integer> c =Constants.UpdateMsg.values();
			    Iterator<Integer> it=c.iterator();
			    while(it.hasNext()){
			    
			    	Log.d("it.next", String.valueOf(it.next()));
			    
			    }
				
				
			}
		}
	}



}
