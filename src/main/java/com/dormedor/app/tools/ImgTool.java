/*
 * Resolves a content Uri to a file path by reading the MediaStore DATA column through an
 * activity-managed cursor. An empty string is returned when nothing is found or the path lacks an
 * accepted image suffix.
 */
package com.dormedor.app.tools;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImgTool {
	
	public static String getPath(Uri uri,Activity act){
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = act.managedQuery(uri, projection, null, null, null);
        String selectedImagePath;
        
        //查不到就返回空字符串
        if (cursor == null || !cursor.moveToFirst()) {
        	selectedImagePath = "";
        } else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            selectedImagePath = cursor.getString(column_index);
            
            //非图片后缀一律当做无效文件
            if(!(selectedImagePath.endsWith("jpg") || selectedImagePath.endsWith("png") || selectedImagePath.endsWith("gif"))){
            	selectedImagePath = "";
            }
        }
    
        return selectedImagePath;
    }
}
