/*
 * Registers and logs in accounts on an XMPP server through one static XMPPConnection that every
 * instance shares. Progress goes to the caller's Handler as integer what codes. Each public call
 * wraps its work in a Runnable and appends it to runnableList, and runTask then at once submits
 * the oldest entry to a single-thread executor, so one instance runs its tasks in call order.
 * Server replies arrive later through packet listeners, which remove themselves on the first
 * matching packet. The codes are: 106 connecting; 100 and 101 connected before register or login;
 * 102 and 103 success; 104 and 105 failure, with the reason in the message data.
 */
package com.android.changshu.client.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * im管理器，主要就是登陆，注册等操作
 * 
 */
public class ImManager {
	/** 调试标记 */
	private static String TAG = ImManager.class.getSimpleName();

	/** 用来存放任务的集合 ,主要就是登陆，注册等*/
	private List<Runnable> runnableList;

	/** 处理器，主要接受消息传递，用于对页面的操作 */
	private Handler mHandler;

	/** 用这个来执行任务 */
	private ExecutorService executorService;
	/** IM服务器的地址 */
	private static String ip = System.getProperty("im.host", "192.168.21.1");
	/** IM服务器的端口 */
	private static int port = 5222;
	/** 配置连接参数 */
	private static ConnectionConfiguration connConfig = new ConnectionConfiguration(ip, port);
	/** 使用config通过XMPPConnection建立连接 */
	private static XMPPConnection connection = new XMPPConnection(connConfig);

	Context context;

	// 配置信任证书
	static {
		// Runs once when the class loads, after the static fields above are set, and points the
		// configuration at the device's BKS certificate store before any connect call.
		connConfig.setTruststorePath("/system/etc/security/cacerts.bks");
		connConfig.setTruststoreType("bks");
	}

	/**
	 * 构造方法，初始化对象，用来执行任务和存放任务，主要就是登陆，注册，
	 * 
	 * @param handler
	 * @param context
	 */
	public ImManager(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
		// One background thread per instance keeps this instance's tasks in sequence. Two
		// instances still share the static connection, so their tasks can run on it at the same
		// time.
		executorService = Executors.newSingleThreadExecutor();
		this.runnableList = new ArrayList<Runnable>();

	}

