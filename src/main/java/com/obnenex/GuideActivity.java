/*
 * First-run guide that pages through three full-screen images in a ViewPager, with a row of dot
 * indicators below. initView inflates one page view and one dot per image and then installs the
 * adapter. The adapter fills each stored page when it is needed, and the page listener moves the
 * highlighted dot. Only page index 2 shows a button; it opens LoginActivity, saves "guide" as true
 * and finishes this screen.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

	private LinearLayout gallery_out;
	private List<View> contains;
	private ViewPager  pager;
	private View viewLayout;
	/**
	 * This array sets the number of pages, the number of dots and the page order.
	 */
	private int[] Resource = new int[] {R.drawable.guideim1, R.drawable.guideim2
			, R.drawable.guideim3};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		AppManager.getAppManager().addActivity(this);
		pager = (ViewPager) findViewById(R.id.pager_container);
		gallery_out = (LinearLayout) findViewById(R.id.movie_sing_add_pic);
		contains = new ArrayList<View>();

		initView();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	/* 装载数据	 */
	void initView(){
		// Page views are inflated once here and reused by instantiateItem instead of being created
		// per call.
		for (int i=0;i<Resource.length;i++) {
			View viewLayout = View.inflate(this, R.layout.item_guide_viewpager, null);
			contains.add(viewLayout);
		}
		
		
		// Clears old dots so that each child index equals its page index, which onPageSelected
		// depends on.
		gallery_out.removeAllViews();
		for (int i =0;i<Resource.length;i++){
			ImageView img = new ImageView(this);
			img.setBackgroundResource(R.drawable.page_indicator_unfocused);
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, not dp.
			lay.setMargins(10, 10, 10, 10);
			img.setLayoutParams(lay);
			gallery_out.addView(img);
		}
		
		PagerAdapter mPagerAdapter = new MyPagerAdapter();   
		pager.setAdapter(mPagerAdapter); 
		//设置预加载页数
		pager.setOffscreenPageLimit(mPagerAdapter.getCount());

		// The first dot is set by hand because no page-selected event fires for the first page, 0.
		gallery_out.getChildAt(0).setBackgroundResource(R.drawable.page_indicator_focused);
		pager.setClipChildren(false);
		pager.setOnPageChangeListener(new GuidePageChangeListener());

	}
	
	private class MyPagerAdapter extends PagerAdapter{  
		  
	        @Override 
	        public int getCount() { 
	            return Resource.length; 
	        } 
	  
	        @Override 
	        public boolean isViewFromObject(View arg0, Object arg1) { 
	            // Each page's key object is its view, because instantiateItem returns the view it
	            // adds.
	            return arg0 == arg1; 
	        } 
	  
	 
	        @Override
	        public Object instantiateItem(ViewGroup container, final int position) {
	        	// The field is overwritten on each call and only holds the page built last.
	        	viewLayout =  contains.get(position);
	        	ImageView img = (ImageView) viewLayout.findViewById(R.id.iv_guide_item);
	        	Button btn = (Button) viewLayout.findViewById(R.id.btn_guide_on);
	            img.setScaleType(ImageView.ScaleType.FIT_XY);
	            img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	            img.setImageResource(Resource[position]);
	        	// Index 2 is the final page only while Resource holds three images.
	        	if (position == 2) {
	        		btn.setVisibility(View.VISIBLE);
	        		btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
							startActivity(intent);
							Cfg.saveBool(getApplicationContext(), "guide", true);
							AppManager.getAppManager().finishActivity(GuideActivity.this);
						}
					});
				} else {
				   btn.setVisibility(View.GONE);
				}
	            container.addView(contains.get(position)); 
	            return contains.get(position);
	        } 
	  
	        @Override 
	        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) { 
	        	arg0.removeView((View) arg2); 
	        } 
	    } 

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Resets every dot and then highlights the selected one; this needs one dot per image,
			// at the same child index as its page.
			for (int i = 0; i < Resource.length; i++) {
				gallery_out.getChildAt(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			gallery_out.getChildAt(position).setBackgroundResource(R.drawable.page_indicator_focused);

		}

	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(this);
	}
	public void back(View v){
		AppManager.getAppManager().finishActivity(this);
	}
}
