package com.telromex.kbzs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.telromex.kbzs.bean.NewsflashInfo;
import com.telromex.kbzs.constant.UserTypeEnum;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.widget.ProgressWebView;

/**  
 * 资讯详情
 */
public class NewActivity extends BaseActivity
{
	//资讯信息
	private NewsflashInfo newsflashInfo;
	//Url地址，为了分享出去用的
	private String newUrl;
	//WEBVIEW
	private ProgressWebView mWebView;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        newsflashInfo = (NewsflashInfo) this.getIntent().getSerializableExtra("newsflashInfo");
        initTitle();
        initContrls();
    }
	
	/**
	 * 初始化控件
	 */
    private void initContrls()
    {
    	newUrl = ContactUtil.getInstance().getHostUrl() + newsflashInfo.getWebUrl();
    	mWebView = (ProgressWebView)findViewById(R.id.new_webView);
    	WebSettings webSettings = mWebView.getSettings();
    	webSettings.setJavaScriptEnabled(true); //支持js
    	mWebView.loadUrl(newUrl);
	}

    /**
	 * 初始化TITLE
	 */
	private void initTitle()
	{
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTextView = (TextView) findViewById(R.id.title_text_view);
		mTextView.setText("资讯详情");
		
		mOpImage.setImageResource(R.drawable.new_share_icon);
		
		mBackImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	NewActivity.this.finish();
            }
        });
		
		mOpImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	onekeyShare();
            }
        });
	}
	
	@Override
    protected void initFragment()
    {
	}
	
	private void onekeyShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		//title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(newsflashInfo.getTitle());
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(newUrl);
		//text是分享文本，所有平台都需要这个字段
		oks.setText(newsflashInfo.getTitle()+".详情见:"+newUrl);
		//url在微信、微博，Facebook等平台中使用
		oks.setUrl(newUrl);
		//imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和       Linked-In支持此字段
		if(UserTypeEnum.USER_TYPE_ADMIN.getKey().equalsIgnoreCase(newsflashInfo.getUserTypeId()) 
				|| newsflashInfo.getHomePageImgPath() == null)
		{
			oks.setImagePath(MainActivity.TEST_IMAGE);//确保SDcard下面存在此张图片
		}
		else
		{
			String picUrl = ContactUtil.getInstance().getHostUrl() + "/" + newsflashInfo.getHomePageImgPath();
			picUrl = picUrl.replace("\\", "/");
			oks.setImageUrl(picUrl);
		}
		//site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		//siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(getString(R.string.kbzs_app_url));

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
        {
			@Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare)
            {
				// 按平台调整分享内容
				if ("Wechat".equals(platform.getName()))
				{
					paramsToShare.setTitle(newsflashInfo.getTitle());
					paramsToShare.setText(ConvertUtil.getParamString(newsflashInfo.getContentText()));
				}
				if ("SinaWeibo".equals(platform.getName()) && paramsToShare.getText().length() > 100)
				{
					Toast.makeText(NewActivity.this, "分享长度不能超过100个字", Toast.LENGTH_SHORT).show();
				}
				if ("QQ".equals(platform.getName()))
				{
				} 
				else
				{
					Log.i("", "点击了QQ以外的平台");
				}
			}
		});

		// 启动分享GUI
		oks.show(this);
	}
}