	/**
	 * 返回连接服务器对象
	 * 
	 * @return
	 */
	public XMPPConnection getConnection() {
		// Connects on the calling thread if needed. A failed connect is only logged, and the
		// connection comes back unconnected.
		if (!connection.isConnected()) {
			try {
				connection.connect();
			} catch (XMPPException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
		}

		return connection;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * runTask only submits to an executor that is non-null and not shut down or terminated.
	 * Otherwise the task it took from the list is dropped, not kept for later.
	 */
	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	/**
	 * 注册帐号（非阻塞）（注册在IM服务器上）
	 * 
	 * @param name
	 *            用户名
	 * @param pass
	 *            密码
	 */
	public void registAsmackCount(final String name, final String pass) {

		// Handler codes sent: 106 before connecting, 104 with "REGIST_ERROR" if connecting fails,
		// else 100 after, then 104 with "REGIST_ERROR" or 102 on the reply.
		Runnable runable = new Runnable() {

			@Override
			public void run() {
				if (!connection.isConnected()) {
					try {
						// 判断连接状态
						mHandler.sendEmptyMessage(106);
						connection.connect();
					} catch (XMPPException e) {
						Log.e(TAG, e.toString());
						e.printStackTrace();
						// The 104 message carries the exception text under REGIST_ERROR. The
						// return below ends the task, so no registration is sent and no listener
						// is added.
						Message msg = Message.obtain(mHandler, 104);
						msg.getData().putString("REGIST_ERROR", e.getMessage());
						msg.sendToTarget();
						return;
					}
				}
				// Sent whether the connection was already up or has just been opened.
				mHandler.sendEmptyMessage(100);

				// 得到注册包
				final Registration registration = new Registration();

				// 得到注册包的回复

				PacketFilter filter = new AndFilter(new PacketIDFilter(registration.getPacketID()),
						new PacketTypeFilter(IQ.class));
				// The filter matches only IQ packets with this registration's packet ID. The
				// listener removes itself first, so only the first matching reply is handled:
				// ERROR sends 104 with the error condition, RESULT sends 102, and any other type
				// sends nothing.
				PacketListener packetListener = new PacketListener() {

					@Override
					public void processPacket(Packet packet) {
						Log.e(TAG, packet.toXML());
						connection.removePacketListener(this);
						if (packet instanceof IQ) {
							IQ response = (IQ) packet;
							// 如果是错误信息
							if (response.getType() == IQ.Type.ERROR) {

								XMPPError error = response.getError();

								String errorCondition = error.getCondition();

								Log.e(TAG, errorCondition);

								Bundle bundle = new Bundle();
								bundle.putString("REGIST_ERROR", errorCondition);
								Message msg = new Message();
								msg.setData(bundle);
								msg.what = 104;
								mHandler.sendMessage(msg);

							} else if (response.getType() == IQ.Type.RESULT) {
								mHandler.sendEmptyMessage(102);

							}

						}

					}

				};

				// Added before sendPacket, so a quick reply cannot arrive before the listener is
				// in place. run then returns without waiting, and the listener reports the outcome
				// later.
				connection.addPacketListener(packetListener, filter);

				// A SET registration with username and password attributes asks the server to
				// create the account.
				registration.setType(IQ.Type.SET);
				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("username", name);
				attributes.put("password", pass);
				registration.setAttributes(attributes);
				connection.sendPacket(registration);
			}
		};

		runnableList.add(runable);
		runTask();
	}

	/**
	 * 登陆帐号（非阻塞）（登陆在IM服务器上）
	 * 
	 * @param name
	 *            用户名
	 * @param pass
	 *            密码
	 */
	public void loginAsmackCount(final String name, final String pass) {

		Runnable runable = new Runnable() {

			@Override
			public void run() {

				// The same connect step as registration, except that a failure is reported as 105,
				// with the text under LOGIN_ERROR.
				if (!connection.isConnected()) {
					try {
						mHandler.sendEmptyMessage(106);
						connection.connect();
					} catch (XMPPException e) {
						Log.e(TAG, e.toString());
						e.printStackTrace();
						Message msg = Message.obtain(mHandler, 105);
						msg.getData().putString("LOGIN_ERROR", e.getMessage());
						msg.sendToTarget();
						return;
					}
				}

				// Only an unauthenticated connection logs in. An already authenticated one sends
				// 103 at once, whatever name was passed.
				if (!connection.isAuthenticated()) {
					mHandler.sendEmptyMessage(101);

					// This filter matches only the reply to the login's resource binding, so an
					// unrelated IQ (such as a registration reply) does not decide the login; the
					// listener is added before login() and handles just that reply.
					PacketFilter filter = new PacketTypeFilter(Bind.class);
					PacketListener packetListener = new PacketListener() {

						@Override
						public void processPacket(Packet packet) {
							Log.e(TAG, packet.toXML());
							connection.removePacketListener(this);
							if (packet instanceof IQ) {
								IQ response = (IQ) packet;

								// 如果是错误信息
								if (response.getType() == IQ.Type.ERROR) {

									XMPPError error = response.getError();

									String errorCondition = error.getCondition();

									Log.e(TAG, errorCondition);

									Bundle bundle = new Bundle();
									bundle.putString("LOGIN_ERROR", errorCondition);
									Message msg = new Message();
									msg.setData(bundle);
									msg.what = 105;
									mHandler.sendMessage(msg);

								} else if (response.getType() == IQ.Type.RESULT) {
									Log.e(TAG, "登录成功，跳转到消息发送页面");
									mHandler.sendEmptyMessage(103);

								}

							}
						}

					};
					connection.addPacketListener(packetListener, filter);
					try {
						connection.login(name, pass);
					} catch (XMPPException e) {
						Log.e(TAG, e.toString());
						// A failed login leaves the stream unfit for another login, and the listener
						// waiting; disconnecting drops both, and the next task connects again.
						connection.disconnect();

						// Every failure is reported: 401 or a failed SASL authentication (用户名或者密码不正确),
						// a timeout, a server error.
						String error = e.getMessage();
						Bundle bundle = new Bundle();
						bundle.putString("LOGIN_ERROR", error);
						Message msg = new Message();
						msg.setData(bundle);
						msg.what = 105;
						mHandler.sendMessage(msg);
					}
				}else{
					 mHandler.sendEmptyMessage(103);
						Log.e(TAG, "已经处于登录状态，跳转到消息发送页面");
				}

			}
		};

		runnableList.add(runable);
		runTask();
	}



	/**
	 * 执行任务
	 */
	private void runTask() {
		// Each register or login call adds one Runnable and then calls this once, so each call
		// removes exactly one entry, the oldest. Example: calling register and then login leaves
		// the list empty after the second call, and the executor runs the registration before the
		// login.
		synchronized (runnableList) {
			if (runnableList != null && runnableList.size() > 0) {

				Runnable runnable = runnableList.get(0);
				runnableList.remove(0);
				if (executorService != null && !executorService.isTerminated() && !executorService.isShutdown()) {
					executorService.submit(runnable);
				}
			}
		}

	}

}
