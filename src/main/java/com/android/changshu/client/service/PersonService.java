/*
 * Client-side calls for login, registration, profile, avatar, sign-in posts, gift exchange, friend
 * lookup, blacklist and logout. Every method builds a list of name/value pairs, always appending
 * the same sn and key literals and an action code, passes it to JsonUtil.jsonData, and parses the
 * returned string with org.json. Results come back as HashMaps keyed by reply field names,
 * PageData pages, User objects or booleans. No state is kept between calls except Global.uid,
 * which search_friends and queryBlackList read. Errors never propagate: a null reply or a parse
 * failure yields an empty or partly filled result, or false, so callers must check for missing
 * keys.
 */
package com.android.changshu.client.service;

import android.util.Log;

import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.model.User;
import com.android.changshu.client.util.BASE64Encoder;
import com.android.changshu.client.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can be shared or a new one made per call; each method is a
 * self-contained request and parse.
 */
public class PersonService {
	
	/**
	 * Sends credentials plus coordinates under the given action. When the reply parses, the map
	 * always holds status and msg. It gets uid, avatar, username, gender and birthyear only when
	 * status is 1. A null reply gives an empty map.
	 */
	public HashMap<String, Object> Login(String username, String password, 
			String action, String map_lng, String map_lat) {
		HashMap<String, Object> map;
		map = new HashMap<String, Object>();
		ArrayList<NameValuePair> nameValuePair;
		nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("password", password));
		nameValuePair.add(new BasicNameValuePair("map_lng", map_lng));
		nameValuePair.add(new BasicNameValuePair("map_lat", map_lat));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		
		if(result != null) { 
			try {
				JSONObject jsonObj = new JSONObject(result);
				// status and msg are stored before the status test, so a rejected login still
				// carries the server message. A missing key throws JSONException, which stops
				// filling at that point and returns the partly filled map.
				map.put("status", jsonObj.get("status"));
				map.put("msg", jsonObj.get("msg"));
				if(jsonObj.getInt("status") == 1){
					map.put("uid", jsonObj.get("uid"));
					map.put("avatar", jsonObj.get("avatar"));
					map.put("username", jsonObj.get("username"));
					map.put("gender", jsonObj.get("gender"));
					map.put("birthyear", jsonObj.get("birthyear"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	/**
	 * tuijian is sent under the key rec_uid. On status 1 the reply's list array is walked, and
	 * each element overwrites uid, username, password and email. With several elements the last
	 * one's values remain. An empty list leaves only status and msg.
	 */
	public HashMap<String, Object> Register(String tuijian, String mobile, 
			String username, String password, String action) {
		HashMap<String, Object> map;
		map = new HashMap<String, Object>();
		ArrayList<NameValuePair> nameValuePair;
		nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("password", password));
		nameValuePair.add(new BasicNameValuePair("rec_uid", tuijian));
		nameValuePair.add(new BasicNameValuePair("mobile", mobile));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		
		if(result != null) { 
			try {
				JSONObject object = new JSONObject(result);
				map.put("status", object.get("status"));
				map.put("msg", object.get("msg"));
				if(object.getInt("status") == 1){
					JSONArray array = new JSONArray(object.getString("list"));
					for(int i = 0;i < array.length();i ++){
						JSONObject item = new JSONObject(array.get(i).toString());
						map.put("uid", item.get("uid"));
						map.put("username", item.get("username"));
						map.put("password", item.get("password"));
						map.put("email", item.get("email"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	/**
	 * Unlike Login, status is stored only when it equals 1. Any other status, like a null reply,
	 * gives an empty map, so the absence of status is the failure signal here.
	 */
	public HashMap<String, Object> getPersonData(String uid, String action) {
		HashMap<String, Object> map;
		map = new HashMap<String, Object>();
		ArrayList<NameValuePair> nameValuePair;
		nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		
		if(result != null) { 
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getInt accepts a numeric status or numeric text; a non-numeric status throws and
				// is caught, leaving the map empty.
				if(jsonObj.getInt("status") == 1){
					map.put("status", jsonObj.get("status"));
					map.put("username", jsonObj.get("username"));
					map.put("nickname", jsonObj.get("nickname"));
					map.put("birthyear", jsonObj.get("birthyear"));
					map.put("sightml", jsonObj.get("sightml"));
					map.put("interest", jsonObj.get("interest"));
					map.put("gender", jsonObj.get("gender"));
					map.put("secretlevel", jsonObj.get("secretlevel"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	/**
	 * icon must not be null, because its bytes are read directly for encoding. Only a status 1
	 * reply fills status and newAvatar; otherwise the map is empty.
	 */
	public HashMap<String, Object> updateAvatar(String uid, byte[] icon, 
			String source, String action) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<NameValuePair> nameValuePair;
		nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		for(int i=0;i<icon.length; i++) {
			
		}
		// The raw image bytes travel as Base64 text so they fit into a string name/value pair.
		nameValuePair.add(new BasicNameValuePair("icon", new BASE64Encoder().encode(icon)));
		nameValuePair.add(new BasicNameValuePair("source", source));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));

		String result = JsonUtil.jsonData(nameValuePair);
		
		if(result != null) { 
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(jsonObj.getInt("status") == 1){
					map.put("status", jsonObj.get("status"));
					map.put("newAvatar", jsonObj.get("newAvatar"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	//查询发表的签到
	public PageData queryAllSignList(String uid,String action,String pageSize,String pageNum){
		// Builds one page of sign-in posts for pageSize and pageNum. The record count comes from
		// the server's totalnum, not from the rows returned.
		PageData pd = new PageData();
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
			nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
			String result = JsonUtil.jsonData(nameValuePair);
			if(result != null){
				JSONObject jo = new JSONObject(result);
				// totalnum is read before status is checked. A reply without it throws, is caught
				// below, and the page comes back with neither record count nor list set.
				pd.setRecordCount(jo.getInt("totalnum"));
				ArrayList<HashMap<String,Object>> myList = new ArrayList<HashMap<String,Object>>();
				if(jo.getInt("status") == 1) {
					JSONArray array = new JSONArray(jo.getString("list"));
					// setList runs only for a non-empty array. When status is not 1 or the list is
					// empty, pd keeps just the record count, and its list stays at whatever
					// PageData starts with.
					if(array.length() > 0){
						for(int i=0; i < array.length(); i ++){
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String,Object> map = new HashMap<String,Object>();
							map.put("uid", item.get("uid"));
							map.put("username", item.get("username"));
							map.put("avatar", item.get("avatar"));
							map.put("address", item.get("address"));
							map.put("todaysay", item.get("todaysay"));
							map.put("time", item.get("time"));
							map.put("img", item.get("img"));
							myList.add(map);
						}
						pd.setList(myList);
						return pd;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
		
	}
	
	//查询用户发表的签到
	public PageData queryMySignList(String uid,String action,String pageSize,String pageNum){
		// Follows the same flow as queryAllSignList, including the early totalnum read and the
		// non-empty rule for setList. Each row keeps only uid, address, todaysay, time and img,
		// with no username or avatar.
		PageData pd = new PageData();
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
			nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
			String result = JsonUtil.jsonData(nameValuePair);
			if(result != null){
				JSONObject jo = new JSONObject(result);
				pd.setRecordCount(jo.getInt("totalnum"));
				ArrayList<HashMap<String,Object>> myList = new ArrayList<HashMap<String,Object>>();
				if(jo.getInt("status") == 1) {
					JSONArray array = new JSONArray(jo.getString("list"));
					if(array.length() > 0){
						for(int i=0; i < array.length(); i ++){
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String,Object> map = new HashMap<String,Object>();
							map.put("uid", item.get("uid"));
							map.put("address", item.get("address"));
							map.put("todaysay", item.get("todaysay"));
							map.put("time", item.get("time"));
							map.put("img", item.get("img"));
							myList.add(map);
						}
						pd.setList(myList);
						return pd;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	
	//新增签到
	public HashMap<String, Object> Sign(String uid, String message, String icon, String source, String action) {
		// icon is already a string here, unlike updateAvatar, which encodes bytes itself. A reply
		// missing msg throws before status is stored, so the map stays empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			nameValuePair.add(new BasicNameValuePair("message", message));
			nameValuePair.add(new BasicNameValuePair("icon", icon));
			nameValuePair.add(new BasicNameValuePair("source", source));
			String result = JsonUtil.jsonData(nameValuePair);
			
			if(result != null){
				JSONObject jo = new JSONObject(result);
				map.put("msg", jo.getString("msg"));
				// status is read with getString, so callers get it as a String. Most other methods
				// here store the raw JSON value, which may be an Integer.
				map.put("status", jo.getString("status"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * On status 1 the map holds currCent as a string. It also holds list, an ArrayList of gift
	 * maps, but only when the array is non-empty. Otherwise list is absent, so callers must handle
	 * a missing key rather than an empty list.
	 */
	public HashMap<String,Object> queryExchangelist(String uid,String action){
		HashMap<String,Object> allMap = new HashMap<String, Object>();
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			String result = JsonUtil.jsonData(nameValuePair);
			Log.i("result", String.valueOf(result));
			if(result != null){
				JSONObject jo = new JSONObject(result);
				if(jo.getInt("status") == 1) {
					// toString turns whatever JSON type currCent has into text, so callers must
					// parse it before doing arithmetic.
					allMap.put("currCent", jo.get("currCent").toString());
					JSONArray array = new JSONArray(jo.getString("list"));
					if(array.length() > 0){
						for(int i=0; i < array.length(); i ++){
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String,Object> map = new HashMap<String,Object>();
							map.put("giftid", item.get("giftid"));
							map.put("name", item.get("name"));
							map.put("description", item.get("description"));
							map.put("thumb", item.get("thumb"));
							map.put("price", item.get("price"));
							list.add(map);
							// The same list instance is stored on every pass, so the key ends up
							// referring to all gifts collected. If a later item fails to parse,
							// the catch keeps the gifts added so far.
							allMap.put("list", list);
						}
						return allMap;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allMap;
	}
	
	/**
	 * Only relays the server reply. status and msg are copied as raw JSON values, price is sent
	 * exactly as passed, and nothing here compares it with currCent.
	 */
	public HashMap<String,Object> Exchange(String uid,String giftid,String price,String action){
		HashMap<String,Object> map = new HashMap<String, Object>();
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			nameValuePair.add(new BasicNameValuePair("giftid", giftid));
			nameValuePair.add(new BasicNameValuePair("price", price));
			String result = JsonUtil.jsonData(nameValuePair);
			if(result != null){
				JSONObject jo = new JSONObject(result);
				map.put("status", jo.get("status"));
				map.put("msg", jo.get("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Returns true only for a parsed reply whose status is 1. A null reply, malformed JSON or any
	 * other status gives false, so a caller cannot tell a failed request from a rejected update.
	 */
	public boolean updateData(String uid,String gender,String nickname,String interest,String age,String sightml,
			String secretlevel,String action){
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			nameValuePair.add(new BasicNameValuePair("gender", gender));
			nameValuePair.add(new BasicNameValuePair("nickname", nickname));
			nameValuePair.add(new BasicNameValuePair("interest", interest));
			// The age argument goes out under the key age, while getPersonData reads birthyear
			// back.
			nameValuePair.add(new BasicNameValuePair("age", age));
			nameValuePair.add(new BasicNameValuePair("sightml", sightml));
			nameValuePair.add(new BasicNameValuePair("secretlevel", secretlevel));
			String result = JsonUtil.jsonData(nameValuePair);
			if(result != null){
				JSONObject jo = new JSONObject(result);
				if (jo.getInt("status")==1) {
					return true;
				}else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//搜索好友
	public PageData search_Friends(String uid,String search,String action){
		// The record count is the number of users actually parsed, not a server total, so it
		// always equals the list size.
		PageData pageData = new PageData();
		ArrayList<User> userList = new ArrayList<User>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid",uid));
		nameValuePair.add(new BasicNameValuePair("search",search));
		nameValuePair.add(new BasicNameValuePair("action",action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		// Uses the two-argument jsonData with an empty second argument, as every friend and
		// blacklist call below does except logout and queryBlackList.
		String result = JsonUtil.jsonData(nameValuePair,"");
		Log.d("search_Friends", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray jsonArray = new JSONArray(jo.getString("list"));
				// A missing field in any element throws and ends the loop. Users parsed before it
				// are still returned, because setList runs after the catch.
				for(int i=0;i<jsonArray.length();i++){
					User user = new User();
					JSONObject newjo = new JSONObject(jsonArray.get(i).toString());
					user.uid = newjo.getString("uid");
					user.icon = newjo.getString("avatar");
					user.fusername = newjo.getString("fusername");
					user.birthyear = newjo.getString("birthyear");
					userList.add(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pageData.setList(userList);
		pageData.setRecordCount(userList.size());
		return pageData;
	}
	
	//分页查询附近的用户
	public PageData search_near(String uid,String gender,String action,String pageSize,String pageNum,String map_lat,String map_lng){
		// Returns one page of nearby users filtered by gender. The record count comes from
		// totalnum, while the list holds only this page.
		PageData pageData = new PageData();
		ArrayList<User> userList = new ArrayList<User>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid",uid));
		nameValuePair.add(new BasicNameValuePair("gender",gender));
		nameValuePair.add(new BasicNameValuePair("action",action));
		nameValuePair.add(new BasicNameValuePair("pageSize",pageSize));
		nameValuePair.add(new BasicNameValuePair("pageNum",pageNum));
		// map_lng is added before map_lat, the reverse of the parameter order. Callers must pass
		// latitude before longitude to match the signature.
		nameValuePair.add(new BasicNameValuePair("map_lng",map_lng));
		nameValuePair.add(new BasicNameValuePair("map_lat",map_lat));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair,"");
		Log.d("uid", uid);
		Log.d("gender", gender);
		Log.d("pageSize", pageSize);
		Log.d("pageNum", pageNum);
		Log.d("map_lat", map_lat);
		Log.d("map_lng", map_lng);
		Log.d("result", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray jsonArray = new JSONArray(jo.getString("list"));
				// A missing or non-numeric totalnum falls back to 0 instead of aborting, and the
				// rows are still parsed. A missing list throws earlier, before any count is set.
				try {
					String num = jo.getString("totalnum");
					pageData.setRecordCount(Integer.valueOf(num));
				} catch (Exception e) {
					pageData.setRecordCount(0);
				}
				for(int i=0;i<jsonArray.length();i++){
					User user = new User();
					JSONObject newjo = new JSONObject(jsonArray.get(i).toString());
					user.uid = newjo.getString("uid");
					user.icon = newjo.getString("avatar");
					user.name = newjo.getString("username");
					user.birthyear = newjo.getString("birthyear");
					user.distance = newjo.getString("distance");
					// gender is stored in user.gid here, whereas search_friends stores it in
					// user.gender. Screens must read the field that matches the call used.
					user.gid = newjo.getString("gender");
					user.sightml = newjo.getString("sightml");
					// The server's lastvisit field becomes user.loginTime.
					user.loginTime = newjo.getString("lastvisit");
					userList.add(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pageData.setList(userList);
		return pageData;
	}
	
	//加载用户好友列表
	public PageData search_friends(String uid,String uarr,String action){
		// Returns a User list for the ids in uarr. The count again equals the parsed list size.
		PageData pageData = new PageData();
		ArrayList<User> userList = new ArrayList<User>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Log.d("uid", Global.uid);
		Log.d("uarr", uarr);
		// The request carries Global.uid and a fixed action code, so Global.uid must be set before
		// calling.
		nameValuePair.add(new BasicNameValuePair("uid",Global.uid));
		nameValuePair.add(new BasicNameValuePair("uarr",uarr));
		nameValuePair.add(new BasicNameValuePair("action","1056"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair,"");
		Log.d("search_friends", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray jsonArray = new JSONArray(jo.getString("list"));
				for(int i=0;i<jsonArray.length();i++){
					User user = new User();
					JSONObject newjo = new JSONObject(jsonArray.get(i).toString());
					user.uid = newjo.getString("uid");
					user.icon = newjo.getString("avatar");
					user.name = newjo.getString("username");
					user.birthyear = newjo.getString("birthyear");
					user.gender = newjo.getString("gender");
					user.sightml = newjo.getString("sightml");
					userList.add(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pageData.setList(userList);
		pageData.setRecordCount(userList.size());
		return pageData;
	}
	
	//加载好友资料
	public User load_friendsInfo(String uid,String fusername){
		// Always returns a User. Its fields stay at their defaults unless the reply parses with
		// status 1, so callers should test a field such as uid for success.
		User user = new User();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid",uid));
		nameValuePair.add(new BasicNameValuePair("fusername",fusername));
		nameValuePair.add(new BasicNameValuePair("action","1016"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair,"");
		Log.d("load_friendsInfo", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getInt("status") == 1){
					user.name = jo.getString("username");
					// nickname, sightml and interest are each encoded to UTF-8 bytes and decoded
					// with the same charset. This conversion is why the
					// UnsupportedEncodingException handler below is needed.
					user.nickname = new String(jo.getString("nickname").getBytes("utf-8"), "utf-8");
					user.birthyear = jo.getString("birthyear");
					user.sightml = new String(jo.getString("sightml").getBytes("utf-8"), "utf-8");
					user.interest = new String(jo.getString("interest").getBytes("utf-8"), "utf-8");
					user.gender = jo.getString("gender");
					// The friend's id comes from fuid in the reply, not from a uid field.
					user.uid = jo.getString("fuid");
					user.icon = jo.getString("avatar");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return user;
	}
	
	//将用户添加到黑名单里
	public boolean add_blackList(String uid,String fuid){
		// Any result other than a parsed status of 1 returns false. This includes a null reply and
		// a JSONException, which is swallowed without being printed.
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid",uid));
		nameValuePair.add(new BasicNameValuePair("fuid",fuid));
		nameValuePair.add(new BasicNameValuePair("action","1017"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair,"");
		Log.d("add_blackList", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getInt("status") == 1){
					return true;
				}else {
					return false;
				}
			} catch (JSONException e) {
				return false;
			}
		}else {
			return false;
		}
	}
	
	//将用户从黑名单中移除
	public boolean delete_blackList(String uid,String fuid){
		// The blacklisted id is sent under buid, whereas add_blackList sends it as fuid;
		// queryBlackList reads buid back.
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid",uid));//用户id
		nameValuePair.add(new BasicNameValuePair("buid",fuid));//黑名单的id
		nameValuePair.add(new BasicNameValuePair("action","1052"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair,"");
		Log.d("delete_blackList", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getInt("status") == 1){
					return true;
				}else {
					return false;
				}
			} catch (JSONException e) {
				return false;
			}
		}else {
			return false;
		}
	}
	
	//查询图像
	public	 User getIcon (String username){
		// Looks a user up by username alone, sending a fixed uid value. Only avatar is filled, and
		// only on status 1; every other User field keeps its default.
		User user = new User();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid","1"));
		nameValuePair.add(new BasicNameValuePair("username",username));
		nameValuePair.add(new BasicNameValuePair("action","1040"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair,"");
		Log.d("getIcon", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getInt("status") == 1){
					user.icon = jo.getString("avatar");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
		
	}
	//获取验证码
	public HashMap<String, Object> getYzm(String couponid,String username,String content) {
		// Sends couponid, username and content with a fixed action. status and msg are copied
		// whenever the reply parses, but code is added only on status 1.
		HashMap<String, Object> map;
		map = new HashMap<String, Object>();
		ArrayList<NameValuePair> nameValuePair;
		nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("couponid", couponid));
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("content", content));
		
		nameValuePair.add(new BasicNameValuePair("action", "1057"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		if(result != null) { 
			try {
				JSONObject jsonObj = new JSONObject(result);
				map.put("status", jsonObj.get("status"));
				map.put("msg", jsonObj.get("msg"));
				if(jsonObj.getInt("status") == 1){
					
					map.put("code", jsonObj.get("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	/**
	 * Fetches collectTotal, signTotal and creditsTotal for uid, stored as raw JSON values only on
	 * status 1. status is stored whenever the reply parses, and no msg is read.
	 */
	public HashMap<String, Object> getMy(String uid){
		HashMap<String, Object> map;
		map = new HashMap<String, Object>();
		ArrayList<NameValuePair> nameValuePair;
		nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("action", "1051"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		if(result != null) { 
			try {
				JSONObject jsonObj = new JSONObject(result);
				map.put("status", jsonObj.get("status"));
				if(jsonObj.getInt("status") == 1){
					map.put("collectTotal", jsonObj.get("collectTotal"));
					map.put("signTotal", jsonObj.get("signTotal"));
					map.put("creditsTotal", jsonObj.get("creditsTotal"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}
	
	//修改密码
	public HashMap<String,Object> updatePwd(String uid,String oldpassword,String newpassword,String action){
		// Both passwords are sent as given. The map mirrors status and msg, and stays empty when
		// jsonData returns null or parsing fails.
		HashMap<String ,Object> map = new HashMap<String, Object>();
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			nameValuePair.add(new BasicNameValuePair("oldpassword", oldpassword));
			nameValuePair.add(new BasicNameValuePair("newpassword", newpassword));
			String result = JsonUtil.jsonData(nameValuePair);
			if(result != null){
				JSONObject jo = new JSONObject(result);
				map.put("status", jo.get("status"));
				map.put("msg", jo.get("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	//退出登录
	public boolean logout(String uid){
		// Follows the same boolean contract as the blacklist calls but uses the one-argument
		// jsonData: true only for status 1, false otherwise.
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid",uid));//用户id
		nameValuePair.add(new BasicNameValuePair("action","1058"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		Log.d("logout", String.valueOf(result));
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				if(jo.getInt("status") == 1){
					return true;
				}else {
					return false;
				}
			} catch (JSONException e) {
				return false;
			}
		}else {
			return false;
		}
	}
	
	//查询黑名单
	public ArrayList<User>  queryBlackList(){
		// Reads Global.uid, so it must be set first. Returns an empty list on a null reply, a
		// parse failure or a status other than 1.
		ArrayList<User> usersList = new ArrayList<User>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid",Global.uid));
		nameValuePair.add(new BasicNameValuePair("action","1053"));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		Log.d("queryBlackList", String.valueOf(result));
		Log.d("uid", Global.uid);
		try {
			if(result != null){
				JSONObject jo = new JSONObject(result);
				if (jo.getInt("status")==1) {
					// Unlike the other list readers, list is taken with getJSONArray, so the reply
					// must hold a real JSON array rather than array text inside a string.
					JSONArray array = jo.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						User user = new User();
						JSONObject object = new JSONObject(array.get(i).toString());
						// Each entry's id is read from buid. A failure partway keeps the users
						// already added, because usersList is returned after the catch.
						user.uid = object.getString("buid");
						user.name = object.getString("username");
						usersList.add(user);
					}
					return usersList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return usersList;
	}
	
}
