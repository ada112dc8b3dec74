/*
 * Lists the current user's seek orders in a pull-to-refresh list. The orders are fetched over the
 * network and come back through a Handler. onCreateView builds the image options, wires up the
 * list and starts the first load. A pull-to-refresh empties seekList and loads again. On success
 * the handler replaces seekList and redraws, and the adapter reads that field directly. Tapping a
 * row marks the order read, hides its unread badge, lowers a stored unread count and opens the
 * detail page with that order.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.telromex.kbzs.bean.SvUserSeekOrder;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.constant.SeekStatusEnum;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KbzxOrdersFragment extends BaseFragment{
	
	/**
	 * Null until the first successful load, which getCount treats as an empty list. After that,
	 * each success replaces it with the delivered list rather than adding to it.
	 */
	private List<SvUserSeekOrder> seekList ;
	private XListView seekListView;
	private SeekListAdapter seekListAdapter;
	/**
	 * Pattern for both time columns: year-month-day, then hours:minutes on a 24-hour clock.
	 */
	private String dateTimeFormat = "yyyy-MM-dd HH:mm";
	
	/**
	 * Shared by every row's image load. One placeholder drawable covers loading, an empty URI and
	 * a failure, and images are cached both in memory and on disk.
	 */
	private DisplayImageOptions  options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_kbzx_orders, null);
		// Must run before loadSeekOrders below, which shows dialog and starts animation.
		initDialog();
		
		// Built before initCtrls attaches the adapter, so getView never reads a null options
		// field.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.pictures_no)
        .showImageForEmptyUri(R.drawable.pictures_no)
		.showImageOnFail(R.drawable.pictures_no)  
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	 
		initCtrls(view);
		// Only starts the request here; the rows appear later, when the handler receives
		// LOAD_SEEKORDERS_SUCCESS.
		loadSeekOrders();
		return view;
	} 
	@Override 
	protected void initFragment() {
		
	}
	
	private void initCtrls(View view){
	    seekListView = (XListView)view.findViewById(R.id.seek_order_list_view); 
	    
		seekListAdapter  = new SeekListAdapter(getActivity());
	    seekListView.setAdapter(seekListAdapter);   
	    // The list only refreshes as a whole and never pages, so onLoadMore stays empty.
	    seekListView.setPullLoadEnable(false);
	    
		seekListView.setXListViewListener(new XListView.IXListViewListener(){ 
			@Override
			public void onRefresh() { 
				// Emptying the list and notifying the adapter clears the screen while the new
				// request runs. If that request fails, the list stays empty until the next
				// successful load.
				if(seekList != null && seekList.size() > 0){
					seekList.clear();
				}
				if(seekListAdapter  != null){
					seekListAdapter.notifyDataSetChanged();
				}
				
				loadSeekOrders();
			}

			@Override
			public void onLoadMore() { 
			                    
			}
			
		}); 
		
		seekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the row position, so an id of -1 comes from a row the adapter
				// does not back, and it is ignored.
				if(id != -1){
					// position is offset by the list header
					SvUserSeekOrder svUserSeekOrder = (SvUserSeekOrder) seekListAdapter.getItem(position - 1);
					// Changes the in-memory order, so getView keeps the badge hidden when this row
					// is redrawn or recycled.
					svUserSeekOrder.setHaveRead(1); 
					
					SeekListAdapter.ViewHolder holder = (SeekListAdapter.ViewHolder) view.getTag();
					// Badge visibility is read before hiding it, so only the first tap on an
					// unread order counts. A second tap finds the badge hidden and leaves the
					// stored count alone.
					boolean bUnread = holder.badge.getVisibility() == View.VISIBLE;
					holder.badge.hide();
					
					// Only an order that showed the unread badge lowers the stored unread count,
					// which is floored at zero.
					int nKbzxOrderNumber = SharedPreferencesHelper.getInt(ConstValue.KBZX_ORDER_NUMBER,0);
					if(bUnread && nKbzxOrderNumber > 0) {
						SharedPreferencesHelper.setInt(ConstValue.KBZX_ORDER_NUMBER, nKbzxOrderNumber - 1);
					}
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), KbzxOrderDetailActivity.class);
		 
					Bundle mBundle = new Bundle();
				    // The detail page receives the whole order as a Serializable extra under the
				    // key "svUserSeekOrder".
				    mBundle.putSerializable("svUserSeekOrder", svUserSeekOrder);
				    intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
			
		});
	    
	}
	
	/**
	 * Reads the outer seekList on every call. Each row's views are cached in a ViewHolder stored
	 * as the row's tag and reused when Android passes back a recycled convertView.
	 */
	private class SeekListAdapter extends BaseAdapter {
		 
		private Context context;
		 
		public SeekListAdapter(Context context) {
			this.context = context;
		}
		 
		@Override
		public int getCount() {
			return seekList!=null ? seekList.size():0;
		}
	 
		@Override
		public Object getItem(int position) {
			return seekList.get(position);
		}
	 
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, and onItemClick relies on that to skip rows it
			// cannot map.
			return position;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	 
			ViewHolder holder = null;
			SvUserSeekOrder svUserSeekOrder = seekList.get(position);
	 
			// Any exception while binding is printed and the row is returned as far as it got, so
			// one bad order does not stop the list from drawing.
			try {
				if (convertView == null) { 
					holder = new ViewHolder();
					convertView = View.inflate(context,  R.layout.item_kbzx_order_content, null);
					holder.visitLayout = (RelativeLayout)convertView.findViewById(R.id.seek_order_visit_layout);
					holder.questionView = (TextView)convertView.findViewById(R.id.seek_order_question_text);
					holder.operateTimeView = (TextView)convertView.findViewById(R.id.seek_order_optime_text);
					holder.refreshtimeView = (TextView)convertView.findViewById(R.id.seek_order_refreshtime_text);
					holder.statusView = (TextView)convertView.findViewById(R.id.seek_order_status_text);
				    holder.visitImage=(ImageView)convertView.findViewById(R.id.seek_order_visit_image);	
				    
				    // One badge is created per inflated row, anchored to the visit layout, and
				    // reused by every order that row later shows.
				    holder.badge = new BadgeView(context, holder.visitLayout);
				    holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				    holder.badge.setBadgeBackgroundColor(Color.RED);
					holder.badge.setTextColor(Color.WHITE);
					
					convertView.setTag(holder); 
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				if(svUserSeekOrder != null){
					// Falls back to a fixed placeholder text when the order has no description.
					holder.questionView.setText(svUserSeekOrder.getVisitDescpt() != null ? svUserSeekOrder.getVisitDescpt() : "无");
					holder.operateTimeView.setText(ConvertUtil.getParamFormatDate(svUserSeekOrder.getOperateTime(), dateTimeFormat));
					holder.refreshtimeView.setText(ConvertUtil.getParamFormatDate(svUserSeekOrder.getRefreshTime(), dateTimeFormat));
					holder.statusView.setText(SeekStatusEnum.getStatusValue(svUserSeekOrder.getnStatus()));
					
					// The image URL is the host URL, then a slash, then the encoded relative image
					// path from the order.
					String picUrl= ContactUtil.getInstance().getHostUrl() + "/" + StringUtils.resolveCNEncoder(svUserSeekOrder.getVisitImageUrl());
			        ImageLoader.getInstance().displayImage(picUrl, holder.visitImage, options,null);
			        
			        int nOrderStatus = svUserSeekOrder.getnStatus();
			        // The four waiting statuses get the wait background, and every other status
			        // gets the finish background.
			        if(nOrderStatus == SeekStatusEnum.TO_BE_PAID.getStatusKey()
			        		|| nOrderStatus == SeekStatusEnum.TO_BE_CLOSED.getStatusKey()
			        		|| nOrderStatus == SeekStatusEnum.TO_BE_ANSWERED.getStatusKey()
			        		|| nOrderStatus == SeekStatusEnum.TO_BE_REFUNDED.getStatusKey()) {
			        	holder.statusView.setBackgroundResource(R.drawable.status_wait_bg);
			        	
			        }else {
			        	holder.statusView.setBackgroundResource(R.drawable.status_finish_bg);
			        }
			        
			        // The badge shows only for unread orders whose status key is above
			        // TO_BE_ANSWERED. Both branches set the visibility, because a recycled row
			        // still carries the previous order's badge state.
			        if(nOrderStatus > SeekStatusEnum.TO_BE_ANSWERED.getStatusKey() && svUserSeekOrder.getHaveRead().intValue() == 0){
			        	holder.badge.show();
						holder.badge.setText("1");
			        }
			        else {
			        	holder.badge.hide();
			        }

				}

			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public final class ViewHolder {
			public RelativeLayout visitLayout;
			public ImageView visitImage;
			public TextView questionView;
			public TextView operateTimeView;
			public TextView refreshtimeView;
			public TextView statusView;
			public BadgeView  badge;
		}

	} 
	
	/**
	 * obj holds the server message on EXECUTE_ERROR and the order list on LOAD_SEEKORDERS_SUCCESS.
	 * The loading dialog is hidden after every message; one that comes after the fragment left its
	 * activity is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return;

			switch (msg.what) {
			case Constant.EXCEPTION_ERROR:

				// Passing false stops the pull animation but keeps the old "last refreshed" label,
				// since nothing new arrived.
				afterRefresh(false);
				Toast.makeText(getActivity(), "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.CONNECT_ERROR:
				afterRefresh(false);
				Toast.makeText(getActivity(), "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXECUTE_ERROR:
				afterRefresh(false);
				Toast.makeText(getActivity(), getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.LOAD_SEEKORDERS_SUCCESS:
				afterRefresh(true);
				// The list is shown as delivered; an empty list simply leaves no rows.
				seekList = (List<SvUserSeekOrder>)msg.obj;
				seekListAdapter.notifyDataSetChanged();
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
	 * Without Wi-Fi or mobile data it posts CONNECT_ERROR and never shows the dialog. Otherwise it
	 * shows the dialog, warns when only mobile data is up, and requests the orders of the cached
	 * current user, with the answer coming back on the handler.
	 */
	private void loadSeekOrders(){
		
		boolean isWifi = NetworkDetector.wifiIsActive(getActivity());
		boolean isG3 = NetworkDetector.G3IsActive(getActivity());
		
		if (!isWifi && !isG3) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
			return;
		}
		dialog.show();
		animation.start();
		
		if (!isWifi) {
			Toast.makeText(getActivity(), "wifi不可用",
					Toast.LENGTH_SHORT).show();
		}
		ContactUtil.getInstance().getSeekOrders(CacheDataUtil.getInstance().getCurLineUser().getId(),handler);
	}
	
	/**
	 * Runs on every handler outcome, so the pull header never stays stuck spinning. Only a real
	 * refresh stamps the time it finished.
	 */
	private void afterRefresh(boolean bRealRefresh){
		seekListView.stopRefresh();
	    seekListView.stopLoadMore();
	    
	    if(bRealRefresh) {
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss"); 
		    Date curDate = new Date(System.currentTimeMillis());
		    seekListView.setRefreshTime(formatter.format(curDate));   
	    }
	}
}
