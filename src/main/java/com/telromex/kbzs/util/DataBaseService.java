/*
 * Singleton over the local cache database: init stores the Context, OpenDb opens or creates
 * UserDataBase.db through DBOpenHelper, and each find, insert, update and delete wraps the shared
 * SQLiteDatabase in a new SQLiteUtil and passes a where clause with bound arguments. Calls must
 * run init, then OpenDb, before any query, because db stays null until OpenDb runs; after CloseDb,
 * OpenDb must be called again. Medical folders, visit records and uploads are deleted as rows,
 * while UserInfoBase is only marked with nDelete = 1, and several queries keep only rows whose
 * nDelete is null or 0.
 */
package com.telromex.kbzs.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.bean.UserMedicalFolder;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.bean.UserVisitRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接表格
 */
public class DataBaseService {
	
	private SQLiteDatabase db = null;
	private DBOpenHelper dbHelper= null;
	private Context mContext;
	
	/**
	 * Raising this number makes DBOpenHelper.onUpgrade drop and recreate every table, losing
	 * cached data.
	 */
	private static final int DATABASE_VERSION = 1;  
    private static final String DATABASE_NAME = "UserDataBase.db"; 
	
	private DataBaseService(){

	}
	
	private static DataBaseService instance = new DataBaseService();   
	  
	public static DataBaseService getInstance()   
	{   
	    return instance;   
	} 
	
	public void init(Context context){
		this.mContext = context;
	}
	
	//创建并打开数据库
	public void OpenDb(){
		// Each call builds a new helper, and mContext must already be set by init;
		// getWritableDatabase creates the file and the tables on first open.
		dbHelper = new DBOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		db=dbHelper.getWritableDatabase();
	}
	
	//查询用户信息缓存表
	public UserInfoLine findUserInfoLineById(Integer userId){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.find(UserInfoLine.class, "id = ?", new String[]{userId.toString()});
	}
	
	//插入用户
	public UserInfoLine insertUserInfoLine(UserInfoLine userInfoLine){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.insert(userInfoLine);
	}
	
	//更新用户
	public int updateUserInfoLine(UserInfoLine userInfoLine){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.updateByPrimaryKey(userInfoLine);
	}
	
	//查询基础信息缓存表
	public UserInfoBase findUserInfoBaseById(Integer userRealId){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.find(UserInfoBase.class, "userInfoBaseId = ? ", new String[]{userRealId.toString()});
	}
	
	//插入基础信息缓存表
	public UserInfoBase insertUserInfoBase(UserInfoBase userInfoBase){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.insert(userInfoBase);
	}
	
	//更新基础信息缓存表
	public int updateUserInfoBase(UserInfoBase userInfoBase){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.updateByPrimaryKey(userInfoBase);
	}
	
	//更新删除基础信息缓存表
	public int deleteUserInfoBase(Integer localId){
		// Soft delete: the row found by localId is kept with nDelete set to 1, and the count from
		// updateByPrimaryKey is returned; an unknown localId returns 0.
		int result = 0;
		SQLiteUtil dao=new SQLiteUtil(db);
		UserInfoBase userInfoBase = dao.find(UserInfoBase.class, "localId = ?", new String[]{localId.toString()});
		if(userInfoBase !=null){
			userInfoBase.setnDelete(1);
			result = dao.updateByPrimaryKey(userInfoBase);
		}
		return result;
	}
	
	//查询病历缓存
	public UserMedicalFolder findUserMedicalFolderByLocalId(Integer localId){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.find(UserMedicalFolder.class, "localId = ?", new String[]{localId.toString()});
	}
	
	//插入病历缓存
	public UserMedicalFolder insertUserMedicalFolder(UserMedicalFolder userMedicalFolder){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.insert(userMedicalFolder);
	}
	
	//更新病历缓存
	public int updateUserMedicalFolder(UserMedicalFolder userMedicalFolder){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.updateByPrimaryKey(userMedicalFolder);
	}
	
