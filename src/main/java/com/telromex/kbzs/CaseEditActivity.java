/*
 * Edits one locally stored case visit. The visit arrives as a UserVisitRecord in the intent, and
 * its medical folder is read from the local database by its local folder id. The user edits a
 * description and a grid of image uploads. Back and save build edited copies of the folder and
 * record, compare them to the originals as JSON, and write any change to the database. Submit
 * instead builds a fresh folder and record and uploads them to the server. Database work and
 * network replies both post to one Handler, which shows a toast, sets the result for the caller
 * and finishes.
 */
package com.telromex.kbzs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.picture.PictureCommonAdapter;
import com.telromex.kbzs.picture.PictureMyAdapter;
import com.telromex.kbzs.picture.PictureViewHolder;
import com.telromex.kbzs.util.BeanCopyUtil;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.FileUtil;
import com.telromex.kbzs.util.GridUserUploadUtil;
import com.telromex.kbzs.widget.ActionSheetDialog;
import com.telromex.kbzs.widget.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * dialog, animation and inPutManager are inherited fields, and initDialog and initFragment are
 * inherited hooks; dialog must be built by initDialog before uploadMedicalFolder or the handler
 * touch it.
 */
public class CaseEditActivity extends BaseActivity {

	private EditText mDescriptionEdit;
	private GridView mImageGridView;
	
	/**
	 * getUserUploads holds the real uploads, and getAllUserUploads is the list the grid shows,
	 * including a tile whose local url is "addpicture" that acts as the add button;
	 * refreshAllUserUploads must follow every change so the shown list matches.
	 */
	private GridUserUploadUtil mGridUserUploadUtil;
	private PictureCustomAdapter mImageAdapter;
	
	/**
	 * The old fields keep the state loaded at start; the other two are rebuilt by
	 * createModifyMedicalFolder or createNewMedicalFolder before each compare, save or upload
	 * reads them.
	 */
	private UserMedicalFolder oldUserMedicalFolder;
	private UserMedicalFolder userMedicalFolder;
	private UserVisitRecord oldUserVisitRecord;
	private UserVisitRecord userVisitRecord;
	
	/**
	 * Set to a new MediaStore row just before the camera starts, and saved across recreation so
	 * the camera result can still find it.
	 */
	private Uri tempPhotoUri;
	
