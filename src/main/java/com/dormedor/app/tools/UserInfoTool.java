/*
 * Stores the signed-in user's fields in the private "user" SharedPreferences file. setUser writes
 * them and getUser reads them back with empty-string defaults. Logout clears every key, and
 * isLogin treats a non-empty token as signed in. Each write uses commit, which saves synchronously
 * before returning.
 */
package com.dormedor.app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dormedor.app.vo.UserVo;

public class UserInfoTool {
	
	public static void setUser(Context _context,UserVo _userVo){
		// A null user leaves the stored values untouched.
		if(_userVo!=null){
			SharedPreferences sp=_context.getSharedPreferences("user", Context.MODE_PRIVATE);
			Editor edit=sp.edit();
			edit.putString("username", _userVo.getUsername());
			edit.putString("email", _userVo.getEmail());
			edit.putString("mobile", _userVo.getMobile());
			edit.putString("avatar", _userVo.getAvatar());
			// The token is kept under the key token, which isLogin reads; a null token removes the
			// key, so isLogin then reports false.
			edit.putString("token", _userVo.getWww_token());
			edit.commit();
		}
	}
	
	public static UserVo getUser(Context _context){
		SharedPreferences sp=_context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// A UserVo is always returned; when nothing is stored, every field is an empty string.
		UserVo _userVo=new UserVo();
		_userVo.setUsername(sp.getString("username", ""));
		_userVo.setEmail(sp.getString("email", ""));
		_userVo.setMobile(sp.getString("mobile", ""));
		_userVo.setAvatar(sp.getString("avatar", ""));
		_userVo.setWww_token(sp.getString("token", ""));
		return _userVo;
	}
	
	public static void Logout(Context _context){
		SharedPreferences sp=_context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor edit=sp.edit();
		edit.clear();
		edit.commit();
	}
	
	public static boolean isLogin(Context _context){
		SharedPreferences sp=_context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String _token=sp.getString("token", "");
		if(_token.equals("")){
			return false;
		}else{
			return true;
		}
	}
}
