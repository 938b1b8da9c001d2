/*
 * Lists the Wi-Fi access points from the last scan so the user can tick the ones that count for an
 * attendance setting, then returns the ticked ones to the caller. onCreate reads the current
 * setting bean, then initData records the connected BSSID before building the list, because the
 * list builder uses it to move the connected network to the top and the adapter uses it to label
 * that row. Access points whose BSSID appears in the setting's comma-separated wifi_addr start
 * ticked. Taps toggle the flag on the shared bean list, and the confirm button returns copies of
 * the ticked beans inside a Bundle under "bean".
 */
package com.obnenex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.AttendSettingsDetailBean;
import com.obnenex.bean.AttendWIFIBean;
import com.obnenex.utils.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttendSettingWIFIActivity extends BaseActivity implements View.OnClickListener{
	private ListView lv_wifi;
	private AttendWIFIAdapter adapter;
	private TextView tv_title;
	
	private List<AttendWIFIBean> listWifiBeans;
	private AttendSettingsDetailBean wifiBean;
	private String netMac;
	private TextView textTitleRight2;		//右上角确定
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_setting_wifi);
		
		Intent intent = getIntent();
		wifiBean = (AttendSettingsDetailBean) intent.getSerializableExtra("bean");
		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView)findViewById(R.id.textTitleName);
		tv_title.setText("选择WI-FI");
		lv_wifi = (ListView)findViewById(R.id.lv_wifi);
		
		textTitleRight2 = (TextView) findViewById(R.id.textTitleRight2);
		textTitleRight2.setText("确定");
		textTitleRight2.setOnClickListener(this);
	}

	private void initData() {
		getUseWIFI();
		// listWifiBeans is still null at this point, so the method creates the list.
		listWifiBeans = getlistWifiBeans(listWifiBeans);
		
		adapter = new AttendWIFIAdapter(listWifiBeans,this);
		lv_wifi.setAdapter(adapter);
		
		lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bean is changed in place in the list the adapter shares, so
				// notifyDataSetChanged redraws its checkbox.
				AttendWIFIBean bean = (AttendWIFIBean)parent.getAdapter().getItem(position);
				if (!bean.isBl_isCheak()) {
					bean.setBl_isCheak(true);
				}else {
					bean.setBl_isCheak(false);
				}
				
				adapter.notifyDataSetChanged();
			}

		});
	}
	
    public List<AttendWIFIBean> getlistWifiBeans(List<AttendWIFIBean> listWifiBeans) { 
    	if(listWifiBeans == null){
    		listWifiBeans = new ArrayList<AttendWIFIBean>();
    		
    	}

    	String wifiServiceName = Context.WIFI_SERVICE; 
        WifiManager manager = (WifiManager)getSystemService(wifiServiceName); 
        // getScanResults gives the results of the most recent scan; no new scan is started here.
        List<ScanResult> wifiServiceList = manager.getScanResults();
        //得到扫描结果
        if(wifiServiceList != null){
	        for(int i = 0;i<wifiServiceList.size();i++) { 
	         	AttendWIFIBean bean = new AttendWIFIBean();
	         	bean.setWifi_name(wifiServiceList.get(i).SSID);
	         	bean.setRoute_Mac(wifiServiceList.get(i).BSSID);
	         	
	         	//判断是否已被选择
	         	if(wifiBean != null && wifiBean.getWifi_addr() != null){
	         		// E.g. wifi_addr "aa,bb" splits to ["aa","bb"], and a scanned BSSID "bb"
	         		// starts ticked.
	         		String[] wifiMac = wifiBean.getWifi_addr().split(",");
	         		bean.setBl_isCheak(isSameMac(wifiMac, bean.getRoute_Mac()));
	         	}else {
					bean.setBl_isCheak(false);
				}
	         	
	         	listWifiBeans.add(bean);
	        }
	        
	        //如果有匹配到正在使用的wifi 将其放到第一位
	        for (int i = 0; i < listWifiBeans.size(); i++) {
				// Each match is swapped with index 0, so the connected access point ends up first;
				// with [A,B,C] and C connected, C and A trade places, giving [C,B,A].
				if(listWifiBeans.get(i).getRoute_Mac().equals(netMac)){
					AttendWIFIBean bean = listWifiBeans.get(0);
					listWifiBeans.set(0, listWifiBeans.get(i));
					listWifiBeans.set(i, bean);
				}
			}
        }
        
        return listWifiBeans;
    }
    
    /**
     * 判断是否能匹配到已选mac
     * @param wifiMac			//已选择的
     * @param route_mac			//wifi
     */
    public boolean isSameMac(String[] wifiMac,String route_mac){
    	// Exact, case-sensitive string comparison that stops at the first match.
    	boolean bl_is = false;
    	for (int i = 0; i < wifiMac.length; i++) {
			if(wifiMac[i].equals(route_mac)){
				bl_is = true;
				break;
			}
		}
    	
    	return bl_is;
    }
    
    public void getUseWIFI() {
    	//获取正在使用的wifi mac
    	WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        // When Wi-Fi is off, netMac stays null, so no row is moved or labelled as connected.
        if (mWifi.isWifiEnabled()) { 
        	WifiInfo wifiInfo = mWifi.getConnectionInfo(); //获取连接信息  
        	netMac = wifiInfo.getBSSID(); 
        } 
    } 
    
    /**
     * 之后返回选择上的wifi
     */
	private List<AttendWIFIBean>  getSureBeans(List<AttendWIFIBean> listBeans) {
		// Builds new beans holding only name and BSSID with the flag set, so later edits to the
		// screen's list do not change the returned list.
		List<AttendWIFIBean> list = new ArrayList<AttendWIFIBean>();
		for (int i = 0; i < listBeans.size(); i++) {
			if (listBeans.get(i).isBl_isCheak()) {
				AttendWIFIBean bean = new AttendWIFIBean();
				bean.setRoute_Mac(listBeans.get(i).getRoute_Mac());
				bean.setWifi_name(listBeans.get(i).getWifi_name());
				bean.setBl_isCheak(true);
				list.add(bean);
			}
		}
			return list;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textTitleRight2:
			//返回选择的wifi
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			// The list is wrapped in a Bundle and that Bundle is the "bean" extra, so the caller
			// must read the Bundle first and then its own "bean" entry.
			bundle.putSerializable("bean", (Serializable) getSureBeans(listWifiBeans));
			it.putExtra("bean", bundle);
			setResult(RESULT_OK, it);
			AppManager.getAppManager().finishActivity(this);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adapter over the activity's list; it reads netMac from the enclosing activity to decide
	 * which row gets the connected-network label.
	 */
	class AttendWIFIAdapter extends BaseAdapter {
		private List<AttendWIFIBean> listWifiBeans;
		private Context context;

		public AttendWIFIAdapter(List<AttendWIFIBean> listWifiBeans,Context context) {
			this.listWifiBeans = listWifiBeans;
			this.context = context;
		}
		@Override
		public int getCount() {
			if (listWifiBeans==null||listWifiBeans.size()==0) {
				return 0;
			}else {
			return listWifiBeans.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return listWifiBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view gets a ViewHolder that stores itself as the view's
			// tag, and a reused view takes it back from the tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_attendsettingwifi_list, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_name.setText(listWifiBeans.get(position).getWifi_name());
			
			if (listWifiBeans.get(position).getRoute_Mac().equals(netMac)) {
				holder.tv_useWIFI_now.setText("当前连接wifi");
				holder.tv_useWIFI_now.setVisibility(View.VISIBLE);
			}else {
			// INVISIBLE rather than GONE keeps each row's layout the same whether or not the label
			// shows.
			holder.tv_useWIFI_now.setVisibility(View.INVISIBLE);
			}
			holder.cb_choice.setChecked(listWifiBeans.get(position).isBl_isCheak());
			
			return convertView;
		}

		final class ViewHolder {
			private TextView tv_name;
			private TextView tv_useWIFI_now;//当前使用的wifi
			private CheckBox cb_choice;
			public ViewHolder(View convertView) {
				tv_name = (TextView) convertView.findViewById(R.id.tv_name); //wifi名称
				tv_useWIFI_now = (TextView) convertView.findViewById(R.id.tv_useWIFI_now);
				cb_choice = (CheckBox) convertView.findViewById(R.id.cb_choice);//选择框

				convertView.setTag(this);
			}

		}

	}
	
}
