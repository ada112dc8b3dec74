/*
 * Each method except getSimpleBean reads the reply with org.json, copies returnCode and
 * strDescription into a ReturnValueNet, and decodes returnValue, when it is present and not JSON
 * null, by its own path. Those paths are Gson into one class, a list of that class, a string or
 * boolean map, a raw map of org.json values, or the pair of user beans. When returnValue is absent
 * or null, the result carries only the code and description. getSimpleBean instead hands the whole
 * reply to Gson in one pass against a ReturnValueNet type token.
 */
package com.telromex.kbzs.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telromex.kbzs.bean.ReturnValueNet;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unpacks server replies of the form {returnCode, strDescription, returnValue}. A null reply gives
 * returnCode 0. A parse failure is printed and gives null, which callers report as an exception.
 */
public class GsonTools {
	

	/**
	 * 转化简单类型信息, 针对 String/Integer/Float/Long/Date 格式 返回情况
	 * 该方法返回为 ReturnValueNet<T>
	 * T: String/Integer/Float/Long/Date
	 * @param result
	 * @param cls
	 * @return
	 */
	public static <T> ReturnValueNet<T> getSimpleBean(Object result,Class<T> cls){
		ReturnValueNet<T> returnValueNet = new ReturnValueNet<T>();
		try{
			if(result!=null){
				Gson gson=new Gson();
				Type type= new TypeToken<ReturnValueNet<T>>(){}.getType();
				// Only these five classes get a concrete type; for any other cls the token keeps
				// the unresolved type variable T, so returnValue is not decoded as cls. No date
				// format is set, so Date values use Gson's default parsing. A missing returnCode
				// or strDescription does not throw here, because Gson leaves those fields unset.
				if(cls==String.class){
					type = new TypeToken<ReturnValueNet<String>>(){}.getType();
				}else if(cls==Integer.class){
					type = new TypeToken<ReturnValueNet<Integer>>(){}.getType();
				}else if(cls==Float.class){
					type = new TypeToken<ReturnValueNet<Float>>(){}.getType();
				}else if(cls==Long.class){
					type = new TypeToken<ReturnValueNet<Long>>(){}.getType();
				}else if(cls==Date.class){
					type = new TypeToken<ReturnValueNet<Date>>(){}.getType();
				}
				// If parsing throws, null is returned.
				returnValueNet=gson.fromJson(result.toString(),type);
			}else{
				returnValueNet.setReturnCode(0L);
			}
		}catch(Exception e){
			e.printStackTrace();
			returnValueNet = null;
		}
		return returnValueNet;
	}
	
	/**
	 * 生成单个对象
	 * @param result
	 * @param cls
	 * @param dataFormat
	 * @return 该方法返回为 ReturnValueNet<T>
	 */
	public static <T> ReturnValueNet<T> getBean(Object result,Class<T> cls,String dataFormat){
		ReturnValueNet<T> returnValueNet = new ReturnValueNet<T>();
		try{
			if(result!=null){
				JSONObject dataJson = new JSONObject(result.toString());
				// getLong and getString throw when a key is absent. The failure is caught below,
				// and null is returned.
				returnValueNet.setReturnCode(dataJson.getLong("returnCode"));
				returnValueNet.setStrDescription(dataJson.getString("strDescription"));
				if(!dataJson.isNull("returnValue")){
					if(dataFormat == null){
						// This pattern is used unless the caller gives one. Server dates in any
						// other format make Gson throw, and null is returned.
						dataFormat = "yyyy-MM-dd HH:mm:ss";
					}
					// returnValue must be a JSON object; a string, number or array there makes
					// getJSONObject throw, and null is returned.
					JSONObject jsonObject = dataJson.getJSONObject("returnValue");
					// A new Gson is built on each call, and the date pattern applies to every Date
					// field of cls.
					Gson gson = new GsonBuilder().setDateFormat(dataFormat).create();
					T objectT = gson.fromJson(jsonObject.toString(), cls);
				    returnValueNet.setReturnValue(objectT);
				}	
			}else{
				returnValueNet.setReturnCode(0L);
			}
		}catch(Exception e){
			e.printStackTrace();
			returnValueNet = null;
		}
		return returnValueNet;
	}
	