	/**
	 * The three codes tell onActivityResult which child activity returned: album picker, camera,
	 * or picture browser.
	 */
	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_PICTURE = 3;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Negative codes are failures, EXECUTE_ERROR with a message
			// carried in msg.obj. The positive codes mark a fetched service or a finished delete,
			// modify or upload.
			switch(msg.what){

			case Constant.CONNECT_ERROR:
				Toast.makeText(CaseEditActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(CaseEditActivity.this, "异常错误!", Toast.LENGTH_SHORT).show();
				break; 
			case Constant.EXECUTE_ERROR:
				Toast.makeText(CaseEditActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.GET_ANONYMOUS_SERVICE:
				SvSystemService kbzsSystemService = (SvSystemService)msg.obj;
				afterGetKbzsDoctorService(kbzsSystemService);
				break;
			case Constant.DELETE_VISIT_SUCCESS: // 删除病例成功
				Toast.makeText(CaseEditActivity.this, "删除病例成功", Toast.LENGTH_SHORT).show();
				afterDeleteVisit();
				break;
			case Constant.MODIFY_VISIT_SUCCESS: //修改病例成功
				Toast.makeText(CaseEditActivity.this, "修改病例成功", Toast.LENGTH_SHORT).show();
				afterModifyVisit();
				break;
			case Constant.UPLOAD_CASE_SUCCESS: //上传病例成功
				Toast.makeText(CaseEditActivity.this, "上传病例成功", Toast.LENGTH_SHORT).show();
				afterUploadMedicalFolder();
				break;
			default:
				break;
			}
			
			// Runs after every case, errors included, so the progress dialog shown by
			// uploadMedicalFolder closes whatever the reply.
			if(dialog !=null && dialog.isShowing()){
				dialog.hide();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_edit);
		inPutManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		
		initDialog();
		initTitle();
		initContrls();
		initFragment();
		if(savedInstanceState != null){
			// Restored after the controls are built; only the camera result reads it.
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's output uri, which its result may not carry back.
		outState.putParcelable("tempPhotoUri", tempPhotoUri);
	}


	@Override
	protected void initFragment() {
		// 获取看病找谁服务
		if(CacheDataUtil.getInstance().getKbzsSystemService()==null){
			getKbzsDoctorService();
		}
	}

	private void initTitle(){
		ImageView mBackImage = (ImageView)findViewById(R.id.case_back_image);
		ImageView mDeleteImage = (ImageView)findViewById(R.id.case_delete_image);
		
		TextView mTitleTextView = (TextView)findViewById(R.id.case_text_view);
		mTitleTextView.setText("病历信息");
		
		mDeleteImage.setVisibility(View.GONE);
		
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edited copies are built first so isEqual sees the current screen state. If
				// nothing changed the screen closes at once. Confirming saves through
				// updateMedicalFolder, which closes via MODIFY_VISIT_SUCCESS; cancelling closes
				// without saving.
				createModifyMedicalFolder();
				if(!isEqual()){
					final AlertDialog alertDialog = new AlertDialog(CaseEditActivity.this).builder();
					alertDialog.setTitle("提示")
					.setMsg("是否保存本次修改?")
					.setPositiveButton("确定", new View.OnClickListener() {        
					    @Override
					    public void onClick(View v) {        
					        updateMedicalFolder();
					    }
					}) 	
					.setNegativeButton("取消", new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					        finish();
					    }
					})
					.show();
				}else {
					finish();
				}

			}
		});
		
		// The delete image was set GONE above, so this listener fires only if its visibility is
		// changed elsewhere.
		mDeleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteOldMedicalFolder();
			}
		});

	}
	
	private void initContrls() {
		
		Button mSubmitBtn = (Button) findViewById(R.id.case_submit_btn);
		Button mModifyBtn = (Button) findViewById(R.id.case_save_btn);
		mDescriptionEdit = (EditText) findViewById(R.id.case_dsp_edit);
		mImageGridView = (GridView) findViewById(R.id.case_image_view);
		
		mGridUserUploadUtil = new GridUserUploadUtil();
		
		Intent intent = getIntent();
		// The intent must carry a UserVisitRecord under "userVisitRecord"; its local folder id
		// selects the folder, and the database is opened only around that one lookup.
		oldUserVisitRecord = (UserVisitRecord)intent.getSerializableExtra("userVisitRecord");
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		oldUserMedicalFolder = dataBaseHelper.findUserMedicalFolderByLocalId(oldUserVisitRecord.getLocalMedicalFolderId());
		dataBaseHelper.CloseDb();
		mDescriptionEdit.setText(ConvertUtil.getParamString(oldUserVisitRecord.getDescription()));
		// The visit's uploads are loaded and the shown list rebuilt before the adapter is created
		// over it.
		mGridUserUploadUtil.addUserUploads(oldUserVisitRecord.getUserUploads());
		mGridUserUploadUtil.refreshAllUserUploads();
		
		mImageAdapter = new PictureCustomAdapter(getApplicationContext(), mGridUserUploadUtil.getAllUserUploads(), R.layout.picture_item);
		mImageGridView.setAdapter(mImageAdapter);
		
		//修改病历
		mModifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes only when something changed; an unchanged save does nothing and shows no
				// message.
				createModifyMedicalFolder();
				if(!isEqual()){
					updateMedicalFolder();
				}
			}
		});
		//提交病历
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks run in order: a logged-in line user, then a cached service, then some
				// content.
				if(CacheDataUtil.getInstance().getCurLineUser()==null){
					final AlertDialog alertDialog = new AlertDialog(CaseEditActivity.this).builder();
					alertDialog.setTitle("提示")
					.setMsg("您尚未登录，请先登录")
					.setPositiveButton("确定", new View.OnClickListener() {        
					    @Override
					    public void onClick(View v) {        
					       Intent intent = new Intent(CaseEditActivity.this,LoginActivity.class);
					       startActivity(intent);
					    }
					})
					.show();
					return;
				}
				
				// Starts a fetch and asks the user to retry; the fetch result only fills the cache
				// and does not resubmit.
				if(CacheDataUtil.getInstance().getKbzsSystemService()==null){
					getKbzsDoctorService();
					showHintDialog("提示", "未获取到看病找谁服务信息");
					return;
				}
				
				// Counts only real uploads, so the add tile alone with an empty description is
				// rejected.
				if(mDescriptionEdit.getText().toString().isEmpty() && mGridUserUploadUtil.getUserUploads().size()==0){
					showHintDialog("提示", "病历信息不能空，请先填写病历信息");
					return;
				}

				// Submission builds new objects rather than the edited copies, so the local
				// database is not updated on this path.
				modifyAndUploadMedicalFolder();
			}
		});

		//查看大图,也可以编辑图片
		mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The position indexes the shown list. The "addpicture" tile opens the photo
				// source sheet; any other item shares the upload util through CacheDataUtil so
				// PictureBrowseActivity edits the same list, starting at that index.
				UserUpload userUpload = (UserUpload)mImageAdapter.getItem(arg2);
				if("addpicture".equalsIgnoreCase(userUpload.getLocalUrl())){
					showSheetDialog();
				}else{
					CacheDataUtil.getInstance().setGridUserUploadUtil(mGridUserUploadUtil);
					Intent intent = new Intent(CaseEditActivity.this,PictureBrowseActivity.class);
					intent.putExtra("image_index", arg2);
					startActivityForResult(intent, REQUEST_PICTURE);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CAMERA){
			if(resultCode == RESULT_OK){
				// 如果是直接从相册获取
				if(data != null&&data.getData()!=null){
					tempPhotoUri = data.getData();
				}
				// The camera item sets tempPhotoUri first. A
				// camera result may carry no data URI, so this branch falls back to that stored
				// URI; an album pick replaces it with the returned one.
				Log.e("uri", tempPhotoUri.toString());
				// The content uri is turned into a file path and stored as the upload's local url;
				// new uploads get id -1.
				String filePath = FileUtil.urlPathTolocalPath(this, tempPhotoUri);
				
				UserUpload userUpload = new UserUpload();
				userUpload.setId(-1);
				userUpload.setLocalUrl(filePath);
				mGridUserUploadUtil.addUserUpload(userUpload);
				
				mGridUserUploadUtil.refreshAllUserUploads();
				// A new adapter is set over the refreshed list rather than notifying the old one.
				mImageAdapter = new PictureCustomAdapter(this, mGridUserUploadUtil.getAllUserUploads(), R.layout.picture_item);
				mImageGridView.setAdapter(mImageAdapter);
			}
		}else if(requestCode == REQUEST_PHOTO){
			if(resultCode == RESULT_OK){
				
				// The picker hands back its choices through this static list; each path becomes a
				// new upload.
				List<String> mSelectedImage = PictureMyAdapter.mSelectedImage;
				if(mSelectedImage!=null){
					
					for(String localSrcUrl:mSelectedImage){
						UserUpload userUpload = new UserUpload();
						userUpload.setId(-1);
						userUpload.setLocalUrl(localSrcUrl);
						mGridUserUploadUtil.addUserUpload(userUpload);
					}
					mGridUserUploadUtil.refreshAllUserUploads();
					mImageAdapter = new PictureCustomAdapter(this, mGridUserUploadUtil.getAllUserUploads(), R.layout.picture_item);
					mImageGridView.setAdapter(mImageAdapter);
				}
				
				// Emptied after use so a later pick does not add these paths again.
				PictureMyAdapter.mSelectedImage.clear();
			}
		}else if(requestCode == REQUEST_PICTURE){
			switch (resultCode) {
			case RESULT_OK:
				// The browser changed the shared util in place, so a refresh and a notify on the
				// existing adapter are enough.
				mGridUserUploadUtil.refreshAllUserUploads();
				mImageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/** 获取看病找谁服务 */
	private void getKbzsDoctorService(){
		SvSystemService systemService = CacheDataUtil.getInstance().getKbzsSystemService();
		// Nothing is fetched when a service is already cached or when neither wifi nor 3G is
		// active, and no message is shown in that last case.
		if(systemService==null){
			boolean isWifiAvailable = NetworkDetector.wifiIsActive(this);
			boolean isG3Available = NetworkDetector.G3IsActive(this);
			if (isWifiAvailable || isG3Available) {
				if(!isWifiAvailable){
					Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
				}
				// The reply comes back through handler, whose GET_ANONYMOUS_SERVICE case expects an SvSystemService.
				ContactUtil.getInstance().getAnonymousSvSystemServiceByServiceName("看病找谁服务", handler);
			}
		}
	}
	
	/** 获取看病找谁服务后回调 */
	private void afterGetKbzsDoctorService(SvSystemService kbzsSystemService){
		// Filling the cache lets a later submit pass its service check.
		CacheDataUtil.getInstance().setKbzsSystemService(kbzsSystemService);
	}
	
	/** 修改数据成功后数据 */
	private void afterModifyVisit(){
		// Each result intent carries caseOpType, and modify and delete also carry the visit's
		// local id so the caller can find the changed entry; the upload result carries no id.
		Intent intent = new Intent();
		intent.setClass(this, CasesFragment.class);
		intent.putExtra("caseOpType", CaseOpTypeEnum.MODIFY.getValue());
		intent.putExtra("localVisitId", oldUserVisitRecord.getLocalId());
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	/** 删除病例成功 */
	private void afterDeleteVisit(){
		Intent intent = new Intent();
		intent.setClass(this, CasesFragment.class);
		intent.putExtra("caseOpType", CaseOpTypeEnum.DELETE.getValue());
		intent.putExtra("localVisitId", oldUserVisitRecord.getLocalId());
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	/** 上传病历成功后 */
	private void afterUploadMedicalFolder(){
		Intent intent = new Intent();
		intent.setClass(this, CasesFragment.class);
		intent.putExtra("caseOpType", CaseOpTypeEnum.SEND.getValue());
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	/** 修改并上传病历 */
	private void modifyAndUploadMedicalFolder(){
		// createNewMedicalFolder must fill both fields before uploadMedicalFolder reads them.
		createNewMedicalFolder();
		uploadMedicalFolder();
	}
	
	/** 创建用户病历对象 */
	private void createNewMedicalFolder(){
		try{
			Date curDate = new Date();
			// One Date formats both the folder's create time and the visit time, so the two
			// strings always match.
			SimpleDateFormat fromater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			userMedicalFolder = new UserMedicalFolder();
			UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
			// Without a cached base user the creator fields stay unset; any exception is printed
			// and swallowed, leaving the objects only partly filled.
			if(userInfoBase!=null){
				userMedicalFolder.setCreatorId(userInfoBase.getUserId());
				userMedicalFolder.setCreatorName(ConvertUtil.getParamString(userInfoBase.getRealName()));
				userMedicalFolder.setUserRealId(userInfoBase.getUserInfoBaseId());
			}
			userMedicalFolder.setCreateTime(fromater.format(curDate));
			userMedicalFolder.setCommitType(UserTypeEnum.USER_TYPE_KANBIN.getKey());
			
			userVisitRecord = new UserVisitRecord();
			userVisitRecord.setUserTypeId(UserTypeEnum.USER_TYPE_KANBIN.getKey());
			userVisitRecord.setDescription(mDescriptionEdit.getText().toString());
			userVisitRecord.setVisitTime(fromater.format(curDate));
			userVisitRecord.setUserUploads(mGridUserUploadUtil.getUserUploads());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 创建修改病历对象 */
	private void createModifyMedicalFolder(){
		// Copies the originals into new objects and overwrites only the description and uploads.
		// If the copy throws, the other fields keep their defaults and isEqual will report a
		// change.
		userMedicalFolder = new UserMedicalFolder();
		userVisitRecord = new UserVisitRecord();
		try {
			BeanCopyUtil.CopyBeanToBean(oldUserMedicalFolder, userMedicalFolder);
			BeanCopyUtil.CopyBeanToBean(oldUserVisitRecord, userVisitRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}
		userVisitRecord.setDescription(mDescriptionEdit.getText().toString());
		userVisitRecord.setUserUploads(mGridUserUploadUtil.getUserUploads());
	}
	
	/** 更新修改病历 */
	private void updateMedicalFolder(){
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		// Old upload rows are deleted by local id and the current list is inserted, so uploads
		// kept from before are removed and written again.
		dataBaseHelper.OpenDb();
		
		// 删除原先有的上传获取对象
		if(oldUserVisitRecord.getUserUploads() != null){
			for(UserUpload userUpload:oldUserVisitRecord.getUserUploads()){
				dataBaseHelper.deleteUserUpload(userUpload.getLocalId());
			}
		}
		
		// 插入新添加UserUpload对象获取
		for(UserUpload userUpload: userVisitRecord.getUserUploads()){
			Log.e("ceshi", dataBaseHelper.insertUserUpload(userUpload).getLocalId().toString());
		}
		
		// Built after the inserts from the local ids on the current uploads, then stored on the
		// record before it is updated.
		userVisitRecord.setLocalFilePackage(getLocalFilePackage(userVisitRecord.getUserUploads()));
		
		// 更新病历对象
		dataBaseHelper.updateUserVisitRecord(userVisitRecord);
		// 更新病历文件夹对象
		dataBaseHelper.updateUserMedicalFolder(userMedicalFolder);
		
		dataBaseHelper.CloseDb();
		
		// Posted to the handler rather than handled inline, so the toast and finish run after this
		// method returns.
		Message msg = Message.obtain();
		msg.what = Constant.MODIFY_VISIT_SUCCESS;
		msg.obj = userVisitRecord;
		handler.sendMessage(msg);
	}

	/** 删除旧的病例 */
	private void deleteOldMedicalFolder(){

		// Removes the visit's upload rows, then the visit, then its folder by the visit's local
		// folder id, and reports the visit's local id.
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		
		// 删除原先有的上传获取对象
		if(oldUserVisitRecord.getUserUploads() != null){
			for(UserUpload userUpload:oldUserVisitRecord.getUserUploads()){
				dataBaseHelper.deleteUserUpload(userUpload.getLocalId());
			}
		}
		
		// 删除病例对象
		dataBaseHelper.deleteUserVisitRecord(oldUserVisitRecord.getLocalId());
		// 删除病历文件夹对象
		dataBaseHelper.deleteUserMedicalFolder(oldUserVisitRecord.getLocalMedicalFolderId());
		
		dataBaseHelper.CloseDb();
		
		Message msg = Message.obtain();
		msg.what = Constant.DELETE_VISIT_SUCCESS;
		msg.obj = oldUserVisitRecord.getLocalId();
		handler.sendMessage(msg);
	}
	
	/** 上传用户病历 */
	private void uploadMedicalFolder(){
		boolean isWifiAvailable = NetworkDetector.wifiIsActive(this);
		boolean isG3Available = NetworkDetector.G3IsActive(this);
		if (isWifiAvailable || isG3Available) {
			// Shown before the request; the handler hides it on whatever reply arrives.
			dialog.show();
			animation.start();
			
			if(!isWifiAvailable){
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}

			Map<String,String> params = new HashMap<String,String>();
			// Expects a current line user to be set; without a cached base user the name is "未知姓名".
			UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
			// Falls back to "未知姓名" when no base user is cached.
			params.put("userRealName", ConvertUtil.getParamString(userInfoBase != null ? userInfoBase.getRealName() : null,"未知姓名"));
			params.put("diseaseName", "看病找谁");
			params.put("fileType", "1");
			params.put("description", "");
			
			Date curDate = new Date();
			SimpleDateFormat fromater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			SvUserSeekOrder svUserSeekOrder = new SvUserSeekOrder();
			svUserSeekOrder.setOperateTime(fromater.format(curDate));
			// The submit check has already ensured a current line user, so getId is not called on
			// null here.
			svUserSeekOrder.setUserId(CacheDataUtil.getInstance().getCurLineUser().getId());
			svUserSeekOrder.setPlatform(PlatformType.Android.getValue());
			// The reply comes back through handler as UPLOAD_CASE_SUCCESS or one of the error
			// codes.
			ContactUtil.getInstance().uploadMedicalFolder(svUserSeekOrder, userMedicalFolder, userVisitRecord, params, handler);
		}else{
			// With no network, CONNECT_ERROR is sent so the same toast path runs.
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}
	}
	
	/** 判断是否有修改过 */
	private boolean isEqual(){
		// Both pairs are serialized with Gson and compared as strings; objects of the same class
		// with the same field values give the same text. Both comparisons always run. For example,
		// if only the description changed, the visit strings differ and the result is false.
		Gson gson = new Gson();
		String srcString1 = gson.toJson(oldUserMedicalFolder);
		String destString1 = gson.toJson(userMedicalFolder);
		
		String srcString2 = gson.toJson(oldUserVisitRecord);
		String destString2 = gson.toJson(userVisitRecord);
		
		return srcString1.equals(destString1)&srcString2.equals(destString2);
	}
	
	
	/** 拼接上传对象的本地ID，以逗号分隔 */
	private String getLocalFilePackage(List<UserUpload> userUploads){
		// For uploads with local ids 5 and 9 the loop builds "5,9," and the last character is cut,
		// giving "5,9". A null or empty list returns the empty string before any cut.
		String strRet = "";
		if(userUploads==null|| userUploads.size() == 0){
			return strRet;
		}else{
			for(UserUpload userUpload:userUploads){
				strRet += userUpload.getLocalId().toString();
				strRet += ",";
			}
		}
		strRet = strRet.substring(0, strRet.length()-1);
		return strRet;
	}
	
	/** 从相机选择照片或从相册 选择 */
	private void showSheetDialog(){
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
		.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						
						// The camera is offered only when external storage is mounted. An empty
						// ContentValues inserts a new image row, and its uri is passed as
						// EXTRA_OUTPUT and kept in tempPhotoUri for the result.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
		    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		    				ContentValues values= new ContentValues();  
		    				tempPhotoUri=getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);  
		    				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);  
		    				startActivityForResult(intent, REQUEST_CAMERA);
		    			}else{
		    				Toast.makeText(CaseEditActivity.this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
		    			}
					}
				})
		.addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The album choice is read back from PictureMyAdapter's static selection
						// list under REQUEST_PHOTO.
						Intent intent = new Intent();
        				intent.setClass(CaseEditActivity.this, PictureMainActivity.class);
        				startActivityForResult(intent, REQUEST_PHOTO);
					}
				}).show();
	}
	
	/** 提示对话框 */
	private void showHintDialog(String title,String msg){
		// Shows a single-button notice; the positive button is given no listener.
		final AlertDialog alertDialog = new AlertDialog(CaseEditActivity.this).builder();
		alertDialog.setTitle(title)
		.setMsg(msg)
		.setPositiveButton("确定", null)
		.show();
	}
	
	/**
	 * Draws each grid cell from its upload's local url.
	 */
	public class PictureCustomAdapter extends PictureCommonAdapter<UserUpload> {

		public PictureCustomAdapter(Context context, List<UserUpload> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(PictureViewHolder helper, UserUpload userUpload) {

			// A null url gets the placeholder, "addpicture" (any case) gets the add icon, and any
			// other url gets the placeholder before the image is set by url.
			if(userUpload.getLocalUrl()==null){
				helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
			}else if(userUpload.getLocalUrl().equalsIgnoreCase("addpicture")){
				helper.setImageResource(R.id.id_item_image, R.drawable.pictures_add_icon);
			}else{
				helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
				helper.setImageByUrl(R.id.id_item_image, userUpload.getLocalUrl());
			}
		}

	}

}
