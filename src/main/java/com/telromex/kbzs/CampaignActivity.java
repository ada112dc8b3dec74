/*
 * Shows one campaign's web page and lets the user share it. The CampaignInfo passed in the
 * starting intent is read first. initContrls then builds campaignUrl by joining the host URL with
 * the campaign's web path, and both the share dialog and its per-platform callback read that
 * object and URL. In the title bar, the back image closes the screen and the action image opens
 * the one-key share dialog.
 */
package com.telromex.kbzs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.telromex.kbzs.bean.CampaignInfo;
import com.telromex.kbzs.constant.UserTypeEnum;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.widget.ProgressWebView;

import java.util.HashMap;

/**
 * 活动详情页面
 *
 */
public class CampaignActivity extends BaseActivity implements PlatformActionListener {
	
	private ProgressWebView mWebView;
	private String campaignUrl;
	private CampaignInfo campaignInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign);
		// The caller must put a CampaignInfo under this key, because initContrls reads it right
		// away.
		campaignInfo = (CampaignInfo)getIntent().getSerializableExtra("campaignInfo");
		initTitle();
		// initContrls sets campaignUrl, which the share button's handler reads later, so this
		// order must stay.
		initContrls();
	}
	
	private void initContrls(){
		//创建活动详情路径
		campaignUrl = ContactUtil.getInstance().getHostUrl()+campaignInfo.getWebUrl();		
		mWebView = (ProgressWebView) findViewById(R.id.campaign_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(campaignUrl);
		
	}
	
	private void initTitle(){
		ImageView mBackImage=(ImageView)findViewById(R.id.title_back_image);
		ImageView mOpImage=(ImageView)findViewById(R.id.title_op_image);
		TextView mTitleTextView=(TextView)findViewById(R.id.title_text_view);
		mTitleTextView.setText("活动详情");
		mOpImage.setImageResource(R.drawable.new_share_icon);
		
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mOpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onekeyShare();
			}
		});
	}

	@Override
	protected void initFragment() {
		
	}
	
	/**
	 * 一键分享
	 */
	private void onekeyShare() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题
		oks.setTitle(campaignInfo.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(campaignUrl);
		// text是分享文本
		oks.setText(campaignInfo.getTitle()+".详情见:"+campaignUrl);
		oks.setUrl(campaignUrl);
		// 管理员发布的活动或没有首页图片时使用默认图片
		if(UserTypeEnum.USER_TYPE_ADMIN.getKey().equalsIgnoreCase(campaignInfo.getUserType())||campaignInfo.getHomePageImageUrl()==null){
			oks.setImagePath(MainActivity.TEST_IMAGE);
		}
		else{
			String picUrl=ContactUtil.getInstance().getHostUrl()+"/"+campaignInfo.getHomePageImageUrl();
        	// Backslashes in the stored path become forward slashes, so a stored path upload\a.jpg
        	// gives host + "/upload/a.jpg".
        	picUrl=picUrl.replace("\\", "/");
        	oks.setImageUrl(picUrl);
		}
		
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(getString(R.string.kbzs_app_url));
		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				 // For WeChat, the shared text is replaced by the campaign's content text, with
				 // ConvertUtil.getParamString applied to it.
				 if("Wechat".equals(platform.getName())){
					 paramsToShare.setText(ConvertUtil.getParamString(campaignInfo.getActivityContentText()));
				 }
				 
				 // A Weibo text longer than 100 characters only triggers a warning toast. The
				 // share is not stopped here.
				 if("SinaWeibo".equals(platform.getName())&&paramsToShare.getText().length()>100){
					 Toast.makeText(CampaignActivity.this, "分享长度不能超过100个字", Toast.LENGTH_SHORT).show();
				 }
				 
				 if(!"QQ".equals(platform.getName())){
					 Log.i("", "点击了QQ以外的平台"); 
				 }
				 
			}
		});
		
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		arg2.printStackTrace();
	}
}
