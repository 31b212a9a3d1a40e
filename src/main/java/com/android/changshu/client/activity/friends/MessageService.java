/*
 * Runs as a started service that listens for incoming chat messages on the shared XMPP connection.
 * onCreate registers a ChatManagerListener that attaches a MessageListener to every new chat. Each
 * message that has a body and whose sender is not blacklisted posts a notification that opens
 * JyIndexActivity, is stored in the MSG table, raises the unread counters in Constants, and
 * triggers a MSG_COMPLETED broadcast. onDestroy removes the listener.
 */
package com.android.changshu.client.activity.friends;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.Msg;
import com.android.changshu.client.util.Tools;
import com.android.changshu.client.util.Utils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class MessageService extends Service {
	private ChatManager chatManager;
	private ChatManagerListener chatListener;
	private Intent msgIntent = null;
	private PendingIntent msgPendingintent = null;
	private Notification msgNotification = null;
	private NotificationManager msgNotificatiomanager = null;
	/**
	 * A fixed id, so each new message replaces the same notification instead of adding another.
	 */
	private int msgNotificationid = 1000;
	public static final String MSG_COMPLETED = "com.csbjstx.service.msg";
	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("msg", "msg onCreate");
		msgNotificatiomanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
			chatManager = Constants.getConnection().getChatManager();
			chatManager.addChatListener(chatListener = new ChatManagerListener() {
				public void chatCreated(Chat chat, boolean createdLocally) {
					chat.addMessageListener(new MessageListener() {
						public void processMessage(Chat chat, Message message) {
							Msg m = new Msg();
							m.setFromName(message.getFrom());
							m.setContent(message.getBody());
							m.setFromTime(Tools.getTimeNoWeek());
							m.setIn(true);
							// The sender's ID up to "@" (e.g. "bob@host/res" gives "bob") is the
							// key for the blacklist check, the FROMUSER column and the per-sender
							// counter.
							String un = message.getFrom().split("@")[0];
							// A message without a body (such as a typing notice) is not stored or notified.
							if (message.getBody() != null && IMutil.isFromBlackList(un) == false) {
								Log.d("MessageService message.getFrom()",
										message.getFrom());
								Log.d("MessageService message.getBody()",
										message.getBody());
								msgNotification = new Notification();
								// The notification disappears when tapped and plays the default
								// sound.
								msgNotification.flags |= Notification.FLAG_AUTO_CANCEL;
								msgNotification.icon = android.R.drawable.ic_btn_speak_now;
								msgNotification.tickerText = "你有新消息";
								msgNotification.defaults = Notification.DEFAULT_SOUND;
								JyIndexActivity.state = "2";
								msgIntent = new Intent(MessageService.this,
										JyIndexActivity.class);
								msgPendingintent = PendingIntent.getActivity(
										MessageService.this, 0, msgIntent, 0);
								msgNotification.setLatestEventInfo(
										MessageService.this, "消息通知",
										"你有新消息", msgPendingintent);
								msgNotificatiomanager.notify(msgNotificationid,
										msgNotification);

								ContentValues cv = new ContentValues();
								Log.d("FROMUSER", un);
								Log.d("TOUSER", Constants.currentUser);
								cv.put("FROMUSER", un);
								cv.put("TOUSER", Constants.currentUser);
								cv.put("MSGTEXT", message.getBody());
								cv.put("DATETIME", Utils
										.getCurrentTime());
								cv.put("isFrom", "n");
								IMApplication.mDbHelper.insert(
										"MSG", cv);
								// msg_Count counts all unread messages, and UpdateMsg counts them
								// per sender starting at 1; for example, bob's third message sets
								// UpdateMsg to 3.
								Constants.msg_Count = Constants.msg_Count + 1;
								if (Constants.UpdateMsg.get(un) != null) {
									Constants.UpdateMsg
											.put(
													un,
													Constants.UpdateMsg.get(un) + 1);
								} else {
									Constants.UpdateMsg.put(un, 1);
								}
								// Sent with an empty "msg" extra so that listening screens can
								// refresh.
								sendMsg("");
							}
						}
					});
				}
			});

		} catch (Exception e) {
			// No connection (as when the system restarts the service): a service that cannot listen
			// stops, so the next start, after login, creates it again and it listens.
			stopSelf();
		}
	}
	

	public void sendMsg(String s) {
		Intent intent = new Intent(MSG_COMPLETED);
		intent.putExtra("msg", s);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		if (chatManager != null) {
			// Stops the shared connection from delivering to this service after it is gone;
			// chatManager is null when onCreate failed.
			chatManager.removeChatListener(chatListener);
		}
		stopSelf();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("onStart", "MessageService onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("msg", "msg onStartCommand");
		// The default result lets the system restart the service after it is killed, which is the
		// no-connection case that onCreate's catch handles.
		return super.onStartCommand(intent, flags, startId);
	}

}
