/*
 * Keeps the logged-in user objects and two shared services in one eagerly created process-wide
 * instance, reached through getInstance. The user setters can also copy the user's id into
 * SharedPreferences so it outlives the in-memory object, writing -1 when the user is cleared.
 * setAlias and cancelAlias register or replace the JPush alias for the current line user and only
 * log the result reported to the callback.
 */
package com.telromex.kbzs.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telromex.kbzs.bean.SvSystemService;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.constant.ConstValue;

import java.util.Set;

/**
 * cache private data util.
 */
public class CacheDataUtil {
    private UserInfoLine curLineUser;
    private UserInfoBase curBaseUser;
    private GridUserUploadUtil gridUserUploadUtil;
    private SvSystemService kbzsSystemService;
    /**
     * Created when the class loads, so getInstance never returns null; every field starts null
     * until set.
     */
    private static CacheDataUtil instance = new CacheDataUtil();

    private CacheDataUtil() {

    }

    public static CacheDataUtil getInstance() {
        return instance;
    }

    public UserInfoLine getCurLineUser() {
        return curLineUser;
    }

    /**
     * With refreshSharePref false, only the in-memory reference changes and the stored USER_ID
     * keeps its old value; e.g. passing null with true stores -1.
     */
    public void setCurLineUser(UserInfoLine userInfoLine, boolean refreshSharePref) {
        this.curLineUser = userInfoLine;
        // 用户为空时保存-1
        if (refreshSharePref) {
            int userId = userInfoLine == null ? -1 : userInfoLine.getId();
            SharedPreferencesHelper.setInt(ConstValue.USER_ID, userId);
        }
    }

    public UserInfoBase getCurBaseUser() {
        return curBaseUser;
    }

    /**
     *
     * @param userInfoBase
     * @param refreshSharePref true 会覆盖sp中的用户id原有值
     */
    public void setCurBaseUser(UserInfoBase userInfoBase, boolean refreshSharePref) {
        this.curBaseUser = userInfoBase;
        if (refreshSharePref) {
            // Same scheme as setCurLineUser, but under USER_REAL_ID and using getUserInfoBaseId.
            int userRealId = userInfoBase == null ? -1 : userInfoBase.getUserInfoBaseId();
            SharedPreferencesHelper.setInt(ConstValue.USER_REAL_ID, userRealId);
        }
    }

    public GridUserUploadUtil getGridUserUploadUtil() {
        return gridUserUploadUtil;
    }

    public void setGridUserUploadUtil(GridUserUploadUtil gridUserUploadUtil) {
        this.gridUserUploadUtil = gridUserUploadUtil;
    }

    public SvSystemService getKbzsSystemService() {
        return kbzsSystemService;
    }

    public void setKbzsSystemService(SvSystemService kbzsSystemService) {
        this.kbzsSystemService = kbzsSystemService;
    }

    /**
     * curLineUser must be set first, because its register name is read directly; e.g. a register
     * name "abc" gives the alias "abckbzs".
     */
    public void setAlias(Context act){
        //设置推送
        //向极光推送服务注册    推送极光服务命名加“kbzs”
        String alias=curLineUser.getRegisterName()+"kbzs";
        // setAlias returns before the result is known; the callback's code is only logged and
        // nothing retries.
        JPushInterface.setAlias(act, alias, new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs ;
                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        Log.i("push", logs);
                        break;

                    // 6002 is logged as a timeout at info level rather than error, and no retry is
                    // scheduled here.
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                        Log.i("push", logs);
                        break;

                    default:
                        logs = "Failed with errorCode = " + code;
                        Log.e("push", logs);
                }

            }
        });
    }

    public void cancelAlias(Context act){
        //设置空推送
        //取消向极光服务注册的推送ID
        String alias="";
        // Passes an empty alias; a result code of 0 is logged as a successful cancellation.
        JPushInterface.setAlias(act, alias, new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs ;
                switch (code) {
                    case 0:
                        logs = "Cancel tag and alias success";
                        Log.i("push", logs);
                        break;

                    case 6002:
                        logs = "Failed to cancel alias and tags due to timeout. Try again after 60s.";
                        Log.i("push", logs);
                        break;

                    default:
                        logs = "Failed with errorCode = " + code;
                        Log.e("push", logs);
                }

            }
        });
    }
}
