package com.telromex.kbzs;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telromex.kbzs.bean.SvUserDingdfOrder;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.constant.DingdfStatusEnum;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.util.StringUtils;

import java.util.zip.Adler32;

public class DingdfOrderDetailActivity extends BaseActivity {
	
	private SvUserDingdfOrder svUserDingdfOrder;
	
	private String dateTimeFormat = "yyyy-MM-dd HH:mm";
	
	private NotificationManager notiManager;
	
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdf_order_detail);
		initDialog();
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pictures_no)
		.showImageForEmptyUri(R.drawable.pictures_no)
		.showImageOnFail(R.drawable.pictures_no)
		.cacheInMemory(true) // 设置下载图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
		
		String data = this.getIntent().getStringExtra("data");
		
		initTitle();
		
		if(StringUtils.isEmpty(data)){
			svUserDingdfOrder = (SvUserDingdfOrder) this.getIntent().getSerializableExtra("svUserDingdfOrder");
			
			notiManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			
			int notificationId = getNofiticationID(ConstValue.YYJH_MODLE + svUserDingdfOrder.getId());
			
			notiManager.cancel(notificationId);
			
			initContrls();
			
			initFragment();
		}
		else{
			this.getSvUserDingdfOrder(0, Integer.parseInt(data));
			
			this.setSetDingdfOrderFlag(0, Integer.parseInt(data));
		}
	}
	
	private void initTitle(){
		ImageView mBackImage = (ImageView) this.findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) this.findViewById(R.id.title_op_image);
		TextView mTextView = (TextView) this.findViewById(R.id.title_text_view);
		
		mTextView.setText("订单详情");
		mOpImage.setVisibility(View.GONE);
		
		mBackImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initContrls(){
		TextView mStatusView = (TextView) this.findViewById(R.id.dingdf_order_detail_status_text);
		TextView mDoctorView = (TextView) this.findViewById(R.id.dingdf_order_detail_doctor_text);
		TextView mHospitalView = (TextView) this.findViewById(R.id.dingdf_order_detail_hospital_text);
		TextView mTimeText = (TextView) this.findViewById(R.id.dingdf_order_detail_unassigned_text);
		TextView mRefreshTimeView = (TextView) this.findViewById(R.id.dingdf_order_detail_refreshtime_text);
		
		LinearLayout mOrderContentLayout = (LinearLayout) this.findViewById(R.id.dingdf_order_detail_content_layout);
		LinearLayout mOrderDspLayout = (LinearLayout)this.findViewById(R.id.dingdf_order_detail_dsp_layout);
		TextView mFailedView = (TextView) this.findViewById(R.id.dingdf_order_detail_failed_text);
		TextView mDspView = (TextView) this.findViewById(R.id.dingdf_order_detail_dsp_text);
		
		mDoctorView.setText(svUserDingdfOrder.getDoctorName());
		mHospitalView.setText(svUserDingdfOrder.getHospitalName());
		mTimeText.setText(svUserDingdfOrder.getUndefinedApptSections());
		
		mStatusView.setText(DingdfStatusEnum.getStatusValue(svUserDingdfOrder.getnStatus()));
		mRefreshTimeView.setText(ConvertUtil.getParamFormatDate(svUserDingdfOrder.getRefreshTime(), dateTimeFormat));
		
		int nOrderStatus = svUserDingdfOrder.getnStatus();
		
		if(nOrderStatus == DingdfStatusEnum.TO_BE_ORDERED.getStatusKey() || 
				nOrderStatus == DingdfStatusEnum.TO_BE_PEIZHEN.getStatusKey() || 
				nOrderStatus == DingdfStatusEnum.TO_BE_REFUNDED.getStatusKey())
			
			mStatusView.setBackgroundResource(R.drawable.status_wait_bg);
		else if(nOrderStatus == DingdfStatusEnum.APPT_FAILED.getStatusKey())
			mStatusView.setBackgroundResource(R.drawable.status_fail_bg);
		else
			mStatusView.setBackgroundResource(R.drawable.status_finish_bg);
		
		if(nOrderStatus == DingdfStatusEnum.TO_BE_ORDERED.getStatusKey()){
			mOrderContentLayout.setVisibility(View.INVISIBLE);
			mOrderDspLayout.setVisibility(View.VISIBLE);
			mFailedView.setVisibility(View.GONE);
			mDspView.setText("预约中,请稍候...");
		}
		else if(nOrderStatus == DingdfStatusEnum.APPT_FAILED.getStatusKey()){
			mOrderContentLayout.setVisibility(View.INVISIBLE);
			mOrderDspLayout.setVisibility(View.VISIBLE);
			mFailedView.setVisibility(View.VISIBLE);
			mFailedView.setText("对不起，预约失败");
			mDspView.setText("失败原因:" + (svUserDingdfOrder.getDescpt() != null ? svUserDingdfOrder.getDescpt() : "无"));
		}
		else{
			mOrderContentLayout.setVisibility(View.VISIBLE);
			mOrderDspLayout.setVisibility(View.INVISIBLE);
			
			TextView mOrderIdView = (TextView) this.findViewById(R.id.dingdf_order_detail_no_text);
			TextView mDoctorView2 = (TextView) this.findViewById(R.id.dingdf_order_detail_doctor_text2);
			TextView mHospitalView2 = (TextView) this.findViewById(R.id.dingdf_order_detail_hospital_text2);
			TextView mAssignedView = (TextView) this.findViewById(R.id.dingdf_order_detail_assigned_text);
			TextView mHintView = (TextView) this.findViewById(R.id.dingdf_order_detail_hint_text);
			
			mOrderIdView.setText(getFormatYYJHID(svUserDingdfOrder.getId()));
			mDoctorView2.setText(svUserDingdfOrder.getDoctorName());
			mHospitalView2.setText(svUserDingdfOrder.getHospitalName());
			mAssignedView.setText(ConvertUtil.getParamString(svUserDingdfOrder.getAssignedApptSection()));
			
			String hintText = "";
			if(nOrderStatus == DingdfStatusEnum.TO_BE_PEIZHEN.getStatusKey()){
				hintText = "就诊时,请出示此订单信息进行加号！";
				
				if(!StringUtils.isEmpty(svUserDingdfOrder.getErWeiMaUrl())){
					ImageView mQRCodeImager = (ImageView) this.findViewById(R.id.dingdf_order_detail_qrcode_image);
					
					mQRCodeImager.setVisibility(View.VISIBLE);
					
					String picUrl = ContactUtil.getInstance().getHostUrl() + "/AdminEditor" + svUserDingdfOrder.getErWeiMaUrl();
					
					ImageLoader.getInstance().displayImage(picUrl, mQRCodeImager, this.options, null);
				}
			}
			else if(nOrderStatus == DingdfStatusEnum.TO_BE_REFUNDED.getStatusKey())
				hintText = "您已申请了退款,此订单已失效,请您耐心等待,我们的工作人员会尽快处理！";
			else if(nOrderStatus == DingdfStatusEnum.REFUNDED.getStatusKey())
				hintText = "已退款,此订单已失效!";
			else if(nOrderStatus == DingdfStatusEnum.FINISHED.getStatusKey())
				hintText = "就诊完成,此订单已使用!";
			else if(nOrderStatus == DingdfStatusEnum.END.getStatusKey())
				hintText = "此订单已关闭!";
			
			mHintView.setText(hintText);
		}
	}
	
	@Override
	protected void initFragment() {
		
		this.setSetDingdfOrderFlag(svUserDingdfOrder.getUserId(), svUserDingdfOrder.getId());
	}
	
	private Handler handler = new Handler()
	{
		@Override  
        public void handleMessage(Message msg) {
			switch(msg.what){
			case Constant.CONNECT_ERROR:
				Toast.makeText(DingdfOrderDetailActivity.this, "网络貌似开小差了~！", android.widget.Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(DingdfOrderDetailActivity.this, "出异常了~！", android.widget.Toast.LENGTH_SHORT).show();
				break;
			case Constant.LOAD_DINGDF_ORDER_SUCCESS:
				svUserDingdfOrder = (SvUserDingdfOrder) msg.obj;
				
				if(svUserDingdfOrder != null)
					afterGetSvUserDingdfOrder();
				else
					Toast.makeText(DingdfOrderDetailActivity.this, "未获取到订单信息", android.widget.Toast.LENGTH_SHORT).show();
				
				break;
			case Constant.EXECUTE_ERROR:
				Toast.makeText(DingdfOrderDetailActivity.this, getMessage(msg.obj), android.widget.Toast.LENGTH_SHORT).show();
				break;
			case Constant.SET_YYJH_ORDER_FLAG_SUCCESS:
				Integer nYyjhOrderNumber = (Integer)msg.obj;
				
				afterSetYyjhOrderFlag(nYyjhOrderNumber);
				break;
			}
			
			if(dialog != null && dialog.isShowing()){
            	dialog.hide();
            }
        }
	};
	
	private void getSvUserDingdfOrder(Integer userId, Integer orderId){
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			if (!wifiIsActive) {
				Toast.makeText(DingdfOrderDetailActivity.this, "wifi不可用", android.widget.Toast.LENGTH_SHORT).show();
			}
			
			ContactUtil.getInstance().getDingdfOrderById(userId, orderId, handler);
		}
	}
	
	private void setSetDingdfOrderFlag(Integer userId, Integer orderId){
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			if (!wifiIsActive) {
				Toast.makeText(DingdfOrderDetailActivity.this, "wifi不可用", android.widget.Toast.LENGTH_SHORT).show();
			}
			
			ContactUtil.getInstance().setSetDingdfOrderFlag(userId, orderId, handler);
		}
	}
	
	private void afterGetSvUserDingdfOrder(){
		initContrls();
		
		initFragment();
	}
	
	private void afterSetYyjhOrderFlag(Integer nYyjhOrderNumber){
		SharedPreferencesHelper.setInt(ConstValue.YYJH_ORDER_NUMBER, nYyjhOrderNumber);
	}
	
	public static String getFormatYYJHID(Integer yyjhId){
		String fromatYyjhId = yyjhId.toString();
		
		while(fromatYyjhId.length() < 8){
			fromatYyjhId = '0' + fromatYyjhId;
		}
		
		return "YYJH" + fromatYyjhId;
	}
	
	public static int getNofiticationID(String friend) {
        int nId = 0;

        if (TextUtils.isEmpty(friend)) {
            nId = 0;
        } else {
            Adler32 adler32 = new Adler32();
            adler32.update(friend.getBytes());
            nId = (int) adler32.getValue();

            if (nId < 0) {
                nId = Math.abs(nId);
            }

            if (nId < 0) {
                nId = Math.abs(nId);
            }
        }

        return nId;
    }
}
