/*
 * Lets the signed-in user edit the cached base profile: real name, sex, birthday and head photo.
 * The form is filled from CacheDataUtil's current base user. The save icon compares the form with
 * that user, collects only the changed keys in updateFields and sends them through ContactUtil. A
 * new photo is uploaded as soon as the camera or gallery returns. Replies come back as codes on
 * handler, which applies them to the cached user, writes it through DataBaseService and, for field
 * edits, closes with RESULT_OK. updateFields and newPhotoUrl are shared between each request and
 * its reply.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.constant.SexEnum;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.FileUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.ActionSheetDialog;
import com.telromex.kbzs.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.telromex.kbzs.widget.ActionSheetDialog.SheetItemColor;
import com.telromex.kbzs.widget.wheelview.JudgeDate;
import com.telromex.kbzs.widget.wheelview.WheelMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MemberEditActivity extends BaseActivity  {
	private EditText mNameEdit;
	private TextView mSexEdit;
	private TextView mBirthday;
	private ImageView mMemberHeadImage;
	private PopupWindow timePopupWindow;
	private View timeLayoutView;
	private WheelMain wheelMain;
	private DisplayImageOptions options;

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
	 * (2).
	 */
	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_CAMERA = 2;
	
	/**
	 * MediaStore row created before the camera is launched; onActivityResult falls back to it when
	 * the camera returns no data Uri.
	 */
	private Uri tempPhotoUri;
	/**
	 * Local file path of the photo being uploaded; set in onActivityResult and read again in
	 * afterUploadUserHeadImage when the upload reply arrives.
	 */
	private String newPhotoUrl;
	/**
	 * Changed profile fields keyed by server field name (realName, sex, bornDay); filled on save,
	 * sent by updateUserInfoBase and read back by afterUpdateUserInfoBase, so it must not change
	 * between request and reply.
	 */
	private Map<String,Object> updateFields;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_edit);
		inPutManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		
		// Must run before any request, because uploadUserHeadImage and updateUserInfoBase show
		// dialog and start animation.
		initDialog();
		
		// Shared by every head-image display: member_nickname_icon is shown while loading, for an
		// empty URI and on failure; images are cached in memory and on disk, EXIF rotation is
		// honoured and corners are rounded with radius 100.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.member_nickname_icon)
		.showImageForEmptyUri(R.drawable.member_nickname_icon)
		.showImageOnFail(R.drawable.member_nickname_icon).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(100)).build();
		
		initTitle();
		initContrls();
	}
	
	@Override
	protected void initFragment(){
	}

	private void initTitle(){
		ImageView mBackImage = (ImageView)findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView)findViewById(R.id.title_text_view);
		
		mTitleView.setText("个人信息");
		mOpImage.setImageResource(R.drawable.save_icon);
		
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back always reports RESULT_OK to the caller, even when nothing was saved.
				Intent intent = new Intent();
				intent.setClass(MemberEditActivity.this, PersonalSetActivity.class);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
		mOpImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cleared first so keys left from an earlier attempt, for example a failed
				// request, are not sent again.
				updateFields.clear();
				String realName = mNameEdit.getText().toString();
				String sexValue = mSexEdit.getText().toString();
				// The displayed sex text is mapped back to its stored key so it can be compared
				// with getSex().
				String sexKey = SexEnum.getSexKey(sexValue);
				String birthDay = mBirthday.getText().toString();
				
				UserInfoBase curUserInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
				// isEqual ignores case and treats null and empty alike, so renaming "bob" to "Bob"
				// produces no update.
				if(!isEqual(curUserInfoBase.getRealName(),realName)){
					updateFields.put("realName", realName);
				}
				if(!isEqual(curUserInfoBase.getSex(),sexKey)){
					updateFields.put("sex", sexKey);
				}
				if(!isEqual(curUserInfoBase.getBornDay(),birthDay)){
					updateFields.put("bornDay", birthDay);
				}
				
				// With no changes the screen closes without calling setResult, unlike the back
				// button.
				if(updateFields.size()>0){
					updateUserInfoBase();
				}else{
					finish();
				}
			}
		});
	}
	
	private void initContrls(){
		// Created here, before any listener can run, because the save handler clears it
		// unconditionally.
		updateFields = new HashMap<String,Object>();
		
		mNameEdit = (EditText)findViewById(R.id.member_add_name_edit);
		mSexEdit = (TextView)findViewById(R.id.member_add_sex_edit);
		mBirthday = (TextView)findViewById(R.id.member_add_birthday_edit);
		mMemberHeadImage = (ImageView)findViewById(R.id.member_head_image);
		
		UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
		
		mNameEdit.setText(ConvertUtil.getParamString(userInfoBase.getRealName()));
		// Sex is stored as a key and shown as its display text; the save path reverses this with
		// getSexKey.
		mSexEdit.setText(SexEnum.getSexValue(userInfoBase.getSex()));
		mBirthday.setText(ConvertUtil.getParamString(userInfoBase.getBornDay()));
		
		loadPersonalImage();
		
		mMemberHeadImage.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			showSheetDialog();
    		}
		});
		
		mSexEdit.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			showSheetSex();
    		}
		});
		
		mBirthday.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			showTimeWindow(findViewById(R.id.member_add_main));
    		}
		});
	}
	
	private void showTimeWindow(View parent){
		// Popup and wheel are built once and reused, so the starting date is read from mBirthday
		// only the first time the picker opens.
		if(timePopupWindow == null){
			timeLayoutView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
			wheelMain = new WheelMain(timeLayoutView);
			// Integer division happens first: a 1234 px parent gives 1234 / 10 * 8 = 984.
			wheelMain.screenheight = parent.getHeight() / 10 * 8;
			
			String time = mBirthday.getText().toString();
			DateFormat    df = new SimpleDateFormat("yyyy-MM-dd"); 
			Date    curDate    =    new    Date(); 
			Calendar calendar   =   Calendar.getInstance();
			calendar.setTime(curDate);
			int year, month, day;
			// Selectable years run from 1900 to the current year.
			WheelMain.setSTART_YEAR(1900);
			WheelMain.setEND_YEAR(calendar.get(Calendar.YEAR));
			
			// A birthday that parses as yyyy-MM-dd becomes the starting date; otherwise the
			// calendar stays at today.
			if(JudgeDate.isDate(time, "yyyy-MM-dd")){
				try{
				calendar.setTime(df.parse(time));
				}catch(ParseException e){
					e.printStackTrace();
				}
			}
			
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is passed as 0.
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);
			
			wheelMain.initDateTimePicker(year,month,day);
			
			timePopupWindow = new PopupWindow(timeLayoutView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		
		// Focusable and outside-touchable with a background drawable let a tap outside dismiss the
		// popup.
		timePopupWindow.setFocusable(true);
		timePopupWindow.setOutsideTouchable(true);
		timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		timePopupWindow.setAnimationStyle(R.style.popupAnimation);
		// Every dismissal, including a tap outside, copies the wheel's current date into
		// mBirthday; there is no cancel path.
		timePopupWindow.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				mBirthday.setText(wheelMain.getTime());
			}
		});
		
		timePopupWindow.setWidth(parent.getWidth());
		timePopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Created on the activity's thread and turns each reply code into UI work; whatever the code,
	 * a showing progress dialog is hidden afterwards.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case Constant.CONNECT_ERROR:{
            	Toast.makeText(MemberEditActivity.this, "网络貌似开小差了~！",Toast.LENGTH_SHORT).show();
            }
            break;
            case Constant.EXCEPTION_ERROR:{
				Toast.makeText(MemberEditActivity.this, getMessage(msg.obj),Toast.LENGTH_SHORT).show();
            }
            break;
            case Constant.EXECUTE_ERROR:{
	           Toast.makeText(MemberEditActivity.this, getMessage(msg.obj),Toast.LENGTH_SHORT).show();
            }
            break;
            case Constant.UPLOAD_USER_HEAD_IMAGE:{
            	// For a successful upload, msg.obj carries the server-side photo path.
            	String uploadPath = (String)msg.obj;
            	afterUploadUserHeadImage(uploadPath);
            }
            break;
            case Constant.UPDATE_USER_INFO_BASE_SUCCESS:{
            	afterUpdateUserInfoBase();
            }
            break;
            default:
                break;  
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.hide();
            }
        }  
    };
    
    /**
     * Uploads the photo at the given local path for the current user; with neither Wi-Fi nor 3G
     * active it posts CONNECT_ERROR, so the failure goes through the same handler path as other
     * errors.
     */
    private void uploadUserHeadImage(String file){
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		if(!wifiIsActive && !g3IsActive){
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}else{
			dialog.show();
			animation.start(); 
			UserInfoBase userInfobase = CacheDataUtil.getInstance().getCurBaseUser();
			// handler is passed along so the reply is processed in handleMessage.
			ContactUtil.getInstance().uploadUserHeadImage(userInfobase.getUserId(),userInfobase.getUserInfoBaseId(),file,handler);
		}
	}
    
    /**
     * Sends only the keys collected in updateFields, after the same network check as the photo
     * upload.
     */
    private void updateUserInfoBase(){
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		if(!wifiIsActive && !g3IsActive){
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}else{
			dialog.show();
			animation.start(); 
			UserInfoBase userInfobase = CacheDataUtil.getInstance().getCurBaseUser();
			ContactUtil.getInstance().updateUserInfoBase(userInfobase.getUserId(),userInfobase.getUserInfoBaseId(),updateFields,handler);
		}
	}
    
    /**
     * Stores both the local file (newPhotoUrl) and the server path, so loadPersonalImage can later
     * prefer the local copy, then persists the user and shows the new image.
     */
    private void afterUploadUserHeadImage(String uploadPath){
    	UserInfoBase curUserInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
		curUserInfoBase.setLocalPhotoUrl(newPhotoUrl);
		curUserInfoBase.setPhotoUrl(uploadPath);
		
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		// The database is opened and closed around this single update.
		dataBaseHelper.OpenDb();
		dataBaseHelper.updateUserInfoBase(curUserInfoBase);
		dataBaseHelper.CloseDb();
		
		ImageLoader.getInstance().displayImage("file://" + newPhotoUrl, mMemberHeadImage, options, null);
		Toast.makeText(this, "更改头像成功", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Uses containsKey rather than a null check on the value, so a key present with a null value
     * clears that field on the cached user.
     */
    public void afterUpdateUserInfoBase(){
    	UserInfoBase curUserInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
    	if(updateFields!=null){
	    	if(updateFields.containsKey("realName")){
	    		curUserInfoBase.setRealName((updateFields.get("realName")!=null)?updateFields.get("realName").toString():null);
	    	}
	    	if(updateFields.containsKey("sex")){
	    		curUserInfoBase.setSex((updateFields.get("sex")!=null)?updateFields.get("sex").toString():null);
	    	}
	    	if(updateFields.containsKey("bornDay")){
	    		curUserInfoBase.setBornDay((updateFields.get("bornDay")!=null)?updateFields.get("bornDay").toString():null);
	    	}
	    	
	    	DataBaseService dataBaseHelper = DataBaseService.getInstance();
			dataBaseHelper.OpenDb();
			dataBaseHelper.updateUserInfoBase(curUserInfoBase);
			dataBaseHelper.CloseDb();
			
			Intent intent = new Intent();
			intent.setClass(MemberEditActivity.this, PersonalSetActivity.class);
			// RESULT_OK tells the calling screen that the profile changed.
			setResult(RESULT_OK,intent);
			Toast.makeText(this, "更改信息成功", Toast.LENGTH_SHORT).show();
			finish();
    	}
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK capture is processed; a cancelled camera leaves everything unchanged.
        if(requestCode == REQUEST_CAMERA){
	        if(resultCode == Activity.RESULT_OK){
	        	// If the camera returns a Uri it is used; otherwise the row inserted in
	        	// showSheetDialog is kept.
	        	if(data != null && data.getData() !=null){
	        		tempPhotoUri = data.getData();
	        	}
	        	Log.e("uri", tempPhotoUri.toString());
	        	newPhotoUrl = FileUtil.urlPathTolocalPath(this, tempPhotoUri);
				int angle = FileUtil.getExifOrientation(newPhotoUrl);
				// Only a rotated photo is rewritten: it is decoded at a quarter of its size per
				// side (inSampleSize 4, so 4000x3000 becomes 1000x750), rotated by the EXIF angle
				// and saved over the same path.
				if(angle != 0){
					Options options = new Options();
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					Bitmap bitmap;
					try {
						FileInputStream in = new FileInputStream(newPhotoUrl);
						bitmap = BitmapFactory.decodeStream(in, null, options);
						in.close();
						Bitmap newBitmap = FileUtil.rotaingImageView(angle, bitmap);
						FileUtil.saveBmpToSd(newPhotoUrl, newBitmap,50,true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        	// The upload runs whether or not the rotation step succeeded.
	        	uploadUserHeadImage(newPhotoUrl);
	        }
        }else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK){
        	// A gallery pick is resolved from its content Uri to a file path and uploaded straight
        	// away, with no rotation step.
        	Uri uri = data.getData();
        	Log.e("uri", uri.toString());
        	newPhotoUrl = FileUtil.urlPathTolocalPath(this, uri);
        	uploadUserHeadImage(newPhotoUrl);
        }
	}
    
    private void showSheetDialog()
    {
    	new ActionSheetDialog(this).builder()
		.setCancelable(true).setCanceledOnTouchOutside(true)
		.addSheetItem("拍照", SheetItemColor.Blue,new OnSheetItemClickListener(){
			@Override
			public void onClick(int which) {

				// The camera option needs mounted external storage; otherwise only a toast is
				// shown.
				String state = android.os.Environment.getExternalStorageState();
				if(state.equals(android.os.Environment.MEDIA_MOUNTED))  
	  	        {     
	                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	                ContentValues values = new ContentValues(); 
	                // An empty MediaStore row gives the camera a Uri to write the full picture
	                // into through EXTRA_OUTPUT.
	                tempPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	                
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);  
	                startActivityForResult(intent, REQUEST_CAMERA);  
	  	        }else{
	  	        	Toast.makeText(MemberEditActivity.this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
	  	        }
			}
		}).addSheetItem("从相册中选择", SheetItemColor.Blue,new OnSheetItemClickListener(){
			@Override
			public void onClick(int which) {
				Intent intent = new Intent();
     			  intent.setAction(Intent.ACTION_PICK);
     			  intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
     			  /* 取得相片后返回本画面 */
     			  startActivityForResult(intent, REQUEST_PHOTO);
			}
		}).show();
    }
    
    /**
     * Only changes the displayed text; nothing is saved until the save icon is pressed.
     */
    private void showSheetSex()
    {
    	new ActionSheetDialog(this).builder()
		.setCancelable(true).setCanceledOnTouchOutside(true)
		.addSheetItem("女", SheetItemColor.Blue,new OnSheetItemClickListener(){
				@Override
				public void onClick(int which) {
					mSexEdit.setText("女");
				}
			}).addSheetItem("男", SheetItemColor.Blue,new OnSheetItemClickListener(){
				@Override
				public void onClick(int which) {
					mSexEdit.setText("男");
				}
			}).show();
    }
    
    /**
     * Picks the photo source: the default icon when there is no cached user, the local file when
     * its path is set and the file still exists, otherwise the server copy at the host URL plus
     * the encoded photoUrl.
     */
    private void loadPersonalImage(){
		UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
		if(userInfoBase == null){
			mMemberHeadImage.setImageResource(R.drawable.member_nickname_icon);
		}else if(userInfoBase.getLocalPhotoUrl() != null){
			String localFile = userInfoBase.getLocalPhotoUrl();
			File file = new File(localFile);
			if(file == null || !file.exists()){
				String picUrl = ContactUtil.getInstance().getHostUrl() + "/" + StringUtils.resolveCNEncoder(userInfoBase.getPhotoUrl());
				ImageLoader.getInstance().displayImage(picUrl, mMemberHeadImage, options, null);
			}else{
				ImageLoader.getInstance().displayImage("file://" + localFile, mMemberHeadImage, options, null);
			}
		}else{
			String picUrl = ContactUtil.getInstance().getHostUrl() + "/" + StringUtils.resolveCNEncoder(userInfoBase.getPhotoUrl());
			ImageLoader.getInstance().displayImage(picUrl, mMemberHeadImage, options, null);
		}
	}
    
    /**
     * Treats null and empty as the same and compares other values ignoring case: (null, "") is
     * equal, ("", "a") is not, ("Ann", "ann") is.
     */
    private boolean isEqual(String src,String des){
		boolean bSrcEmpty = StringUtils.isEmpty(src);
		boolean bDestEmpty = StringUtils.isEmpty(des);
		if(bSrcEmpty == bDestEmpty){
			if(bSrcEmpty || src.equalsIgnoreCase(des)){
				return true;
			}
		}
		return false;
	}
}
