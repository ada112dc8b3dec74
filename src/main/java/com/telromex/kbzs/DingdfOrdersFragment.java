package com.telromex.kbzs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.telromex.kbzs.bean.SvUserDingdfOrder;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.constant.DingdfStatusEnum;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DingdfOrdersFragment extends BaseFragment {
	
	private XListView dingdfListView;
	
	private List<SvUserDingdfOrder> dingdfList;
	
	private DingdfListAdapter dingdfListAdapter;
	
	private String dateTimeFormat = "yyyy-MM-dd HH:mm";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dingdf_orders, null);
		
		initDialog();
		
		initCtrls(view);
		
		loadDingdfOrders();
		
		return view;
	}
	
	@Override
	protected void initFragment() {

	}
	
	private void initCtrls(View view){
		dingdfListView = (XListView) view.findViewById(R.id.dingdf_order_list_view);
		
		dingdfListAdapter = new DingdfListAdapter(getActivity());
		dingdfListView.setAdapter(dingdfListAdapter);
		
		dingdfListView.setPullLoadEnable(false);
		dingdfListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if(dingdfList != null && dingdfList.size() > 0)
					dingdfList.clear();
				if(dingdfListAdapter != null)
					dingdfListAdapter.notifyDataSetChanged();
				
				loadDingdfOrders();
			}

			@Override
			public void onLoadMore() {

			}
        });
		
		dingdfListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(id != -1){
					// the list has a header view, so list positions are shifted by one
					SvUserDingdfOrder svUserDingdfOrder = (SvUserDingdfOrder)dingdfListAdapter.getItem(position - 1);
					svUserDingdfOrder.setHaveRead(1);
					
					DingdfListAdapter.ViewHolder holder = (DingdfListAdapter.ViewHolder)view.getTag();
					// only an order that showed the unread badge lowers the stored count
					boolean bUnread = holder.badge.getVisibility() == View.VISIBLE;
					holder.badge.hide();
					
					int nYyjhOrderNumber = SharedPreferencesHelper.getInt(ConstValue.YYJH_ORDER_NUMBER, 0);
					if(bUnread && nYyjhOrderNumber > 0)
						SharedPreferencesHelper.setInt(ConstValue.YYJH_ORDER_NUMBER, nYyjhOrderNumber - 1);
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), DingdfOrderDetailActivity.class);
					Bundle mBundle = new Bundle(); 
					mBundle.putSerializable("svUserDingdfOrder", svUserDingdfOrder);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});
	}
	
	private Handler handler = new Handler()
	{
		@Override  
        public void handleMessage(Message msg) {
			// an answer that comes after the fragment left its activity is dropped
			if(getActivity() == null) return;
			switch(msg.what){
			case Constant.CONNECT_ERROR:
				afterRefresh(false);
				Toast.makeText(getActivity(), "网络貌似开小差了~！", android.widget.Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				afterRefresh(false);
				Toast.makeText(getActivity(), "出异常了~！", android.widget.Toast.LENGTH_SHORT).show();
				break;
			case Constant.LOAD_DINGDFORDERS_SUCCESS:
				afterRefresh(true);
				dingdfList  = (List<SvUserDingdfOrder>) msg.obj;
				dingdfListAdapter.notifyDataSetChanged();
				break;
			case Constant.EXECUTE_ERROR:
				afterRefresh(false);
				Toast.makeText(getActivity(), getMessage(msg.obj), android.widget.Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(dialog != null && dialog.isShowing()){
            	dialog.hide();
            }
        }
	};
	
	private void loadDingdfOrders(){
		boolean wifiIsActive = NetworkDetector.wifiIsActive(getActivity());
		boolean g3IsActive = NetworkDetector.G3IsActive(getActivity());
		
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			if (!wifiIsActive) {
				Toast.makeText(getActivity(), "wifi不可用",
						android.widget.Toast.LENGTH_SHORT).show();
			}
			
			ContactUtil.getInstance().getDingdfOrders(CacheDataUtil.getInstance().getCurLineUser().getId(), handler);
		}
	}
	
	/**
	 * 停止刷新，更新刷新时间
	 */
	private void afterRefresh(boolean bRealRefresh){
		dingdfListView.stopRefresh();
		dingdfListView.stopLoadMore();
		
		if(bRealRefresh){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			
			dingdfListView.setRefreshTime(formatter.format(curDate));
		}
	}
	
	private class DingdfListAdapter extends BaseAdapter{
		private Context context;
		
		public DingdfListAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return dingdfList != null ? dingdfList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dingdfList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SvUserDingdfOrder svUserDingdfOrder = dingdfList.get(position);
			
			ViewHolder holder = null;
			
			try {
				if(convertView == null){
					holder = new ViewHolder();
					
					convertView = View.inflate(context, R.layout.item_dingdf_order_content, null);
					
					holder.dingdfLayout = (RelativeLayout) convertView.findViewById(R.id.dingdf_order_layout);
					holder.statusView = (TextView) convertView.findViewById(R.id.dingdf_order_status_text);
					holder.doctorView = (TextView) convertView.findViewById(R.id.dingdf_order_doctor_text);
					holder.hospitalView = (TextView) convertView.findViewById(R.id.dingdf_order_hospital_text);
					holder.unassignedTimeView = (TextView) convertView.findViewById(R.id.dingdf_order_unassigned_time_text);
					holder.refreshTimeView = (TextView) convertView.findViewById(R.id.dingdf_order_refreshtime_text);
					
					holder.badge = new BadgeView(context, holder.dingdfLayout);
					holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					holder.badge.setBadgeBackgroundColor(Color.RED);
					holder.badge.setTextColor(Color.WHITE);
					
					convertView.setTag(holder);
				}
				else
					holder = (ViewHolder) convertView.getTag();
				
				if(svUserDingdfOrder != null){
					holder.doctorView.setText(ConvertUtil.getParamString(svUserDingdfOrder.getDoctorName()));
					holder.hospitalView.setText(ConvertUtil.getParamString(svUserDingdfOrder.getHospitalName()));
					holder.unassignedTimeView.setText(ConvertUtil.getParamString(svUserDingdfOrder.getUndefinedApptSections()));
					holder.refreshTimeView.setText(ConvertUtil.getParamFormatDate(svUserDingdfOrder.getRefreshTime(), dateTimeFormat));
					holder.statusView.setText(DingdfStatusEnum.getStatusValue(svUserDingdfOrder.getnStatus()));
					
					int nOrderStatus = svUserDingdfOrder.getnStatus();
					
					if(nOrderStatus == DingdfStatusEnum.TO_BE_ORDERED.getStatusKey() || 
							nOrderStatus == DingdfStatusEnum.TO_BE_PEIZHEN.getStatusKey() || 
							nOrderStatus == DingdfStatusEnum.TO_BE_REFUNDED.getStatusKey())
						
						holder.statusView.setBackgroundResource(R.drawable.status_wait_bg);
					else if(nOrderStatus == DingdfStatusEnum.APPT_FAILED.getStatusKey())
						holder.statusView.setBackgroundResource(R.drawable.status_fail_bg);
					else
						holder.statusView.setBackgroundResource(R.drawable.status_finish_bg);
					
					if(nOrderStatus > DingdfStatusEnum.TO_BE_ORDERED.getStatusKey() && svUserDingdfOrder.getHaveRead() == 0){
						holder.badge.show();
						holder.badge.setText("1");
					}
					else
						holder.badge.hide();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		public final class ViewHolder {
			public RelativeLayout dingdfLayout;
			public TextView statusView;
			public TextView doctorView;
			public TextView hospitalView;
			public TextView unassignedTimeView;
			public TextView refreshTimeView;
			public BadgeView  badge;
		}
	}
}
