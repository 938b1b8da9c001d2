/*
 * Shows the address book as an alphabetically sectioned list with a letter side bar and a search
 * box. initview reads the user JSON cached under "addressbook" and posts DateThread. DateThread
 * turns each name into an initial, groups users into header and user Items via setlist, and wires
 * the adapter to the side bar. Typing posts the search runnable, which filters through
 * HanziSearchUtil and swaps in a new adapter; clearing the text restores the full grouped list. A
 * floating letter overlay is added to the window in initview and removed in onDestroyView.
 */
package com.obnenex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.R;
import com.obnenex.activity.MyCardActivity;
import com.obnenex.adapter.MyContactAdapter;
import com.obnenex.bean.Item;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.HanziSearchUtil;
import com.obnenex.view.PinnedSectionListView;
import com.obnenex.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ContactFragment extends Fragment {
	private View view;
	private TextView overlay,tv_seacher;

	private QuickAlphabeticBar mQuickAlphabeticBar;
	private MyContactAdapter mContactAdapter = null;
	private Handler handler;
	/**
	 * Ordered set of section letters. Insertion order decides section order, so "#" comes ahead of
	 * A–Z because it is added first.
	 */
	private LinkedHashSet<String> TitleStr;
	private EditText editText;
	private List<UserBean> userBeans;
	/**
	 * items holds the full grouped list shown when the search box is empty. items2 is passed to
	 * HanziSearchUtil.search along with the users.
	 */
	private ArrayList<Item> items;
	private ArrayList<Item> items2;
	private ArrayList<String> strings;
	private String[] tstr;
	private PinnedSectionListView pinnedSectionListView;
	private String keyword;
	/**
	 * False while the box holds a non-empty keyword. It is passed to getFirstPinYin1 when initials
	 * are computed.
	 */
	private boolean search = true;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		view = inflater.inflate(R.layout.fragment_comm_contact, container,false);
		initview();
		return view;
	}

	private void initview() {
		tv_seacher=(TextView)view.findViewById(R.id.tv_seacher);
		
		view.findViewById(R.id.contact_topview).setVisibility(View.GONE);
		editText = (EditText) view.findViewById(R.id.et_search);
		editText.addTextChangedListener(textWatcher);

		pinnedSectionListView = (PinnedSectionListView) view
				.findViewById(R.id.lv_contact_list);
		
		pinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Item item = (Item) parent.getAdapter().getItem(position);
				// Only type 0 rows (users) react to taps. Type 1 rows are section headers whose
				// user is null.
				if (item.type == 0) {
					Intent intent = new Intent(getActivity(),MyCardActivity.class);
					intent.putExtra("uid", item.userBean.getUid());
					intent.putExtra("name", item.userBean.getName());
					intent.putExtra("iflag", 1);
					startActivity(intent);
				}
			}
		});
		items = new ArrayList<Item>();
		items2 = new ArrayList<Item>();
		strings = new ArrayList<String>();
		TitleStr = new LinkedHashSet<String>();
		mQuickAlphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.MyLetterListView01);

		// Created on the thread running onCreateView. Both runnables below are Thread objects that
		// are posted here, not started, so their run() executes on this handler's thread and can
		// touch views.
		handler = new Handler();
		initOverlay();
		String data = ACache.get(getActivity().getApplicationContext())
				.getAsString("addressbook");
		// userBeans keeps this parsed order. setlist pairs each initial with its user by that
		// shared index.
		userBeans = JSON.parseArray(data, UserBean.class);
		editText.setHint("在全部" + userBeans.size() + "个联系人中搜索");
		handler.post(DateThread);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@SuppressLint("DefaultLocale")
		@Override
		public void afterTextChanged(Editable s) {
			keyword = s.toString();
			search = false;

			// An empty keyword reuses the prebuilt items list instead of searching, and shows the
			// letter bar again.
			if (keyword.isEmpty()) {
				
				tv_seacher.setVisibility(View.GONE);
				mContactAdapter = new MyContactAdapter(getActivity(), items);
				pinnedSectionListView.setAdapter(mContactAdapter);
				mQuickAlphabeticBar.setVisibility(View.VISIBLE);
				
				search = true;
			}else {
				
				// Removing the pending post first means fast typing queues at most one search.
				// That search reads whatever keyword holds when it runs.
				handler.removeCallbacks(thread);
				handler.post(thread);
			}
		}
	};

	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			ArrayList<Item> itemList = HanziSearchUtil.search(keyword,
					userBeans, items2);
			// tv_seacher is shown only when the search returns nothing.
			if(itemList.size()>0){
				tv_seacher.setVisibility(View.GONE);
			}else{
				tv_seacher.setVisibility(View.VISIBLE);
			}
			mContactAdapter = new MyContactAdapter(getActivity(), itemList);
			pinnedSectionListView.setAdapter(mContactAdapter);
			mContactAdapter.notifyDataSetChanged();
			// The letter bar stays hidden while a search result is shown. Clearing the box brings
			// it back.
			mQuickAlphabeticBar.setVisibility(View.GONE);
			pinnedSectionListView.setVisibility(View.VISIBLE);
		}
	});

	Thread DateThread = new Thread(new Runnable() {
		public void run() {
			// One initial string per user, in the same order as userBeans.
			for (int i = 0; i < userBeans.size(); i++) {
				String name = userBeans.get(i).getName();
				strings.add(HanziSearchUtil.getFirstPinYin1(name, search));
			}
			setlist(strings);
			mContactAdapter = new MyContactAdapter(getActivity(), items);
			pinnedSectionListView.setAdapter(mContactAdapter);
			// Hands the adapter, the list and the overlay view added in initOverlay to the side
			// bar.
			mQuickAlphabeticBar.setmSelectIndex(mContactAdapter);
			mQuickAlphabeticBar.setQuickAlphabeticLv(pinnedSectionListView);
			mQuickAlphabeticBar.setSelectCharTv(overlay);
		}
	});

	// 按名称首字母分组生成列表项
	private void setlist(List<String> initials) {
		// First pass: if any name's initial is "#", "#" enters the set before any letter and
		// becomes the first section.
		for (int i = 0; i < initials.size(); i++) {
			if (initials.get(i).substring(0, 1).equalsIgnoreCase("#")) {
				TitleStr.add("#");
			}
		}
		// Second pass tests A to Z (65 is 'A') case-insensitively. Letters enter the set in
		// alphabetical order regardless of user order.
		for (char sortString = 0; sortString < 26; sortString++) {
			for (int j = 0; j < initials.size(); j++) {
				if (String.valueOf((char) (sortString + 65)).equalsIgnoreCase(
						initials.get(j).substring(0, 1))) {
					TitleStr.add(String.valueOf((char) (sortString + 65)));
				}
			}
		}
		tstr = TitleStr.toArray(new String[0]);
		// Each section gets a header Item (type 1), then its users (type 0) in userBeans order.
		// For example, initials ["b", "A", "#"] give sections #, A, B and items [#, user 3, A,
		// user 2, B, user 1]. A user whose initial is neither "#" nor a letter A–Z gets no section
		// and is left out of items.
		for (char i = 0; i < tstr.length; i++) {
			Item item0 = new Item(1, tstr[i], null);
			items.add(item0);
			for (int j = 0; j < initials.size(); j++) {
				if (tstr[i].equalsIgnoreCase(initials.get(j).substring(0, 1))) {
					Item item = new Item(0, tstr[i], userBeans.get(j));
					items.add(item);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initOverlay() {
		// Inflated without a parent because it is attached straight to the WindowManager. It
		// starts invisible, and its flags make it neither focusable nor touchable, so it does not
		// take input.
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_contact_list_title, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onDestroyView() {
		// Set to null after removal so a repeated call does not try to remove it twice.
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeViewImmediate(overlay);
			overlay = null;
		}
		super.onDestroyView();
	}


}
