/*
 * Shows a doctor's profile and a calendar of bookable half-day sections, lets the user pick a time
 * and an accompany level, then places a booking order paid from the account balance, with any
 * shortfall paid through the payment SDK's CashierActivity. onCreate fills the header and sends
 * two network requests. Every reply returns through the one handler, whose message code picks the
 * next step: the service reply starts loading accompany levels, and the submit button chains
 * balance lookup, a confirmation dialog, user token, order token, settings config, the cashier
 * screen and, from onActivityResult, the order submission. Steps pass state through fields set by
 * earlier replies and through static fields of QTPayUtil, so the chain only works in this order.
 */
package com.telromex.kbzs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qfpay.sdk.activity.CashierActivity;
import com.qfpay.sdk.common.QTCallBack;
import com.qfpay.sdk.common.QTEnviroment;
import com.qfpay.sdk.entity.Good;
import com.qfpay.sdk.entity.QTHolder;
import com.telromex.kbzs.bean.DoctorOutpatientTime;
import com.telromex.kbzs.bean.MobileDoctorInfo;
import com.telromex.kbzs.bean.OrderToken;
import com.telromex.kbzs.bean.PlatformType;
import com.telromex.kbzs.bean.SvDoctorServiceR;
import com.telromex.kbzs.bean.SvNurseAccompanyLevel;
import com.telromex.kbzs.bean.SvSystemService;
import com.telromex.kbzs.bean.SvUserDingdfOrder;
import com.telromex.kbzs.calendar.CalendarView;
import com.telromex.kbzs.calendar.Cell;
import com.telromex.kbzs.constant.AppReturnCodeEnum;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.constant.PaymentModeEnum;
import com.telromex.kbzs.constant.TimeSectionEnum;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.FloatArith;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.ActionSheetDialog;
import com.telromex.kbzs.widget.AlertDialog;
import com.telromex.kbzs.widget.DingdfOrderDialog;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DingdfTimeActivity extends BaseActivity {
	/**
	 * Read once in onCreate from the "mobileDoctorInfo" extra; its id is sent with every doctor
	 * request and with the order.
	 */
	private MobileDoctorInfo mobileDoctorInfo;
	/**
	 * Set only by the GET_DINGDF_DOCTOR_SERVICE reply, which takes the first entry of the service
	 * list; it stays null until then, which the submit button checks.
	 */
	private SvDoctorServiceR svDoctorServiceR;
	/**
	 * Captured from the list adapter when submit is pressed; later used for the total price, the
	 * cashier goods line and the order's accompany id.
	 */
	private SvNurseAccompanyLevel svNurseAccompanyLevel;
	
	private CalendarView mView;
	private DisplayImageOptions options;
	
	/**
	 * mTotalAmt, mBalanceAmt and mPayAmt are set together in afterGetAccountBalance so that
	 * balance part plus paid part equals the total, e.g. total 150 with balance 120 gives 120 and
	 * 30.
	 */
	private Float mTotalAmt = 0.0F;
	private Float mBalanceAmt = 0.0F;
	private Float mPayAmt = 0.0F;
	
	/**
	 * Kept for the confirmation dialog, which shows the whole balance rather than the part
	 * deducted.
	 */
	private Float mAccountBalance = 0.0F; //账户余额
	
	/**
	 * Reset by afterGetAccountBalance on every submit; the confirm button branches on it.
	 */
	private int mPayMode = PaymentModeEnum.PAYMENT_MODE_BALANCE.getModeKey();
	
	private XListView levelListView;
	private LevelListAdapter levelListAdapter;
	
	/**
	 * Default-locale number format used only for the price labels in the level list.
	 */
	private NumberFormat formatter = NumberFormat.getNumberInstance();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdf_time);
		// Must run before initFragment, because each request shows dialog and starts animation.
		initDialog();
		
		mobileDoctorInfo = (MobileDoctorInfo)getIntent().getSerializableExtra("mobileDoctorInfo");
		
		// Used only for the doctor's head image, shown with rounded corners of radius 69.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.doctors_doctor_icon)//照片载入时默认显示
		.showImageForEmptyUri(R.drawable.doctors_doctor_icon)// 地址为空时显示的图片
		.showImageOnFail(R.drawable.doctors_doctor_icon)//照片连接失败图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(69))// 设置成圆角图片
		.build();// 构建完成
		
		// initContrls must run before initFragment, since the reply handling uses mView and
		// levelListAdapter created there.
		initTitle();
		initContrls();
		initFragment();
	}
	
	@Override
	public void initFragment() {
		// Both requests go out back to back and their replies can arrive in either order; the
		// level list is requested only after the service reply, because each row's price adds the
		// service price.
		getDingdfDoctorService();
		getDoctorOutpatientTimes();
	}
	
	private void initTitle() {
		ImageView mBackImage = (ImageView)findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView)findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView)findViewById(R.id.title_text_view);
		
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("问诊时间表");
		
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initContrls() {
		TextView mDoctorName = (TextView)findViewById(R.id.dingdf_doctor_name_text);
		TextView mDoctorGrade = (TextView)findViewById(R.id.dingdf_doctor_grade_text);
		TextView mHospitalName = (TextView)findViewById(R.id.dingdf_doctor_hospital_text);
		TextView mDoctorProfessional = (TextView)findViewById(R.id.dingdf_doctor_professional_text);
		TextView mDoctorDepartment = (TextView)findViewById(R.id.dingdf_doctor_department_text);
		TextView mDoctorGoodat = (TextView)findViewById(R.id.dingdf_doctor_goodat_text);
		
		Button mSubmitBtn = (Button) findViewById(R.id.dingdf_submit_btn);
 		ImageView mDoctorImage = (ImageView) findViewById(R.id.dingdf_doctor_head_image);
 		
 		mDoctorName.setText(ConvertUtil.getParamString(mobileDoctorInfo.getRealName()));
 		mHospitalName.setText(ConvertUtil.getParamString(mobileDoctorInfo.getHospitalName()));
 		mDoctorDepartment.setText(ConvertUtil.getParamString(mobileDoctorInfo.getDepartmentName()));
 		// Grade and professional share one pair of brackets: "(" opens on the grade text and ")"
 		// closes on the professional text, so a null professional still closes it as "未知)".
 		mDoctorGrade.setText("(" + ConvertUtil.getParamString(mobileDoctorInfo.getDutyName()));
 		mDoctorProfessional.setText(mobileDoctorInfo.getProfessional() != null?mobileDoctorInfo.getProfessional() + ")":"未知)");
		mDoctorGoodat.setText(getSpannableStringBuilder(mobileDoctorInfo.getBeGoodAt()));
 		
 		// Photo address is the host URL, a slash, then the photo path passed through
 		// resolveCNEncoder.
 		String picUrl = ContactUtil.getInstance().getHostUrl() + "/" + StringUtils.resolveCNEncoder(mobileDoctorInfo.getPhotoUrl());
		
 		ImageLoader.getInstance().displayImage(picUrl, mDoctorImage, options, null);
		
		TextView mCurDate = (TextView)findViewById(R.id.dingdf_time_curdate_text);
		mView = (CalendarView) findViewById(R.id.dingdf_time_calendar);

		// Header shows the current year and month as "yyyy.MM".
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM");
		
		Date curDate = new Date();
		mCurDate.setText(format.format(curDate));
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//数据有效性判断
				String selectSections = mView.getSelectString();
				
				// Checks run in order: time picked, service loaded, level chosen, user logged in;
				// the first failure shows its own dialog and stops.
				if (null == selectSections || selectSections.isEmpty()){
					new AlertDialog(DingdfTimeActivity.this).builder()
					.setTitle("提示")
					.setMsg("请选择时间")
					.setPositiveButton("确定", null).show();
					
					return;
				}
				
				if (null == svDoctorServiceR) {
					new AlertDialog(DingdfTimeActivity.this).builder()
					.setTitle("提示")
					.setMsg("未获取到此医生的订大夫服务")
					.setPositiveButton("确定", null).show();
					
					return;
				}
				
				// Read at submit time so the level chosen last in the list is the one priced and
				// ordered.
				svNurseAccompanyLevel = (SvNurseAccompanyLevel)levelListAdapter.GetSelectObject();
				if (null == svNurseAccompanyLevel) {
					new AlertDialog(DingdfTimeActivity.this).builder()
					.setTitle("提示")
					.setMsg("未选择陪诊级别")
					.setPositiveButton("确定", null).show();
					
					return;
				}
				
				// Going to login does not resume the submit; the user must press submit again
				// afterwards.
				if (null == CacheDataUtil.getInstance().getCurLineUser()) {
					new AlertDialog(DingdfTimeActivity.this).builder()
					.setTitle("提示")
					.setMsg("您尚未登录，请先登录")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(DingdfTimeActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
					
					return;
				}
				
				//查询用户余额
				getUserBalance();
			}
		});
		
		mView.setOnCellTouchListener(new CalendarView.OnCellTouchListener()
		{
			@Override
			public void onTouch(Cell cell) {
				// Cells that offer both morning and afternoon ask which one through a sheet; any
				// other cell selects its only section straight away.
				if (TimeSectionEnum.SECTION_ALL.getSectionKey() == cell.getHaveSection() ) {
					showSheetDialog(cell);
				} else {
					cell.setbSelected(true);
					
					//选择与其相同的时间段
					cell.setSelectSection(cell.getHaveSection());
		
					//更改选择
					mView.changeSelectCell(cell);
					// Redraws the calendar so the new selection shows.
					mView.invalidate();
					
				}

			}
		});
		
		//加载陪伴等级列表
		levelListView = (XListView)findViewById(R.id.d_accompany_level_list_view);
		
		levelListAdapter = new DingdfTimeActivity.LevelListAdapter();
		levelListView.setAdapter(levelListAdapter);
		levelListView.setPullLoadEnable(false);
		// 设置监听器
		levelListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//清空缓存数据
				if (null != levelListAdapter) {
					// Passing null empties the list and the selection map, so GetSelectObject
					// returns null until the levels reload.
					levelListAdapter.SetSvNurseAccompanyLevelList(null);
				}
				
				//重新读取数据
				loadAccompanyLevels();
			}

			@Override
			public void onLoadMore() {
			}
		});
		
		// 为ListView设置项点击事件
		levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				// Rows with id -1 are not level rows and are ignored; arg2-1 maps the list
				// position to the adapter index, which starts one row later.
				if (arg3 != -1) {
					//更改选择
					levelListAdapter.ChangetSelectState(arg2-1);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Matches the request code used by JumpTo when starting the cashier.
		case 0x001:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				
				int result = bundle.getInt("pay_result");
				String orderId = bundle.getString("order_id");	
					
				// pay_result 1 notifies the server with code 0 and then creates the order in QF
				// mode with the cashier's order id; 2 notifies with -3 and creates no order.
				switch(result) {
				case 1:
					//通知服务器
					qtResultNotify(QTPayUtil.outSn, orderId, 0);
					
					//调用订单接口
					createSvUserDingdfOrder(PaymentModeEnum.PAYMENT_MODE_QF.getModeKey(), mTotalAmt, mBalanceAmt, mPayAmt, orderId);
				
					break;
				case 2:
					qtResultNotify(QTPayUtil.outSn, orderId, -3);
					break;
				}
			} else if (resultCode == RESULT_CANCELED) {
				//通知服务器
				qtResultNotify(QTPayUtil.outSn, "", -2);
			} else if (resultCode == 3) {
				//通知服务器
				qtResultNotify(QTPayUtil.outSn, "", -1);
			}
			
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * private method
	 */
	//查询问诊时间表
	private void getDoctorOutpatientTimes() {
		// The check, the loading dialog and the wifi toast here are repeated in the other request
		// methods below.
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		// With neither Wi-Fi nor 3G active the request is not sent and the CONNECT_ERROR message is
		// shown instead. Cellular only still sends, with a warning toast.
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			
			// The reply arrives as GET_DOCTOR_OUPPATIENTTIME_SUCCESS.
			ContactUtil.getInstance().getDoctorOutpatientTimes(mobileDoctorInfo.getId(), handler);
		}
	}

	//查询订大夫服务
	private void getDingdfDoctorService() {
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			
			// The reply arrives as GET_DINGDF_DOCTOR_SERVICE; on success it triggers
			// loadAccompanyLevels.
			ContactUtil.getInstance().getDingdfServiceByDoctorIdAndServiceName(mobileDoctorInfo.getId(), handler);
		}
	}
	
	//查询陪诊级别
	private void loadAccompanyLevels() {
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			
			// Called after the service reply and on pull-to-refresh; the reply arrives as
			// GET_ACCOMPANY_LEVELS_SUCCESS.
			ContactUtil.getInstance().getAccompanyLevels(handler);
		}
	}
	
	//新增订大夫服务订单
	private void submitDingdfOrder(SvUserDingdfOrder svUserDingdfOrder) {
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			
			// The reply arrives as ADD_DINGDF_ORDER and shows the success dialog.
			ContactUtil.getInstance().addDingdfOrder(svUserDingdfOrder, handler);
		}
	}
	
	//钱台支付结果通知服务器
	private void qtResultNotify(String outSn, String orderId, Integer qtCode) {
		// Uses IsActive, which stands for any connection, unlike the wifi/3G pair used elsewhere;
		// needs a logged-in user for its id.
		if (!NetworkDetector.IsActive(this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {	
			dialog.show();
			animation.start();
	        
			ContactUtil.getInstance().qtResultNotify(CacheDataUtil.getInstance().getCurLineUser().getId(), outSn, orderId, qtCode, handler);
		}
	}
	
	//返回问诊时间表处理
	private void afteGetDoctorOutpatientTimes(List<DoctorOutpatientTime> outpatientTimes) {
		// An empty or null list leaves the calendar's section map unchanged.
		if (null == outpatientTimes || outpatientTimes.size()<=0){
			//为空直接返回
			return;
		}
		
		//生成map
		Map<String,Integer> sectionMap = new HashMap<String,Integer>();
		for (DoctorOutpatientTime doctorOutpatientTime : outpatientTimes) {
			TimeSectionEnum timeSection = TimeSectionEnum.getSectionEnum(doctorOutpatientTime.getTimeSection());

			// Night sections are dropped. A weekday seen twice among the rest becomes SECTION_ALL:
			// Monday morning plus Monday afternoon maps Monday to SECTION_ALL, and so do two
			// Monday morning rows.
			if (timeSection.getSectionKey() != TimeSectionEnum.SECTION_NIGHT.getSectionKey()) {
				//忽略晚上时段
				if (sectionMap.containsKey(doctorOutpatientTime.getWeekDay())) {
					//包含表示已有其它时段
					sectionMap.put(doctorOutpatientTime.getWeekDay(), TimeSectionEnum.SECTION_ALL.getSectionKey());
				} else {
					//添加时间段
					sectionMap.put(doctorOutpatientTime.getWeekDay(), timeSection.getSectionKey());
				}
			}
			
		}
		
		//设置日历颜色
		mView.setSectionMap(sectionMap);
		
	}
	
	//新增问诊订单
	private void createSvUserDingdfOrder(int payMode, float totalMoney,float balanceAmt, float payAmt, String orderId) {
		// Operation time is device-local time in "yyyy-MM-dd HH:mm:ss".
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		SimpleDateFormat formatDateTime   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		SvUserDingdfOrder svUserDingdfOrder = new SvUserDingdfOrder();
		
    	svUserDingdfOrder.setOperateTime(formatDateTime.format(curDate));//操作时间
    	svUserDingdfOrder.setUserId(CacheDataUtil.getInstance().getCurLineUser().getId());//用户
    	svUserDingdfOrder.setDoctorId(mobileDoctorInfo.getId()); //医生
    	svUserDingdfOrder.setDoctorName(mobileDoctorInfo.getRealName()); //医生姓名
    	svUserDingdfOrder.setDoctorServiceId(svDoctorServiceR.getId()); //订大夫服务Id
    	svUserDingdfOrder.setPlatform(PlatformType.Android.getValue()); //平台
    	// Sends the sections picked on the calendar, in the calendar's own string form.
    	svUserDingdfOrder.setUndefinedApptSections(mView.getSelectString()); //未预约时段
    	svUserDingdfOrder.setIsPeiZheng(1); //是否陪诊
    	svUserDingdfOrder.setAccompanyId(svNurseAccompanyLevel.getId()); //陪诊服务Id
    	svUserDingdfOrder.setPaymentMode(payMode); //支付方式
    	// Only cashier payments carry the cashier order id and the outSn saved by getQTOrderToken.
    	if (PaymentModeEnum.PAYMENT_MODE_QF.getModeKey() == payMode){
    		svUserDingdfOrder.setOutTradeNo(orderId); //钱台OrderId
        	svUserDingdfOrder.setQianTaiOutSn(QTPayUtil.outSn); //钱台OutSn
    	}
    	svUserDingdfOrder.setConsumeMoney(totalMoney); //消耗金额
    	svUserDingdfOrder.setBalanceAmt(balanceAmt); //余额扣款金额
    	svUserDingdfOrder.setPayAmt(payAmt); //支付金额
    	    	
		// Balance orders reach here straight from the confirm button; cashier orders reach it only
		// after pay_result 1.
		submitDingdfOrder(svUserDingdfOrder);
	}
	
	//查询用户账户余额
	private void getUserBalance()
	{
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			
			// Requires a logged-in user, which the submit button has already checked.
			ContactUtil.getInstance().getAccountBalance(CacheDataUtil.getInstance().getCurLineUser().getId(), handler);
		}
	}
	
	//查询用户账户余额返回后处理
	private void afterGetAccountBalance(Float accountBalance) {

		// Also updates the cached user so other screens see the fresh balance.
		CacheDataUtil.getInstance().getCurLineUser().setAccountBalance(accountBalance);
		mAccountBalance = accountBalance;
		
		//陪诊总金额
		mTotalAmt = svDoctorServiceR.getPrice() + svNurseAccompanyLevel.getLevelPrice(); 
		
		// With balance 200 and total 150, all 150 comes from balance and nothing is paid; with
		// balance 120, 120 comes from balance and 30 goes to the cashier.
		if (accountBalance >= mTotalAmt) {
			//扣款金额
			mBalanceAmt = mTotalAmt;
			mPayAmt = 0F;
			
			mPayMode = PaymentModeEnum.PAYMENT_MODE_BALANCE.getModeKey();
		} else {
			//扣款金额
			mBalanceAmt = accountBalance;
			
			//转钱台支付金额
			mPayAmt = FloatArith.sub(mTotalAmt, mBalanceAmt);
			
			mPayMode = PaymentModeEnum.PAYMENT_MODE_QF.getModeKey();
		}
		
		//弹窗确认
		new DingdfOrderDialog(this).builder()
		.setDoctorName(mobileDoctorInfo.getRealName())
		.setSectionTime(mView.getSelectString())
		.setConsume(mTotalAmt)
		.setBalanceAmt(mAccountBalance)
		.setPayAmt(mPayAmt)
		.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Balance mode orders at once with pay amount 0 and no cashier order id.
				if (mPayMode == PaymentModeEnum.PAYMENT_MODE_BALANCE.getModeKey()) {
					//余额支付
					createSvUserDingdfOrder(mPayMode, mTotalAmt, mBalanceAmt, 0F, null);
				} else {
					//钱台支付
					if (!StringUtils.isNotBlank(QTPayUtil.userToken)) {
						getUserQTToken();
					} else {
						//按分传给钱台
						Float mPayAmtFen = mPayAmt * 100;
						getQTOrderToken(Math.round(mPayAmtFen));
					}
				}
			}
		})
		.setNegativeButton("取消", null)
		.show();		
	}
	
	//查询用户钱台Token
	private void getUserQTToken()
	{
		if (!NetworkDetector.IsActive(this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			
			ContactUtil.getInstance().userQTToken_Async(CacheDataUtil.getInstance().getCurLineUser().getId(), handler);
		}
	}
	
	//查询钱台订单Token
	private void getQTOrderToken(Integer totalAmt) {
		if (!NetworkDetector.IsActive(this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			
			// A fresh outSn is stored statically before the request; onActivityResult and
			// createSvUserDingdfOrder read it later, so each new order token replaces the previous
			// one.
			String outSn = QTPayUtil.GenerateNonceStr();
			
			QTPayUtil.outSn = outSn;
			
			ContactUtil.getInstance().qtOrderToken(CacheDataUtil.getInstance().getCurLineUser().getId(), outSn, 1, totalAmt, handler);
		}
	}	
	
	public void getSettingConfig() {
		if (!NetworkDetector.IsActive(this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
			return;
		} 
		
		dialog.show();
		animation.start();
		
		// The SDK callback does not pass through handler, so both branches dismiss the loading
		// dialog themselves.
		QTPayUtil.getQTPayCommon().getSettingConfiguration(QTPayUtil.orderToken, new QTCallBack() {
			
			@Override
			public void onSuccess(Map<String, Object> dataMap) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			    
				// Stores the returned payment settings statically before opening the cashier.
				QTPayUtil.paymentType = dataMap;

				JumpTo();
			}
			
			@Override
			public void onError(Map<String, String> errorInfo) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				//错误提示
				new AlertDialog(DingdfTimeActivity.this).builder()
				.setTitle("提示")
				.setMsg("获取请求参数失败")
				.setCancelable(false)
				.setPositiveButton("退出", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				})
				.setNegativeButton("重试", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Retry runs this whole method again, including the connection check.
						getSettingConfig();
					}
				})
				.show();	
				
				Toast.makeText(DingdfTimeActivity.this, "请求配置参数失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//返回用户QTToken处理
	private void afterGetQTToken(String qtToken) {
		// Cached statically, so later payments skip the token request in the confirm button.
		QTPayUtil.userToken = qtToken;
		
		QTPayUtil.getQTPayCommon().setUserToken(qtToken);	
		// SDK token, environment and app info are set before the order token request that uses
		// them.
		QTPayUtil.getQTPayCommon().setEnviroment(QTEnviroment.WORK);
		QTPayUtil.getQTPayCommon().setAppInfo("YOUR_QT_APP_CODE", "YOUR_QT_APP_KEY", "YOUR_WX_APP_ID");
		
		//按分传给钱台
		Float mPayAmtFen = mPayAmt * 100;
		// Continues the payment with the same fen conversion as the confirm button.
		getQTOrderToken(Math.round(mPayAmtFen));				
	}
	
	//返回订单Token处理
	private void afterGetQTOrderToken(OrderToken orderToken) {
		// The order token goes both to the static field read by getSettingConfig and into the SDK.
		QTPayUtil.orderToken = orderToken.getOrder_token();
		QTPayUtil.getQTPayCommon().setOutOrderToken(orderToken.getOrder_token());
		
		//获取配置参数
		getSettingConfig();
	}
	
	public void JumpTo() {
		// The one goods line and the holder both carry the same amount in fen, quantity 1, named
		// after the chosen level.
		Float mPayAmtFen = mPayAmt * 100;
		
		List<Good> goods = new ArrayList<Good>();
		goods.add(new Good(svNurseAccompanyLevel.getLevelName(), 1, Math.round(mPayAmtFen),svNurseAccompanyLevel.getLevelDesc()));
		
		Intent intent = new Intent(DingdfTimeActivity.this, CashierActivity.class);

		intent.putExtra("qt", new QTHolder(2, Math.round(mPayAmtFen), goods, null,QTPayUtil.mobile));

		// The result comes back to onActivityResult under request code 0x001.
		startActivityForResult(intent, 0x001);
		overridePendingTransition(R.anim.qt_slide_in_from_bottom,R.anim.qt_slide_out_to_top);
	}

	//提交订单处理
	private void afterAddDingdfOrder() {
		new AlertDialog(this).builder()
		.setTitle("提交成功")
		.setMsg("申请已经提交,我们的工作人员将会在两个工作日内与您联系,并预约就诊事项,请保持手机畅通" )
		.setPositiveButton("确定", null)
		.show();
	}
	
	//刷新完成后
	private void afterRefresh(boolean bRealRefresh) {
		// Always stops the list's refresh indicator; the refresh time is updated only when levels
		// actually loaded.
		levelListView.stopRefresh();
		levelListView.stopLoadMore();
		
		if (bRealRefresh) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			levelListView.setRefreshTime(formatter.format(curDate));
		}
	}
	
	//选择时间段
	private void showSheetDialog(final Cell cell) {
		// Either item marks the cell selected with that one section and redraws, the same steps as
		// a single-section cell.
		new ActionSheetDialog(this).builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("上午", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cell.setbSelected(true);
						
						//选择上午时段
						cell.setSelectSection(TimeSectionEnum.SECTION_AM.getSectionKey());
			
						//更改选择
						mView.changeSelectCell(cell);
						mView.invalidate();
					}
				})
		.addSheetItem("下午", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cell.setbSelected(true);
						
						//选择下午时段
						cell.setSelectSection(TimeSectionEnum.SECTION_PM.getSectionKey());
			
						//更改选择
						mView.changeSelectCell(cell);
						mView.invalidate();
					}
				}).show();
	}
	
	//医生擅长
	private SpannableStringBuilder getSpannableStringBuilder(String content) {
		// Builds "擅长: " in customblue followed by the content in customblack; blank content leaves
		// only the prefix.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String prefix = "擅长: ";
		
		SpannableString spannableString = new SpannableString(prefix);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.customblue)),0,prefix.length(), Spannable.SPAN_MARK_MARK); 
		ssb.append(spannableString);
		
		if (StringUtils.isNotBlank(content)) {
			spannableString = new SpannableString(content);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.customblack)),0,content.length(), Spannable.SPAN_MARK_MARK); 
			ssb.append(spannableString);
		}
	
		return ssb;
	}
	
	//加载系统应答结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message code comes from a ContactUtil request or a connection check; success
			// codes hand msg.obj, cast to the expected type, to the matching after-method.
			switch (msg.what) {
			case Constant.EXECUTE_ERROR: //应答出错
				//刷新结束
				afterRefresh(false);
				
				String message = getMessage(msg.obj);
				// A server error whose text equals the balance-insufficient description, ignoring
				// case, gets a dialog; any other error text is shown as a toast.
				if (AppReturnCodeEnum.CODE_BALANCE_INSUFFICIENT.getDescription().equalsIgnoreCase(message)) {
					new AlertDialog(DingdfTimeActivity.this).builder()
					.setTitle("提示")
					.setMsg("帐户余额不足，请联系客服查询订单信息")
					.setPositiveButton("确定", null).show();
				} else {
					Toast.makeText(DingdfTimeActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case Constant.EXCEPTION_ERROR: //异常
				//刷新结束
				afterRefresh(false);
				
				Toast.makeText(DingdfTimeActivity.this, "出异常了~！", Toast.LENGTH_SHORT).show();	
				break;
			case Constant.CONNECT_ERROR: //网络不可用
				//刷新结束
				afterRefresh(false);
				
				Toast.makeText(DingdfTimeActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.GET_DOCTOR_OUPPATIENTTIME_SUCCESS: //问诊时间表
				List<DoctorOutpatientTime> outpatientTimes = (List<DoctorOutpatientTime>) msg.obj;
				afteGetDoctorOutpatientTimes(outpatientTimes);
				
				break;
			case Constant.GET_DINGDF_DOCTOR_SERVICE: //订大夫服务
				SvSystemService svSystemService = (SvSystemService) msg.obj;
				if (null != svSystemService) {
					// Only the first service in the list is used; its presence is what lets the
					// level list load.
					svDoctorServiceR = svSystemService.getSvDoctorServiceRList().get(0);
					loadAccompanyLevels();
				} else {
					Toast.makeText(DingdfTimeActivity.this, "未找到此医生的订大夫服务", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case Constant.GET_ACCOMPANY_LEVELS_SUCCESS: //陪诊级别
				//刷新结束
				afterRefresh(true);
				
				List<SvNurseAccompanyLevel> levelList = (List<SvNurseAccompanyLevel>) msg.obj;		
				levelListAdapter.SetSvNurseAccompanyLevelList(levelList);
				
				break;
			case Constant.ADD_DINGDF_ORDER: //新增订单
				afterAddDingdfOrder();
				
				break;
			case Constant.GET_ACCOUNT_BALANCE: //账户余额
				Float accountBalance = (Float) msg.obj;
				afterGetAccountBalance(accountBalance);
				
				break;
			case Constant.GET_QT_TOKEN_SUCCESS: //用户钱台Token
				String qtToken = (String) msg.obj;
				afterGetQTToken(qtToken);
				
				break;
			case Constant.GET_QT_ORDER_TOKEN_SUCCESS: //钱台订单Token
				OrderToken qtOrderToken = (OrderToken) msg.obj;
				afterGetQTOrderToken(qtOrderToken);
				
				break;
			}
			
			// Runs after every message, errors included, so the loading dialog opened by each
			// request is closed here.
			if ((null != dialog) && dialog.isShowing()) {
				dialog.hide();
			}
		}
	};
	
	/*
	 * inner class
	 */
	private class LevelListAdapter extends BaseAdapter
	{
		/**
		 * Keyed by row index 0 to size−1, in step with levelList; it is rebuilt whenever the list
		 * is replaced.
		 */
		private HashMap<Integer, Boolean> isSelected; 
		private List<SvNurseAccompanyLevel> levelList;

		// 设置适配器所需要的数据
	    public void SetSvNurseAccompanyLevelList(List<SvNurseAccompanyLevel> svNurseAccompanyLevelList) {
	        this.levelList = svNurseAccompanyLevelList;
	        isSelected = new HashMap<Integer, Boolean>(); 
	        
	        if (levelList != null) {
		        for (int i = 0; i<levelList.size(); i++) {  
		        	// 初始化数据  
		            if (i == 0) {
		            	// The first level starts selected, so a fresh non-empty list always has a
		            	// choice for the submit check.
		            	isSelected.put(i, Boolean.valueOf(true));
		            } else {
		            	isSelected.put(i, Boolean.valueOf(false));
		            }
		        }
	        }
	        
	        notifyDataSetChanged();  
	    }
	    
	    // 获取选择的数据,注意只能是单项选择
	    public Object GetSelectObject() {
	    	// Returns the level at the first index marked true, or null when the map is empty or
	    	// nothing is marked.
	    	if (null != isSelected) {
	    		for (int i = 0; i<isSelected.size();i++) {
	    			if (isSelected.get(i).booleanValue()) {
	    				return levelList.get(i);
	    			}
	    		}
	    		
	    		return null;
	    	} else {
	    		return null;
	    	}
	    }
	    
	    /**
	     * Only the given index becomes true; an index outside the list clears every mark, and then
	     * GetSelectObject returns null.
	     */
	    public void ChangetSelectState(int position) {
	    	for (int i = 0; i<isSelected.size(); i++) {
	    		if ((i == position)) {
	    			isSelected.put(i, Boolean.valueOf(true));
	    		} else {
	    			isSelected.put(i, Boolean.valueOf(false));
	    		}
	    	}
	    	
	    	notifyDataSetChanged();
	    }
	    
		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows.
			return (levelList != null) ?( levelList.size() ): (0);
		}

		@Override
		public Object getItem(int position) {
			return levelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the tag-stored ViewHolder, so every visible field is reset
			// below for the current position.
			ViewHolder holder = null;  
			final SvNurseAccompanyLevel acompanyLevel = levelList.get(position);

            if (convertView == null) {  
                holder = new ViewHolder();  
                convertView = View.inflate(DingdfTimeActivity.this.getApplicationContext(), R.layout.item_accompany_level_content, null);

                holder.radioBtn = (RadioButton) convertView.findViewById(R.id.item_accompany_level_check);
            	holder.levelNameView = (TextView) convertView.findViewById(R.id.item_accompany_level_name);
            	holder.levelDescView = (TextView) convertView.findViewById(R.id.item_accompany_level_desc);
            	holder.levelPriceView = (TextView) convertView.findViewById(R.id.item_accompany_level_price);
                
                convertView.setTag(holder);  
            } else { 
                holder = (ViewHolder) convertView.getTag();  
            } 
			
			if (null != acompanyLevel) {
				holder.levelNameView.setText(ConvertUtil.getParamString(acompanyLevel.getLevelName()));
		    	holder.levelDescView.setText(ConvertUtil.getParamString(acompanyLevel.getLevelDesc()));
		    	// Row price is the service price plus the level price, e.g. 100 + 50 shows
		    	// "￥150元", the same total charged in afterGetAccountBalance.
		    	holder.levelPriceView.setText("￥"+ formatter.format(svDoctorServiceR.getPrice() + acompanyLevel.getLevelPrice())+"元");
		    	
		    	// The radio state comes from isSelected rather than the view, so reused rows show
		    	// the right mark.
		    	holder.radioBtn.setChecked(isSelected.get(position));
			}
			
			return convertView;
		}
		
		/**
		 * Holds a row's views so getView can find them without searching the layout again.
		 */
		public final class ViewHolder {  
            public RadioButton radioBtn;
            
            public TextView levelNameView;
            public TextView levelDescView;
            public TextView levelPriceView;
        }
		
	}

}
