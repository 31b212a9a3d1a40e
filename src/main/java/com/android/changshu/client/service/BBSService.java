/*
 * Client calls for a forum. Each public method builds a list of name-value parameters, hands it to
 * JsonUtil.jsonData, and turns the returned JSON text into a PageData, a map, a list of maps or a
 * boolean. Every request carries the caller's uid, an action string and the same fixed sn and key
 * values, plus call-specific fields such as fid, tid, text or paging. A response counts only when
 * its integer status is 1. Each method catches exceptions inside its body and falls back to an
 * empty or partly filled result, or false, and the class holds no state, so calls may come in any
 * order.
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
import org.json.JSONObject;

public class BBSService {

	  /**
	   * 获取帖子列表
	   */
	  public PageData queryPostsList(String uid,String fid,String typeid,String search,String action,String pageSize,String pageNum) {
		  // Fetches one page of posts for a forum, type and search text. The PageData gets the
		  // server's totalnum as record count whenever the JSON parses and has that field, and a
		  // list of post maps only when status is 1 and the list is non-empty.
		  PageData pg=new PageData();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("fid", fid));
				params.add(new BasicNameValuePair("typeid", typeid));
				params.add(new BasicNameValuePair("search", search));
				params.add(new BasicNameValuePair("action", action));
				// sn and key are sent with the same fixed values by every method here; the other
				// arguments go into the parameters unchanged, null included.
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456)));
				params.add(new BasicNameValuePair("pageSize", pageSize));
				params.add(new BasicNameValuePair("pageNum", pageNum));
				

				// A null response text is handled below like a failed call and yields the PageData
				// with nothing set.
				String strResult = JsonUtil.jsonData(params);

				Log.e("result", strResult);

				if (strResult != null) {
				  JSONObject json = new JSONObject(strResult);
				  // totalnum is read before status is checked, so the record count is set even
				  // when status is not 1; if totalnum is missing or not an int, getInt throws and
				  // the catch returns a PageData with nothing set.
				  int recordCount=json.getInt("totalnum");
				  pg.setRecordCount(recordCount);
				  ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
					  int sta=json.getInt("status");
					  if (sta==1) {
						// The list value is read as a string and parsed again, so a value that is
						// not JSON array text makes the parser throw into the catch.
						JSONArray array = new JSONArray(json.getString("list") );
						if (array.length()>0) {
						for (int i = 0; i < array.length(); i++) {
							// Each element is reparsed as an object; a non-object element or a
							// missing key below makes the call throw, and the catch returns pg
							// without a list, because setList is only reached after the whole
							// loop.
							JSONObject item = new JSONObject(array.get(i).toString());
							//网络获取内容
							HashMap<String, Object> map=new HashMap<String, Object>();
							map.put("pid", item.get("pid"));
							map.put("fid", item.get("fid"));
							map.put("tid", item.get("tid"));
							map.put("authorid", item.get("authorid")); 
							map.put("subject", item.get("subject"));
							map.put("message", item.get("message"));
							map.put("dateline", item.get("dateline"));
							map.put("username", item.get("username"));
							map.put("sharetimes", item.get("sharetimes"));
							map.put("replies", item.get("replies")); 
							map.put("avatar", item.get("avatar"));
							map.put("attach", item.get("attach"));
							map.put("bigattach", item.get("bigattach"));
							list.add(map);
						}
						// Example: status 1, totalnum 42 and a two-item list give a PageData with
						// record count 42 and two maps, each holding the thirteen copied fields.
						pg.setList(list); 
						return pg;
						}else{
							// With an empty list, setList is never called and only the record
							// count is set.
							return pg;
						}
					}else{
						return pg;
					}
				}else{
					return pg;
				}
		} catch (Exception e) {
			e.printStackTrace();
			return pg;
		}
	  }
	  
	  /**
	   * 获取帖子详细信息
	   */
	  public HashMap<String, Object> queryPostDetail(String uid,String tid,String action){
		  // Fetches one post by tid into a flat map. Status is stored first, so a map holding only
		  // status means the server answered 1 but the list was empty or its first field was
		  // missing; an earlier failure returns an empty map.
		  HashMap<String, Object> detail=new HashMap<String, Object>();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("tid", tid));
				params.add(new BasicNameValuePair("action", action));
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456)));
				
				String strResult = JsonUtil.jsonData(params);
		
				if (strResult != null) {
				JSONObject json = new JSONObject(strResult);
					int sta=json.getInt("status");
						if (sta==1) {
						// get keeps the raw parsed value, so status is stored as an Integer for a
						// plain number rather than as a string.
						detail.put("status", json.get("status"));
						JSONArray array = new JSONArray(json.getString("list") );
						if (array.length()>0) {
							// Each list item writes the same fifteen keys, so with several items
							// the map ends with the last item's values.
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = new JSONObject(array.get(i).toString());
								//网络获取内容
								detail.put("pid", item.get("pid"));
								detail.put("fid", item.get("fid"));
								detail.put("tid", item.get("tid"));
								detail.put("authorid", item.get("authorid"));
								detail.put("subject", item.get("subject"));
								detail.put("message", item.get("message"));
								detail.put("dateline", item.get("dateline"));
								detail.put("username", item.get("username"));
								detail.put("sharetimes", item.get("sharetimes"));
								detail.put("replies", item.get("replies"));
								detail.put("favtimes", item.get("favtimes"));
								detail.put("avatar", item.get("avatar"));
								detail.put("isfav", item.get("isfav"));
								detail.put("bigattach", item.get("bigattach"));
								detail.put("attach", item.get("attach"));
							}
							return detail;
					}else{
						return detail;
					}
				}else{
					return detail;
				}
			}else{
				return detail;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return detail;
		}
	}  
 
	  /**
	   * 更新帖子分享次数
	   */
	  public boolean ShareTimes(String uid,String tid,String action) {
			// Asks the server to update a post's share count. True only for status 1; a null
			// response, another status or any exception, including a missing status field, gives
			// false without printing anything.
			try {  
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("tid", tid));
				params.add(new BasicNameValuePair("action", action));
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456)));
		
				String strResult = JsonUtil.jsonData(params);
		
				if (strResult != null) {
				  JSONObject json = new JSONObject(strResult);
					  int sta=json.getInt("status");
					  if (sta==1) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			} 
	  }

	  /**
	   * 发帖
	   */
	  public boolean SendPost(String uid,String fid,String typeid,String subject,String message,String img_mcontent,String action) {
			// Creates a post; the image content argument is sent under the parameter name icon.
			// True only for status 1, and every exception becomes false without being printed.
			try {  
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("fid", fid)); 
				params.add(new BasicNameValuePair("typeid", typeid)); 
				params.add(new BasicNameValuePair("subject", subject)); 
				params.add(new BasicNameValuePair("message", message));
				params.add(new BasicNameValuePair("icon", img_mcontent)); 
				params.add(new BasicNameValuePair("action", action));
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456))); 
				String strResult = JsonUtil.jsonData(params);
		
				if (strResult != null) {
					JSONObject json = new JSONObject(strResult);
					int sta=json.getInt("status");
					if (sta==1) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			} 
	  }

	  /**
	   * 评论帖子
	   */
	  public boolean DiscussPost(String uid,String tid,String message,String icon,String action) {
			// Posts a reply to thread tid with message and icon text, under the same status-1 rule
			// and silent false on any failure as ShareTimes.
			try {  
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("tid", tid)); 
				params.add(new BasicNameValuePair("message", message));
				params.add(new BasicNameValuePair("icon", icon)); 
				params.add(new BasicNameValuePair("action", action));
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456))); 
				String strResult = JsonUtil.jsonData(params);
		
				if (strResult != null) {
					JSONObject json = new JSONObject(strResult);
					  int sta=json.getInt("status");
					  if (sta==1) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			} catch (Exception e) {
				return false;
			} 
	  }
 
	  /**
	   * 获取版块列表
	   */
	  public ArrayList<HashMap<String,Object>> queryPlates(String uid,String fid,String action) {
			// Returns one map per section with only fid and name. The list is created before the
			// try, so every path, the catch included, returns this same object.
			ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("fid", fid));
				params.add(new BasicNameValuePair("action", action));
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456)));
				
				String strResult = JsonUtil.jsonData(params);
		
				if (strResult != null) {
				JSONObject json = new JSONObject(strResult);
					int sta=json.getInt("status");
						if (sta==1) {
						JSONArray array = new JSONArray(json.getString("list") );
						if (array.length()>0) {
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, Object> map=new HashMap<String, Object>();
								// If an item lacks fid or name, get throws and the catch returns
								// the maps built for earlier items, so the result may be a partial
								// list.
								JSONObject item = new JSONObject(array.get(i).toString());
								//网络获取内容
								map.put("fid", item.get("fid"));
								map.put("name", item.get("name"));
												list.add(map);
							}
							return list;
					}else{
						return list;
					}
				}else{
					return list;
				}
			}else{
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
	  }

	  /**
	   * 获取版块分类列表
	   */
	  public ArrayList<HashMap<String,Object>> queryPlatesType(String uid,String fid,String action) {
			// Same shape as queryPlates, but each map holds typeid and name for the categories of
			// forum fid; a failure midway likewise returns the entries added so far.
			ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("fid", fid));
				params.add(new BasicNameValuePair("action", action));
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456)));			
				String strResult = JsonUtil.jsonData(params);		
				
					if (strResult != null) {
					JSONObject json = new JSONObject(strResult);
						int sta=json.getInt("status");
						if (sta==1) {
							JSONArray array = new JSONArray(json.getString("list") );
							if (array.length()>0) {
								for (int i = 0; i < array.length(); i++) { 
									HashMap<String, Object> map=new HashMap<String, Object>();
									JSONObject item = new JSONObject(array.get(i).toString());
									//网络获取内容
									map.put("typeid", item.get("typeid"));
									map.put("name", item.get("name"));
										list.add(map);
								}
								return list;
						}else{
							return list;
						}
					}else{
						return list;
					}
				}else{
					return list;
				}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
	  }

	  /**
	   * 获取评论列表
	   */
	  public PageData queryDiscussList(String uid,String tid,String action,String pageSize,String pageNum) {
			// Pages through the replies of thread tid. As in queryPostsList, the record count is
			// set before the status check and the list is attached only after every item parsed.
			PageData pg = new PageData();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("tid", tid));
				params.add(new BasicNameValuePair("action", action));
				params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
				params.add(new BasicNameValuePair("key", String.valueOf(123456)));
				params.add(new BasicNameValuePair("pageSize", pageSize));
				params.add(new BasicNameValuePair("pageNum", pageNum));	
				
				String strResult = JsonUtil.jsonData(params);
		
				if (strResult != null) {
				JSONObject json = new JSONObject(strResult);
				int recordCount=json.getInt("totalnum");
				pg.setRecordCount(recordCount);
				ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
				int sta=json.getInt("status");
				if (sta==1) {
					JSONArray array = new JSONArray(json.getString("list") );
					if (array.length()>0) {
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map=new HashMap<String, Object>();
							JSONObject item = new JSONObject(array.get(i).toString()); 
							//网络获取内容
							map.put("pid", item.get("pid"));
							map.put("fid", item.get("fid"));
							map.put("tid", item.get("tid"));
							map.put("authorid", item.get("authorid"));
							map.put("message", item.get("message"));
							map.put("dateline", item.get("dateline"));
							map.put("username", item.get("username"));
							map.put("avatar", item.get("avatar"));
							map.put("img", item.get("img"));
												  list.add(map);
						}
						pg.setList(list);
						return pg;
				}else{
					return pg;
				}
			}else{
					return pg;
				}
			}else{
				return pg;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return pg;
		}
	  }
 

	/**
	 * 收藏帖子
	 */
	 public boolean CollectionPost(String uid,String tid,String action) {
	  // Adds thread tid to the user's favourites; true only when status is 1. Unlike ShareTimes,
	  // SendPost and DiscussPost, exceptions here are printed before false is returned.
	  try {  
		  ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		  params.add(new BasicNameValuePair("uid", uid));
		  params.add(new BasicNameValuePair("tid", tid));
		  params.add(new BasicNameValuePair("action", action));
		  params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		  params.add(new BasicNameValuePair("key", String.valueOf(123456)));    
		  String strResult = JsonUtil.jsonData(params);  
		  if (strResult != null) {
		  JSONObject json = new JSONObject(strResult);
		  int sta=json.getInt("status");
		  if (sta==1) {  
			  return true; 
		  }else{
			  return false;
		  }
		}else{
			return false;
		}
	  } catch (Exception e) {
		  e.printStackTrace();
		  return false;
	  } 
	}

	 /**
	 * 取消收藏帖子
	 */
	public boolean UnCollectionPost(String uid,String tid,String sid,String mtype,String action) {
		// Removes a favourite, identified by tid together with the caller's sid and mtype; the
		// result rule and exception printing match CollectionPost.
		try {
		  ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		  params.add(new BasicNameValuePair("uid", uid));
		  params.add(new BasicNameValuePair("tid", tid));
		  params.add(new BasicNameValuePair("sid", sid));
		  params.add(new BasicNameValuePair("mtype", mtype));
		  params.add(new BasicNameValuePair("action", action));
		  params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
		  params.add(new BasicNameValuePair("key", String.valueOf(123456)));    
		  String strResult = JsonUtil.jsonData(params);
		  if (strResult != null) {
		  JSONObject json = new JSONObject(strResult);
			  int sta=json.getInt("status");
			  if (sta==1) {            
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	  } catch (Exception e) {
		  e.printStackTrace();
		  return false;
	  } 
	}

	 /**
	 * 收藏列表
	 */
	public PageData queryCollection(String uid,String action,String pageSize,String pageNum) {
		// Pages through the user's favourites. The maps carry the same thirteen keys as
		// queryPostsList, so both methods yield rows of one shape.
		PageData pg = new PageData();
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("action", action));
			params.add(new BasicNameValuePair("sn", String.valueOf(100001)));
			params.add(new BasicNameValuePair("key", String.valueOf(123456)));
			params.add(new BasicNameValuePair("pageSize", pageSize));
			params.add(new BasicNameValuePair("pageNum", pageNum));	
						
			String strResult = JsonUtil.jsonData(params);
	 
			if (strResult != null) {
			JSONObject json = new JSONObject(strResult);
			// As in queryPostsList, a missing totalnum ends in the catch before any list is read,
			// and the record count otherwise stands whatever the status.
			int recordCount=json.getInt("totalnum");
			pg.setRecordCount(recordCount);
			ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
			  int sta=json.getInt("status");
			  if (sta==1) {
				JSONArray array = new JSONArray(json.getString("list") );
				if (array.length()>0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = new JSONObject(array.get(i).toString());
					//网络获取内容
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("pid", item.get("pid"));
					map.put("fid", item.get("fid"));
					map.put("tid", item.get("tid"));
					map.put("authorid", item.get("authorid"));
					map.put("subject", item.get("subject"));
					map.put("message", item.get("message"));
					map.put("dateline", item.get("dateline"));
					map.put("username", item.get("username"));
					map.put("sharetimes", item.get("sharetimes"));
					map.put("replies", item.get("replies"));
					map.put("avatar", item.get("avatar"));
					map.put("bigattach", item.get("bigattach"));
					map.put("attach", item.get("attach"));
					list.add(map);
				}
				pg.setList(list);
				return pg;
				}else{
					return pg;
				}
			}else{
				return pg;
			}
		}else{
			return pg;
		}
	  } catch (Exception e) {
		e.printStackTrace();
		// Any failure after totalnum was read still returns pg with its record count set but no
		// list.
		return pg;
	  }
	}


}
