/*
 * Holds lazily created shared HttpUtils, Gson and BitmapUtils instances and offers helpers that
 * read fields from a JSON response string. Each getter is synchronized on the class, so concurrent
 * callers get the same single instance.
 */
package com.dormedor.app.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTool{
	
	private static HttpUtils http=null;
	private static Gson gson=null;
	private static BitmapUtils img=null;
	public static synchronized HttpUtils getHttp(){
		if(http==null){
			http=new HttpUtils();
		}
		return http;
	}
	
	public static synchronized Gson getGson(){
		if(gson==null){
			gson=new Gson();
		}
		return gson;
	}
	
	/**
	 * Only the first context passed is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static synchronized BitmapUtils getImg(Context _context){
		if(img==null){
			img=new BitmapUtils(_context);
		}
		return img;
	}
	
	/**
	 * Returns true only when the code field, read as a string, equals "0"; a numeric 0 is coerced
	 * to "0" by getString, and malformed JSON or a missing field returns false.
	 */
	public static boolean isError(String result){
		try{
			JSONObject jsonObject=new JSONObject(result);
			String code=jsonObject.getString("code");
			if(code.equals("0")){
				return true;
			}else{
				return false;
			}
		}catch(JSONException  e){
			return false;
		}
	}
	
	/**
	 * Yields the message field only when isError is true and null otherwise; a missing message
	 * returns the exception text instead.
	 */
	public static String getMessage(String result){
		if(isError(result)){
			try{
				JSONObject jsonObject=new JSONObject(result);
				String message=jsonObject.getString("message");
				return message;
			}catch(JSONException e){
				return e.getMessage();
			}
		}else{
			return null;
		}
	}
	
	public static String getAny(String result,String get){
		try{
			JSONObject jsonObject=new JSONObject(result);
			String value=jsonObject.getString(get);
			return value;
		}catch(JSONException e){
			// The exception text is returned as if it were the value, so callers cannot tell a
			// missing field from a real one.
			return e.getMessage();
		}
	}
}
