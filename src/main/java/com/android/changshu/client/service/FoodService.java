/*
 * Wraps a set of server requests for a listing app: nearby places with distance and price, a
 * place's detail with coupons and a latest comment, paged comments, coupon detail and lists,
 * category lists, favorites, and activity and advert lists. Every method follows the same path:
 * build a NameValuePair list holding the caller's arguments plus a fixed sn and key pair, send it
 * through JsonUtil.jsonData, parse the returned text with org.json, and copy named fields into
 * HashMaps only when the top-level status equals 1. Paged calls return PageData with the server's
 * totalnum as record count, other calls return a map, a list or a boolean. The class keeps no
 * state, so the methods can be called in any order. Failures are never thrown to the caller: a
 * null response, a status other than 1 or a JSONException all end in an empty or partly filled
 * result.
 */
package com.android.changshu.client.service;

import android.util.Log;

import com.android.changshu.client.model.PageData;
import com.android.changshu.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so each call depends only on its arguments and the server's reply, and one
 * instance can serve all requests.
 */
public class FoodService {

	/**
	 * Fetches one page of nearby places filtered by distance, category and sort order around the
	 * given coordinates. It returns a PageData whose record count and list are filled only when
	 * the response parses and reports status 1.
	 */
	public PageData getNearFoodList(String uid, String distance, String catid, String rank, String map_lng, String map_lat, String action, String pageSize, String pageNum) {
		// map the selected distance option to a radius in meters ("0" means no limit)
		if(distance.equals("0")) {
			distance = "";
		} else if(distance.equals("1")) {
			// Only the option codes "0" to "4" are rewritten; any other distance string, such as
			// "700" or "", goes to the server unchanged. For example "3" is sent as "2000".
			distance = "500";
		} else if(distance.equals("2")) {
			distance = "1000";
		} else if(distance.equals("3")) {
			distance = "2000";
		} else if(distance.equals("4")) {
			distance = "5000";
		}
		
		// The caller's rank index is shifted up by one before sending, so "0" is sent as "1" and
		// "2" as "3". A rank that is not a decimal integer, or is null, throws a
		// NumberFormatException, which escapes the method because only JSONException is caught
		// below.
		int intRank = Integer.valueOf(rank).intValue();
		intRank = intRank + 1;
		rank = String.valueOf(intRank);
		Log.e("a", rank);
		
		
		PageData pd = new PageData();
		JSONObject jsonObject;
		ArrayList<HashMap<String, Object>> foodList = new ArrayList<HashMap<String, Object>>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("distance", distance));
		nameValuePair.add(new BasicNameValuePair("catid", catid));
    	nameValuePair.add(new BasicNameValuePair("rank", rank));
		nameValuePair.add(new BasicNameValuePair("map_lng", map_lng));
		nameValuePair.add(new BasicNameValuePair("map_lat", map_lat));
		nameValuePair.add(new BasicNameValuePair("action", action));
		// Every method in this class sends the same fixed sn and key values with its request.
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
		// A null return from JsonUtil.jsonData is treated as no response, and the PageData goes
		// back with nothing set.
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				// getInt throws a JSONException if status is missing or not numeric. That jumps to
				// the catch block, just as a status other than 1 leaves the PageData unfilled.
				if(jsonObject.getInt("status") == 1) {
					pd.setRecordCount(jsonObject.getInt("totalnum"));
					// getString returns the list value as text and the JSONArray constructor
					// parses it again, so list must hold a JSON array or parsing fails here.
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							// Each array element is turned back into text and parsed as an object,
							// so an element that is not a JSON object ends the whole loop with a
							// JSONException.
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							// JSONObject.get throws when a key is absent, so one item missing any
							// of these fields stops parsing of that item and of every item after
							// it.
							map.put("sort3", item.get("sort3"));
							map.put("distance", item.get("distance"));
							map.put("sid", item.get("sid"));
							map.put("aid", item.get("aid"));
							map.put("pid", item.get("pid"));
							map.put("catid", item.get("catid"));
							map.put("name", item.get("name"));
							map.put("subname", item.get("subname"));
							map.put("thumb", item.get("thumb"));
							map.put("description", item.get("description"));
							map.put("status", item.get("status"));
							map.put("avgprice", item.get("avgprice"));
							map.put("catname", item.get("catname"));
							map.put("hascoupon", item.get("hascoupon"));
							foodList.add(map);
						}
						// The list is attached only after the loop finishes. An exception part way
						// through leaves the record count set with no list, and an empty array
						// also never calls setList, so the caller sees the list PageData starts
						// with.
						pd.setList(foodList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pd;
	}
	
