/*
 * Shows a pull-to-refresh, paged list of the current user's campaigns and opens the detail screen
 * for a tapped row. Refresh resets curPageIndex to 0 and empties campaignList. Both refresh and
 * load-more call loadCampaigns, which checks the network and asks ContactUtil for page
 * curPageIndex + 1 of PAGE_NUMBER items, with the answer posted to handler. The handler stops the
 * list's indicators, appends a non-empty page and advances the index, and turns off load-more when
 * a page comes back empty or short.
 */
package com.telromex.kbzs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telromex.kbzs.bean.CampaignInfo;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.ConvertUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.xlistview.XListView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的活动人界面
 *
 */
public class CampaignsFragment extends BaseFragment {
	
	/**
	 * Page size sent with each request. It is also the threshold for the last page: a page with
	 * fewer items ends paging.
	 */
	private static final int PAGE_NUMBER=10;
	/**
	 * Number of pages loaded so far. Requests ask for curPageIndex + 1, so the first request asks
	 * for page 1.
	 */
	private int curPageIndex = 0;
	
	private XListView campaignListView;
	private List<CampaignInfo> campaignList;
	private DisplayImageOptions options;
	private CampaignListAdapter campaignListAdapter;
	private NumberFormat numFormatter = NumberFormat.getNumberInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_campaigns, null);
		// The default icon covers loading, an empty URL and a failed download. Images are cached
		// in memory and on disk, and their EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.campaign_default_icon)
						.showImageForEmptyUri(R.drawable.campaign_default_icon)
						.showImageOnFail(R.drawable.campaign_default_icon)
						.cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.build();
		
		initContrls(view);
		initFragment();
		return view;
	}

	@Override
	protected void initFragment() {
		
	}
	
	private void initContrls(View view){
		campaignListView=(XListView)view.findViewById(R.id.campagins_list_view);
		campaignListView.setPullRefreshEnable(true);
		campaignListView.setPullLoadEnable(true);
		
		campaignListAdapter=new CampaignListAdapter(getActivity());
		campaignListView.setAdapter(campaignListAdapter);
		
		campaignListView.setXListViewListener(new XListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {
                        campaignListView.setPullRefreshEnable(true);
                        campaignListView.setPullLoadEnable(true);
                        // Clearing the rows and notifying the adapter before the request keeps
                        // stale rows off screen while page 1 is fetched.
                        curPageIndex = 0;
                        if (campaignList != null && campaignList.size() > 0) {
                            campaignList.clear();
                        }

                        if (campaignListAdapter != null) {
                            campaignListAdapter.notifyDataSetChanged();
                        }
                        loadCampaigns();
                    }

                    @Override
                    public void onLoadMore() {
                        // Load-more leaves the index alone; the handler advances it only after a
                        // page arrives.
                        loadCampaigns();
                    }
                });
		
		//查看活动详情
		campaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows that are not adapter items report id -1 and are ignored. The list's
                        // header row takes position 0, so the data index is position - 1.
                        if (id != -1) {
                            CampaignInfo campaignInfo=(CampaignInfo) campaignListAdapter.getItem(position-1);
                            Intent intent=new Intent();
                            intent.setClass(getActivity(), CampaignActivity.class);
                            Bundle mBundle=new Bundle();
                            mBundle.putSerializable("campaignInfo", campaignInfo);
                            intent.putExtras(mBundle);
                            startActivity(intent);
                        }
                    }
                });
		campaignListView.startRefresh();
	}	
	/**
     * 结束刷新，真正刷新时更新刷新时间
     * @param bRealRefresh
     */

    private void afterRefresh(boolean bRealRefresh) {
        campaignListView.stopRefresh();
        campaignListView.stopLoadMore();

        // Only a successful load updates the shown refresh time. Errors just stop the indicators.
        if (bRealRefresh) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            campaignListView.setRefreshTime(str);
        }
    }
    /**
         * 把加载到的活动追加到列表并刷新显示
         * @param mobileCampaigns
         */
        private void afterLoadCampaigns(List<CampaignInfo> mobileCampaigns) {
        // The list is created lazily when the first page arrives.
        if (campaignList == null) {
            campaignList = new ArrayList<CampaignInfo>();
        }

        campaignList.addAll(mobileCampaigns);

        if (campaignListAdapter == null) {
            campaignListAdapter = new CampaignListAdapter(getActivity());
            campaignListView.setAdapter(campaignListAdapter);
        } else {
            campaignListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载我已参与活动列表
     */
    private void loadCampaigns(){
    	// With neither wifi nor mobile data, CONNECT_ERROR is posted so the indicators still stop.
    	// Mobile data without wifi only shows a toast and the load continues.
    	boolean wifiIsActive=NetworkDetector.wifiIsActive(getActivity());
    	boolean g3IsActive=NetworkDetector.G3IsActive(getActivity());
    	
    	if(!wifiIsActive&&!g3IsActive){
    		handler.sendEmptyMessage(Constant.CONNECT_ERROR);
    		return ;
    	}
    	else if(!wifiIsActive){
    		Toast.makeText(getActivity(), "wifi不可用", Toast.LENGTH_SHORT).show();
    	}
    	
        // Page numbers start at 1. After two pages curPageIndex is 2, so this asks for page 3 with
        // 10 items. getCurLineUser must return a user here.
        ContactUtil.getInstance().getUserDingdfCampaigns(CacheDataUtil.getInstance().getCurLineUser().getId(), curPageIndex + 1, PAGE_NUMBER, "", handler);
    }
	
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An answer that comes after the fragment left its activity is dropped.
            if (getActivity() == null) return;
            // EXECUTE_ERROR shows the text carried in obj, or the fallback when it is null. The other
            // errors show fixed texts. Both load codes carry the loaded list.
            switch (msg.what) {
                case Constant.EXECUTE_ERROR:
                    afterRefresh(false);
                    Toast.makeText(getActivity(),getMessage(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case Constant.EXCEPTION_ERROR:
                    afterRefresh(false);
                    Toast.makeText(getActivity(),"出异常了~！", Toast.LENGTH_SHORT).show();
                    break;
                case Constant.CONNECT_ERROR:
                    afterRefresh(false);
                    Toast.makeText(getActivity(), "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
                    break;
                case Constant.LOAD_FIRST_SUCCESS:
                case Constant.LOAD_NEXT_SUCCESS:
                    afterRefresh(true);
                    List<CampaignInfo> mobilecampaigns=(List<CampaignInfo>)msg.obj;
                    // An empty or null page turns off load-more without changing the index, so a
                    // later refresh starts over from page 1.
                    if(mobilecampaigns==null||mobilecampaigns.size() == 0){
                        campaignListView.setPullLoadEnable(false);
                        Toast.makeText(getActivity(), "没有更多的内容了-_-|", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        curPageIndex++;
                        // With PAGE_NUMBER 10, a page of 7 items advances the index and is
                        // appended, and load-more is turned off because no further page can
                        // follow. A full page of 10 leaves load-more on.
                        if (mobilecampaigns.size() < PAGE_NUMBER) {
                            campaignListView.setPullLoadEnable(false);
                        }
                        afterLoadCampaigns(mobilecampaigns);
                    }
                    break;
            }
        }
    };
    
    private class CampaignListAdapter extends BaseAdapter{

        private Context context;

        public CampaignListAdapter(Context context){
            this.context=context;
        }


        @Override
        public int getCount() {
            // Returns 0 before the first page arrives, so the list starts empty instead of reading
            // a null list.
            return campaignList!=null?campaignList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return campaignList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so data rows never report -1 to the click
            // listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            CampaignInfo campaignInfo=campaignList.get(position);
            // A new row inflates its layout once and caches the looked-up views in a holder stored
            // as the view's tag. Recycled rows reuse that holder instead of searching again.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView=View.inflate(context, R.layout.item_campaign_content, null);
                holder.titleView=(TextView)convertView.findViewById(R.id.item_campaign_title_text);
                holder.publicTimeView=(TextView)convertView.findViewById(R.id.item_campaign_time_text);
                holder.priceView=(TextView)convertView.findViewById(R.id.item_campaign_price_text);
                holder.contentView=(TextView)convertView.findViewById(R.id.item_campaign_content_text);
                holder.imageView=(ImageView)convertView.findViewById(R.id.item_campaign_image);
                convertView.setTag(holder);
            }
            else{
                holder=(ViewHolder)convertView.getTag();
            }

            if(campaignInfo!=null){
                holder.publicTimeView.setText(ConvertUtil.getParamFormatDate(campaignInfo.getCreateDate(),"yyyy-MM-dd"));
                holder.titleView.setText(ConvertUtil.getParamString(campaignInfo.getTitle()));
                holder.priceView.setText(ConvertUtil.getParamString(campaignInfo.getPrice()));
                
                // A missing price shows as 0. The default-locale formatter adds grouping, so
                // 1234.5 becomes ￥1,234.5元 where commas group digits.
                Float price = campaignInfo.getPrice()==null?0F:campaignInfo.getPrice().floatValue();
                holder.priceView.setText("￥"+numFormatter.format(price)+"元");
                
                holder.contentView.setText(ConvertUtil.getParamString(campaignInfo.getActivityContentText()));
                //图片显示
                String picUrl=ContactUtil.getInstance().getHostUrl()+"/"+StringUtils.resolveCNEncoder(campaignInfo.getHomePageImageUrl());
            	ImageLoader.getInstance().displayImage(picUrl, holder.imageView,options, null);
            }
            return convertView;
        }

        /**
         * Holds the row's views so getView looks each one up only once per inflated row.
         */
        public final class ViewHolder{
            public TextView titleView;//活动标题
            public TextView publicTimeView;//发布时间
            public TextView priceView;//活动价格
            public TextView contentView;//活动内容
            public ImageView imageView;//活动图片
        }
    }
}