	//删除病历缓存
	public int deleteUserMedicalFolder(Integer localId){
		SQLiteUtil dao=new SQLiteUtil(db);
		return dao.delete(UserMedicalFolder.class, "localId = ?", new String[]{localId.toString()});
	}
	
	//查询病历缓存
	public List<UserMedicalFolder> getUserMedicalFoldersByUserRealId(Integer userRealId){
		SQLiteUtil dao=new SQLiteUtil(db);
		// A null userRealId returns every undeleted folder; otherwise it returns the folders of
		// that user plus those with no userRealId, in both cases only where nDelete is null or 0.
		if(userRealId == null){
			return  dao.loadBy(UserMedicalFolder.class, "nDelete IS NULL OR nDelete = 0", null);
		}else{
			return  dao.loadBy(UserMedicalFolder.class, "(userRealId = ? or userRealId Is NULL) and (nDelete IS NULL OR nDelete = 0)", new String[]{userRealId.toString()});
		}
	}
	
	//按照localCaseId查询就诊纪录缓存
	public UserVisitRecord findUserVisitRecordByLocalCaseId(Integer localCaseId){
		SQLiteUtil dao=new SQLiteUtil(db);
		// Soft-deleted visit records are excluded here, but findUserVisitRecordByLocalId below
		// returns a row whatever its nDelete value.
		return  dao.find(UserVisitRecord.class, "localMedicalFolderId = ? and (nDelete IS NULL OR nDelete = 0)", new String[]{localCaseId.toString()});
	}
	
	//按照localVisitId查询就诊纪录缓存
	public UserVisitRecord findUserVisitRecordByLocalId(Integer localVisitId){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.find(UserVisitRecord.class, "localId = ?", new String[]{localVisitId.toString()});
	}
	
	//插入就诊纪录缓存
	public UserVisitRecord insertUserVisitRecord(UserVisitRecord userVisitRecord){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.insert(userVisitRecord);
	}
	
	//更新就诊纪录缓存
	public int updateUserVisitRecord(UserVisitRecord userVisitRecord){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.updateByPrimaryKey(userVisitRecord);
	}
	
	//删除就诊纪录缓存
	public int deleteUserVisitRecord(Integer localId){
		SQLiteUtil dao=new SQLiteUtil(db);
		return dao.delete(UserVisitRecord.class, "localId = ? ", new String[]{localId.toString()});
	}
	
	//获取主检单对应附件
	public List<UserUpload> getUserUploadsByLocalFilePackage(String localFilePackage){
		SQLiteUtil dao=new SQLiteUtil(db);
		// localFilePackage is a comma-separated list of upload localIds: "3,7" looks up localId 3
		// then 7 and drops ids with no row. Null input, or input StringUtils.isNotBlank rejects,
		// returns null. So does ",", which split turns into an empty array. Parts are not trimmed.
		if(localFilePackage != null && StringUtils.isNotBlank(localFilePackage)){
			String[] uploadIds = localFilePackage.split(",");
			if(uploadIds != null && uploadIds.length>0){
				List<UserUpload> list = new ArrayList<UserUpload>();
				for(String uploadId :uploadIds){
					UserUpload userUpload = dao.find(UserUpload.class, "localId = ? ", new String[]{uploadId});
					if(userUpload != null){
						list.add(userUpload);
					}
				}
				return list;
			}
		}
		return null;
	}
	
	//插入附件缓存
	public UserUpload insertUserUpload(UserUpload userUpload){
		SQLiteUtil dao=new SQLiteUtil(db);
		return  dao.insert(userUpload);
	}
	
	//删除附件缓存
	public int deleteUserUpload(Integer localId){
		SQLiteUtil dao=new SQLiteUtil(db);
		return dao.delete(UserUpload.class, "localId = ? ", new String[]{localId.toString()});
	}
	
	/**
	 * db is closed before its helper; calling this before OpenDb throws NullPointerException
	 * because both fields are still null.
	 */
	public void CloseDb(){
		db.close();
		dbHelper.close();
	}
}