	/**
	 * Fetches the detail of one place and returns a flat map of its fields plus couponList and,
	 * when present, commentMap. The map stays empty on a null response or a status other than 1,
	 * and it can be partly filled if a field is missing.
	 */
	public HashMap<String, Object> QueryFoodDetail(String uid, String sid, String action) {
		HashMap<String, Object> foodMap = new HashMap<String, Object>();
		JSONObject jsonObject;
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("sid", sid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		// Logs the full raw response at info level before any parsing.
		Log.i("result", "美食详情" + result);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					foodMap.put("name", jsonObject.get("name"));
					foodMap.put("thumb", jsonObject.get("thumb"));
					foodMap.put("avgsort", jsonObject.get("avgsort"));
					foodMap.put("avgprice", jsonObject.get("avgprice"));
					foodMap.put("map_lng", jsonObject.get("map_lng"));
					foodMap.put("map_lat", jsonObject.get("map_lat"));
					foodMap.put("sort1", jsonObject.get("sort1"));
					foodMap.put("sort2", jsonObject.get("sort2"));
					foodMap.put("sort3", jsonObject.get("sort3"));
					foodMap.put("description", jsonObject.get("description"));
					foodMap.put("content", jsonObject.get("content"));
					foodMap.put("c_phone", jsonObject.get("c_phone"));
					foodMap.put("c_address", jsonObject.get("c_address"));
					foodMap.put("isfav", jsonObject.get("isfav"));
					foodMap.put("commenttotal", jsonObject.get("commenttotal"));
					
					// The coupon key is required. If it is missing, the scalar fields above are
					// already in the map but couponList and commentMap are never added.
					JSONArray couponArray = new JSONArray(jsonObject.getString("coupon"));
					ArrayList<HashMap<String, Object>> couponList = new ArrayList<HashMap<String, Object>>();
					if(couponArray.length() > 0) {
						for(int i = 0; i < couponArray.length(); i++) {
							JSONObject o = new JSONObject(couponArray.get(i).toString());
							HashMap<String, Object> couponMap = new HashMap<String, Object>();
							couponMap.put("couponid", o.get("couponid"));
							couponMap.put("subject", o.get("subject"));
							couponList.add(couponMap);
						}
					}
					// Once the coupon array parses, couponList is always put, even if it is empty,
					// so callers can rely on it whenever the coupon key was present.
					foodMap.put("couponList", couponList);
					
					HashMap<String, Object> commentMap = new HashMap<String, Object>();
					// The comment key is optional. When it is absent or JSON null, no commentMap
					// entry is added at all, so callers must expect the key to be missing rather
					// than mapped to an empty map.
					if(!jsonObject.isNull("comment")) {
					JSONObject o = new JSONObject(jsonObject.getString("comment"));
					commentMap.put("rid", o.get("rid"));
					commentMap.put("username", o.get("username"));
					commentMap.put("content", o.get("content"));
					commentMap.put("sort1", o.get("sort1"));
					commentMap.put("price", o.get("price"));
					foodMap.put("commentMap", commentMap);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return foodMap;
	}
	
	/**
	 * Fetches one page of comments for a place. It uses the same status check, totalnum and list
	 * handling as getNearFoodList, and the list is attached only when it is non-empty and fully
	 * parsed.
	 */
	public PageData getFoodDiscussList(String uid, String sid, String action, String pageSize, String pageNum) {
		PageData pd = new PageData();
		JSONObject jsonObject;
		ArrayList<HashMap<String, Object>> disList = new ArrayList<HashMap<String, Object>>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("sid", sid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					pd.setRecordCount(jsonObject.getInt("totalnum"));
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("uid", item.get("uid"));
							map.put("username", item.get("username"));
							map.put("sort4", item.get("sort4"));
							map.put("price", item.get("price"));
							map.put("posttime", item.get("posttime"));
							map.put("content", item.get("content"));
							disList.add(map);
						}
						// Set only after every item parsed. On an empty array or a mid-loop
						// JSONException, the PageData keeps only its record count.
						pd.setList(disList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pd;
	}
	
	/**
	 * Fetches one coupon's detail, sending the user's coordinates so the server can return a
	 * distance. Unlike the other detail calls, the map carries status and msg even when the
	 * request is refused.
	 */
	public HashMap<String, Object> QueryTicketDetail(String uid, String sid, String couponid, String map_lng, String map_lat, String action) {
		HashMap<String, Object> ticketMap = new HashMap<String, Object>();
		JSONObject jsonObject;
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("sid", sid));
		nameValuePair.add(new BasicNameValuePair("couponid", couponid));
		nameValuePair.add(new BasicNameValuePair("map_lng", map_lng));
		nameValuePair.add(new BasicNameValuePair("map_lat", map_lat));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				Log.i("result", result);
				jsonObject = new JSONObject(result);
				// status and msg are copied before the status check so a caller can show the
				// server's message on failure. If msg is absent, get throws and the map holds only
				// status.
				ticketMap.put("status", jsonObject.get("status"));
				ticketMap.put("msg", jsonObject.get("msg"));
				if(jsonObject.getInt("status") == 1) {
					ticketMap.put("couponid", jsonObject.get("couponid"));
					ticketMap.put("catid", jsonObject.get("catid"));
					ticketMap.put("sid", jsonObject.get("sid"));
					ticketMap.put("thumb", jsonObject.get("thumb"));
					ticketMap.put("picture", jsonObject.get("picture"));
					ticketMap.put("starttime", jsonObject.get("starttime"));
					ticketMap.put("endtime", jsonObject.get("endtime"));
					ticketMap.put("subject", jsonObject.get("subject"));
					ticketMap.put("des", jsonObject.get("des"));
					ticketMap.put("content", jsonObject.get("content"));
					ticketMap.put("catname", jsonObject.get("catname"));
					ticketMap.put("name", jsonObject.get("name"));
					ticketMap.put("distance", jsonObject.get("distance"));
					ticketMap.put("c_address", jsonObject.get("c_address"));
					ticketMap.put("usemethod", jsonObject.get("usemethod"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticketMap;
	}
	
	/**
	 * Fetches all coupons of a place without paging and returns the item maps directly. If a field
	 * is missing, the list returned holds the items parsed before that point.
	 */
	public ArrayList<HashMap<String, Object>> QueryTicketList(String uid, String sid, String action) {
		ArrayList<HashMap<String, Object>> ticketList = new ArrayList<HashMap<String, Object>>();
		JSONObject jsonObject;
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("sid", sid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("couponid", item.get("couponid"));
							map.put("catid", item.get("catid"));
							map.put("sid", item.get("sid"));
							map.put("thumb", item.get("thumb"));
							map.put("picture", item.get("picture"));
							map.put("starttime", item.get("starttime"));
							map.put("endtime", item.get("endtime"));
							map.put("subject", item.get("subject"));
							map.put("des", item.get("des"));
							map.put("content", item.get("content"));
							map.put("catname", item.get("catname"));
							map.put("name", item.get("name"));
							ticketList.add(map);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticketList;
	}
	
	/**
	 * Paged category listing. It returns PageData with totalnum and the category maps, and is
	 * filled under the same rules as the other paged calls.
	 */
	public PageData QueryFoodType(String uid, String catid, String action, String pageSize, String pageNum) {
		PageData pd = new PageData();
		JSONObject jsonObject;
		ArrayList<HashMap<String, Object>> foodTypeList = new ArrayList<HashMap<String, Object>>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("catid", catid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				Log.i("result", result);
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					pd.setRecordCount(jsonObject.getInt("totalnum"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("catid", item.get("catid"));
							// pid is stored only when it is a nested JSON object. A number, string
							// or JSON null value leaves the map without a pid key, so readers must
							// check containsKey or null.
							if(!item.isNull("pid") && item.optJSONObject("pid") != null) {
								map.put("pid", item.get("pid"));
							}
							map.put("name", item.get("name"));
							foodTypeList.add(map);
						}
						pd.setList(foodTypeList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pd;
	}
	
	/**
	 * Unpaged overload of QueryFoodType. It sends no pageSize or pageNum and returns the category
	 * maps as a plain list, without a record count.
	 */
	public ArrayList<HashMap<String, Object>> QueryFoodType(String uid, String catid, String action) {
		ArrayList<HashMap<String, Object>> foodTypeList = new ArrayList<HashMap<String, Object>>();
		JSONObject jsonObject;
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("catid", catid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				Log.i("result", result);
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("catid", item.get("catid"));
							if(!item.isNull("pid") && item.optJSONObject("pid") != null) {
								map.put("pid", item.get("pid"));
							}
							map.put("name", item.get("name"));
							foodTypeList.add(map);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return foodTypeList;
	}
	
	/**
	 * Sends a favorite request for a place and reports whether the server answered with status 1.
	 * Any other status, a null response or any exception yields false.
	 */
	public boolean CollectionFood(String uid, String sid, String action) {
		JSONObject jsonObject;
		try {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("uid", uid));
			nameValuePair.add(new BasicNameValuePair("sid", sid));
			nameValuePair.add(new BasicNameValuePair("action", action));
			nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
			String result = JsonUtil.jsonData(nameValuePair);
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			// This catch takes every Exception, not only JSONException, so runtime errors inside
			// the request also turn into a false result here.
			e.printStackTrace();
		}
		// Reached when the response is null or an exception was caught.
		return false;
	}
	
	/**
	 * Fetches one page of the user's favorites. Each map carries the favorite's own fields plus
	 * the place's fields, and the list is attached only when non-empty and fully parsed.
	 */
	public PageData QueryCollectionList(String uid, String action, String pageSize, String pageNum) {
		PageData pd = new PageData();
		JSONObject jsonObject;
		ArrayList<HashMap<String, Object>> colList = new ArrayList<HashMap<String, Object>>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					pd.setRecordCount(jsonObject.getInt("totalnum"));
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("fav_id", item.get("fav_id"));
							map.put("uid", item.get("uid"));
							map.put("sid", item.get("sid"));
							map.put("dateline", item.get("dateline"));
							map.put("aid", item.get("aid"));
							map.put("catid", item.get("catid"));
							map.put("name", item.get("name"));
							map.put("subname", item.get("subname"));
							map.put("thumb", item.get("thumb"));
							map.put("description", item.get("description"));
							map.put("status", item.get("status"));
							map.put("avgprice", item.get("avgprice"));
							map.put("catname", item.get("catname"));
							map.put("sort3", item.get("sort3"));
							colList.add(map);
						}
						pd.setList(colList);
						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pd;
	}
	
	/**
	 * Posts a comment with its text, four sort scores and a price for a place. It returns true
	 * only when the server answers with status 1, and false on a null response, any other status
	 * or a parse error.
	 */
	public boolean discuss(String uid, String sid, String content, String sort4, String sort1, String sort2, String sort3, String price, String action) {
		JSONObject jsonObject;
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("sid", sid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("content", content));
		nameValuePair.add(new BasicNameValuePair("sort4", sort4));
		nameValuePair.add(new BasicNameValuePair("sort1", sort1));
		nameValuePair.add(new BasicNameValuePair("sort2", sort2));
		nameValuePair.add(new BasicNameValuePair("sort3", sort3));
		nameValuePair.add(new BasicNameValuePair("price", price));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fetches one page of activities of the given mtype. Each item keeps only aid, name and thumb,
	 * and the list is attached only when non-empty and fully parsed.
	 */
	public PageData getActionList(String uid, String mtype, String action, String pageSize, String pageNum) {
		PageData pd = new PageData();
		JSONObject jsonObject;
		ArrayList<HashMap<String, Object>> actionList = new ArrayList<HashMap<String, Object>>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("mtype", mtype));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					pd.setRecordCount(jsonObject.getInt("totalnum"));
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("aid", item.get("aid"));
							map.put("name", item.get("name"));
							map.put("thumb", item.get("thumb"));
							actionList.add(map);
						}
						pd.setList(actionList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pd;
	}
	
	/**
	 * Fetches one activity's name, thumb, description and aid into a map. The map stays empty on a
	 * null response or a status other than 1.
	 */
	public HashMap<String, Object> QueryActionDetail(String uid, String aid, String action) {
		HashMap<String, Object> actionMap = new HashMap<String, Object>();
		JSONObject jsonObject;
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("aid", aid));
		nameValuePair.add(new BasicNameValuePair("action", String.valueOf(1060)));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					actionMap.put("name", jsonObject.get("name"));
					actionMap.put("thumb", jsonObject.get("thumb"));
					actionMap.put("description", jsonObject.get("description"));
					actionMap.put("aid", jsonObject.get("aid"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return actionMap;
	}
	
	/**
	 * Same shape as getActionList, but the action code is fixed in the request instead of being
	 * passed in, and items keep the same aid, name and thumb keys.
	 */
	public PageData getAdvertList(String uid, String mtype, String pageSize, String pageNum) {
		PageData pd = new PageData();
		JSONObject jsonObject;
		ArrayList<HashMap<String, Object>> advertList = new ArrayList<HashMap<String, Object>>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("mtype", mtype));
		nameValuePair.add(new BasicNameValuePair("action", String.valueOf(1059)));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		nameValuePair.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePair.add(new BasicNameValuePair("pageNum", pageNum));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					pd.setRecordCount(jsonObject.getInt("totalnum"));
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					int len = array.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = new JSONObject(array.get(i).toString());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("aid", item.get("aid"));
							map.put("name", item.get("name"));
							map.put("thumb", item.get("thumb"));
							advertList.add(map);
						}
						pd.setList(advertList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pd;
	}
	
	/**
	 * Fetches one advert's detail with the same four keys as QueryActionDetail. Here the action
	 * code comes from the caller.
	 */
	public HashMap<String, Object> QueryAdvertDetail(String uid, String aid, String action) {
		HashMap<String, Object> advertMap = new HashMap<String, Object>();
		JSONObject jsonObject;
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("uid", uid));
		nameValuePair.add(new BasicNameValuePair("aid", aid));
		nameValuePair.add(new BasicNameValuePair("action", action));
		nameValuePair.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		nameValuePair.add(new BasicNameValuePair("key", String.valueOf(123456)));
		String result = JsonUtil.jsonData(nameValuePair);
		try {
			if(result != null) {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("status") == 1) {
					advertMap.put("name", jsonObject.get("name"));
					advertMap.put("thumb", jsonObject.get("thumb"));
					advertMap.put("description", jsonObject.get("description"));
					advertMap.put("aid", jsonObject.get("aid"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return advertMap;
	}
}
