/*
 * Feeds a list view with message-center rows of two kinds: category title rows with a label, an
 * item count and a picture, and ordinary message rows with sender, subject, a relative time and an
 * attachment marker. setListMessage supplies the list and must run before the view asks for a
 * count, since getCount reads it directly. getView reuses recycled rows through the
 * ViewHolderValues tag and switches which of the two inner layouts is visible. Every branch
 * therefore sets both layouts. The time label is built in the shared display field, which each
 * ordinary row overwrites before showing it.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.MessageBean;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {

	private Context context;
	private List<MessageBean> listMessagesValues;
	/**
	 * Holds the last time label built; shared by all rows and reassigned for each ordinary message
	 * before tv_date reads it.
	 */
	String display = "";
	/**
	 * Millisecond lengths used by the relative-time branches; a day is 86400000, which still fits
	 * in an int.
	 */
	int tMin = 60 * 1000;
	int tHour = 60 * tMin;
	int tDay = 24 * tHour;

	public MessageCenterAdapter(Context context) {
		this.context = context;
	}

	public void setListMessage(List<MessageBean> lists) {
		this.listMessagesValues = lists;

	}

	@Override
	public int getCount() {
		return (listMessagesValues.size() >= 1) ? listMessagesValues.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listMessagesValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<MessageBean> getList() {
		return listMessagesValues;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(final int positionChild, View convertView, ViewGroup parent) {
		ViewHolderValues holderValues;
		// A new row is inflated only when none is recycled; otherwise the tagged holder is reused,
		// so each field below must be set on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_messagecenter, null);
			holderValues = new ViewHolderValues(convertView);
			convertView.setTag(holderValues);
		} else {
			holderValues = (ViewHolderValues) convertView.getTag();
		}
		MessageBean messageBean = listMessagesValues.get(positionChild);
		// Each TITLE_ type maps to a fixed category label, and the count wraps getNum, so a count
		// of 3 reads 共3个. Any type not matched here falls through to the ordinary message layout.
		if (messageBean.getType().equals("TITLE_EMAIL")) {
			holderValues.relat_messageValues.setVisibility(View.GONE);
			holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
			holderValues.tv_messageCounts.setText("共" + messageBean.getNum() + "个");
			holderValues.tv_messageType.setText("邮件");
			UtilsTool.imageload(context, holderValues.civ_titlePic, messageBean.getImg());
		} else if (messageBean.getType().equals("TITLE_NOTICE")) {
			holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
			holderValues.relat_messageValues.setVisibility(View.GONE);
			holderValues.tv_messageType.setText("公告");
			holderValues.tv_messageCounts.setText("共" + messageBean.getNum() + "个");
			UtilsTool.imageload(context, holderValues.civ_titlePic, messageBean.getImg());
		} else if (messageBean.getType().equals("TITLE_DAILY")) {
			holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
			holderValues.relat_messageValues.setVisibility(View.GONE);
			holderValues.tv_messageType.setText("工作日志");
			holderValues.tv_messageCounts.setText("共" + messageBean.getNum() + "个");
			UtilsTool.imageload(context, holderValues.civ_titlePic, messageBean.getImg());
		} else if (messageBean.getType().equals("TITLE_TDOA")) {
			holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
			holderValues.relat_messageValues.setVisibility(View.GONE);
			holderValues.tv_messageType.setText("日程");
			holderValues.tv_messageCounts.setText("共" + messageBean.getNum() + "个");
			UtilsTool.imageload(context, holderValues.civ_titlePic, messageBean.getImg());
		} else if (messageBean.getType().equals("TITLE_NEW")) {
			holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
			holderValues.relat_messageValues.setVisibility(View.GONE);
			holderValues.tv_messageType.setText("新闻");
			holderValues.tv_messageCounts.setText("共" + messageBean.getNum() + "个");
			UtilsTool.imageload(context, holderValues.civ_titlePic, messageBean.getImg());
		} else if (messageBean.getType().equals("TITLE_WORKFLOW")) {
			holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
			holderValues.relat_messageValues.setVisibility(View.GONE);
			holderValues.tv_messageType.setText("工作流");
			holderValues.tv_messageCounts.setText("共" + messageBean.getNum() + "个");
			UtilsTool.imageload(context, holderValues.civ_titlePic, messageBean.getImg());
		} else if (messageBean.getType().equals("TITLE_FILE")) {
			holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
			holderValues.relat_messageValues.setVisibility(View.GONE);
			holderValues.tv_messageType.setText("文件柜");
			holderValues.tv_messageCounts.setText("共" + messageBean.getNum() + "个");
			UtilsTool.imageload(context, holderValues.civ_titlePic, messageBean.getImg());
		} else {
			// 正常类型
			holderValues.relat_messageValues.setVisibility(View.VISIBLE);
			holderValues.relat_messageTitle.setVisibility(View.GONE);
			// Sender, subject and send time are read with toString, so these bean fields must be
			// non-null for an ordinary row.
			UtilsTool.imageload(context, holderValues.civ_message_headPic, messageBean.getAvatar());
			holderValues.tv_message_comefrom.setText(messageBean.getFrom_name().toString());
			holderValues.tv_message_theme.setText("主题：" + messageBean.getMtitle().toString());
			// The send time is expected as yyyy-MM-dd HH:mm:ss; when parsing fails, the raw string
			// is shown as is.
			String time = messageBean.getStime().toString();
			try {
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date tDate = df1.parse(time);
				Date today = new Date();

				SimpleDateFormat thisYearDf = new SimpleDateFormat("yyyy");
				SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting today to yyyy and parsing it back gives midnight on 1 January of the
				// current year. The same round trip at day precision makes yesterday hold midnight
				// at the start of the current day, and beforeYes one day before that.
				Date thisYear = new Date(thisYearDf.parse(thisYearDf.format(today)).getTime());
				Date yesterday = new Date(todayDf.parse(todayDf.format(today)).getTime());
				Date beforeYes = new Date(yesterday.getTime() - tDay);
				if (null != tDate) {
					SimpleDateFormat halfDf = new SimpleDateFormat("MM月dd日");
					// A send time in the future gives a negative age, which lands in the 刚刚
					// branch.
					long dTime = today.getTime() - tDate.getTime();

					// Branches run in order and the first match wins. A time before this year
					// shows year, month and day. Under a minute shows 刚刚. Under an hour shows
					// minutes. Under a day and after today's midnight shows hours. The previous
					// calendar day shows 昨天 plus HH:mm. Anything else shows month and day.
					if (tDate.before(thisYear)) {
						display = new SimpleDateFormat("yyyy年MM月dd日").format(tDate);
					} else if (dTime < tMin) {
						display = "刚刚";
					} else if (dTime < tHour) {
						// dTime / tMin is long division, so the value is already whole minutes
						// before Math.ceil: 150000 ms gives 2.
						display = (int) Math.ceil(dTime / tMin) + "分钟前";
					} else if (dTime < tDay && tDate.after(yesterday)) {
						display = (int) Math.ceil(dTime / tHour) + "小时前";
					} else if (tDate.after(beforeYes) && tDate.before(yesterday)) {
						display = "昨天" + new SimpleDateFormat("HH:mm").format(tDate);
					} else {
						display = halfDf.format(tDate);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				display = time;
			}
			holderValues.tv_date.setText(display);

			// Only an explicit 0 hides the attachment icon; null, empty or any other value shows
			// it. INVISIBLE keeps its space in the row.
			if (!TextUtils.isEmpty(messageBean.getHas_file()) && messageBean.getHas_file().equals("0")) {
				holderValues.iv_message_accessory.setVisibility(View.INVISIBLE);
			} else {
				holderValues.iv_message_accessory.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolderValues {
		private RelativeLayout relat_messageValues;
		private TextView tv_message_comefrom;
		private TextView tv_message_theme;
		private TextView tv_date;
		private ImageView iv_message_accessory;
		private CircleImageView civ_message_headPic;

		private RelativeLayout relat_messageTitle;
		private CircleImageView civ_titlePic;
		private TextView tv_messageCounts;
		private TextView tv_messageType;

		public ViewHolderValues(View view) {
			relat_messageValues = (RelativeLayout) view.findViewById(R.id.relat_messageValues);
			tv_message_comefrom = (TextView) view.findViewById(R.id.tv_message_comefrom);
			tv_message_theme = (TextView) view.findViewById(R.id.tv_message_theme);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			iv_message_accessory = (ImageView) view.findViewById(R.id.iv_message_accessory);
			civ_message_headPic = (CircleImageView) view.findViewById(R.id.civ_message_headPic);

			relat_messageTitle = (RelativeLayout) view.findViewById(R.id.relat_messageTitle);
			civ_titlePic = (CircleImageView) view.findViewById(R.id.civ_titlePic);

			tv_messageType = (TextView) view.findViewById(R.id.tv_messageType);
			tv_messageCounts = (TextView) view.findViewById(R.id.tv_messageCounts);
			view.setTag(this);
		}
	}
}
