/*
 * Shows the signed-in user's settings screen: name, balance, account name and avatar, plus entries
 * for balance, account management, feedback, sharing, about and logout. Every value is read from
 * the current users held by the CacheDataUtil singleton. onCreate builds the views, then
 * initFragment fills them and, when someone is signed in, asks ContactUtil for a fresh balance and
 * base profile. Network replies and the logout result come back as messages to the single handler,
 * which calls the after* methods that update the cache and redraw. Login and profile editing are
 * launched for a result, so onActivityResult can redraw when they return.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.readystatesoftware.viewbadger.BadgeView;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.SessionUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.ActionSheetDialog;
import com.telromex.kbzs.widget.AlertDialog;

import java.io.File;
import java.text.NumberFormat;

public class PersonalSetActivity extends BaseActivity{
	/**
	 * Default-locale number format used for every balance label; with its default of at most three
	 * fraction digits, 12.3456 shows as 12.346, and a null balance is passed in as 0.
	 */
	private NumberFormat formatter=NumberFormat.getNumberInstance();
	
	// 请求码
	private static final int REQUEST_LOGIN = 1;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult, to tell a
	 * returning login screen from a returning profile editor.
	 */
	private static final int REQUEST_MODIFY = 2;
		
	// 用户相关的控件
	private RelativeLayout mUserLayout; 	// 头像信息
	private RelativeLayout mBalanceLayout; 	// 账户余额
	private RelativeLayout mAccountMgrLayout;  	// 账户管理
	private RelativeLayout mShareLayout;		// 分享
	private RelativeLayout mFeedBackLayout;
	private RelativeLayout mAboutLayout;
	private Button mLogoutBtn; 		// 退出登录
	private TextView mNameTextView;
	private TextView mBalanceTextView;
	private TextView mAccountTextView;
	private LinearLayout mAccountLayout;  // 用户存在
	private LinearLayout mHintLayout; // 用户不存在
	private ImageView mHeadImage;
	/**
	 * Badge drawn over the about entry; SetUpdateBadge shows it with "1" or hides it according to
	 * a stored preference.
	 */
	private BadgeView mUpdateBadge;// 版本更新角标
	// 头像图片显示参数
	private DisplayImageOptions options;
	
	
	@Override
	public void  onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_set);
		
		// The wait dialog and its animation must exist before initFragment runs, because
		// getUserBalance shows them and the handler hides them.
		initDialog();
		
		// Avatar options: the placeholder icon stands in while loading, for an empty URI and on
		// failure, and images are cached in memory and on disk and drawn with a corner radius of
		// 80. They must be built before initFragment, whose loadPersonalImage call passes them to
		// the loader.
		options =new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.member_nickname_icon)
				.showImageForEmptyUri(R.drawable.member_nickname_icon)
				.showImageOnFail(R.drawable.member_nickname_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(80))
				.build();
		
		initTitle();		
		// Views are looked up before initFragment, which writes into them.
		initContrls();
		initFragment();
	}

	
	/**
	 * Sets the title text, hides the right-hand title button and makes the back image close the
	 * screen.
	 */
	private void initTitle() {
		ImageView mBackImage = (ImageView)findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView)findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView)findViewById(R.id.title_text_view);

		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("设置");		

		mBackImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}});
	}
	
	private void initContrls()
	{
		mUserLayout = (RelativeLayout)findViewById(R.id.personal_set_head_layout);
		mBalanceLayout = (RelativeLayout) findViewById(R.id.personal_set_balance_layout);
		mAccountMgrLayout = (RelativeLayout) findViewById(R.id.personal_set_accountmgr_layout);
		mShareLayout = (RelativeLayout) findViewById(R.id.personal_set_share_layout);
		mFeedBackLayout = (RelativeLayout) findViewById(R.id.personal_set_feedback_layout);
		mAboutLayout= (RelativeLayout) findViewById(R.id.personal_set_about_layout);
		mLogoutBtn = (Button)findViewById(R.id.personal_set_logout_btn);
		mNameTextView = (TextView)findViewById(R.id.personal_set_name_text);
		mBalanceTextView = (TextView)findViewById(R.id.personal_set_balance_text);
		mAccountTextView = (TextView)findViewById(R.id.personal_set_account_text);
		mAccountLayout = (LinearLayout)findViewById(R.id.personal_set_account_layout);
		mHintLayout = (LinearLayout)findViewById(R.id.personal_set_hint_layout);
		mHeadImage = (ImageView)findViewById(R.id.personal_set_head_image);

		// 关于项上的更新角标控件
		TextView badgeLabel = (TextView) findViewById(R.id.about_badge_label);
		mUpdateBadge =new BadgeView(this, badgeLabel);
		mUpdateBadge.setBadgePosition(BadgeView.POSITION_CENTER);

		// 基本信息设置
		mUserLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Without a cached line user this opens the login screen; with one, it opens the
				// profile editor. Both report back through onActivityResult.
				UserInfoLine userInfoLine = CacheDataUtil.getInstance().getCurLineUser();
				if (userInfoLine == null) {
					Intent intent = new Intent();
					intent.setClass(PersonalSetActivity.this, LoginActivity.class);
					intent.putExtra("srcType", 0);
					startActivityForResult(intent, REQUEST_LOGIN);					
				} else {
					Intent intent = new Intent();
					intent.setClass(PersonalSetActivity.this, MemberEditActivity.class);
					startActivityForResult(intent, REQUEST_MODIFY);
				}
			}});
		
		// 账户余额设置
		mBalanceLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The balance, account management and feedback entries share this gate: with no
				// cached line user, only the login prompt is shown and no screen is opened.
				UserInfoLine userInfoLine = CacheDataUtil.getInstance().getCurLineUser();
				if (userInfoLine == null) {	
					showLoginDialog();
				} else {
					Intent intent = new Intent();
					intent.setClass(PersonalSetActivity.this, AccountBalanceActivity.class);
					startActivity(intent);
				}
			}});
		
		// 账户管理
		mAccountMgrLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				UserInfoLine userInfoLine = CacheDataUtil.getInstance().getCurLineUser();
				if (userInfoLine == null) {			
					showLoginDialog();
				} else {
					Intent intent = new Intent();
					intent.setClass(PersonalSetActivity.this, AccountManageActivity.class);
					startActivity(intent);
				}
			}});
		
		// 意见反馈
		mFeedBackLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				UserInfoLine userInfoLine = CacheDataUtil.getInstance().getCurLineUser();
				if (userInfoLine == null) {			
					showLoginDialog();
				} else {
					Intent intent = new Intent();
					intent.setClass(PersonalSetActivity.this, FeedbackActivity.class);
					startActivity(intent);
				}
			}});
		
		// 分享应用
		mShareLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onekeyShare();
			}});
		
		// 关于设置
		mAboutLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PersonalSetActivity.this, AboutActivity.class);
				startActivity(intent);
			}});
		
		// 退出登录设置
		mLogoutBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showLogoutDialog();
			}});
		
		// Fills the balance label from the cache and sets the update badge once at startup;
		// onResume repeats this.
		SetUpdateBadge();
	}

	@Override
	protected void initFragment() {
		// The signed-in branch reads getCurBaseUser without a null check, so a cached line user
		// requires a cached base user as well. The cached values are drawn first, and the two
		// network requests below redraw the screen when their replies arrive.
		UserInfoLine userInfoLine = CacheDataUtil.getInstance().getCurLineUser();
		if (userInfoLine == null) {
			mAccountLayout.setVisibility(View.GONE);  // 用户存在
			mHintLayout.setVisibility(View.VISIBLE); // 用户不存在
		} else {
			mAccountLayout.setVisibility(View.VISIBLE);  // 用户存在
			mHintLayout.setVisibility(View.GONE); // 用户不存在
			mNameTextView.setText(CacheDataUtil.getInstance().getCurBaseUser().getRealName() + ":");
			Float fBalance = CacheDataUtil.getInstance().getCurLineUser().getAccountBalance();
			mBalanceTextView.setText("余额(￥" + formatter.format(fBalance == null ? 0 : fBalance)+")");
			mAccountLayout.setVisibility(View.VISIBLE);
			mAccountTextView.setText(CacheDataUtil.getInstance().getCurLineUser().getRegisterName());

			
			//更新账户金额信息
			getUserBalance();
			//更新用户基本信息
			getUserInfoBase();
		}

		// Runs in both branches; with no base user it shows the placeholder icon.
		loadPersonalImage();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a balance changed in the cache elsewhere and a
		// newly set update flag appear here.
		SetUpdateBadge();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for one of the two known request codes triggers a redraw. A cancelled
		// login or edit, or any other request code, leaves the screen unchanged.
		switch (requestCode) {
		case REQUEST_LOGIN:
			switch (resultCode) {
			case Activity.RESULT_OK:
				afterLogin();
				break;
			default:
				break;
			}
			break;
		case REQUEST_MODIFY :
			switch (resultCode) {
			case Activity.RESULT_OK:
				afterModify();
				break;
			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * The request goes out if either wifi or mobile data is up. The toast only tells the user that
	 * wifi is off. With neither active, CONNECT_ERROR shows the network toast and no request is sent.
	 */
	private void submitLogout()
	{
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		// 判断当前网络链接是否可用
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			// 显示等待对话框
			dialog.show();
			animation.start();
			
			// 判断当前网络链接类型
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();	
			}
			
			// 退出登录
			ContactUtil.getInstance().userLogout(handler ); 
		}		
	}
	
	/**
	 * Requires a cached line user, whose id is sent with the request. The reply reaches the
	 * handler as GET_ACCOUNT_BALANCE or as one of the error codes, and either way the wait dialog
	 * shown here is hidden.
	 */
	private void getUserBalance()
	{
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		// 判断当前网络链接是否可用
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			// 显示等待对话框
			dialog.show();
			animation.start();
			
			// 判断当前网络链接类型
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();	
			}
			
			// 获取个人账户信息
			ContactUtil.getInstance().getAccountBalance(
					CacheDataUtil.getInstance().getCurLineUser().getId(), handler); 
		}		
	}
	
	/**
	 * Works like getUserBalance but shows no wait dialog; its GET_USER_INFO_BASE_SUCCESS reply
	 * still hides any dialog another request left showing.
	 */
	private void getUserInfoBase()
	{
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		// 判断当前网络链接是否可用
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {			
			// 判断当前网络链接类型
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();	
			}
			
			// 获取个人基本信息
			ContactUtil.getInstance().getUserInfoBase(
					CacheDataUtil.getInstance().getCurLineUser().getId(), handler); 
		}		
	}
	
	/**
	 * Stores the fetched balance on the cached line user, then redraws name and balance from the
	 * cache, so a null balance displays as 0.
	 */
	private void afterGetAccountBalance(Float accountBalance)
	{
		// 更新本地账号的余额信息
		CacheDataUtil.getInstance().getCurLineUser().setAccountBalance(accountBalance);

		//更新显示信息
		refreshsNameTextView();			
	}
	
	/**
	 * Copies real name, birthday, sex and photo URL onto the cached base user and writes it to the
	 * database, opening and closing the database around the single update. When no base user is
	 * cached, the fetched data is dropped and nothing is redrawn.
	 */
	private void afterGetUserInfoBase(UserInfoBase userInfoBase)
	{
		// 更新基本数据库
		UserInfoBase localInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
		if (localInfoBase != null) {
			localInfoBase.setRealName(userInfoBase.getRealName());
			localInfoBase.setBornDay(userInfoBase.getBornDay());
			localInfoBase.setSex(userInfoBase.getSex());
			localInfoBase.setPhotoUrl(userInfoBase.getPhotoUrl());
			DataBaseService dataBaseHelper = DataBaseService.getInstance();
			dataBaseHelper.OpenDb();
			dataBaseHelper.updateUserInfoBase(localInfoBase);
			dataBaseHelper.CloseDb();
			
			//更新显示信息
			refreshsNameTextView();	
			loadPersonalImage();
		}		
	}
	
	/**
	 * The login flag, cached users, push alias, session and payment state are cleared before the
	 * views are reset. The login screen is then opened with REQUEST_LOGIN, so a successful sign-in
	 * redraws through afterLogin.
	 */
	private void afterLogout()
	{
		// 清空缓存数据
		SharedPreferencesHelper.setBoolean(ConstValue.IS_LOGIN, false);
		CacheDataUtil.getInstance().setCurLineUser(null, true);
		CacheDataUtil.getInstance().setCurBaseUser(null, true);
		CacheDataUtil.getInstance().cancelAlias(getApplicationContext());
		SessionUtil.setSessionId(null, true); // 清空会话
		QTPayUtil.clear(); // 清空钱通支付工具
		
		//更新显示信息
		mAccountLayout.setVisibility(View.GONE);
		mHintLayout.setVisibility(View.VISIBLE);
		mHeadImage.setImageResource(R.drawable.member_nickname_icon);
		
		// 切换到登录界面
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("srcType", 0);
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	
	/**
	 * Every value here is read from the cache, so the login screen must already have stored the
	 * new users there before returning RESULT_OK.
	 */
	private void afterLogin()
	{
		//更新登录界面
		mAccountLayout.setVisibility(View.VISIBLE);
		mHintLayout.setVisibility(View.GONE);
		mAccountTextView.setText(CacheDataUtil.getInstance().getCurLineUser().getRegisterName());

		//更新显示信息
		refreshsNameTextView();	
		loadPersonalImage();
	}
	
	/**
	 * Redraws account name, name, balance and avatar from the cache after the profile editor
	 * returns RESULT_OK.
	 */
	private void afterModify()
	{
		//更新显示信息
		mAccountTextView.setText(CacheDataUtil.getInstance().getCurLineUser().getRegisterName());
		refreshsNameTextView();	
		loadPersonalImage();
	}

	/**
	 * Every message, including unknown ones, hides the wait dialog
	 * afterwards.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so each branch may update views directly.
			switch (msg.what) {
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(PersonalSetActivity.this, "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.CONNECT_ERROR:
				Toast.makeText(PersonalSetActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXECUTE_ERROR:
				// The toast text is whatever getMessage derives from msg.obj.
				Toast.makeText(PersonalSetActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;				
			case Constant.LOGOUT_SUCCESS:  // 退出登录成功
				afterLogout();
				break;
			case Constant.GET_ACCOUNT_BALANCE:  // 获取账户余额成功
			{
				// The sender must put a Float, or null, in obj; any other type fails this cast.
				Float accountBalance = (Float) msg.obj;
				afterGetAccountBalance(accountBalance);
			}
				break;
			case Constant.GET_USER_INFO_BASE_SUCCESS:  // 获取用户基本信息成功
			{
				UserInfoBase userInfoBase = (UserInfoBase)msg.obj;
				// A null profile is ignored, but the wait dialog is still hidden below.
				if (userInfoBase != null) {
					afterGetUserInfoBase(userInfoBase);
				}
			}
				break;
			
			default:
				break;
			}
			
			// 如果等待对话框正在显示，则进行隐藏
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.hide();
				}
			}
		}
	};

	// 展示分享界面设置
	private void onekeyShare()
	{
		// Builds the share sheet from string resources. The app description is the title, the app
		// link serves as title, content and site link, the introduction is the text, and
		// MainActivity.TEST_IMAGE is the local image.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// title标题
		oks.setTitle(getString(R.string.kbzs_description));   
		// titleUrl是标题的网络链接
		oks.setTitleUrl(getString(R.string.kbzs_app_url));  
		// text是分享文本
		oks.setText(getString(R.string.kbzs_introduce));      
		oks.setUrl(getString(R.string.kbzs_app_url));  
		// imagePath是图片的本地路径
		oks.setImagePath(MainActivity.TEST_IMAGE);  
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(getString(R.string.kbzs_app_url));
	
		// Called for the chosen platform before sending. For SinaWeibo it warns when the text is
		// over 100 characters but leaves paramsToShare unchanged; for every platform other than QQ
		// it writes an info log line.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("Wechat".equals(platform.getName())) {

				}
				if ("SinaWeibo".equals(platform.getName())) {
					if (paramsToShare.getText().length() > 100)
						Toast.makeText(PersonalSetActivity.this, "分享长度不能超过100个字",
								Toast.LENGTH_SHORT).show();

				}
				if (!"QQ".equals(platform.getName())) {
					Log.i("", "点击了QQ以外的平台");
				}
			}
		});
		
		oks.show(this);
	}
	
	
	//更新显示名字文本控件
	private void refreshsNameTextView()
	{
		//更新显示信息
		mNameTextView.setText(CacheDataUtil.getInstance().getCurBaseUser().getRealName()+ ":");
		// Both cached users must be non-null here. The name gets a trailing colon, and a null
		// cached balance renders as 余额(￥0).
		Float fBalance = CacheDataUtil.getInstance().getCurLineUser().getAccountBalance();
		mBalanceTextView.setText("余额(￥" + formatter.format(fBalance == null ? 0 : fBalance)+")");
	}
	
	
	// 退出登录确认
	private void showLogoutDialog()
	{
		// The sheet has one item. Choosing it starts submitLogout; cancelling or touching outside
		// closes the sheet without logging out.
		new ActionSheetDialog(this).builder().setCancelable(true)
		.setCanceledOnTouchOutside(true).addSheetItem("确认退出登录",
				ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						submitLogout();						
					}
				}).show();
	}
	
	// 提示登录框
	private void showLoginDialog()
	{
		// Shown by the gated entries when nobody is signed in; its button does not open the login
		// screen.
		new AlertDialog(this).builder().setTitle("提示")
			.setMsg("您尚未登陆,请先登录")
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
	}
	
	// 即时获取最新的用户头像图片
	private void loadPersonalImage()
	{
		UserInfoBase userInfoBase = CacheDataUtil.getInstance().getCurBaseUser();
		if (userInfoBase == null) {
			mHeadImage.setImageResource(R.drawable.member_nickname_icon);
		} 
		else if (userInfoBase.getLocalPhotoUrl() != null) {
			String localFile = userInfoBase.getLocalPhotoUrl();
			File file = new File(localFile);
			
			if (file == null || !file.exists()) {
				String picUrl =  ContactUtil.getInstance().getHostUrl() + "/" 
						+ StringUtils.resolveCNEncoder(userInfoBase.getPhotoUrl());
				ImageLoader.getInstance().displayImage(picUrl, mHeadImage, options, null);
			} else {
				ImageLoader.getInstance().displayImage("file://" + localFile, mHeadImage, options, null);
			}

		} else {
			String picUrl =  ContactUtil.getInstance().getHostUrl() + "/" 
					+ StringUtils.resolveCNEncoder(userInfoBase.getPhotoUrl());
			ImageLoader.getInstance().displayImage(picUrl, mHeadImage, options, null);
		}
	}
	
	private void SetUpdateBadge()
	{
		// Refreshes the balance label only when a line user is cached, so a signed-out screen
		// keeps the label's previous text.
		if(CacheDataUtil.getInstance().getCurLineUser()!=null){
			Float fBalance = CacheDataUtil.getInstance().getCurLineUser().getAccountBalance();
			mBalanceTextView.setText("余额(￥" + formatter.format(fBalance == null ? 0 : fBalance)+")");
		}
		// A missing VERSION_UPDATE preference counts as false, which hides the badge.
		Boolean bUpdate = SharedPreferencesHelper.getBoolean(ConstValue.VERSION_UPDATE,false);
		if(bUpdate){
			mUpdateBadge.setText("1");
			mUpdateBadge.show();
		}else{
			mUpdateBadge.hide();
		}
	}
}
