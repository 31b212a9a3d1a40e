/*
 * Runs a one-to-one chat screen with the friend named in Constants.currentfriend, on top of an
 * XMPP connection and a local MSG table. onCreate builds the views, registers a chat listener and
 * then loads stored history on a worker thread. Each background path (history query, sending,
 * incoming messages) hands its result to the handler, which appends to msgList and refreshes the
 * adapter on the main thread. Sending creates a chat with the friend's address, sends the text,
 * stores it as an outgoing row, then posts UPDATE_myMESSAGE. A grid of face icons inserts tagged
 * image spans into the input box.
 */
package com.android.changshu.client.activity.friends;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.adapter.ListViewMsgAdapter;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.Msg;
import com.android.changshu.client.model.User;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.wight.QuickAction;
import com.android.changshu.client.wight.QuickActionBar;
import com.android.changshu.client.wight.QuickActionWidget;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class JyTakeMsgActivity extends Activity implements View.OnClickListener{
	Button back;		
	ListView msg_lv;										//消息列表
	EditText msg_text_content;                              //消息内容
	ArrayList<Msg> msgList;
	protected ListViewMsgAdapter adapter;	
	MultiUserChat chat;
	private ChatManager chatmanager;
	private ChatManagerListener chatListener;
	PersonService service = new PersonService();
	Button msg_more;
	TextView msg_title;
	HashMap<String, Drawable> map=new HashMap<String, Drawable>();
	ArrayList<Msg> dBList;
	protected Button send ;
	protected Button msg_face_btn;
	private QuickActionWidget mBar;
	GridView gridView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView();
		findview();
		// setListener assigns chatmanager, which send needs; if it fails, chatmanager stays null
		// and the screen finishes.
		setListener();
		// Must follow findview, because the handler's QUERY_LOCALDB case adds to msgList and the
		// adapter that initView creates.
		queryMsgByUser();
	}

	
	protected void setContentView() {
		setContentView(R.layout.layout_jy_msg);
	}

	


	
	//查询数据库聊天记录
	 public void queryMsgByUser(){
	    	
		 Utils.showProgressDialog(this,"","数据加载中..");
		 

         new Thread(){
        	 public void run() {
        	       
         		// Arguments are bound in pairs to the where clause below; since AND binds tighter
         		// than OR, rows match user→friend or friend→user, so both directions of the
         		// conversation load.
         		String[] selectionArgs={Constants.currentUser,Constants.currentfriend,Constants.currentfriend,Constants.currentUser};
         		Log.d("tag", Constants.currentfriend);
         		Log.d("tag", Constants.currentUser);
         		// The icon lookups and the getDrawable downloads block, which is why they run here
         		// and not on the main thread.
         		User currentfriend=service.getIcon(Constants.currentfriend);
         		User currentUser=service.getIcon(Constants.currentUser);
         		
         		Constants.currentfriendDrawable=getDrawable(currentfriend.icon);
         		Constants.currentUserDrawable=getDrawable(currentUser.icon);
 				// Sorting on DATETIME puts the oldest messages first, so the newest sit at the
 				// bottom of the list.
 				String orderBy="DATETIME";
 				
 				dBList=new ArrayList<Msg>();
 				Cursor cursor = IMApplication.mDbHelper.select("MSG", null, "FROMUSER=? and TOUSER=? or FROMUSER=? and TOUSER=?", selectionArgs, null,
 						null,orderBy);
 				// On an empty result isAfterLast is already true, so the loop is skipped and an
 				// empty list is posted.
 				cursor.moveToFirst();
 				
 				while (!cursor.isAfterLast()) {
 					Msg item=new Msg();
 					int FROMUSER = cursor.getColumnIndex("FROMUSER");
 					int TOUSER = cursor.getColumnIndex("TOUSER");
 					int MSGTEXT = cursor.getColumnIndex("MSGTEXT");
 					int DATETIME = cursor.getColumnIndex("DATETIME");
 					int isFromIndex = cursor.getColumnIndex("isFrom");
 					item.fromUser=cursor.getString(FROMUSER);
 					item.user=cursor.getString(TOUSER);
 					item.date=cursor.getString(DATETIME);
 					item.text=cursor.getString(MSGTEXT);
 					// Only "y" counts as from this user; send writes "y" for every row it stores.
 					item.isFrom=cursor.getString(isFromIndex).equals("y");
 					dBList.add(item);
 					cursor.moveToNext();
 				}
 				cursor.close();
 				Log.d("dBList", dBList.size()+"");
 				// Views are touched only on the main thread, so the finished list travels there
 				// through the handler.
 				Message msg=Message.obtain();
 				msg.what=QUERY_LOCALDB;
 				handler.sendMessage(msg);
         	        	
         	        }
                }.start();
		
	}
	
	
	/**
	 * What codes for handler messages: a received message, a message this user sent, and finished
	 * history.
	 */
	protected static final int UPDATE_MESSAGE = 0;
	protected static final int UPDATE_myMESSAGE = 1;
	protected static final int QUERY_LOCALDB = 2;
	
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case QUERY_LOCALDB:
				
				msgList.addAll(dBList);
				msg_lv.setSelection(adapter.getCount());
				adapter.notifyDataSetChanged();
				Utils.dismissProgressDialog();
				break;
			case UPDATE_MESSAGE:
				String result=(String)msg.getData().get("result");
				String fromUser=(String)msg.getData().get("fromUser");
				Msg receivedMsg=new Msg();
				// Incoming messages are stamped with local time on arrival, not a time taken from
				// the message.
				receivedMsg.date=Utils.currentDate()+" "+Utils.currentTime();
				receivedMsg.user=Constants.currentUser;
				receivedMsg.text=result;
				receivedMsg.isFrom=false;
				Log.d("接收者", Constants.currentUser);
				Log.d("发送者", fromUser);
				

				msgList.add(receivedMsg);
				msg_lv.setSelection(adapter.getCount());
				adapter.notifyDataSetChanged();
				break;
				case UPDATE_myMESSAGE:
					Msg sentMsg=new Msg();
					sentMsg.date=Utils.currentDate()+" "+Utils.currentTime();
					try {
						// Takes the part of the connection's user address before "@" and adds a
						// colon, e.g. "alice@host/res" becomes "alice:"; if this throws, the login
						// screen is opened.
						sentMsg.user=Constants.getConnection().getUser().substring(0,Constants.getConnection().getUser().indexOf("@"))+":";
					} catch (Exception e) {
						Utils.startActivity(JyTakeMsgActivity.this, LoginActivity.class);
						e.printStackTrace();
					}
					sentMsg.text=(String) msg.obj;
					sentMsg.isFrom=true;
					
					msgList.add(sentMsg);
					msg_lv.setSelection(adapter.getCount());
					adapter.notifyDataSetChanged();
					// Cleared only while it still holds the sent text, so a draft typed meanwhile stays.
					if(sentMsg.text.equals(msg_text_content.getText().toString())){
						msg_text_content.setText(""); 
					}
					break;

			default:
				break;
			}
		}
	};
	/**
	 * True while the face grid is hidden; the add_msg button and the back key flip it.
	 */
	boolean faceFlag=true;

	public void findview() {
		
		initView();
	
	}
	protected void initView() {
		send=(Button) findViewById(R.id.btn_msg_send);
		msg_face_btn=(Button) findViewById(R.id.msg_face_btn);
		msg_lv=(ListView) findViewById(R.id.msg_lv);
		msg_more=(Button) findViewById(R.id.msg_more);
		msg_title=(TextView)findViewById(R.id.msg_title);
		msg_title.setText(Constants.currentfriend);
		back=(Button) findViewById(R.id.back);
		msg_text_content=(EditText)findViewById(R.id.msg_text_content);
		send.setOnClickListener(this);
		msg_face_btn.setOnClickListener(this);
		msg_more.setOnClickListener(this);
		back.setOnClickListener(this);
		
		msgList=new ArrayList<Msg>();
		
		adapter=new ListViewMsgAdapter(this, msgList,map);

		msg_lv.setAdapter(adapter);
		Button add_msg=(Button) findViewById(R.id.add_msg);
		add_msg.setOnClickListener(this);
		
		prepareQuickActionBar();
		
		gridView=(GridView) findViewById(R.id.gv);
		
		FaceAdapter faceAdapter=new FaceAdapter(getFaceID(), JyTakeMsgActivity.this);
		
		gridView.setAdapter(faceAdapter);
		
         gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // imageIds is filled by getFaceID during initView; the modulo keeps the index
				 // within its 21 slots.
				 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[position%imageIds.length]);
				 ImageSpan imageSpan = new ImageSpan(JyTakeMsgActivity.this, bitmap);
				 String faceTag = null;
				 // The tag always has a three-digit number, e.g. position 4 gives "<#f005>" and
				 // position 11 gives "<#f012>", so it is seven characters and the span 0 to 7
				 // covers it whole.
				 if (position+1<10) {
					 faceTag = "<#f00"+(position+1)+">";
				 }else if(position+1<100){
					faceTag = "<#f0"+(position+1)+">";
				}
				 SpannableString spannableString = new SpannableString(faceTag);
				 spannableString.setSpan(imageSpan, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msg_text_content.append(spannableString);
				
			}
    		 
    	 });
	}
	/**
	 * One resource id per face, indexed by grid position.
	 */
	int[] imageIds=new int[21];
	 
	
	/**
	 * Opens the URL and reads it on the calling thread, so it must run off the main thread; on an
	 * IOException, or if no drawable could be built, it returns the bundled default image.
	 */
	public Drawable getDrawable(String url)  
    {  
       Drawable drawable = null;  
       try {  
            InputStream in = new URL(url).openStream();
            drawable = Drawable.createFromStream(in, "image.gif");  
            in.close();
          } catch (IOException e) { 
        	  Bitmap bm=  BitmapFactory.decodeResource(getResources(), R.drawable.deafult);  
        	  drawable=new BitmapDrawable(bm);
          }  
       if(drawable==null){
      	  Bitmap bm=  BitmapFactory.decodeResource(getResources(), R.drawable.deafult);  
      	  drawable=new BitmapDrawable(bm);
       }
         return drawable;  
    }  


	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.msg_more:
			Intent intent=new Intent();
			intent.setClass(JyTakeMsgActivity.this, TakeOperaActivity.class);
			startActivity(intent);
			break;
		case R.id.msg_face_btn:
			// Shows the quick action bar anchored to the pressed button.
			mBar.show(v);
			break;
			
		case R.id.add_msg:
			if(faceFlag){
				gridView.setVisibility(View.VISIBLE);
				faceFlag=false;
			}else{
				gridView.setVisibility(View.GONE);
				faceFlag=true;
			}
			break;
		case R.id.btn_msg_send:
			
			Msg msg=new Msg();
			msg.date=Utils.currentDate()+" "+Utils.currentTime();
			// The friend's name plus the fixed domain forms the address passed to createChat; send
			// reads only user and text from this Msg.
			msg.user=Constants.currentfriend+"@chat.example";
			msg.text=msg_text_content.getText().toString();
			msg.isFrom=false;
			send(msg);
			break;
		}

	}

	/**
	 * An empty text only shows a toast. Otherwise the chat is created on the main thread while the
	 * network send and database insert run on a worker; the message appears in the list only after
	 * both succeed, and on an XMPPException nothing is shown or stored.
	 */
	public void send(final Msg msg) {
		if("".equals(msg.text)){
			Utils.showToast(JyTakeMsgActivity.this, "亲,可不能发送空消息喔");
		}else{
		final Chat newchat = chatmanager.createChat(msg.user, null);
		 new Thread(){
	        	 public void run() {
					try {
						
						newchat.sendMessage(msg.text);
	
						ContentValues cv = new ContentValues();
						cv.put("FROMUSER", Constants.currentUser);
						cv.put("TOUSER",Constants.currentfriend);
						cv.put("MSGTEXT", msg.text);
						cv.put("DATETIME", Utils.getCurrentTime());
						// "y" is the marker queryMsgByUser reads back as an outgoing message.
						cv.put("isFrom","y");
						IMApplication.mDbHelper.insert("MSG", cv);

						Log.d("发送者", Constants.currentUser);
						Log.d("接受者", msg.user);
						android.os.Message message=android.os.Message.obtain();
						message.what=UPDATE_myMESSAGE;
						message.obj=msg.text;
						// The text rides in obj; the handler compares it with the input box before
						// clearing it.
						handler.sendMessage(message);
					} catch (XMPPException e) {
						Log.d("XMPPException", "XMPPException");
						e.printStackTrace();
					}
	        	 }
	          }.start();
	         

		
		}
	}
	
	/**
	 * Registers one listener that attaches a message listener to each new chat. Smack calls it on
	 * its own thread, so results reach the screen only via the handler. If the connection cannot
	 * be fetched, the user is sent to the login screen and this screen closes.
	 */
	protected void setListener() {

		try{	
		chatmanager = Constants.getConnection().getChatManager();      //Interface for the XMPP chat service
		chatmanager.addChatListener(chatListener = new ChatManagerListener() {
			public void chatCreated(Chat chat, boolean createdLocally) {
				chat.addMessageListener(new MessageListener() {				 //实例化消息监听器
					public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
					String fromStr=	message.getFrom();
					Log.d("fromStr", fromStr);
								String result=message.getBody();
								
								
							// The sender address is cut at "@", e.g. "bob@host/res" becomes "bob".
							// Messages from anyone other than the open friend are dropped, and so are
							// those without a body, such as a typing notice.
							String	fromUser=fromStr.substring(0,fromStr.indexOf("@"));
							
							if(fromUser.equals(Constants.currentfriend) && result != null){
								
								Message msg=Message.obtain();
								msg.what=UPDATE_MESSAGE;
								Bundle data=new Bundle();
								data.putString("result", result);
								data.putString("fromUser", fromUser);
								msg.setData(data);
								handler.sendMessage(msg);
								
							}
					}
				});
			}
		});
		}catch(Exception e){
			Utils.showToast(this, "交友登录超时.请重新登录");
			Utils.startActivity(this, LoginActivity.class);
			finish();
			e.printStackTrace();
		}
	}

	/** The chat listener holds this screen: it goes with the screen. */
	@Override
	protected void onDestroy() {
		// Null when setListener failed before it could assign chatmanager.
		if (chatmanager != null) {
			chatmanager.removeChatListener(chatListener);
		}
		super.onDestroy();
	}
	
	/**
	 * Feeds the face grid; each item is a map whose "faceid" key holds a drawable resource id.
	 */
	class FaceAdapter extends BaseAdapter{

		List<Map<String, Integer>> list;
		Context context;
		public FaceAdapter(List<Map<String, Integer>> list, Context context) {
			super();
			this.list = list;
			this.context = context;
		}
		public int getCount() {
			
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
		
			// The map's hash serves as item id.
			return list.get(position).hashCode();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Integer> map=list.get(position);
			// A fresh ImageView is built for every call; convertView is not reused.
			ImageView v=new ImageView(context);
			v.setImageDrawable(getResources().getDrawable(map.get("faceid")));
			return v;
		}
		
	}
	
	/**
	 * Sets up two actions with icons and empty titles; a click only logs its position.
	 */
	private void prepareQuickActionBar()
	{
		mBar = new QuickActionBar(this);
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.add_location, ""));
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.add_photo, ""));
		mBar.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {

			public void onQuickActionClicked(QuickActionWidget widget, int position) {
				Log.d("QuickActionWidget Click", position+"");
			}

		
		});
	}
	  /**
	   * Exists only to expose QuickAction's constructor.
	   */
	  private static class MyQuickAction extends QuickAction
	  {
	    public MyQuickAction(Context context, int drawableId, CharSequence title)
	    {
	      super(context, drawableId, title);
	    }
	  }

	
	
	/**
	 * Looks up the drawable fields f001 to f021 by reflection; the "000" pattern pads the number,
	 * e.g. i=0 gives "f001". The id is stored both in imageIds at the same index and in the
	 * returned list. A missing field is logged and skipped, so the list then has fewer than 21
	 * entries and that imageIds slot stays 0.
	 */
	public List<Map<String, Integer>> getFaceID(){
		List<Map<String, Integer>> list=new ArrayList<Map<String,Integer>>();
		DecimalFormat  format = new DecimalFormat("000");
		for(int i=0;i<21;i++){
			Map<String, Integer> map=new HashMap<String, Integer>();
			String fieldName="f"+format.format(i+1);
			Log.d("getid", fieldName);
			try {
				Field field=R.drawable.class.getDeclaredField(fieldName);
				int faceid=R.drawable.class.getDeclaredField(fieldName).getInt(this);
				int resourceId = Integer.parseInt( field.get(null).toString() ) ;  
				imageIds[i]=resourceId;
				map.put("faceid",faceid);
				list.add(map);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * While the face grid is shown, back or home only hides it and consumes the key; otherwise the
	 * default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			if(!faceFlag){
				gridView.setVisibility(View.GONE);
				faceFlag=true;
			}else{
				 return super.onKeyDown(keyCode, event);
			}
			
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
