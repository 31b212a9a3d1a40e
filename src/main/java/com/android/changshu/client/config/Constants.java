/*
 * Holds distinct integer codes for location, POI search, geocoding, dialog, bus line and route
 * events. It also holds static, process-wide chat state, such as the current user, friend,
 * password, avatars and message counters. The shared XMPPConnection conn is not created here. It
 * must be assigned before getFriendsList or getConnection is called, or both throw a
 * NullPointerException.
 */
package com.android.changshu.client.config;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class Constants {
	public static final int ERROR = 1001;
	public static final int FIRST_LOCATION = 1002;
	public static final int POISEARCH = 1000;
	public static final int POISEARCH_NEXT = 5000;
	public static final int REOCODER_RESULT = 3000;
	public static final int DIALOG_LAYER = 4000;
	public static final int BUSLINE_RESULT = 6000;
	public static final int BUSLINE_DETAIL_RESULT = 6001;
	public static final int BUSLINE_ERROR_RESULT = 6002;
	public static final int ROUTE_START_SEARCH = 2000;
	public static final int ROUTE_END_SEARCH = 2001;
	public static final int ROUTE_SEARCH_RESULT = 2002;
	public static final int ROUTE_SEARCH_ERROR = 2004;
	
	public static String currentUser = "";
	public static String currentfriend = "";
	public static String friend_id;
	public static String account;
	public static Drawable currentUserDrawable = null;
	public static Drawable currentfriendDrawable = null;
	public static String currentPwd = "";
	public static Integer msg_Count = 0;
	public static HashMap<String, Integer> UpdateMsg = new HashMap<String, Integer>();
	public static int notifacationId = 1;
	
	public static XMPPConnection conn;
	
	public static ArrayList<String> getFriendsList(){
		Roster roster = conn.getRoster();
		//得到所有的好友记录，包括好友和陌生人
		ArrayList<String>friendsList = new ArrayList<String>();
		Collection<RosterEntry> entries = roster.getEntries();
		for(RosterEntry entry:entries){
			// Keeps the part before the first @, so an entry user1@host/res becomes user1; two
			// entries with the same part before @ both appear in the list.
			String userName = entry.getUser().split("@")[0];
			friendsList.add(userName);
		}		
		return friendsList;
	}
	public static XMPPConnection getConnection(){
		// If connect fails, the exception is only logged and the still-unconnected conn is
		// returned, so callers must check isConnected.
		if(!conn.isConnected()){	
			try {
				conn.connect();
			} catch (XMPPException e) {				
				Log.e("TAG", e.toString());			
				e.printStackTrace();
				}
		}
		return conn;
	}
}
