/*
 * Hosts a three-page ViewPager: a conversation list from the imkit library, a FrameFragment and a
 * ContactFragment. The three tab TextViews switch pages through onClick. The page change listener
 * restyles the tabs so that the selected one uses title_bg_color and its focused drawable, while
 * the others use title_text_color and their normal drawables. The mNew button opens a popup whose
 * two entries both start ChoosePeoActivity, each with its own "request" extra. onCreate must run
 * initView before initData and initPager, because both use the views it looks up.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.fragment.ContactFragment;
import com.obnenex.fragment.FrameFragment;
import com.obnenex.utils.DensityUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯 聊天 框架
 */
public class SecondActivity extends BaseActivity implements View.OnClickListener {
    private TextView mChat;
    private TextView mFrame;
    private TextView mAddressBook;
    private TextView mNew;
    private ViewPager vp;
    private PopupWindow mPopupWindow;
    private ConversationListFragment mConversationListFragment = null;
    /**
     * The page order is 0 conversations, 1 frame, 2 contacts. It must match the indexes used in
     * onClick and onPageSelected.
     */
    private List<Fragment> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second);
        initView();
        initData();
        initPager(0);
    }

    /**
     * 初始化ViewPager
     */
    private void initPager(int index) {
        list = new ArrayList<Fragment>();
        FrameFragment frameFragment = new FrameFragment();
        ContactFragment contactFragment = new ContactFragment();
        list.add(initConversationList());
        list.add(frameFragment);
        list.add(contactFragment);
        // The adapter reads list, so the list has to be filled before the adapter is set.
        vp.setAdapter(new AppPagerAdapter(getSupportFragmentManager()));
        vp.setOnPageChangeListener(pageChangeListener);
        // With a limit of 3, every page is at most two steps from the current one, so all three
        // fragments stay alive when switching tabs.
        vp.setOffscreenPageLimit(3);
    }

    private void initView() {
        mChat = (TextView) findViewById(R.id.commun_chat);
        mFrame = (TextView) findViewById(R.id.commun_frame);
        mAddressBook = (TextView) findViewById(R.id.commun_address_book);
        mNew = (TextView) findViewById(R.id.commun_new);
        vp = (ViewPager) findViewById(R.id.commun_vp);
    }

    private void initData() {
        // Gives the tabs their page-0 styling. The page change listener is attached after the
        // adapter, so the first page's look comes only from here.
        mChat.setTextColor(getResources().getColor(R.color.title_bg_color));
        mChat.setBackgroundResource(R.drawable.apphub_top_left_focused);
        mFrame.setTextColor(getResources().getColor(R.color.title_text_color));
        mFrame.setBackgroundResource(R.drawable.apphub_top_middle_normal);
        mAddressBook.setTextColor(getResources().getColor(R.color.title_text_color));
        mAddressBook.setBackgroundResource(R.drawable.apphub_top_right_normal);
        mChat.setOnClickListener(this);
        mFrame.setOnClickListener(this);
        mAddressBook.setOnClickListener(this);
        mNew.setOnClickListener(this);
    }

    /***
     * 消息主页面
     */
    private Fragment initConversationList() {
        // Creates and configures the fragment once per activity instance; later calls return the
        // same object.
        if (mConversationListFragment == null) {

            mConversationListFragment = ConversationListFragment.getInstance();

            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话聚合显示
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                    .build();

            mConversationListFragment.setUri(uri);

            return mConversationListFragment;
        } else {
            return mConversationListFragment;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Position 0 highlights chat and 1 highlights frame; every other position, in practice
            // 2, highlights the address book.
            if (position == 0) {
                mChat.setTextColor(getResources().getColor(R.color.title_bg_color));
                mChat.setBackgroundResource(R.drawable.apphub_top_left_focused);
                mFrame.setTextColor(getResources().getColor(R.color.title_text_color));
                mFrame.setBackgroundResource(R.drawable.apphub_top_middle_normal);
                mAddressBook.setTextColor(getResources().getColor(R.color.title_text_color));
                mAddressBook.setBackgroundResource(R.drawable.apphub_top_right_normal);
            } else if (position == 1) {
                mChat.setTextColor(getResources().getColor(R.color.title_text_color));
                mChat.setBackgroundResource(R.drawable.apphub_top_left_normal);
                mFrame.setTextColor(getResources().getColor(R.color.title_bg_color));
                mFrame.setBackgroundResource(R.drawable.apphub_top_middle_focused);
                mAddressBook.setTextColor(getResources().getColor(R.color.title_text_color));
                mAddressBook.setBackgroundResource(R.drawable.apphub_top_right_normal);
            } else {
                mChat.setTextColor(getResources().getColor(R.color.title_text_color));
                mChat.setBackgroundResource(R.drawable.apphub_top_left_normal);
                mFrame.setTextColor(getResources().getColor(R.color.title_text_color));
                mFrame.setBackgroundResource(R.drawable.apphub_top_middle_normal);
                mAddressBook.setTextColor(getResources().getColor(R.color.title_bg_color));
                mAddressBook.setBackgroundResource(R.drawable.apphub_top_right_focused);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    public class AppPagerAdapter extends FragmentPagerAdapter {

        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragments from list rather than creating new ones, so the
            // cached conversation fragment is the one shown.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    private void showPop() {
        // The popup and its click listeners are built on the first tap only; later taps reuse the
        // same window.
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_chat, null);
            TextView single = (TextView) contentView.findViewById(R.id.pw_framework_single);
            TextView addchat = (TextView) contentView.findViewById(R.id.pw_framework_addchat);
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setFocusable(true);
            // outside can be touched
            mPopupWindow.setOutsideTouchable(true);
            // set background
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both popup entries open ChoosePeoActivity and differ only in the request
                    // extra, 9 here and 7 below. Each closes the popup after starting the
                    // activity.
                    Intent intent = new Intent(SecondActivity.this, ChoosePeoActivity.class);
                    intent.putExtra("request", 9);
                    startActivity(intent);
                    mPopupWindow.dismiss();
                }
            });
            addchat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SecondActivity.this, ChoosePeoActivity.class);
                    intent.putExtra("request", 7);
                    startActivity(intent);
                    mPopupWindow.dismiss();
                }
            });
        }
        // Converts 50dp to pixels, so a density of 2.0 gives 100 px. The status bar height is
        // added, so the popup sits at the top right just under the title area.
        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        mPopupWindow.showAtLocation(mNew, Gravity.RIGHT | Gravity.TOP, 0, y + DensityUtil.getStatusBarHeight(this));

    }

    @Override
    public void onClick(View v) {
        // Tabs only change the page; the restyling is done by the page change listener, which the
        // page change triggers.
        switch (v.getId()) {
            case R.id.commun_chat:
                vp.setCurrentItem(0);
                break;
            case R.id.commun_frame:
                vp.setCurrentItem(1);
                break;
            case R.id.commun_address_book:
                vp.setCurrentItem(2);

                break;
            case R.id.commun_new:
                showPop();
                break;
        }
    }
}
