/*
 * Static, process-wide settings: the current uid, server addresses, the server encoding, and the
 * local and server version numbers used for the upgrade prompt.
 */
package com.android.changshu.client.config;

/**
 * 系统常量，这里就是系统的所有常量
 * 
 */
public class Global {
	/**
	 * 当前用户uid
	 */
	public static String uid = "";
	/**
	 * 服务器地址
	 */
	public static String address = "http://app-server.example/android/tnt_server.php";
	/**
	 * Has no initial value, so it stays null until something assigns it.
	 */
	public static String WebServerPath;
	/**
	 * 服务器字符集编码
	 */
	public static String encoding = "Unicode";
	/**
	 * 本地客户端版本，如果读取本地版本大于服务器版本不会进行升级提示
	 */
	public static int localVersion = 0;
	/**
	 * 服务器版本，客户端会根据此版本号对比本地版本，判断是否进行升级操作
	 */
	public static int serverVersion = 0;
	/**
	 * 版本信息地址
	 */
	public static final String versionURL = "http://update-server.example/android/version.txt";

}
