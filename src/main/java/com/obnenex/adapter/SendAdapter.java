/*
 * Backs a grid of picked image paths for a new post, capped at nine, with an add-image tile after
 * them while fewer than nine are held. Tapping the tile sets how many more pictures the picker may
 * return and starts ImageGridActivity for a result. Tapping a picture's delete icon removes it
 * from the shared list and notifies the MySendItemClick callback.
 */
package com.obnenex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnenex.R;
import com.obnenex.internface.MySendItemClick;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.Info;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;

import java.util.List;

public class SendAdapter extends BaseAdapter {

    private int widthPixels;
    private Activity mContext;
    private List<String> mList;
    private MySendItemClick itemClick;

    public SendAdapter(Activity mContext, List<String> mList, MySendItemClick mySendItemClick) {

        this.mContext = mContext;
        this.mList = mList;
        this.itemClick = mySendItemClick;
        // Tile side for four columns is the screen width less 35dp of spacing, divided by 4 in
        // integer math. For example, 1080px with 35dp as 105px gives 975 / 4 = 243.
        this.widthPixels = (Info.widthPixels - DensityUtil.dip2px(mContext, 35.0F)) / 4;
    }

    @Override
    public int getCount() {
        // One extra cell holds the add tile unless nine pictures are already held; for example, 3
        // paths give 4 cells and 9 paths give 9.
        return mList.size() == 9 ? mList.size() : mList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_newsay_picture, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.newsay_picture_iv);
            holder.iv.setLayoutParams(new FrameLayout.LayoutParams(widthPixels, widthPixels));
            holder.del = (ImageView) convertView.findViewById(R.id.newsay_picture_del);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The add tile is the cell just past the last path.
        if (mList.size() != 9 && position == mList.size()) {
            holder.iv.setClickable(true);
            holder.del.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.btn_addimage);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 最多可再选的图片数
                    BitmapBucket.max = 9 - mList.size();
                    // With 3 pictures picked, the max set above lets the picker return 6 more.
                    // Request code 5 identifies this result to the hosting activity.
                    Intent intent = new Intent(mContext, ImageGridActivity.class);
                    mContext.startActivityForResult(intent, 5);
                }
            });

        } else {
            UtilsTool.imageloadlittle(mContext, holder.iv, mList.get(position));
            // A recycled add tile still carries its click listener; making the view unclickable
            // keeps that listener from firing on a picture.
            holder.iv.setClickable(false);
            holder.del.setVisibility(View.VISIBLE);
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes from the list passed to the constructor, using the position captured
                    // at the last bind. The adapter itself calls no notifyDataSetChanged.
                    mList.remove(position);
                    itemClick.DelitemClick();
                }
            });

        }
        return convertView;
    }

    class ViewHolder {
        private ImageView iv;
        private ImageView del;
    }
}
