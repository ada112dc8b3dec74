/*
 * Collects a new case, made of a description and a grid of pictures, and then either stores it
 * locally or stores it and sends it to the server. Pictures come from the camera or from a gallery
 * picker through activity results, and each one becomes an entry in GridUserUploadUtil, whose list
 * backs the grid adapter. Both buttons build a folder and a visit record, write them through
 * DataBaseService, and let the shared handler finish the flow: toast, clear the form, switch the
 * tab. On creation the system service is fetched once and cached in CacheDataUtil, and submitting
 * refuses to run until it is cached and a user is logged in.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.telromex.kbzs.bean.PlatformType;
import com.telromex.kbzs.bean.SvSystemService;
import com.telromex.kbzs.bean.SvUserSeekOrder;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserMedicalFolder;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.bean.UserVisitRecord;
import com.telromex.kbzs.constant.CaseOpTypeEnum;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.constant.UserTypeEnum;
import com.telromex.kbzs.interfaces.KbzsTabsInterface;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.picture.PictureCommonAdapter;
import com.telromex.kbzs.picture.PictureMyAdapter;
import com.telromex.kbzs.picture.PictureViewHolder;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.FileUtil;
import com.telromex.kbzs.util.GridUserUploadUtil;
import com.telromex.kbzs.widget.ActionSheetDialog;
import com.telromex.kbzs.widget.AlertDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseAddFragment extends BaseFragment {
	
	/**
	 * Optional; when it is never set, the after-save and after-upload steps still clear the form
	 * but switch no tab.
	 */
	public void setKbzsTabsInterface(KbzsTabsInterface kbzsTabsInterface) {
		this.kbzsTabsInterface = kbzsTabsInterface;
	}
	private KbzsTabsInterface kbzsTabsInterface;
	private EditText mDescriptionEdit;
	private GridView mImageGridView;
	private PictureCustomAdapter mImageAdapter;
	private Uri tempPhotoUri;
    /**
     * Distinct request codes let onActivityResult tell the gallery picker, the camera and the
     * picture browser apart.
     */
    private static final int REQUEST_PHOTO = 1;  
    private static final int REQUEST_CAMERA = 2;  
    private static final int REQUEST_PICTURE = 3;  

	private GridUserUploadUtil mGridUserUploadUtil;
	/**
	 * Local id of the visit record inserted last, handed to the cases tab; it stays -1 until a
	 * folder insert succeeds and keeps the previous value if a later insert fails.
	 */
	private Integer mNewlocalVisitId = -1;
	
	public CaseAddFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_case_add, null);
		// The dialog must exist before initFragment, because fetching the service may show it and
		// start its animation straight away.
		initDialog();
		initContrls(view);
		initFragment();
		// Restored after the controls are built, so a camera result arriving after recreation
		// still finds the uri it wrote to.
		if (savedInstanceState != null) {
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's output uri, which its result may not carry back.
		outState.putParcelable("tempPhotoUri", tempPhotoUri);
	}
	
	private void initContrls(View view) {
		Button mSubmitBtn = (Button)view.findViewById(R.id.fcase_submit_btn);
		Button mAddBtn = (Button)view.findViewById(R.id.fcase_save_btn);
		mDescriptionEdit = (EditText)view.findViewById(R.id.fcase_dsp_edit);
		mImageGridView = (GridView)view.findViewById(R.id.fcase_image_view);
		mGridUserUploadUtil = new GridUserUploadUtil();
		// The grid treats an item whose local url is addpicture as the add tile; every other item
		// is a picture.
		mImageAdapter = new PictureCustomAdapter(this.getActivity(), mGridUserUploadUtil.getAllUserUploads(), R.layout.picture_item);
		mImageGridView.setAdapter(mImageAdapter);
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				caseSaveOrSubmit(CaseOpTypeEnum.ADD.getValue());
			}
		});
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				caseSaveOrSubmit(CaseOpTypeEnum.ADDANDSEND.getValue());
			}
		});
		mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The add tile opens the camera-or-gallery sheet, and any other tile opens the
				// browser at that index.
				UserUpload userUpload = (UserUpload) mImageAdapter.getItem(arg2);
				if ("addpicture".equalsIgnoreCase(userUpload.getLocalUrl())) {
					showSheetDialog();
				}
				else {
					// The browser gets this very util through the cache singleton instead of the
					// intent, and the REQUEST_PICTURE branch then refreshes from it.
					CacheDataUtil.getInstance().setGridUserUploadUtil(mGridUserUploadUtil);
					Intent intent = new Intent(getActivity(), PictureBrowseActivity.class);  
					intent.putExtra("image_index", arg2);  
					startActivityForResult(intent, REQUEST_PICTURE); 
				}
			}
		});
	}

	@Override
	protected void initFragment(){
		getKbzsDoctorService();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data); 
		
        // The uri in the returned intent is used when present; otherwise the one inserted in
        // showSheetDialog, or restored from state, is kept.
        if(requestCode == REQUEST_CAMERA) {  
            if(resultCode == Activity.RESULT_OK){  
                if(data!=null){  
                    // 得到图片的 Uri  
                    if (data.getData() != null){
                    	 tempPhotoUri = data.getData();  
                    }
                }  
                Log.e("uri",tempPhotoUri.toString());  
				// Only a photo whose EXIF angle is not zero is rewritten: it is decoded at a
				// quarter size, so 4000x3000 becomes 1000x750, rotated, and saved over the same
				// path at quality 50. An IOException is only printed, and the file is still added
				// under its path.
				String filePath = FileUtil.urlPathTolocalPath(getActivity(), tempPhotoUri);
				int angle = FileUtil.getExifOrientation(filePath);  
				if(angle != 0){
					 BitmapFactory.Options options=new BitmapFactory.Options();  
					 options.inSampleSize = 4;  			
					   options.inJustDecodeBounds = false;  					   
					 Bitmap bmp;  
					try (FileInputStream in = new FileInputStream(filePath)) {
						bmp = BitmapFactory.decodeStream(in ,null,options);
						bmp = FileUtil.rotaingImageView(angle, bmp);  
						FileUtil.saveBmpToSd(filePath, bmp, 50, true);  
					} catch (IOException e) {
						e.printStackTrace();
					}
				}  
				// A new adapter is built on the refreshed list and set on the grid, so the new
				// photo appears.
				UserUpload userUpload = new UserUpload();
				userUpload.setId(-1);
				userUpload.setLocalUrl(filePath);	
				mGridUserUploadUtil.addUserUpload(userUpload);
				mGridUserUploadUtil.refreshAllUserUploads();						
				mImageAdapter = new PictureCustomAdapter(this.getActivity(), mGridUserUploadUtil.getAllUserUploads(), R.layout.picture_item);
				mImageGridView.setAdapter(mImageAdapter);
            }  
        } else if(requestCode == REQUEST_PHOTO){  
            if(resultCode == Activity.RESULT_OK){
            	// The picker leaves its choice in the static PictureMyAdapter.mSelectedImage; each
            	// path becomes one upload here, and the list is cleared afterwards so the next
            	// pick starts empty.
            	List<String> selectedImage = PictureMyAdapter.mSelectedImage;
            	if (selectedImage != null){
    				for(String s : selectedImage){
    					UserUpload userUpload = new UserUpload();
    					userUpload.setId(-1);
    					userUpload.setLocalUrl(s);	
    					mGridUserUploadUtil.addUserUpload(userUpload);
    				}
    				mGridUserUploadUtil.refreshAllUserUploads();						
    				mImageAdapter = new PictureCustomAdapter(this.getActivity(), mGridUserUploadUtil.getAllUserUploads(), R.layout.picture_item);
    				mImageGridView.setAdapter(mImageAdapter);
            	}
				PictureMyAdapter.mSelectedImage.clear();
            }  
        } else if (requestCode == REQUEST_PICTURE){
				// Only RESULT_OK refreshes, and the existing adapter is notified rather than
				// replaced.
				switch(resultCode){  
				case Activity.RESULT_OK:  
					mGridUserUploadUtil.refreshAllUserUploads();
					mImageAdapter.notifyDataSetChanged();
					break;  
				default:  
					break;  
				}  
		}  		
	} 
	
	/**
	 * Values other than ADD and ADDANDSEND do nothing.
	 */
	public void caseSaveOrSubmit(int caseOpType) {
		if (caseOpType == CaseOpTypeEnum.ADD.getValue()){
			addUserMedicalFolder();
		}
		else if (caseOpType == CaseOpTypeEnum.ADDANDSEND.getValue()){
			addAndUploadMedicalFolder();
		}
	}
	
	/**
	 * Checks run in order: login, cached service, then content. Only when all pass is the case
	 * built, written locally, and then sent.
	 */
	private void addAndUploadMedicalFolder(){
		if (CacheDataUtil.getInstance().getCurLineUser() == null){
			new AlertDialog(getActivity()).builder().setTitle("提示")
            .setMsg("您尚未登录，请先登录")
            .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    	Intent intent = new Intent(getActivity(), LoginActivity.class);
                    	startActivity(intent);
                    }
            }).show();
		}
		else if (CacheDataUtil.getInstance().getKbzsSystemService() == null){
			showHintDialog("提示", "未获取到看病找谁服务信息");
		}
		else if (mDescriptionEdit.getText().toString().isEmpty()
				&& (mGridUserUploadUtil.getUserUploads().size() == 0)){
			showHintDialog("提示", "病历信息不能空，请填写病历信息");
		}
		else {
			UserMedicalFolder userMedicalFolder = new UserMedicalFolder();
			UserVisitRecord userVisitRecord = new UserVisitRecord();			
			assignMedicalFolder(userMedicalFolder, userVisitRecord);
			saveMedicalFolder(userMedicalFolder, userVisitRecord);
			uploadMedicalFolder(userMedicalFolder, userVisitRecord);
		}
	}
	
	/**
	 * Saving locally skips the login and service checks that submitting needs.
	 */
	private void addUserMedicalFolder(){
		if (mDescriptionEdit.getText().toString().isEmpty()
				&& (mGridUserUploadUtil.getUserUploads().size() == 0)){
			showHintDialog("提示", "病历信息不能空，请填写病历信息");
		}
		else {
			UserMedicalFolder userMedicalFolder = new UserMedicalFolder();
			UserVisitRecord userVisitRecord = new UserVisitRecord();
			assignMedicalFolder(userMedicalFolder, userVisitRecord);
			saveMedicalFolder(userMedicalFolder, userVisitRecord);
			// The save-only path posts ADD_VISIT_SUCCESS to its own handler, so the toast, the tab switch
			// and the dialog hide run as on the upload path.
			Message msg = Message.obtain();
			msg.what = Constant.ADD_VISIT_SUCCESS;
			msg.obj = userVisitRecord;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The service is fetched only when nothing is cached. With neither wifi nor mobile data, CONNECT_ERROR
	 * shows the network toast. With mobile data only, a warning is shown and the fetch still runs.
	 */
	private void getKbzsDoctorService(){
		SvSystemService systemService = CacheDataUtil.getInstance().getKbzsSystemService();
		if (systemService == null){
			boolean wifiIsActive = NetworkDetector.wifiIsActive(getActivity());
			boolean g3IsActive = NetworkDetector.G3IsActive(getActivity());
			if (!wifiIsActive && !g3IsActive) {
				handler.sendEmptyMessage(Constant.CONNECT_ERROR);
			}
			else {	
				dialog.show();
				animation.start();
				if (!wifiIsActive){
					Toast.makeText(getActivity(), "wifi不可用", Toast.LENGTH_SHORT).show();
				}
				ContactUtil.getInstance().getAnonymousSvSystemServiceByServiceName("看病找谁服务", handler);
			}
		}
	}
	
	/**
	 * Later submits read this cached value; it is also the only reply the handler keeps once the
	 * fragment has left its activity.
	 */
	private void afterGetKbzsDoctorService(SvSystemService svSystemService){
		CacheDataUtil.getInstance().setKbzsSystemService(svSystemService);
	}
	
	/**
	 * The form is cleared first, then the cases tab is opened on the new visit id with the ADD op
	 * type.
	 */
	private void afterSaveMedicalFolder() {
		clearData();
		if (kbzsTabsInterface != null) {
			kbzsTabsInterface.switchToCasesFragment(mNewlocalVisitId, CaseOpTypeEnum.ADD.getValue());
		}
	}
	
	/**
	 * Same as after saving, but it passes ADDANDSEND so the cases tab knows the case was also
	 * sent.
	 */
	private void afterUploadMedicalFolder() {
		clearData();
		if (kbzsTabsInterface != null) {
			kbzsTabsInterface.switchToCasesFragment(mNewlocalVisitId, CaseOpTypeEnum.ADDANDSEND.getValue());
		}
	}
	
	/**
	 * One Date feeds both the create time and the visit time, so they are equal to the second. The
	 * creator fields are set only when a base user is cached.
	 */
	private void assignMedicalFolder(UserMedicalFolder userMedicalFolder, UserVisitRecord userVisitRecord){
		Date curDate = new Date();
		SimpleDateFormat fromater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
		if (userInfoBase != null){
			userMedicalFolder.setCreatorId(userInfoBase.getUserId());
			userMedicalFolder.setCreatorName(userInfoBase.getRealName());
			userMedicalFolder.setUserRealId(userInfoBase.getUserInfoBaseId());
		}
		userMedicalFolder.setCreateTime(fromater.format(curDate));
		userMedicalFolder.setCommitType(UserTypeEnum.USER_TYPE_KANBIN.getKey());
		userVisitRecord.setUserTypeId(UserTypeEnum.USER_TYPE_KANBIN.getKey());		
		userVisitRecord.setDescription(mDescriptionEdit.getText().toString());
		userVisitRecord.setVisitTime(fromater.format(curDate));
		userVisitRecord.setUserUploads(mGridUserUploadUtil.getUserUploads());
	}
	
	/**
	 * The folder is inserted first because its local id goes onto the visit record. Each upload is
	 * then inserted before the package string reads their local ids, and the visit record is
	 * inserted last. When the folder insert returns null, nothing else is written.
	 */
	private void saveMedicalFolder(UserMedicalFolder userMedicalFolder, UserVisitRecord userVisitRecord){
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		UserMedicalFolder insertUserMedicalFolder = dataBaseHelper.insertUserMedicalFolder(userMedicalFolder);
		if (insertUserMedicalFolder != null ){
			userVisitRecord.setLocalMedicalFolderId(insertUserMedicalFolder.getLocalId());						
			for (UserUpload userUpload : userVisitRecord.getUserUploads()){
				dataBaseHelper.insertUserUpload(userUpload);
			}
			userVisitRecord.setLocalFilePackage(getLocalFilePackage(userVisitRecord.getUserUploads()));
			UserVisitRecord insertUserVisitRecord = dataBaseHelper.insertUserVisitRecord(userVisitRecord);
			dataBaseHelper.CloseDb();
			mNewlocalVisitId = insertUserVisitRecord.getLocalId();
		}
		else {
			dataBaseHelper.CloseDb();
		}
	}
	
	/**
	 * getCurLineUser is read without a null check, because the only caller returns early when no
	 * user is logged in.
	 */
	private void uploadMedicalFolder(UserMedicalFolder userMedicalFolder, UserVisitRecord userVisitRecord){
		boolean wifiIsActive = NetworkDetector.wifiIsActive(getActivity());
		boolean g3IsActive = NetworkDetector.G3IsActive(getActivity());
		// Same network rule as getKbzsDoctorService: with no network it reports CONNECT_ERROR and
		// sends nothing, and with mobile data only it warns and still sends.
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}
		else {	
			dialog.show();
			animation.start();
			if (!wifiIsActive){
				Toast.makeText(getActivity(), "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			Map<String, String> params = new HashMap<String, String>();			
			UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
			// Given as the fallback, the placeholder name is passed to getParamString for when no
			// base user is cached or the name is missing.
			params.put("userRealName", ConvertUtil.getParamString(userInfoBase != null ? userInfoBase.getRealName() : null, "未知姓名"));
			params.put("diseaseName", "看病找谁");
			params.put("fileType", "1");
			params.put("description", "");
			
			Date curDate = new Date();
			SimpleDateFormat fromater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
			SvUserSeekOrder svUserSeekOrder = new SvUserSeekOrder();
			svUserSeekOrder.setOperateTime(fromater.format(curDate));
			svUserSeekOrder.setUserId(CacheDataUtil.getInstance().getCurLineUser().getId());
			svUserSeekOrder.setPlatform(PlatformType.Android.getValue());	
			// The reply arrives on the handler as UPLOAD_CASE_SUCCESS or as an error code.
			ContactUtil.getInstance().uploadMedicalFolder(svUserSeekOrder, userMedicalFolder, userVisitRecord, params, handler);
		}
	}
	
	/**
	 * EXECUTE_ERROR's text comes from msg.obj. After every code the progress dialog is hidden if it
	 * is showing. After the fragment left its activity only the fetched service is kept.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null && msg.what != Constant.GET_ANONYMOUS_SERVICE) return;
			switch (msg.what) {
				case Constant.GET_ANONYMOUS_SERVICE:
					SvSystemService svSystemService = (SvSystemService)msg.obj;	
					afterGetKbzsDoctorService(svSystemService);
					break;
				case Constant.ADD_VISIT_SUCCESS:
					Toast.makeText(getActivity(), "添加病例成功", Toast.LENGTH_SHORT).show();
					afterSaveMedicalFolder();
					break;
				case Constant.UPLOAD_CASE_SUCCESS:
					Toast.makeText(getActivity(), "上传病例成功", Toast.LENGTH_SHORT).show();
					afterUploadMedicalFolder();
					break;
				case Constant.CONNECT_ERROR:
					Toast.makeText(getActivity(), "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
					break;
				case Constant.EXECUTE_ERROR:
					Toast.makeText(getActivity(), getMessage(msg.obj), Toast.LENGTH_SHORT).show();
					break;
				case Constant.EXCEPTION_ERROR:
					Toast.makeText(getActivity(), "异常错误!", Toast.LENGTH_SHORT).show();
					break;
				default :
					break;
				}
			// hide, not dismiss, keeps the same dialog object ready to be shown on the next
			// request.
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		}
	};
	
	//清空描述和图片
	private void clearData(){
		
		// The refresh runs before the notify, so the grid redraws from the list after it has been
		// emptied.
		mDescriptionEdit.setText("");
		mGridUserUploadUtil.clear();
		mGridUserUploadUtil.refreshAllUserUploads();
		mImageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Joins the local ids of the uploads with commas and drops the trailing comma, so ids 7 and 9
	 * give "7,9". A null or empty list gives an empty string.
	 */
	private String getLocalFilePackage(List<UserUpload> userUploads) {
		String strRet = "";
		if (userUploads == null || userUploads.size() == 0){
			return strRet;
		}
		for (UserUpload userUpload : userUploads) {
			strRet += userUpload.getLocalId().toString();
			strRet += ",";
		}
		strRet = strRet.substring(0, strRet.length() - 1);
		return strRet;
	}
	
	/**
	 * Binds each grid cell by its local url: a null url shows the empty picture, addpicture shows
	 * the add icon, and anything else is loaded by url.
	 */
	public class PictureCustomAdapter extends PictureCommonAdapter<UserUpload> {
		public PictureCustomAdapter(Context context, List<UserUpload> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
		
		public void setListData(List<UserUpload> mDatas){
			setList(mDatas);
		}
		
		@Override
		public void convert(PictureViewHolder helper, UserUpload userUpload) {
			if (userUpload.getLocalUrl() == null){
				helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
			}else if (userUpload.getLocalUrl().equalsIgnoreCase("addpicture")){
				helper.setImageResource(R.id.id_item_image, R.drawable.pictures_add_icon);
			}else{
				// The empty picture is set first, so a reused cell does not show its old image
				// while the new one loads.
				helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
				helper.setImageByUrl(R.id.id_item_image, userUpload.getLocalUrl());
			}
		}
	}
	
	/**
	 * Offers the camera or the gallery picker; each starts an activity whose result is handled in
	 * onActivityResult.
	 */
	private void showSheetDialog() {
		new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The camera option needs mounted external storage. It inserts an empty
						// MediaStore row to get an output uri, keeps that uri in tempPhotoUri, and
						// passes it as EXTRA_OUTPUT.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
							ContentValues values = new ContentValues();  
							tempPhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
							intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);  
							startActivityForResult(intent, REQUEST_CAMERA);  
						}else{  
							Toast.makeText(getActivity(), "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();  
						}  
					}
				}).addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The picker activity returns its selection through
						// PictureMyAdapter.mSelectedImage, not through the result intent.
						Intent intent = new Intent();
						intent.setClass(getActivity(), PictureMainActivity.class);
						startActivityForResult(intent, REQUEST_PHOTO);
					}
				}).show();
	}
	
	/**
	 * A message box whose only button has no listener, so pressing it just closes the box.
	 */
	private void showHintDialog(String title, String message) {
		new AlertDialog(getActivity()).builder().setTitle(title)
        .setMsg(message)
        .setPositiveButton("确定", null).show();
	}
}