	/**
	 * 生成数组
	 * @param result
	 * @param cls
	 * @param dataFormat
	 * @return  该方法返回为 ReturnValueNet<List<T>>
	 */
	public static <T> ReturnValueNet<List<T>> getBeanList(Object result,Class<T> cls,String dataFormat){
		ReturnValueNet<List<T>> returnValueNet = new ReturnValueNet<List<T>>();
		try{
			if(result!=null){
				JSONObject dataJson = new JSONObject(result.toString());
				returnValueNet.setReturnCode(dataJson.getLong("returnCode"));
				returnValueNet.setStrDescription(dataJson.getString("strDescription"));
				if(!dataJson.isNull("returnValue")){
					if(dataFormat == null){
						dataFormat = "yyyy-MM-dd HH:mm:ss";
					}
					// returnValue must be an array; an empty array gives an empty list, not null.
					JSONArray jsonArray = dataJson.getJSONArray("returnValue");
					Gson gson = new GsonBuilder().setDateFormat(dataFormat).create();
					List<T> list = new ArrayList<T>();
					// One element that fails to parse aborts the whole list, and null is returned.
					for(int i=0;i<jsonArray.length();i++){
						// Each element must be an object, so an array of plain values such as
						// [1,2] fails at its first element.
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						T objectT = gson.fromJson(jsonObject.toString(), cls);
						list.add(objectT);
					}
					returnValueNet.setReturnValue(list);
				}	
			}else{
				returnValueNet.setReturnCode(0L);
			}
		}catch(Exception e){
			e.printStackTrace();
			returnValueNet = null;
		}
		return returnValueNet;
	}
	
	/**
	 * 该方法返回为 ReturnValueNet<Map<String,Object>>
	 * @param result
	 * @return
	 */
	public static ReturnValueNet<Map<String,Object>> getBeanMap(Object result){
		ReturnValueNet<Map<String,Object>> returnValueNet = new ReturnValueNet<Map<String,Object>>();
		try{
			if(result!=null){
				JSONObject dataJson = new JSONObject(result.toString());
				returnValueNet.setReturnCode(dataJson.getLong("returnCode"));
				returnValueNet.setStrDescription(dataJson.getString("strDescription"));
				if(!dataJson.isNull("returnValue")){
					// Only the top level is copied: nested objects and arrays stay JSONObject and
					// JSONArray values, numbers keep the boxed type org.json parsed, and JSON null
					// becomes JSONObject.NULL rather than Java null.
					JSONObject jsonObject = dataJson.getJSONObject("returnValue");
			        Map<String, Object> map=new HashMap<String, Object>();     
			        Iterator<String> iterator = jsonObject.keys(); 
			        while(iterator.hasNext()){    
			            String key = iterator.next();     
			            map.put(key, jsonObject.get(key));     
			        }
				    returnValueNet.setReturnValue(map);
				}	
			}else{
				returnValueNet.setReturnCode(0L);
			}
		}catch(Exception e){
			e.printStackTrace();
			returnValueNet = null;
		}
		return returnValueNet;
	}

	/**
	 * 该方法返回为 ReturnValueNet<Map<String,String>>
	 * @param result
	 * @return
	 */
	public static ReturnValueNet<Map<String,String>> getStringMapResult(Object result){
		ReturnValueNet<Map<String,String>> returnValueNet = new ReturnValueNet<Map<String,String>>();
		try{
			if(result!=null){
				JSONObject dataJson = new JSONObject(result.toString());
				returnValueNet.setReturnCode(dataJson.getLong("returnCode"));
				returnValueNet.setStrDescription(dataJson.getString("strDescription"));
				if(!dataJson.isNull("returnValue")){
					JSONObject stringMapObject = dataJson.getJSONObject("returnValue");
					Map<String, String> stringMapResult =new HashMap<String, String>();
					Gson gson = new Gson();
			        Type type = new TypeToken<Map<String, String>>(){}.getType();
			        // Gson replaces the empty HashMap made above; a value it cannot read as
			        // String, such as a nested object or array, makes it throw, and null is
			        // returned.
			        stringMapResult = gson.fromJson(stringMapObject.toString(), type);
				    returnValueNet.setReturnValue(stringMapResult);
				}	
			}else{
				returnValueNet.setReturnCode(0L);
			}
		}catch(Exception e){
			e.printStackTrace();
			returnValueNet = null;
		}
		return returnValueNet;
	}
	
