/*
 * Keeps the uploads shown in a photo grid in userUploads and builds allUserUploads from those
 * uploads followed by one placeholder entry with id -1 and localUrl ADD_PICTURE_BTN, which marks
 * the add-picture cell. refreshAllUserUploads must run after uploads are added or cleared, since
 * allUserUploads is rebuilt only there; uploads a and b give [a, b, placeholder].
 */
package com.telromex.kbzs.util;

import com.telromex.kbzs.bean.UserUpload;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装照片网格控件创建过程
 *
 */
public class GridUserUploadUtil {
	
	public static final String ADD_PICTURE_BTN = "addpicture";
	
	/**
	 * Static, so every instance shares one placeholder object; each constructor sets its id and
	 * localUrl again.
	 */
	private static UserUpload opUserUplad = new UserUpload();
	
	private List<UserUpload> userUploads = new ArrayList<UserUpload>();
	private List<UserUpload> allUserUploads = new ArrayList<UserUpload>();
	
	public GridUserUploadUtil(){
		opUserUplad.setId(-1);
		opUserUplad.setLocalUrl(ADD_PICTURE_BTN);
		allUserUploads.add(opUserUplad);
	}
	
	public void addUserUpload(UserUpload userUpload){
		userUploads.add(userUpload);
	}
	
	public void addUserUploads(List<UserUpload> userUploads){
		if(userUploads !=null){
			this.userUploads.addAll(userUploads);
		}
	}
	
	public List<UserUpload> getUserUploads() {
		return userUploads;
	}
	
	public List<UserUpload> getAllUserUploads() {
		return allUserUploads;
	}
	
	public List<UserUpload> refreshAllUserUploads(){
		allUserUploads.clear();
		if(userUploads.size()>0){
			allUserUploads.addAll(userUploads);
		}
		allUserUploads.add(opUserUplad);
		return allUserUploads;
	}
	
	
	public void clear(){
		userUploads.clear();
	}

}
