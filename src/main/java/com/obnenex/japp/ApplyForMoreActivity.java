/*
 * Shows a detail screen with two pages, each a ListView inside a ViewPager, kept in step with a
 * RadioGroup. onCreate reads two intent extras, builds both lists and adapters, wires the pager
 * and radio group, then posts a request whose JSON array response fills both lists. The first page
 * expands each entry that carries audio into the entry itself plus one row per recording. Tapping
 * a row whose view type is not 0 animates its icon and plays that clip through MediaManager, which
 * the lifecycle callbacks pause, resume and release.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.ApplyForMoreAdapter;
import com.obnenex.adapter.ApplyForMoreVoiceAdapter;
import com.obnenex.bean.FlowChartBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.MediaManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

public class ApplyForMoreActivity extends BaseActivity {

	/**
	 * Both ids are replaced in initView by the launching intent's extras and sent as body
	 * parameters in requestData; getStringExtra gives null when an extra is absent.
	 */
	private String gapp_id = "";
    private String did = "";
    /**
     * mList feeds the second page and chartBeans the first; both hold the same parsed bean
     * objects, so clearing audio in requestData also changes the matching entries in mList.
     */
    private ArrayList<FlowChartBean> mList;
    private ArrayList<FlowChartBean> chartBeans;
    private ArrayList<View> views;
    private TextView mTitle;
    private RadioGroup rg;
    private ViewPager vp;
    //两个适配器
	private ApplyForMoreVoiceAdapter adapter1;
	private ApplyForMoreAdapter adapter2;
	private ListView lv1;
	private ListView lv2;
	private View animView;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfor_more);
		initView();
		// initDate must run before setlistener, since the pager adapter reads views, and before
		// requestData, so the lists exist when the callback appends to them.
		initDate();
		setlistener();
		requestData();
	}
	
	private void initView() {
		mContext= this;
		gapp_id = getIntent().getStringExtra("gapp_id");
		did = getIntent().getStringExtra("did");
		
		rg = (RadioGroup) findViewById(R.id.applyfor_rg);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("流程详情");
		
		vp = (ViewPager) findViewById(R.id.applyfor_vp);
	}
	
	@SuppressLint("InflateParams")
	private void initDate() {
		mList = new ArrayList<FlowChartBean>();
		chartBeans = new ArrayList<FlowChartBean>();
		adapter1= new ApplyForMoreVoiceAdapter(mContext, chartBeans);
		adapter2= new ApplyForMoreAdapter(mContext, mList);
		views = new ArrayList<View>();
		// Only the inflated ListView is kept and added to views, so index 0 is the first page and
		// index 1 the second.
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_applyfor_more, null);
		lv1 = (ListView)view1.findViewById(R.id.applyfor_more_lv);
		lv1.setAdapter(adapter1);
		// Only the first page's list reacts to taps.
		lv1.setOnItemClickListener(itemClickListener);
		views.add(lv1);
		View view2 = LayoutInflater.from(mContext).inflate(R.layout.item_applyfor_more, null);
		lv2 = (ListView) view2.findViewById(R.id.applyfor_more_lv);
		lv2.setAdapter(adapter2);
		views.add(lv2);
	}

	private void setlistener() {
		vp.setOnPageChangeListener(pageChangeListener);
		vp.setAdapter(pAdapter);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_flow_message) {
					vp.setCurrentItem(0);
				}else {
					vp.setCurrentItem(1);
				}
			}
		});
	}
	
	private void requestData() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mdid",did);
		params.addBodyParameter("flag", "9");
		params.addBodyParameter("gapp_id",gapp_id);
		params.addBodyParameter("ktype","2");
		// The progress dialog opens in onStart and closes on both success and failure.
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				dialog.closeProgressDialog();
				//调整数据
				ArrayList<FlowChartBean> list= (ArrayList<FlowChartBean>) JSONArray.parseArray(data.result, FlowChartBean.class);
				// The second page receives every entry in response order, added before the loop
				// clears any audio field.
				mList.addAll(list);

				// Example: an entry with audio "p1,p2|t1,t2" becomes that entry with empty audio,
				// followed by two new rows with audio "p1|t1" and "p2|t2"; entries with empty
				// audio are copied as they are.
				for (int i = 0; i < list.size(); i++) {
					if (TextUtils.isEmpty(list.get(i).getAudio())) {
						chartBeans.add(list.get(i));
					}else {
						FlowChartBean cBean = list.get(i);
						String[] audios = cBean.getAudio().split("\\|");
						String[] paths = audios[0].split(",");
						String[] timers = audios[1].split(",");
						
						cBean.setAudio("");
						chartBeans.add(cBean);
						for (int j = 0; j < paths.length; j++) {
							FlowChartBean chartBean = new FlowChartBean();
							// Each path is paired with the time at the same index in the second
							// comma list.
							chartBean.setAudio(paths[j]+"|"+timers[j]);
							chartBeans.add(chartBean);
						}
					}
				}				
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(ApplyForMoreActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The pager always has two pages; instantiateItem returns the prebuilt view itself as the page
	 * key, so isViewFromObject only needs an identity check.
	 */
	PagerAdapter pAdapter= new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));    
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), position);
			return views.get(position);
		}
	};
	
	ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Checking the button fires the radio listener, which calls setCurrentItem with the
			// page already shown.
			if (position == 0) {
				rg.check(R.id.rb_flow_message);
			}else {
				rg.check(R.id.rb_flowchart);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows of view type 0 are ignored; only other types start playback.
			if(parent.getAdapter().getItemViewType(position) != 0){
                // The previously animating icon is reset to its static drawable first, so only one
                // icon animates at a time.
                if (animView != null) {
                    animView.setBackgroundResource(R.drawable.ad0);
                    animView = null;
                }
                animView = view.findViewById(R.id.flowchart_msg_record_iv);
                animView.setBackgroundResource(R.anim.animation_play_anim);
                AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                animation.start();

                // position indexes chartBeans directly, and only the path before "|" is passed to
                // the player.
                MediaManager.playSound(chartBeans.get(position).getAudio().split("\\|")[0],
                        new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// This resets whatever icon animView points to when playback ends.
								animView.setBackgroundResource(R.drawable.ad0);
							}
						});
            }
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused here, resumed in onResume and released in onDestroy.
		MediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaManager.release();
	}
}