	/**
	 * 该方法返回为 ReturnValueNet<Map<String,Boolean>>
	 * @param result
	 * @return
	 */
	public static ReturnValueNet<Map<String,Boolean>> getBooleanMapResult(Object result){
		ReturnValueNet<Map<String,Boolean>> returnValueNet = new ReturnValueNet<Map<String,Boolean>>();
		try{
			if(result!=null){
				JSONObject dataJson = new JSONObject(result.toString());
				returnValueNet.setReturnCode(dataJson.getLong("returnCode"));
				returnValueNet.setStrDescription(dataJson.getString("strDescription"));
				if(!dataJson.isNull("returnValue")){
					JSONObject stringMapObject = dataJson.getJSONObject("returnValue");
					Map<String, Boolean> stringMapResult =new HashMap<String, Boolean>();
					Gson gson = new Gson();
			        Type type = new TypeToken<Map<String, Boolean>>(){}.getType();
			        // As in getStringMapResult, a value Gson cannot read as Boolean, such as a
			        // nested object, makes it throw, and null is returned.
			        stringMapResult = gson.fromJson(stringMapObject.toString(), type);
				    returnValueNet.setReturnValue(stringMapResult);
				}	
			}else{
				returnValueNet.setReturnCode(0L);
			}
		}catch(Exception e){
			e.printStackTrace();
			returnValueNet = null;
		}
		return returnValueNet;
	}
	
	/**
	 * 该方法返回为 ReturnValueNet<Map<String,Object>>
	 * @param result
	 * @return
	 */
	public static ReturnValueNet<Map<String,Object>> getUserInfoMapResult(Object result){
		ReturnValueNet<Map<String,Object>> returnValueNet = new ReturnValueNet<Map<String,Object>>();
		try{
			if(result!=null){
				JSONObject dataJson = new JSONObject(result.toString());
				returnValueNet.setReturnCode(dataJson.getLong("returnCode"));
				returnValueNet.setStrDescription(dataJson.getString("strDescription"));
				if(!dataJson.isNull("returnValue")){
					Map<String, Object> userInfoMap =new HashMap<String, Object>();
					JSONObject userInfoObject = dataJson.getJSONObject("returnValue");
					Gson gson = new Gson();
					// Both userInfoLine and userInfoBase must be present; if either one is
					// missing, null is returned. No date format is configured here, unlike getBean.
					JSONObject userInfoLineJson = userInfoObject.getJSONObject("userInfoLine");
					JSONObject userInfoBaseJson = userInfoObject.getJSONObject("userInfoBase");
					UserInfoLine userInfoLine = gson.fromJson(userInfoLineJson.toString(), new TypeToken<UserInfoLine>(){}.getType());
					UserInfoBase userInfoBase = gson.fromJson(userInfoBaseJson.toString(), new TypeToken<UserInfoBase>(){}.getType());
					// The map holds exactly these two keys with typed beans, so a reader gets each
					// bean by key and must cast it from Object.
					userInfoMap.put("userInfoLine", userInfoLine);
					userInfoMap.put("userInfoBase", userInfoBase);
				    returnValueNet.setReturnValue(userInfoMap);
				}	
			}else{
				returnValueNet.setReturnCode(0L);
			}
		}catch(Exception e){
			e.printStackTrace();
			returnValueNet = null;
		}
		return returnValueNet;
	}
	
}
