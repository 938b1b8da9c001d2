/*
 * Builds an Android form at run time from NewItemBean column descriptions and tracks what the user
 * enters. createColumn picks a widget builder from COL_KTYPE and COL_TYPE. Each builder stores its
 * view in mViews under a pipe-separated key "kind|readonly|colId|colName|isMust", writes current
 * values into map by column id, and writes required columns into mustMap by column name. Pickers
 * started with startActivityForResult come back through callBackData, which splits that same key
 * to update map, mustMap and the view. formula() attaches FormulaBean lists to beans; the numeric
 * and date watchers read them on each change to recompute dependent fields, and isMustFillIn and
 * isDifferentToMap read the collected maps.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.adapter.GappBottomAdapter;
import com.obnenex.adapter.GappRelevanceAdapter;
import com.obnenex.bean.ClientManageDetailBean;
import com.obnenex.bean.ConnectBean;
import com.obnenex.bean.FormulaBean;
import com.obnenex.bean.NewItemBean;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.activity.DownloadActivity;
import com.obnenex.view.activity.FileManagerActivity;
import com.obnenex.view.activity.ImageActivity;
import com.obnenex.view.citymodel.MyAddress;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;
import com.obnenex.view.time.SelectTime;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * One instance serves one form screen: it owns the value maps and the view registry for every
 * column it creates. It needs the context to be an Activity, because popups, window dimming and
 * picker results all go through it.
 */
@SuppressLint({ "ResourceAsColor", "InflateParams", "RtlHardcoded", "ShowToast",
		"ClickableViewAccessibility", "NewApi" })
public class Utils_CustomView {

	// Returns the adapter built in showSlaveTablePop or showRelevancePop to the caller, which can
	// refresh the list later.
	public interface AdapterCallBack {
		void getAdapter(Object adapter);
	}

	public interface onRequestCallBack {
		void onHandlerData();
	}

	// Passed unchanged into GappRelevanceAdapter by showRelevancePop; flag semantics are decided
	// there.
	public interface onNewTableCallBack {
		void onAdd(int flag);
	}

	/** 从表多明细列表某一个点击的回调 */
	public interface onListItemCallBack {
		void onClick(int position);
	}

	// Action run when a field that cannot be typed into is tapped; attached through
	// setOnETClickListener.
	public interface onETClickListener {
		void onClick();
	}

	/** 存放主表控件内容 */
	private LinkedHashMap<String, String> map;
	/** 存放必填项内容值 */
	private LinkedHashMap<String, String> mustMap;
	/** 存放图片内容 */
	private ArrayList<String> picList = null;
	/** 存放附件内容 */
	private ArrayList<String> attList = null;
	/** 存放所有控件的引用 */
	private LinkedHashMap<String, View> mViews;
	/** 用于与主表内容比较是否改变的数据 */
	private LinkedHashMap<String, String> secondMap;
	// Combined with did as "did|gapp_id" in createQR, so set both before creating a QR column; a
	// null one is concatenated as the text "null".
	private String gapp_id;
	// Sent to QRShowActivity and stored in map by createQR.
	private String did;
	/** 位置数据 */
	private String LanLon;
	// Raw digits last accepted for style 020505 when Done was pressed; saveNumeric stores it once
	// the field shows the uppercase form and then clears it.
	private String upStr = "";
	// Must be an Activity; the constructor casts it.
	private Context mContext;
	private Activity activity;
	/** 存放子控件中改变的控件ID */
	private String col_id;
	/** 记录自身计算公式中的id是否需要改变 */
	private boolean isChange = false;

	// A context that is not an Activity makes the cast throw ClassCastException. picList, attList
	// and secondMap stay null here; the first two are created when a picture or attachment column
	// is built, and secondMap is set from outside.
	public Utils_CustomView(Context context) {
		this.mContext = context;
		activity = (Activity) mContext;
		map = new LinkedHashMap<String, String>();
		mustMap = new LinkedHashMap<String, String>();
		mViews = new LinkedHashMap<String, View>();
	}

	public String getGapp_id() {
		return gapp_id;
	}

	public void setGapp_id(String gapp_id) {
		this.gapp_id = gapp_id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public ArrayList<String> getAttList() {
		return attList;
	}

	// Snapshot of map that isDifferentToMap compares against to decide whether to save.
	public LinkedHashMap<String, String> getSecondMap() {
		return secondMap;
	}

	public void setSecondMap(LinkedHashMap<String, String> secondMap) {
		this.secondMap = secondMap;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public LinkedHashMap<String, String> getMap() {
		return map;
	}

	public LinkedHashMap<String, String> getMustMap() {
		return mustMap;
	}

	public LinkedHashMap<String, View> getmViews() {
		return mViews;
	}

	// Replacement keys must keep the pipe layout, because setDisable, setUsable and callBackData
	// split them and index the parts.
	public void setmViews(LinkedHashMap<String, View> mViews) {
		this.mViews = mViews;
	}

	/**
	 * 获取不同控件
	 * 
	 * @param bean
	 * @return
	 */
	public View createColumn(NewItemBean bean) {
		// Each column becomes one horizontal row: a label, unless the widget builds its own,
		// followed by the widget chosen from COL_KTYPE; margins are 5 dp above and below.
		LinearLayout ll = new LinearLayout(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DensityUtil.dip2px(mContext, 5), 0,
				DensityUtil.dip2px(mContext, 5));
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		// createPictureView (0701) and createAttachMent (0601) insert their own label inside their
		// inflated layout, so the row label is skipped for them; 1001 is skipped as well.
		if (!bean.getCOL_TYPE().equals("0701")
				&& !bean.getCOL_TYPE().equals("1001")
				&& !bean.getCOL_TYPE().equals("0601")) {
			ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
					bean.getIS_WRITE()));
		}
		// KTYPE 01, 02, 03, 06, 11 and the remaining 07 types all go to createEditText, which
		// branches again on COL_TYPE. An unknown KTYPE leaves the row with only its label.
		switch (bean.getCOL_KTYPE()) {
		case "01":
			ll.addView(createEditText(bean));
			break;
		case "02":
			ll.addView(createEditText(bean));
			break;
		case "03":
			ll.addView(createEditText(bean));
			break;
		case "04":
			ll.addView(createPopupWindow(bean));
			break;
		case "05":
			ll.addView(createRadioGroup(bean));
			break;
		case "06":
			ll.addView(createEditText(bean));
			break;
		case "07":
			if (bean.getCOL_TYPE().equals("0701")) {
				// picList is created only when a picture column appears. The picture branches of
				// callBackData and ShowPic read it, so it must exist before createPictureView
				// registers its listeners.
				if (picList == null) {
					picList = new ArrayList<String>();
				}
				ll.addView(createPictureView(bean));

			} else if (bean.getCOL_TYPE().equals("0601")) {
				// attList is created the same way, before createAttachMent adds the preset files
				// to it.
				if (attList == null) {
					attList = new ArrayList<String>();
				}
				ll.addView(createAttachMent(bean));
			} else {
				ll.addView(createEditText(bean));
			}
			break;
		case "10":
			ll.addView(createQR(bean));
			break;
		case "11":
			ll.addView(createEditText(bean));
			break;
		default:
			break;
		}
		return ll;
	}

	/**
	 * 创建非输入型输入框
	 * 
	 * @return
	 */
	public View createPopupWindow(final NewItemBean bean) {
		// COL_STR holds the options separated by '|'; "A|B|C" gives three rows. The list position
		// is used directly as an index into this array when a row is clicked.
		final String[] split = bean.getCOL_STR().split("\\|");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		final View view = inflater.inflate(R.layout.gapp_spinner_main, null);
		final TextView tv = (TextView) view.findViewById(R.id.spinner_tv);
		final ImageView iv = (ImageView) view.findViewById(R.id.spinner_iv);
		View view2 = inflater.inflate(R.layout.gapp_spinner_content, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		// The required entry starts with the preset value, so an empty COL_VALUE makes
		// isMustFillIn fail until a choice is made.
		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), bean.getCOL_VALUE());
		}
		// A disabled label does not deliver clicks, so non-writable or read-only columns cannot
		// open the list through it.
		if (bean.getIS_WRITE().equals("0") || bean.getIS_READONLY().equals("1")) {
			tv.setEnabled(false);
		}
		// Kind "02" marks this dropdown label. setDisable and setUsable toggle its enabled state,
		// and callBackData case 4 writes text into it directly.
		mViews.put("02|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID() + "|"
				+ bean.getCOL_NAME() + "|" + bean.getIS_MUST(), tv);
		// Only a non-empty preset goes into map, so an untouched empty dropdown has no map entry.
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			tv.setText(bean.getCOL_VALUE());
			map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
		}
		final ListView lv = (ListView) view2.findViewById(R.id.spinner_lv);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, split);
		lv.setAdapter(adapter);
		// The arrow turns 0→180 degrees when the list opens and 180→0 when it closes; setFillAfter
		// keeps it at the final angle between the two.
		RotateAnimation animation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		RotateAnimation animation1 = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation1.setDuration(300);
		animation1.setFillAfter(true);

		// The width is 5/7 of Info.widthPixels less 22 dp, with integer division first: 1080 px
		// gives 1080/7 = 154, times 5 = 770, less the 22 dp in px.
		final PopupWindow mPopupWindow = new PopupWindow(view2, 
				Info.widthPixels / 7 * 5 - DensityUtil.dip2px(mContext, 22), LayoutParams.WRAP_CONTENT);
		// PopupWindow要显示内容必需给背景图
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// The empty bitmap drawable draws nothing but gives the window a background, which
		// together with focusable and outside-touchable lets a touch outside dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext
				.getResources(), (Bitmap) null));
		// The label and the arrow both open the list. The soft keyboard is closed first, then the
		// list drops 15 px right and 10 px below the row.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CloseKeyBoard();
				mPopupWindow.showAsDropDown(view, 15, 10);
				iv.startAnimation(animation);
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CloseKeyBoard();
				mPopupWindow.showAsDropDown(view, 15, 10);
				iv.startAnimation(animation);
			}
		});
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				iv.startAnimation(animation1);
			}
		});
		// A selection updates the label, map and, for required columns, mustMap. dismiss() then
		// fires the listener that turns the arrow back.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText(split[position]);
				map.put(bean.getCOL_ID(), split[position]);
				if (bean.getIS_MUST().equals("1")) {
					mustMap.put(bean.getCOL_NAME(), split[position]);
				}
				mPopupWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * 创建TextView
	 * 
	 * @param name
	 * @return
	 */
	public TextView createTextView(String name, String is_must, String is_write) {
		TextView tv = new TextView(mContext);
		// The label takes 3/11 of the screen width: 1080 px gives 1080/11 = 98, times 3 = 294 px.
		LayoutParams params = new LayoutParams(Info.widthPixels / 11 * 3,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.LEFT);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(14);
		tv.setText(name);
		// Non-writable columns show a gray label.
		if (is_write.equals("0")) {
			tv.setTextColor(mContext.getResources().getColor(R.color.gray1));
		}
		// Required columns get the star drawable on the left; other labels get a 6 dp left padding
		// in its place.
		if (is_must.equals("1")) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.gapp_start);
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
		} else {
			tv.setPadding(DensityUtil.dip2px(mContext, 6), 0, 0, 0);
		}
		return tv;
	}

	/**
	 * 创建EditText
	 * 
	 * @return
	 */
	public EditText createEditText(final NewItemBean bean) {
		// Builds one editable or tap-only field. The first switch, on KTYPE, sets the key and the
		// line layout; the second, on the first two characters of COL_TYPE, sets input handling,
		// picker launches and the watchers that keep map and mustMap current.
		final EditText editText = new EditText(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(params);
		editText.setBackgroundResource(R.drawable.im_bg_gappedit);
		editText.setTextSize(16);

		// The preset is written to map before any watcher is attached, so the column has a value
		// even if its text is never set or shows a different part of the value.
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
		}
		// 只看(有些类型除外 ) 不可操作---只能拍照的不能编辑
		if (bean.getIS_WRITE().equals("0")
				|| (bean.getIS_READONLY().equals("1")
						&& !bean.getCOL_KTYPE().equals("07") && !bean
						.getCOL_KTYPE().equals("11"))) {
			// Reached when the column is not writable, or when it is read-only and its KTYPE is
			// neither 07 nor 11; those two stay enabled so their tap handlers still work.
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			editText.setClickable(false);
		}

		// The registry prefix depends on KTYPE: "11" for 11, "07" for 07, "12" for 02 and "01" for
		// everything else. "02" is already used by the dropdown label, so multi-line KTYPE 02
		// fields use "12"; setDisable, setUsable and callBackData branch on these prefixes.
		if (bean.getCOL_KTYPE().equals("11")) {
			// 存储每个EditText
			mViews.put("11|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST(),
					editText);
		} else if (bean.getCOL_KTYPE().equals("07")) {
			// 存储每个EditText
			mViews.put("07|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST(),
					editText);
		} else if (bean.getCOL_KTYPE().equals("02")) {
			// 存储每个EditText
			mViews.put("12|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST(),
					editText);
		} else {
			// 存储每个EditText
			mViews.put("01|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST(),
					editText);
		}
		// A required column enters mustMap with its preset, which may be null or empty;
		// isMustFillIn treats both as unfilled.
		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), bean.getCOL_VALUE());
		}

		// Line layout per KTYPE: single line for 01, 03 and 07, at least four top-aligned lines
		// for 02, and at most two lines for 10 and 11.
		if (bean.getCOL_KTYPE().equals("01")) {
			editText.setSingleLine(true);
		} else if (bean.getCOL_KTYPE().equals("02")) {
			editText.setMinLines(4);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
		} else if (bean.getCOL_KTYPE().equals("03")) {
			editText.setSingleLine(true);
		} else if (bean.getCOL_KTYPE().equals("07")) {
			editText.setSingleLine(true);
		} else if (bean.getCOL_KTYPE().equals("10")) {
			editText.setMaxLines(2);
		} else if (bean.getCOL_KTYPE().equals("11")) {
			editText.setMaxLines(2);
		}

		// 文字下划线(04)
		if (!bean.getCOL_FONT().equals("04")) {
			// Font code 04 means underline (the else branch). Every other code goes through
			// setFont, which returns null for codes it doesn't map, and TextView then keeps its
			// default typeface.
			editText.setTypeface(setFont(bean.getCOL_FONT()));
		} else {
			editText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		// Colour code 01 keeps the default. Any other code must be one that setFontColor maps,
		// because its result goes straight into Color.parseColor.
		if (!bean.getCOL_COLOR().equals("01")) {
			editText.setTextColor(Color.parseColor(setFontColor(bean
					.getCOL_COLOR())));
		}

		// A preset is shown formatted. Numeric types go through secondProcess; types 09 and 05 are
		// left to their own branches below, which show only one part of the pipe-separated value.
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			// 数字类型
			if (bean.getCOL_TYPE().substring(0, 2).equals("02")) {
				// In styles 020402, 020404, 020502 and 020504 a negative preset turns the text
				// red; parseDouble needs the preset to be numeric here.
				if ((bean.getCOL_STYLE().equals("020402")
						|| bean.getCOL_STYLE().equals("020404")
						|| bean.getCOL_STYLE().equals("020502") || bean
						.getCOL_STYLE().equals("020504"))
						&& Double.parseDouble(bean.getCOL_VALUE()) < 0) {
					editText.setTextColor(Color.RED);
				}
				String msg = secondProcess(bean.getCOL_STYLE(),
						bean.getCOL_VALUE());
				editText.setText(msg);
			} else if (!bean.getCOL_TYPE().substring(0, 2).equals("09")
					&& !bean.getCOL_TYPE().substring(0, 2).equals("05")) {
				// 人员,部门,角色以外的类型
				editText.setText(bean.getCOL_VALUE());
			}
		}

		// COL_TYPE needs at least two characters, or substring throws.
		switch (bean.getCOL_TYPE().substring(0, 2)) {
		// 文本类
		case "01":
			// Text types take their input type from Utils_DataFormat.getFieldType using the full
			// type code.
			int inputtype = Utils_DataFormat.getFieldType(bean.getCOL_TYPE());
			editText.setInputType(inputtype);
			// 地区选择
			if (bean.getCOL_TYPE().equals("0103")) {
				// 0103 opens the MyAddress dialog, which receives the field, both maps and the
				// bean and writes the chosen value itself.
				setOnETClickListener(editText, new onETClickListener() {

					@Override
					public void onClick() {
						MyAddress address = new MyAddress(activity);
						address.ShowAddress(R.layout.dialog_addressdialog,
								editText, mustMap, map, bean);
					}
				});

				// 电话号码
			} else if (bean.getCOL_TYPE().equals("0104")) {
				// Phone numbers (0104) and bank card numbers (0106) hand map and mustMap updates
				// to dedicated watchers built with the same ids and flags.
				TextWatcher_PhoneNumber pnw = new TextWatcher_PhoneNumber(
						editText, bean.getCOL_ID(), map, mustMap,
						bean.getIS_MUST(), bean.getCOL_NAME());
				editText.addTextChangedListener(pnw);

				// 银行卡
			} else if (bean.getCOL_TYPE().equals("0106")) {
				TextWatcher_BankCardNumber bnw = new TextWatcher_BankCardNumber(
						editText, bean.getCOL_ID(), map, mustMap,
						bean.getIS_MUST(), bean.getCOL_NAME());
				editText.addTextChangedListener(bnw);

				// 邮政编码
			} else if (bean.getCOL_TYPE().equals("0105")) {
				// Postal codes (0105) are capped at 6 characters by a LengthFilter; the watcher
				// below stores the text.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						6) });
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Empty text removes the key, so map holds only filled columns. A required
						// column still gets "" in mustMap, which isMustFillIn reports.
						if (s.length() == 0) {
							map.remove(bean.getCOL_ID());
						} else {
							map.put(bean.getCOL_ID(), s.toString());
						}
						if (bean.getIS_MUST().equals("1")) {
							mustMap.put(bean.getCOL_NAME(), s.toString());
						}
					}
				});

			} else {
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() == 0) {
							map.remove(bean.getCOL_ID());
						} else {
							map.put(bean.getCOL_ID(), s.toString());
						}
						if (bean.getIS_MUST().equals("1")) {
							mustMap.put(bean.getCOL_NAME(), s.toString());
						}
					}
				});
			}
			break;
		// 数字
		case "02":
			// A phone keypad is shown, and the NumberKeyListener accepts only digits, '.' and '-';
			// its getInputType must agree with the input type set just above.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setKeyListener(new NumberKeyListener() {

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] mChar = { '.', '-', '0', '1', '2', '3', '4', '5',
							'6', '7', '8', '9' };
					return mChar;
				}
			});
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty text removes the map entry and blanks the required entry; anything
					// else is checked and stored by saveNumeric, which may mark it "格式错误".
					if (s.length() == 0) {
						map.remove(bean.getCOL_ID());
						if (bean.getIS_MUST().equals("1")) {
							mustMap.put(bean.getCOL_NAME(), "");
						}
					} else {
						saveNumeric(bean.getCOL_STYLE(), s.toString(),
								bean.getCOL_ID(), bean.getIS_MUST(),
								bean.getCOL_NAME());
					}
					// 公式触发
					if (bean.getFormula() != null) {
						// isChange and col_id are set by isContains when a formula result is
						// written back into a field whose own formula uses the target. In the
						// nested change that write causes, a field with only one formula skips
						// recomputing, and with more formulas it skips the target that started it,
						// so two mutually dependent fields don't keep rewriting each other.
						if (isChange && bean.getFormula().size() == 1) {
							isChange = false;
							col_id = "";
						} else {
							// Each FormulaBean here is a formula that uses this column. Its key
							// names the target field in mViews, its text is the expression, and
							// its data lists the operand ids joined by '&'.
							List<FormulaBean> list = bean.getFormula();
							for (int j = 0; j < list.size(); j++) {
								String formual = list.get(j).getFormual_text();
								String[] numSplit = list.get(j)
										.getFormual_data().split("&");
								// The target is looked up by the key formula() built ("01|…"), so
								// it must have been registered with that same key.
								final EditText et = (EditText) mViews.get(list
										.get(j).getKey());
								// Skips the target that triggered this nested change (see the
								// guard above).
								if (isChange
										&& col_id.equals(list.get(j).getKey()
												.split("\\|")[2])) {
									continue;
								}
								// i is declared outside the loop so the check after it can tell
								// whether every operand was replaced.
								int i = 0;
								for (i = 0; i < numSplit.length; i++) {
									// 自身控件改变了数值
									if (bean.getCOL_ID().equals(
											"COL" + numSplit[i])) {
										// An operand equal to this column takes the text just
										// typed. Example: text "12+13", data "12&13", typing 4 in
										// COL12 while map holds COL13 = "2.5" gives "4.0+2.5", and
										// the calculator writes 6.5 into the target.
										try {
											float num = Float.parseFloat(s
													.toString());
											formual = replaceOperand(formual,
													numSplit[i],
													String.valueOf(num));
										} catch (Exception e) {
											e.printStackTrace();
											// 判断自身控件中使用ID的公式是否需要改变
											isContains(bean,
													list.get(j).getKey());
											et.setText("");
											break;
										}
									} else {
										// Other operands come from map. A missing or non-numeric
										// value clears the target and stops this formula, so a
										// partly filled set of inputs never yields a partial
										// result.
										if (map.containsKey("COL"
												+ numSplit[i])) {
											try {
												float num = Float
														.parseFloat(map.get("COL"
																+ numSplit[i]));
												formual = replaceOperand(formual,
														numSplit[i],
														String.valueOf(num));
											} catch (Exception e) {
												e.printStackTrace();
												// 判断控件中使用ID的公式是否需要改变
												isContains(bean,
														list.get(j).getKey());
												et.setText("");
												break;
											}
										} else {
											// 使用该ID的控件并没有输入内容
											// 判断控件中使用ID的公式是否需要改变
											isContains(bean, list.get(j)
													.getKey());
											et.setText("");
											break;
										}
									}
								}
								// i equals the operand count only when no break happened, that is,
								// when every operand was replaced by a number.
								if (i == numSplit.length) {
									// 计算公式填入控件
									Utils_Calculator calculator = new Utils_Calculator();
									double tal = calculator.calculate(formual);
									// 判断控件中使用ID的公式是否需要改变
									isContains(bean, list.get(j).getKey());
									// Writing the result fires the target's own watcher, so
									// results can cascade through chains of formulas.
									et.setText(String.valueOf(tal));
								}
							}
							// The guard is reset after all formulas of this field are handled, so
							// the next user edit recomputes normally.
							isChange = false;
							col_id = "";
						}
					}
				}
			});
			// Numeric fields are reformatted for display when Done or Enter is pressed; map keeps
			// the value that saveNumeric stored.
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// 判断actionId为EditorInfo.IME_ACTION_DONE或按下回车键
					if ((actionId == EditorInfo.IME_ACTION_DONE)
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						String msg = v.getText().toString();
						// Accepts an optional minus sign, digits and an optional fraction:
						// "-12.50" matches, "12." does not.
						String str = "^\\-?[0-9]+(\\.[0-9]+)?$";
						// The eight currency styles normalise the text with checkFormat, then
						// redisplay it through doubleToRMB. Negative values turn red only in
						// 020402, 020404, 020502 and 020504; non-negative values turn black.
						if (bean.getCOL_STYLE().equals("020401")
								|| bean.getCOL_STYLE().equals("020402")
								|| bean.getCOL_STYLE().equals("020403")
								|| bean.getCOL_STYLE().equals("020404")
								|| bean.getCOL_STYLE().equals("020501")
								|| bean.getCOL_STYLE().equals("020502")
								|| bean.getCOL_STYLE().equals("020503")
								|| bean.getCOL_STYLE().equals("020504")) {
							String format = Utils_DataFormat.checkFormat(msg);
							// 格式化RMB
							if (format.matches(str)) {
								String doubleToRMB = Utils_DataFormat
										.doubleToRMB(bean.getCOL_STYLE(),
												Double.parseDouble(format));
								editText.setText(doubleToRMB);
								editText.setSelection(editText.length());
								if (Double.parseDouble(format) < 0) {
									if (bean.getCOL_STYLE().equals("020402")
											|| bean.getCOL_STYLE().equals(
													"020404")
											|| bean.getCOL_STYLE().equals(
													"020502")
											|| bean.getCOL_STYLE().equals(
													"020504"))
										editText.setTextColor(Color.RED);
								} else {
									editText.setTextColor(Color.BLACK);
								}
							} else {
								Toast.makeText(activity, "数据格式错误", Toast.LENGTH_SHORT).show();
							}
						} else if (bean.getCOL_STYLE().equals("020505")) {
							if (msg.matches("^[0-9]+(\\.[0-9]+)?$")) {
								// The raw digits are kept in upStr before the text becomes the
								// digitUppercase form. That setText fires the watcher, the
								// uppercase text fails saveNumeric's pattern, and saveNumeric
								// stores upStr in map instead.
								upStr = msg;
								String digitUppercase = Utils_DataFormat
										.digitUppercase(Double
												.parseDouble(msg));
								editText.setText(digitUppercase);
								editText.setSelection(editText.length());
							} else {
								Toast.makeText(activity, "数据格式错误", Toast.LENGTH_SHORT).show();
							}
						} else {
							// Other styles parse with the style's DecimalFormat and re-format. On
							// a ParseException, text matching the numeric pattern is formatted
							// from parseDouble; anything else shows an error toast.
							DecimalFormat dataFormat = Utils_DataFormat
									.getDataFormat(bean.getCOL_STYLE());
							try {
								Number parse = dataFormat.parse(msg);
								String msgDone = dataFormat.format(parse);
								editText.setText(msgDone);
								editText.setSelection(editText.length());
							} catch (ParseException e) {
								// 输入的数据在正则表达式范围内
								if (msg.matches(str)) {
									editText.setText(dataFormat.format(Double
											.parseDouble(msg)));
									editText.setSelection(editText.length());
								} else {
									Toast.makeText(activity, "数据格式错误",
											Toast.LENGTH_LONG).show();
								}
							}
						}
						// Returning true consumes the action, so the default Done handling does
						// not run after the reformat.
						return true;
					}
					return false;
				}
			});
			break;
		// 日期时间
		case "03":
			// TYPE_NULL keeps the keyboard away. The tap opens the SelectTime picker with the
			// style's date format; the picker fills the field, which fires the watcher below.
			editText.setInputType(InputType.TYPE_NULL);
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.gapp_calendar);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
			final String dateFormat = Utils_DataFormat.getDateFormat(bean
					.getCOL_STYLE());
			setOnETClickListener(editText, new onETClickListener() {

				@Override
				public void onClick() {
					SelectTime mTime = new SelectTime(activity);
					mTime.showTimerPicker(R.layout.dialog_timepicker,
							editText, dateFormat);
				}
			});
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Dates are always stored, even empty text, unlike the text and number
					// watchers, which remove empty entries.
					map.put(bean.getCOL_ID(), s.toString());
					if (bean.getIS_MUST().equals("1")) {
						mustMap.put(bean.getCOL_NAME(), s.toString());
					}
					// Date formulas (FORMULA_STYLE 4) hold "A-B" in their text. The result is a
					// difference between the dates of columns A and B, written into the target
					// field.
					if (bean.getFormula() != null) {
						List<FormulaBean> list = bean.getFormula();
						for (int i = 0; i < list.size(); i++) {
							String format = Utils_DataFormat
									.getDateFormat(bean.getCOL_STYLE());
							String format1 = Utils_DataFormat
									.getDateFormat(list.get(i)
											.getFormual_dateFormat());
							// The formula is used only when this column's date format equals the
							// one recorded for the other operand. On the first mismatch a toast is
							// shown and the remaining formulas are skipped.
							if (format.equals(format1)) {
								String[] numSplit = list.get(i)
										.getFormual_text().split("-");
								String formual_style = list.get(i)
										.getFormual_style();
								final EditText et = (EditText) mViews.get(list
										.get(i).getKey());
								if (numSplit.length >= 2) {
									// Whichever operand this column is, date2 ends up as the first
									// operand's date and date1 as the second's, so the difference
									// always runs between the same pair in the same order.
									if (bean.getCOL_ID().equals(
											"COL" + numSplit[0])) {
										if (map.containsKey("COL" + numSplit[1])) {
											try {
												String num1 = s.toString();
												String num2 = map
														.get("COL"
																+ numSplit[1]);
												Date date2 = DateUtils
														.stringToDate(num1,
																format);
												Date date1 = DateUtils
														.stringToDate(num2,
																format);
												String str = "";
												// formual_style picks the unit: 1 hours, 2 days, 3
												// months, 4 years; any other value writes an empty
												// string.
												switch (formual_style) {
												case "1":
													str = Utils_DataFormat
															.hoursBetween(date1,
																	date2);
													break;
												case "2":
													str = Utils_DataFormat
															.dayBetween(date1,
																	date2);
													break;
												case "3":
													str = Utils_DataFormat
															.monthsBetween(
																	date1,
																	date2);
													break;
												case "4":
													str = Utils_DataFormat
															.yearBetween(date1,
																	date2);
													break;
												}
												et.setText(str);
											} catch (NumberFormatException e) {
												e.printStackTrace();
												et.setText("");
											}
										}
									} else if (bean.getCOL_ID().equals(
											"COL" + numSplit[1])) {
										// Same computation when this column is the second operand;
										// nothing is computed until the other date exists in map.
										if (map.containsKey("COL" + numSplit[0])) {
											try {
												String num1 = map.get("COL"
														+ numSplit[0]);
												String num2 = s.toString();
												Date date2 = DateUtils
														.stringToDate(num1,
																format);
												Date date1 = DateUtils
														.stringToDate(num2,
																format);
												String str = "";
												switch (formual_style) {
												case "1":
													str = Utils_DataFormat
															.hoursBetween(date1,
																	date2);
													break;
												case "2":
													str = Utils_DataFormat
															.dayBetween(date1,
																	date2);
													break;
												case "3":
													str = Utils_DataFormat
															.monthsBetween(
																	date1,
																	date2);
													break;
												case "4":
													str = Utils_DataFormat
															.yearBetween(date1,
																	date2);
													break;
												}
												et.setText(str);
											} catch (NumberFormatException e) {
												e.printStackTrace();
												et.setText("");
											}
										}
									}
								}
							} else {
								Toast.makeText(mContext, "日期格式配置错误", Toast.LENGTH_SHORT)
										.show();
								break;
							}
						}
					}
				}
			});
			break;
		// 窗口
		case "04":
			// Tapping opens GappQueryActivity with request code 2. callBackData finds the field by
			// this exact key, so it has to match the key registered above.
			editText.setInputType(InputType.TYPE_NULL);
			Drawable drawable1 = mContext.getResources().getDrawable(
					R.drawable.gapp_window);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable1, null);
			setOnETClickListener(editText, new onETClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(mContext,
							GappQueryActivity.class);
					intent.putExtra("col_id", "01|" + bean.getIS_READONLY()
							+ "|" + bean.getCOL_ID() + "|" + bean.getCOL_NAME()
							+ "|" + bean.getIS_MUST());
					intent.putExtra("msg", bean.getCOL_STR());
					activity.startActivityForResult(intent, 2);
				}
			});
			break;
		case "05":
			// Shows the part before the first '|' but stores the whole value. The column id is
			// appended to the comma list under "automatic_id": "COL5", then "COL5,COL9".
			editText.setInputType(InputType.TYPE_NULL);
			editText.setText(bean.getCOL_VALUE().split("\\|")[0]);
			map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
			if (map.containsKey("automatic_id")) {
				String str = map.get("automatic_id");
				str += "," + bean.getCOL_ID();
				map.put("automatic_id", str);
			} else {
				map.put("automatic_id", bean.getCOL_ID());
			}
			break;
		// 选择数据(客户选择)
		case "08":
			// Only 0801 gets a tap handler: request code 4 opens ClientManageActivity.
			// callBackData case 4 matches fields by column id alone, so the "07" prefix need not
			// match the registry key.
			editText.setInputType(InputType.TYPE_NULL);
			Drawable drawable3 = mContext.getResources().getDrawable(
					R.drawable.gapp_choose_data);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable3, null);
			if (bean.getCOL_TYPE().equals("0801")) {
				setOnETClickListener(editText, new onETClickListener() {

					@Override
					public void onClick() {
						Intent intent = new Intent(mContext,
								ClientManageActivity.class);
						intent.putExtra("col_id", "07|"
								+ bean.getIS_READONLY() + "|"
								+ bean.getCOL_ID() + "|" + bean.getCOL_NAME()
								+ "|" + bean.getIS_MUST());
						intent.putExtra("COL_FROM", bean.getCOL_FROM());
						intent.putExtra("gapp_url", bean.getDATA_FROM());
						intent.putExtra("aflag", true);
						activity.startActivityForResult(intent, 4);
					}
				});
			}
			break;
		// 动态窗口
		case "09":
			editText.setInputType(InputType.TYPE_NULL);
			switch (bean.getCOL_TYPE()) {
			// 人员,部门,角色选择
			case "0901":
			case "0902":
			case "0903":
				// The value is "id|name": the name is shown and the id stored. A value without a
				// pipe sets neither here.
				if (!TextUtils.isEmpty(bean.getCOL_VALUE())
						&& bean.getCOL_VALUE().split("\\|").length >= 2) {
					editText.setText(bean.getCOL_VALUE().split("\\|")[1]);
					map.put(bean.getCOL_ID(), bean.getCOL_VALUE().split("\\|")[0]);
				}

				if (bean.getCOL_TYPE().equals("0901")) {
					Drawable drawable4 = mContext.getResources().getDrawable(
							R.drawable.gapp_addperson);
					editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
							drawable4, null);
				} else if (bean.getCOL_TYPE().equals("0902")) {
					Drawable drawable4 = mContext.getResources().getDrawable(
							R.drawable.gapp_department);
					editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
							drawable4, null);
				} else {
					Drawable drawable4 = mContext.getResources().getDrawable(
							R.drawable.gapp_jiaose);
					editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
							drawable4, null);
				}
				// The flag tells GappSelectActivity which list to show (1, 2 or 3 by type).
				// Request code 1 returns id and name, and callBackData finds the field by this
				// exact key.
				setOnETClickListener(editText, new onETClickListener() {

					@Override
					public void onClick() {
						Intent intent = new Intent(mContext,
								GappSelectActivity.class);
						if (bean.getCOL_TYPE().equals("0901")) {
							intent.putExtra("flag", "1");
						} else if (bean.getCOL_TYPE().equals("0902")) {
							intent.putExtra("flag", "2");
						} else {
							intent.putExtra("flag", "3");
						}
						intent.putExtra("col_id", "07|" + bean.getIS_READONLY()
								+ "|" + bean.getCOL_ID() + "|" + bean.getCOL_NAME()
								+ "|" + bean.getIS_MUST());
						activity.startActivityForResult(intent, 1);
					}
				});
				break;
			case "0904":
			case "0905":
			case "0906":
				// A two-part value is split like the selection types above; otherwise the whole
				// value is both shown and stored.
				if (!TextUtils.isEmpty(bean.getCOL_VALUE())
						&& bean.getCOL_VALUE().split("\\|").length >= 2) {
					editText.setText(bean.getCOL_VALUE().split("\\|")[1]);
					map.put(bean.getCOL_ID(), bean.getCOL_VALUE().split("\\|")[0]);
				} else {
					editText.setText(bean.getCOL_VALUE());
					map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
				}
				break;
			case "0907":
			case "0908":
				editText.setText(bean.getCOL_VALUE());
				map.put(bean.getCOL_ID(), bean.getCOL_VALUE());
				break;
			default:
				break;
			}
			break;
		case "11":
			// The location value is "part0|part1": part1 is shown, and part0 goes to GpsActivity
			// under request code 11 when the field is tapped.
			editText.setInputType(InputType.TYPE_NULL);
			Drawable drawable4 = mContext.getResources().getDrawable(
					R.drawable.gapp_location);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable4, null);
			LanLon = bean.getCOL_VALUE();
			if (!TextUtils.isEmpty(LanLon)) {
				editText.setText(LanLon.split("\\|")[1]);
			}
			setOnETClickListener(editText, new onETClickListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(mContext, GpsActivity.class);
					intent.putExtra("col_id", "11|" + bean.getIS_READONLY()
							+ "|" + bean.getCOL_ID() + "|" + bean.getCOL_NAME()
							+ "|" + bean.getIS_MUST());
					intent.putExtra("LanLon", LanLon.split("\\|")[0]);
					activity.startActivityForResult(intent, 11);
				}
			});
			break;
		default:
			// Any other type prefix gets the generic watcher: empty text removes the entry, and
			// required columns mirror the text into mustMap.
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) {
						map.remove(bean.getCOL_ID());
					} else {
						map.put(bean.getCOL_ID(), s.toString());
					}
					if (bean.getIS_MUST().equals("1")) {
						mustMap.put(bean.getCOL_NAME(), s.toString());
					}
				}
			});
			break;
		}
		editText.setHint(bean.getINPUT_TIPS());
		// Phone and bank card presets are set again here, after their watchers were attached, so
		// the watchers process the preset and fill map and mustMap.
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			// 电话类型
			if (bean.getCOL_TYPE().equals("0104")
					|| bean.getCOL_TYPE().equals("0106")) {
				editText.setText(bean.getCOL_VALUE());
			}
		}
		return editText;
	}

	/** 单选框 */
	public RadioGroup createRadioGroup(final NewItemBean bean) {
		// Builds a horizontal radio group with one button per option in COL_STR; a choice writes
		// the option text into map and mustMap.
		RadioGroup radioGroup = new RadioGroup(mContext);
		radioGroup.setBackgroundResource(R.drawable.im_bg_gappedit);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		radioGroup.setLayoutParams(params);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL); // 水平排列
		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), bean.getCOL_VALUE());
		}
		String[] split = null;
		// With no options, one placeholder button is added and nothing is registered, so the
		// column never gets a map value from this group.
		if (!TextUtils.isEmpty(bean.getCOL_STR())) {
			split = bean.getCOL_STR().split("\\|");
		} else {
			split = new String[0];
			RadioButton rb = new RadioButton(mContext);
			rb.setTextSize(12.0f);
			rb.setVisibility(View.VISIBLE);
			rb.setText("没用，只是为了界面好看");
			radioGroup.addView(rb);
		}
		for (int i = 0; i < split.length; i++) {
			final RadioButton rb = new RadioButton(mContext);

			// Each button is registered on its own, with the option text and the option count
			// added to the key: "04|ro|id|name|must|opt|n". mViews keeps insertion order, so the n
			// keys of one group are adjacent, which callBackData case 4 relies on.
			mViews.put("04|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
					+ "|" + bean.getCOL_NAME() + "|" + bean.getIS_MUST() + "|"
					+ split[i] + "|" + split.length, rb);

			rb.setTextSize(12.0f);
			rb.setText(split[i]);
			// 文字下划线(04)
			if (!bean.getCOL_FONT().equals("04"))
				rb.setTypeface(setFont(bean.getCOL_FONT()));
			else
				rb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			if (!bean.getCOL_COLOR().equals("01"))
				rb.setTextColor(Color.parseColor(setFontColor(bean
						.getCOL_COLOR())));

			// Read-only or non-writable columns get buttons that can't be clicked.
			if (bean.getIS_READONLY().equals("1")
					|| bean.getIS_WRITE().equals("0")) {
				rb.setClickable(false);
				rb.setEnabled(false);
			}
			final String[] ss = split;
			// The listener is set again on each pass; the last one stays, and every copy maps
			// child index j to option ss[j], so child order must match option order.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// 更新选中项对应的内容
							for (int j = 0; j < group.getChildCount(); j++) {
								if (group.getChildAt(j).getId() == checkedId) {
									map.put(bean.getCOL_ID(), ss[j]);

									if (bean.getIS_MUST().equals("1")) {
										mustMap.put(bean.getCOL_NAME(), ss[j]);
									}

									break;
								}
							}
						}
					});
			radioGroup.addView(rb);
			// addView runs first, so the group gives the button an id before check uses it.
			if (!TextUtils.isEmpty(bean.getCOL_VALUE())
					&& bean.getCOL_VALUE().equals(split[i])) {
				radioGroup.check(rb.getId());
			}
		}
		return radioGroup;
	}

	/**
	 * 创建一条线
	 * 
	 * @return
	 */
	public View createLineView() {
		// A 1 px full-width divider in gray2.
		View view = new View(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(mContext.getResources().getColor(R.color.gray2));
		return view;
	}

	/**
	 * 创建一个二维码
	 * 
	 * @return
	 */
	public LinearLayout createQR(final NewItemBean bean) {
		// The QR row stores "did|gapp_id" as the column value and opens QRShowActivity on tap; the
		// inner row is returned, not the inflated root.
		LinearLayout view = (LinearLayout) (LayoutInflater.from(mContext))
				.inflate(R.layout.gapp_qr, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.qr_ll);
		EditText editText = (EditText) view.findViewById(R.id.qr_et);
		ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
				bean.getIS_WRITE()), 0);
		map.put(bean.getCOL_ID(), did + "|" + gapp_id);
		// TYPE_NULL keeps the keyboard away; the field only responds to taps.
		editText.setInputType(InputType.TYPE_NULL);
		setOnETClickListener(editText, new onETClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(mContext, QRShowActivity.class);
				intent.putExtra("did", did);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("flag", 0);
				activity.startActivity(intent);
			}
		});
		return ll;
	}

	/**
	 * 创建图片上传
	 * 
	 * @return
	 */
	public LinearLayout createPictureView(final NewItemBean bean) {
		// Pictures are kept in picList rather than in map; the column's map entry stays "" and the
		// row list shows one item per picture.
		final LinearLayout view = (LinearLayout) (LayoutInflater
				.from(mContext)).inflate(R.layout.gapp_attachment, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		LinearLayout ll = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_ll);
		final LinearLayout ll_item = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_item);
		ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
				bean.getIS_WRITE()), 0);
		final EditText editText = (EditText) view
				.findViewById(R.id.gapp_attachment_et);
		editText.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
				.getResources().getDrawable(R.drawable.gapp_picture), null);
		map.put(bean.getCOL_ID(), "");
		// Required picture columns use the non-empty marker "图片", which passes isMustFillIn; the
		// delete handler sets it to "" when the last picture goes.
		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), "图片");
		}
		// Kind "03" registers the whole layout. setDisable, setUsable and callBackData find the
		// field and the item list inside it by id.
		mViews.put("03|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID() + "|"
				+ bean.getCOL_NAME() + "|" + bean.getIS_MUST(), view);
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			view.findViewById(R.id.gapp_attachment_line).setVisibility(
					View.VISIBLE);
			// The preset is "entry|entry", and each entry's part before the first comma is the
			// path or URL.
			String[] split = bean.getCOL_VALUE().split("\\|");
			for (int i = 0; i < split.length; i++) {
				View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.gapp_attachment_item, null);
				final ImageView iv = (ImageView) inflate
						.findViewById(R.id.gapp_item_iv);
				final ImageView del = (ImageView) inflate
						.findViewById(R.id.gapp_item_del);
				final String filePath = split[i].split(",")[0];
				UtilsTool.imageload(mContext, iv, filePath,
						new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadFailed(View arg0, String arg1,
									Drawable arg2) {
							}

							@Override
							public void onLoadCompleted(View arg0, String arg1,
									Bitmap bitmap, BitmapDisplayConfig arg3,
									BitmapLoadFrom arg4) {
								// Each loaded bitmap is saved locally and that path is added to
								// picList, so picList fills in load-completion order.
								iv.setImageBitmap(bitmap);
								picList.add(ImageTools.saveBitmapToSDcard(
										mContext, bitmap)); // 加载完成时把图片保存到本地并放入容器
							}
						});

				del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked delete icon is located by comparing it with child 1 of each
						// row, and the same index is removed from picList and from the layout.
						for (int j = 0; j < ll_item.getChildCount(); j++) {
							if (v == ((RelativeLayout) ll_item.getChildAt(j))
									.getChildAt(1)) {
								picList.remove(j);
								ll_item.removeViewAt(j);
							}
						}
						if (picList.size() == 0) {
							view.findViewById(R.id.gapp_attachment_line)
									.setVisibility(View.GONE);
						}
						// The required marker is blanked once no pictures remain.
						if (bean.getIS_MUST().equals("1")
								&& picList.size() == 0) {
							mustMap.put(bean.getCOL_NAME(), "");
						}
					}
				});
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The thumbnail is child 0 of its row; its row index is the position
						// passed to ShowPic.
						for (int j = 0; j < ll_item.getChildCount(); j++) {
							if (v == ((RelativeLayout) ll_item.getChildAt(j))
									.getChildAt(0)) {
								ShowPic("图片", j);
							}
						}
					}
				});
				ll_item.addView(inflate);
			}
		}

		if (bean.getIS_WRITE().equals("0")) {
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setClickable(false);
			editText.setFocusableInTouchMode(false);
			// Non-writable columns hide each row's delete icon.
			for (int j = 0; j < ll_item.getChildCount(); j++) {
				RelativeLayout rl = (RelativeLayout) ll_item.getChildAt(j);
				rl.getChildAt(1).setVisibility(View.GONE);
			}
		}

		editText.setInputType(InputType.TYPE_NULL);

		// Tapping sets BitmapBucket.max to 3 minus the pictures already held, so at most three are
		// kept: with 2 present the picker allows 1. Results come back as request code 3.
		setOnETClickListener(editText, new onETClickListener() {

			@Override
			public void onClick() {
				// 选择图片
				BitmapBucket.max = 3 - picList.size();
				Intent intent1 = new Intent(mContext, ImageGridActivity.class);
				intent1.putExtra("col_id",
						"03|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
								+ "|" + bean.getCOL_NAME() + "|"
								+ bean.getIS_MUST());
				activity.startActivityForResult(intent1, 3);
			}
		});
		return view;
	}

	/**
	 * 创建附件上传
	 * 
	 * @return
	 */
	public LinearLayout createAttachMent(final NewItemBean bean) {
		// Same layout as the picture column, but files go into attList and each file's icon
		// depends on its extension.
		final LinearLayout view = (LinearLayout) (LayoutInflater
				.from(mContext)).inflate(R.layout.gapp_attachment, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		LinearLayout ll = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_ll);
		final LinearLayout ll_item = (LinearLayout) view
				.findViewById(R.id.gapp_attachment_item);
		ll.addView(createTextView(bean.getCOL_NAME(), bean.getIS_MUST(),
				bean.getIS_WRITE()), 0);
		final EditText editText = (EditText) view
				.findViewById(R.id.gapp_attachment_et);
		// As with pictures, the map entry stays "" and required columns use the marker "附件".
		map.put(bean.getCOL_ID(), "");
		if (bean.getIS_MUST().equals("1")) {
			mustMap.put(bean.getCOL_NAME(), "附件");
		}
		mViews.put("06|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID() + "|"
				+ bean.getCOL_NAME() + "|" + bean.getIS_MUST(), view);
		if (!TextUtils.isEmpty(bean.getCOL_VALUE())) {
			view.findViewById(R.id.gapp_attachment_line).setVisibility(
					View.VISIBLE);
			String[] split = bean.getCOL_VALUE().split("\\|");
			for (int i = 0; i < split.length; i++) {
				final View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.gapp_attachment_item, null);
				final ImageView iv = (ImageView) inflate
						.findViewById(R.id.gapp_item_iv);
				final ImageView del = (ImageView) inflate
						.findViewById(R.id.gapp_item_del);
				final String filePath = split[i].split(",")[0];
				// The name is taken after the last '/' and the type after the last '.':
				// ".../docs/report.pdf" gives "report.pdf" and "pdf". A name without a dot yields
				// the whole name as its type.
				final String fileName = filePath.substring(filePath
						.lastIndexOf("/") + 1);
				final String fileType = fileName.substring(fileName
						.lastIndexOf(".") + 1);

				setDifferentPicture(filePath, fileType, iv);
				// attList is filled here in row order, so a row's index matches its attList index
				// for the delete handler.
				attList.add(filePath);
				del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int j = 0; j < ll_item.getChildCount(); j++) {
							if (v == ((RelativeLayout) ll_item.getChildAt(j))
									.getChildAt(1)) {
								attList.remove(j);
								ll_item.removeViewAt(j);
							}
						}
						if (attList.size() == 0) {
							view.findViewById(R.id.gapp_attachment_line)
									.setVisibility(View.GONE);
						}
						if (bean.getIS_MUST().equals("1")
								&& attList.size() == 0) {
							mustMap.put(bean.getCOL_NAME(), "");
						}
					}
				});
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a file opens the bottom action sheet from showpop.
						showpop(filePath, fileName, fileType, "附件");
					}
				});

				ll_item.addView(inflate);
			}
		}

		if (bean.getIS_WRITE().equals("0")) {
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setClickable(false);
			editText.setFocusableInTouchMode(false);
			for (int j = 0; j < ll_item.getChildCount(); j++) {
				RelativeLayout rl = (RelativeLayout) ll_item.getChildAt(j);
				rl.getChildAt(1).setVisibility(View.GONE);
			}
		}

		editText.setInputType(InputType.TYPE_NULL);
		setOnETClickListener(editText, new onETClickListener() {

			@Override
			public void onClick() {
				// Request code 6 returns the chosen path; callBackData adds it to attList and
				// builds its row.
				Intent intent1 = new Intent(mContext,
						FileManagerActivity.class);
				intent1.putExtra("col_id",
						"06|" + bean.getIS_READONLY() + "|" + bean.getCOL_ID()
								+ "|" + bean.getCOL_NAME() + "|"
								+ bean.getIS_MUST());
				activity.startActivityForResult(intent1, 6);
			}
		});
		return view;
	}

	/***
	 * 创建单纯的TextView，可跳转，如我的应用，更多
	 * 
	 * @param tv_content
	 * @return
	 */
	public TextView createNormalTextView(String tv_content, int tag) {
		TextView tv = new TextView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DensityUtil.dip2px(mContext, 5), 0,
				DensityUtil.dip2px(mContext, 5));
		tv.setLayoutParams(params);
		tv.setPadding(0, DensityUtil.dip2px(mContext, 10), 0,
				DensityUtil.dip2px(mContext, 10));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(tv_content);
		// Tag 333 gets the detail icon, 10 dp icon padding and 17 sp text; any other tag uses 15
		// sp. The tag is stored as an Integer for the caller.
		if (tag == 333) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.gapp_detail);
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
			tv.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 10));
			tv.setTextSize(17.0f);
		} else {
			tv.setTextSize(15.0f);
		}
		tv.setTag(Integer.valueOf(tag));
		return tv;
	}

	/** 设置不可用控件和非输入型输入框的点击事件 */
	public void setDisable() {
		// Locks every registered view according to its key prefix, without touching map or
		// mustMap.
		for (String key : mViews.keySet()) {
			String[] split = key.split("\\|");
			// Dropdown labels are disabled, so they no longer open their list.
			if (split[0].equals("02")) { // 数字
				mViews.get(key).setEnabled(false);
			} else if (split[0].equals("04")) { // 单选框
				mViews.get(key).setClickable(false);
				mViews.get(key).setEnabled(false);
			} else if (split[0].equals("11")) { // 填写位置
				// Location fields stay tappable but turn gray, and their tap now opens
				// LookGpsActivity without a result, replacing the editing handler.
				final EditText editText = (EditText) mViews.get(key);
				editText.setTextColor(mContext.getResources().getColor(
						R.color.gray1));
				setOnETClickListener(editText, new onETClickListener() {

					@Override
					public void onClick() {
						Intent intent = new Intent(mContext,
								LookGpsActivity.class);
						intent.putExtra("LanLon", LanLon.split("\\|")[0]);
						activity.startActivity(intent);
					}
				});
			} else if (split[0].equals("06") || split[0].equals("03")) { // 附件 / 图片
				// Picture and attachment layouts lock their field and hide each row's delete icon;
				// the thumbnails stay tappable.
				View view = mViews.get(key);
				EditText editText = (EditText) view
						.findViewById(R.id.gapp_attachment_et);
				LinearLayout ll_item = (LinearLayout) view
						.findViewById(R.id.gapp_attachment_item);
				editText.setEnabled(false);
				editText.setFocusable(false);
				editText.setClickable(false);
				editText.setFocusableInTouchMode(false);
				for (int j = 0; j < ll_item.getChildCount(); j++) {
					RelativeLayout rl = (RelativeLayout) ll_item.getChildAt(j);
					rl.getChildAt(1).setVisibility(View.GONE);
				}
			} else if (split[0].equals("12")) { // 不需要编辑的数字框
				// KTYPE 02 fields ("12") stay enabled and lose only focus and click.
				mViews.get(key).setFocusable(false);
				mViews.get(key).setClickable(false);
			} else {
				mViews.get(key).setEnabled(false);
				mViews.get(key).setFocusable(false);
				mViews.get(key).setClickable(false);
				mViews.get(key).setFocusableInTouchMode(false);
			}
		}
	}

	/** 设置可用控件 */
	public void setUsable() {
		// Undoes setDisable, except that read-only columns (part 1 = "1") stay locked unless their
		// prefix is "07".
		for (final String key : mViews.keySet()) {
			String[] split = key.split("\\|");
			// 只看状态下控件不可操作
			if (split[1].equals("1") && !split[0].equals("07")) {
				continue;
			} else if (split[0].equals("02")) { // 数字
				mViews.get(key).setEnabled(true);
			} else if (split[0].equals("04")) { // 单选框
				mViews.get(key).setClickable(true);
				mViews.get(key).setEnabled(true);
			} else if (split[0].equals("06") || split[0].equals("03")) {
				// 附件 / 图片
				View view = mViews.get(key);
				EditText editText = (EditText) view
						.findViewById(R.id.gapp_attachment_et);
				LinearLayout ll_item = (LinearLayout) view
						.findViewById(R.id.gapp_attachment_item);
				editText.setEnabled(true);
				editText.setFocusable(true);
				editText.setClickable(true);
				editText.setFocusableInTouchMode(true);
				for (int j = 0; j < ll_item.getChildCount(); j++) {
					RelativeLayout rl = (RelativeLayout) ll_item.getChildAt(j);
					rl.getChildAt(1).setVisibility(View.VISIBLE);
				}
			} else if (split[0].equals("11")) { // 填写位置
				// Location fields return to black, and their tap again starts GpsActivity for a
				// result, with state 1 and the registry key as col_id.
				final EditText editText = (EditText) mViews.get(key);
				editText.setTextColor(Color.BLACK);
				setOnETClickListener(editText, new onETClickListener() {

					@Override
					public void onClick() {
						Intent intent = new Intent(mContext, GpsActivity.class);
						intent.putExtra("col_id", key);
						intent.putExtra("LanLon", LanLon.split("\\|")[0]);
						intent.putExtra("state", 1);
						activity.startActivityForResult(intent, 11);
					}
				});
			} else {
				// Prefixes without their own branch, including "12", are fully re-enabled.
				mViews.get(key).setEnabled(true);
				mViews.get(key).setFocusable(true);
				mViews.get(key).setClickable(true);
				mViews.get(key).setFocusableInTouchMode(true);
			}
		}
	}

	/** 判断必填项是否填写 */
	public boolean isMustFillIn() {
		// Checks mustMap in insertion order. The first value that is empty, or that carries the
		// "格式错误" marker from saveNumeric, shows a toast and stops the check. With no required
		// columns the result is true.
		boolean flag = true;
		if (mustMap.size() > 0) {
			Iterator<String> iterator = mustMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (TextUtils.isEmpty(mustMap.get(key))) {
					flag = false;
					Toast.makeText(mContext, "请填写" + key, Toast.LENGTH_SHORT)
							.show();
					break;
				} else if (mustMap.get(key).equals("格式错误")) {
					flag = false;
					Toast.makeText(mContext, key + "格式错误", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * activityResult回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void callBackData(int requestCode, int resultCode, Intent data) {
		// Every branch splits the returned col_id key: part 2 is the map key, part 3 the mustMap
		// name, part 4 the required flag.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String col_id = data.getStringExtra("col_id");
			String id = data.getStringExtra("id");
			String name = data.getStringExtra("name");
			String[] split = col_id.split("\\|");
			// The person, department or role picker returns an id for map and a name for display
			// and for mustMap.
			map.put(split[2], id);
			if (split[4].equals("1")) {
				mustMap.put(split[3], name);
			}
			EditText editText = (EditText) mViews.get(col_id);
			editText.setText(name);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// The query window returns one name, used for map, mustMap and display alike.
			String col_id = data.getStringExtra("col_id");
			String name = data.getStringExtra("name");
			String[] split = col_id.split("\\|");
			map.put(split[2], name);
			if (split[4].equals("1")) {
				mustMap.put(split[3], name);
			}
			EditText editText = (EditText) mViews.get(col_id);
			editText.setText(name);
		} else if (requestCode == 3
				&& (resultCode == Activity.RESULT_OK || resultCode == 5)) {
			// 选择图片 ---返回多张图片
			String col_id = data.getStringExtra("col_id");
			// Result code 5 returns a single "path"; RESULT_OK returns a HashMap "image_map" whose
			// values are paths. The local map declared below is that result map, not the field.
			final String[] split = col_id.split("\\|");
			View view = mViews.get(col_id);
			view.findViewById(R.id.gapp_attachment_line).setVisibility(
					View.VISIBLE);
			final LinearLayout ll_item = (LinearLayout) view
					.findViewById(R.id.gapp_attachment_item);
			// The count before adding makes the loop build rows only for the new paths.
			final int count = picList.size();
			if (resultCode == 5) {
				String str1 = data.getStringExtra("path");
				picList.add(str1);
			} else {
				HashMap<String, String> map = (HashMap<String, String>) data
						.getSerializableExtra("image_map");
				for (String str : map.values()) {
					picList.add(str);
				}
			}
			// The required marker is "图片" whenever at least one picture is held.
			if (split[4].equals("1")) {
				if (picList.size() > 0) {
					mustMap.put(split[3], "图片");
				} else {
					mustMap.put(split[3], "");
				}
			}
			for (int i = count; i < picList.size(); i++) {
				View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.gapp_attachment_item, null);
				final ImageView iv = (ImageView) inflate
						.findViewById(R.id.gapp_item_iv);
				final ImageView del = (ImageView) inflate
						.findViewById(R.id.gapp_item_del);
				// Each new path is decoded by ImageTools.getimage, saved locally and shown; a null
				// bitmap gets no row.
				final Bitmap bitmap = ImageTools.getimage(picList.get(i));
				if (bitmap != null) {
					String filePath = ImageTools.saveBitmapToSDcard(mContext,
							bitmap); // 把图片保存到本地
					UtilsTool.imageload(mContext, iv, filePath);
					del.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int j = 0; j < ll_item.getChildCount(); j++) {
								if (v == ((RelativeLayout) ll_item.getChildAt(j))
										.getChildAt(1)) {
									picList.remove(j);
									ll_item.removeViewAt(j);
								}
							}
							if (picList.size() == 0) {
								view.findViewById(R.id.gapp_attachment_line)
										.setVisibility(View.GONE);
							}
							if (split[4].equals("1") && picList.size() == 0) {
								mustMap.put(split[3], "");
							}
						}
					});
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int j = 0; j < ll_item.getChildCount(); j++) {
								if (v == ((RelativeLayout) ll_item.getChildAt(j))
										.getChildAt(0)) {
									ShowPic("图片", j);
								}
							}
						}
					});
					ll_item.addView(inflate);
				}
			}
		} else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			// The client picker returns "data", a list of values in field order. Starting at the
			// first registered field whose column id matches, each value goes to the next field in
			// registry order.
			String isKey = data.getStringExtra("col_id");
			ArrayList<String> mList = data.getStringArrayListExtra("data");
			Iterator<String> iterator = mViews.keySet().iterator();
			String[] split = isKey.split("\\|");
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.split("\\|")[2].equals(split[2])) {
					for (int i = 0; i < mList.size(); i++) {
						// Text fields show the part before '|' when the value has one; dropdown
						// labels show the whole value.
						if (key.split("\\|")[0].equals("01")
								|| key.split("\\|")[0].equals("07")) {
							EditText editText = (EditText) mViews.get(key);
							String[] split1 = mList.get(i).split("\\|");
							if (split1.length >= 2) {
								editText.setText(split1[0]);
							} else {
								editText.setText(mList.get(i));
							}
						} else if (key.split("\\|")[0].equals("02")) {
							TextView tv = (TextView) mViews.get(key);
							tv.setText(mList.get(i));
						} else if (key.split("\\|")[0].equals("04")) {
							// A radio group uses one value for its n adjacent keys: it checks the
							// button whose option text matches and moves the iterator through the
							// rest of the group.
							for (int j = 0; j < Integer.parseInt(key
									.split("\\|")[6]); j++) {
								String[] split1 = key.split("\\|");
								RadioButton rb = (RadioButton) mViews.get(key);
								if (mList.get(i).equals(split1[5])) {
									rb.setChecked(true);
								}
								if (iterator.hasNext()) {
									if (j != Integer.parseInt(key
											.split("\\|")[6]) - 1) {
										key = iterator.next();
									}
								}
							}
						}
						if (!TextUtils.isEmpty(mList.get(i))) {
							if (key.split("\\|")[4].equals("1")) {
								mustMap.put(key.split("\\|")[3], mList.get(i));
							}
						}
						// map gets every value even when empty; mustMap is updated only for
						// non-empty values of required fields.
						map.put(key.split("\\|")[2], mList.get(i));
						// Example: data ["Acme","123"] starting at COL3, whose next key is COL4,
						// stores COL3 = "Acme" and COL4 = "123".
						if (iterator.hasNext())
							key = iterator.next();
					}
					break;
				}
			}
		} else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			// The location result "part0|part1" is stored whole in map and in LanLon, and part1 is
			// shown.
			if (data.hasExtra("data") && data.hasExtra("col_id")) {
				String isKey = data.getStringExtra("col_id");
				String msg = data.getStringExtra("data");
				String[] split = isKey.split("\\|");
				map.put(split[2], msg);
				if (split[4].equals("1")) {
					mustMap.put(split[3], msg);
				}
				EditText editText = (EditText) mViews.get(isKey);
				LanLon = msg;
				editText.setText(LanLon.split("\\|")[1]);
			}
		} else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				String col_id = bundle.getString("col_id");
				final String filePath = bundle.getString("file");
				// The name and type are derived as in createAttachMent.
				final String fileName = filePath.substring(filePath
						.lastIndexOf("/") + 1);
				final String fileType = fileName.substring(fileName
						.lastIndexOf(".") + 1);
				final String[] split = col_id.split("\\|");
				// The path is appended to attList, so the new row's index matches its list index
				// for the delete handler.
				attList.add(filePath);

				final View view = mViews.get(col_id);
				view.findViewById(R.id.gapp_attachment_line).setVisibility(
						View.VISIBLE);
				final LinearLayout ll_item = (LinearLayout) view
						.findViewById(R.id.gapp_attachment_item);
				View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.gapp_attachment_item, null);
				final ImageView iv = (ImageView) inflate
						.findViewById(R.id.gapp_item_iv);
				final ImageView del = (ImageView) inflate
						.findViewById(R.id.gapp_item_del);

				setDifferentPicture(filePath, fileType, iv);
				ll_item.addView(inflate);
				// The required marker becomes "附件" now that at least one file is present.
				if (split[4].equals("1")) {
					if (attList.size() == 0) {
						mustMap.put(split[3], "");
					} else {
						mustMap.put(split[3], "附件");
					}
				}

				del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int j = 0; j < ll_item.getChildCount(); j++) {
							if (v == ((RelativeLayout) ll_item.getChildAt(j))
									.getChildAt(1)) {
								attList.remove(j);
								ll_item.removeViewAt(j);
								if (split[4].equals("1") && attList.size() == 0) {
									mustMap.put(split[3], "");
								}
							}
						}
						if (attList.size() == 0) {
							view.findViewById(R.id.gapp_attachment_line)
									.setVisibility(View.GONE);
						}
						if (split[4].equals("1") && attList.size() == 0) {
							mustMap.put(split[3], "");
						}
					}
				});

				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showpop(filePath, fileName, fileType, "附件");
					}
				});
			}
		}
	}

	/**
	 * 展示底部弹出的文件操作pop
	 * 
	 * @param filePath
	 * @param fileName
	 * @param fileType
	 * @param appType
	 */
	private void showpop(final String filePath, final String fileName,
			final String fileType, final String appType) {
		// Action sheet for one attachment, shown at the bottom of the window while the activity
		// window is dimmed to half alpha. Each button and the dismiss listener set the alpha back
		// to 1.
		View view = View.inflate(mContext, R.layout.pop_file, null);

		// The final argument makes the window focusable at creation; the next call sets the same.
		final PopupWindow mPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		// 设置PopupWindow进入和退出动画
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true); // 若为false，点击PopupWindow弹窗外部，popupWindow不会消失，若想点击外部后消失，设置为true
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		mPopupWindow.setBackgroundDrawable(dw); // 注意：这一条语句一定要加上，否则点击popupWindow以外区域，popupWindow不会消失；并且设置后，setOutsideTouchable(true)才能生效
		backgroundAlpha(0.5f);
		mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopupWindow.update();

		Button bt1 = (Button) view.findViewById(R.id.pop_file_preview); // 预览
		Button bt2 = (Button) view.findViewById(R.id.pop_file_forward); // 转发
		Button bt3 = (Button) view.findViewById(R.id.pop_file_download); // 下载
		Button bt4 = (Button) view.findViewById(R.id.pop_file_cancel); // 取消
		// line3 is always hidden; for remote files ("http" prefix) the forward button and line1
		// are hidden too.
		view.findViewById(R.id.line3).setVisibility(View.GONE);
		if (filePath.startsWith("http")) {
			view.findViewById(R.id.line1).setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
		}

		// Preview opens the file through showDocuMent, then closes the sheet.
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDocuMent(filePath, fileType, fileName, appType);
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		// Download goes through attachshow, which opens a copy already in the download folder or
		// starts DownloadActivity.
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				attachshow(filePath, fileName, fileType);
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		bt4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 关闭即可
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 展示文件
	 * 
	 * @param filePath
	 * @param fileType
	 * @param fileName
	 * @param appType
	 */
	private void showDocuMent(String filePath, String fileType,
			String fileName, String appType) {
		// Remote images open in the image viewer, other remote files go through attachshow, and
		// local paths open with an external app.
		if (filePath.startsWith("http")) { // 网络
			if (fileType.equals("jpg") || fileType.equals("jpeg")
					|| fileType.equals("png")) {
				// The position counts remote image entries in attList before this path, so it
				// indexes the filtered list ShowPic builds: with [http a.jpg, http b.pdf, http
				// c.png], tapping c.png gives 1.
				int position = 0;
				for (String path : attList) {
					if (path.equals(filePath)) {
						break;
					}
					if (path.startsWith("http")
							&& (path.endsWith("jpg") || path.endsWith("jpeg") || path
									.endsWith("png"))) {
						position++;
					}
				}
				ShowPic(appType, position);
			} else
				attachshow(filePath, fileName, fileType);
		} else { // 本地
			openSystemService(filePath, fileType);
		}
	}

	/**
	 * 点击展示图片
	 * 
	 * @param appType
	 * @param position
	 */
	public void ShowPic(String appType, int position) {
		// Sends ImageActivity a comma-joined list of paths plus the starting index.
		Intent intent = new Intent(mContext, ImageActivity.class);
		StringBuilder picUrl = new StringBuilder();
		// For "附件", only remote entries ending in jpg, jpeg or png are included, matching the
		// count in showDocuMent.
		if (appType.equals("附件")) {
			ArrayList<String> mList = attList;
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).startsWith("http")) { // 网络
					if (mList.get(i).endsWith("jpg")
							|| mList.get(i).endsWith("jpeg")
							|| mList.get(i).endsWith("png")) {
						picUrl.append(mList.get(i));
						if (i < mList.size() - 1) {
							picUrl.append(",");
						}
					}
				}
			}
		} else {
			// For pictures every picList entry is included, in list order.
			ArrayList<String> mList = picList;
			for (int i = 0; i < mList.size(); i++) {
				picUrl.append(mList.get(i));
				if (i < mList.size() - 1) {
					picUrl.append(",");
				}
			}
		}
		intent.putExtra("picurl", picUrl.toString());
		intent.putExtra("position", position);
		mContext.startActivity(intent);
	}

	/** 附件的查看 可以查看,可以下载 */
	public void attachshow(final String filePath, final String fileName,
			final String fileType) {
		// Looks for fileName in Info.PATH + "download". If it is missing, DownloadActivity is
		// started with the URL, name and type; otherwise the local copy opens directly.
		if (!ImageTools.findPhotoFromSDCard(Info.PATH + "download", fileName)) { // 没有则下载
			Intent intentc = new Intent(mContext, DownloadActivity.class);
			intentc.putExtra("url", filePath);
			intentc.putExtra("filename", fileName);
			intentc.putExtra("mime", fileType);
			intentc.putExtra("location_folder", "down");
			mContext.startActivity(intentc);
		} else {
			openSystemService(new File(Info.PATH + "download", fileName)
					.getPath(), fileType);
		}
	}

	/***
	 * 打开系统服务，调用第三方软件打开
	 * 
	 * @param path
	 */
	public void openSystemService(String path, String filetype) {
		// Opens the path with ACTION_VIEW and a MIME type derived from the extension by
		// UtilsTool.getMIMEType, letting another app show it.
		File file = new File(path);
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK starts the viewer as a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = UtilsTool.getMIMEType(filetype);
		intent.setDataAndType(Uri.fromFile(file), type);
		activity.startActivity(intent);
	}

	/** 设置背景 popupWindow */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window: 0.5 dims it behind the action sheet, 1
		// restores it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 设置不同类型文件对应不同图片
	 * 
	 * @param filePath
	 * @param fileType
	 * @param iv
	 */
	private void setDifferentPicture(String filePath, String fileType,
			ImageView iv) {
		// A return of 1 from UtilsTool.getDrawable means the file is drawn itself (small load for
		// local paths, normal load for URLs); any other value is used as a drawable resource id.
		int i = UtilsTool.getDrawable(fileType);
		if (i == 1) {
			if (!filePath.startsWith("http")) {
				UtilsTool.imageloadlittle(mContext, iv, filePath);
			} else {
				UtilsTool.imageload(mContext, iv, filePath);
			}
		} else {
			iv.setImageResource(i);
		}
	}

	/** 设置文字类型 */
	public Typeface setFont(String colFont) {
		// 01 normal, 02 bold, 03 italic; other codes return null, and TextView then keeps its
		// default typeface.
		Typeface font = null;
		switch (colFont) {
		case "01":
			font = Typeface.defaultFromStyle(Typeface.NORMAL);
			break;
		case "02":
			font = Typeface.defaultFromStyle(Typeface.BOLD);
			break;
		case "03":
			font = Typeface.defaultFromStyle(Typeface.ITALIC);
			break;
		default:
			break;
		}
		return font;
	}

	/** 设置字体颜色--编辑框的颜色 */
	public String setFontColor(String colColor) {
		// Maps colour codes 02–11 to hex strings; 01 and unknown codes return null, which is why
		// callers skip code 01.
		String colorStr = null;
		switch (colColor) {
		case "02":
			colorStr = "#FF0000"; // 红色
			break;
		case "03":
			colorStr = "#FFFFFF"; // 白色
			break;
		case "04":
			colorStr = "#000000"; // 黑色
			break;
		case "05":
			colorStr = "#008000"; // 绿色
			break;
		case "06":
			colorStr = "#0000FF"; // 蓝色
			break;
		case "07":
			colorStr = "#800080"; // 紫色
			break;
		case "08":
			colorStr = "#00FFFF"; // 青色
			break;
		case "09":
			colorStr = "#FFD700"; // 金色
			break;
		case "10":
			colorStr = "#A52A2A"; // 褐色
			break;
		case "11":
			colorStr = "#808080"; // 灰色
			break;
		}
		return colorStr;
	}

	/** 数字类型数据的格式化显示 */
	public String secondProcess(String colStyle, String colValue) {
		// Builds the display text for a stored numeric value, leaving the value itself unchanged.
		String msgDone = null;
		String str = "^\\-?[0-9]+(.[0-9]+)?$";
		// Currency styles go straight to doubleToRMB, so the value must parse as a double.
		if (colStyle.equals("020401") || colStyle.equals("020402")
				|| colStyle.equals("020403") || colStyle.equals("020404")
				|| colStyle.equals("020501") || colStyle.equals("020502")
				|| colStyle.equals("020503") || colStyle.equals("020504")) {
			msgDone = Utils_DataFormat.doubleToRMB(colStyle,
					Double.parseDouble(colValue));
		} else if (colStyle.equals("020505")) {
			// 020505 shows the uppercase form for unsigned numbers and the raw value otherwise.
			if (colValue.matches("^[0-9]+(.[0-9]+)?$")) {
				msgDone = Utils_DataFormat.digitUppercase(Double
						.parseDouble(colValue));
			} else {
				msgDone = colValue;
			}
		} else {
			// 获取一个默认区域的格式化类
			if (colValue.matches(str)) {
				// Other styles use the style's DecimalFormat when the value matches the numeric
				// pattern, and the raw value otherwise.
				DecimalFormat dataFormat = Utils_DataFormat
						.getDataFormat(colStyle);
				msgDone = dataFormat.format(Double.parseDouble(colValue));
			} else {
				msgDone = colValue;
			}
		}
		return msgDone;
	}

	/** 保存数字类型并判断是否必填项 */
	public void saveNumeric(String colStyle, String msg, String id,
			String isMust, String mustName) {
		// Stores the numeric value, not its display form, in map. Text that fails validation
		// removes the map entry, and a required column then gets "" (empty text) or the "格式错误"
		// marker that isMustFillIn reports.
		String str = "^\\-?[0-9]+(.[0-9]+)?$";
		if (colStyle.equals("020401") || colStyle.equals("020402")
				|| colStyle.equals("020403") || colStyle.equals("020404")
				|| colStyle.equals("020501") || colStyle.equals("020502")
				|| colStyle.equals("020503") || colStyle.equals("020504")) {
			// checkFormat normalises currency text before the pattern test, and the normalised
			// string is what gets stored.
			String format = Utils_DataFormat.checkFormat(msg);
			// 格式化RMB
			if (format.matches(str)) {
				map.put(id, format);
				if (isMust.equals("1")) {
					mustMap.put(mustName, format);
				}
			} else {
				map.remove(id);
				if (isMust.equals("1")) {
					if (TextUtils.isEmpty(msg)) {
						mustMap.put(mustName, msg);
					} else {
						mustMap.put(mustName, "格式错误");
					}
				}
			}
		} else if (colStyle.equals("020505")) {
			// 020505 stores only unsigned digits with an optional fraction.
			if (msg.matches("^[0-9]+(\\.[0-9]+)?$")) {
				map.put(id, msg);
				if (isMust.equals("1")) {
					mustMap.put(mustName, msg);
				}
			} else {
				if (isMust.equals("1")) {
					if (TextUtils.isEmpty(msg)) {
						mustMap.put(mustName, msg);
					} else {
						mustMap.put(mustName, "格式错误");
					}
				}
				// When the text no longer matches because it shows the uppercase form, the digits
				// saved by the Done handler are stored instead, and upStr is cleared so they are
				// used once.
				if (TextUtils.isEmpty(upStr)) {
					map.remove(id);
				} else {
					if (isMust.equals("1")) {
						mustMap.put(mustName, upStr);
					}
					map.put(id, upStr);
					upStr = "";
				}
			}
		} else {
			DecimalFormat dataFormat = Utils_DataFormat
					.getDataFormat(colStyle);
			try {
				// DecimalFormat.parse reads as much of the text as it can from the start: "12abc"
				// yields 12. Only text with no leading number reaches the catch.
				Number parse = dataFormat.parse(msg);
				// A Number's string form is stored: Long 12 gives "12", Double 1.5 gives "1.5".
				map.put(id, parse + "");
				if (isMust.equals("1")) {
					mustMap.put(mustName, parse + "");
				}
			} catch (ParseException e) {
				// Fallback when the format cannot parse the text: a value matching the pattern is
				// stored as typed.
				if (msg.matches(str)) {
					map.put(id, msg);
					if (isMust.equals("1")) {
						mustMap.put(mustName, msg);
					}
				} else {
					map.remove(id);
					if (isMust.equals("1")) {
						if (TextUtils.isEmpty(msg)) {
							mustMap.put(mustName, msg);
						} else {
							mustMap.put(mustName, "格式错误");
						}
					}
				}
			}
		}
	}

	/** 多明细子表显示的PopupWindow */
	public View showSlaveTablePop(List<ClientManageDetailBean> detail,
			final AdapterCallBack callBack, final onListItemCallBack listener) {
		// Builds the detail-list content; the caller is responsible for showing it.
		View view = View.inflate(mContext, R.layout.item_gapp_bottom, null);
		((ImageView) view.findViewById(R.id.pop_gapp_iv))
				.setBackgroundResource(R.drawable.gapp_slave_table);
		((TextView) view.findViewById(R.id.pop_gapp_tv)).setText("明细详情");

		ListView lv = (ListView) view.findViewById(R.id.pop_gapp_lv);
		GappBottomAdapter adapter = new GappBottomAdapter(mContext, detail);
		lv.setAdapter(adapter);
		// The adapter is handed to the caller before any click, so the caller can update the list
		// data.
		callBack.getAdapter(adapter);
		// A row click reports only its position to the listener.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listener.onClick(position);
			}

		});
		return view;
	}

	/** 关联表显示的PopupWindow */
	public View showRelevancePop(List<ConnectBean> mList,
			final AdapterCallBack callBack, final onNewTableCallBack listener) {
		// Same layout as the detail list, filled with linked applications.
		View view = View.inflate(mContext, R.layout.item_gapp_bottom, null);
		((ImageView) view.findViewById(R.id.pop_gapp_iv))
				.setBackgroundResource(R.drawable.gapp_relevance);
		((TextView) view.findViewById(R.id.pop_gapp_tv)).setText("关联应用");
		ListView lv = (ListView) view.findViewById(R.id.pop_gapp_lv);
		GappRelevanceAdapter adapter = new GappRelevanceAdapter(mContext, mList,
				listener);
		// The adapter receives this helper so its rows can use the form's methods.
		adapter.setCustomViewUtils(this);
		lv.setAdapter(adapter);
		callBack.getAdapter(adapter);
		return view;
	}

	/**
	 * 判断主表数据是否相同
	 * 
	 * @return true为不同,此时应该保存数据,否则为相同
	 */
	public boolean isDifferentToMap() {
		// Returns true when there is no snapshot, when the sizes differ, or when any key's value
		// differs. TextUtils.equals treats two nulls as equal, so a key missing from the snapshot
		// counts as different only if map holds a non-null value for it.
		boolean saveFlag = false;
		if (secondMap == null) {
			saveFlag = true;
		} else {
			if (map.size() > secondMap.size() || map.size() < secondMap.size()) {
				saveFlag = true;
			} else {
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Example: map {COL1:"a"} against snapshot {COL1:"b"} gives true; identical
					// maps give false.
					if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
						saveFlag = true;
						break;
					}
				}
			}
		}
		return saveFlag;
	}

	/**
	 * 判断主表数据是否相同(传入参数)
	 * 
	 * @return true为不同,此时应该保存数据,否则为相同
	 */
	public boolean isDifferentToMap(String ischeck) {
		boolean saveFlag = false;
		// Empty ischeck or "编辑" returns false without comparing anything.
		if (TextUtils.isEmpty(ischeck) || ischeck.equals("编辑")) {
			saveFlag = false;
		} else {
			// Any other ischeck compares against secondMap, which must then be set.
			if (map.size() > secondMap.size() || map.size() < secondMap.size()) {
				saveFlag = true;
			} else {
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
						saveFlag = true;
						break;
					}
				}
			}
		}
		return saveFlag;
	}

	/**
	 * 判断主表数据是否相同
	 * 
	 * @return true为不同,此时应该保存数据,否则为相同
	 * @param isNew  是否是新增
	 * @param state  为普通保存还是提交
	 */
	public boolean isDifferentToMap(Boolean isNew, int state) {
		// isNew is unboxed, so it must not be null.
		boolean saveFlag = false;
		// New records compare exactly like the no-argument version, including true when there is
		// no snapshot.
		if (isNew) {
			if (secondMap == null) {
				saveFlag = true;
			} else {
				if (map.size() > secondMap.size()
						|| map.size() < secondMap.size()) {
					saveFlag = true;
				} else {
					Iterator<String> iterator = map.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
							saveFlag = true;
							break;
						}
					}
				}
			}
		} else {
			// 保存
			if (state == 0) {
				// An ordinary save (state 0) of an existing record compares against secondMap,
				// which must be set.
				if (map.size() > secondMap.size()
						|| map.size() < secondMap.size()) {
					saveFlag = true;
				} else {
					Iterator<String> iterator = map.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						if (!TextUtils.equals(secondMap.get(key), map.get(key))) {
							saveFlag = true;
							break;
						}
					}
				}
				// 提交
			} else if (state == 1) {
				// Submit (state 1) never counts as changed; any other state returns false as well.
				saveFlag = false;
			}
		}
		return saveFlag;
	}

	/** 用于不可编辑输入框的点击监听(特殊处理的地址选择等) */
	public void setOnETClickListener(EditText et,
			final onETClickListener listener) {
		// Replaces any earlier click listener; setDisable and setUsable rely on this to switch the
		// location field's behaviour.
		et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}

	/**
	 * 创建map集合中的公式(先将公式中需要的变量的key放在需要计算的控件中，然后控件改变，计算所有用到的key)
	 * 
	 * @param mList
	 */
	public void formula(List<NewItemBean> mList) {
		// For each bean carrying a formula, the formula is attached to each bean that is one of
		// its operands, so editing any operand recomputes the formula's field. Both sets of beans
		// come from the same list, so all formula columns must be in it.
		String formula_text = "";
		// The default unit code "2" is used when a style-4 text has no comma.
		String formula_style = "2";
		StringBuilder builder = new StringBuilder();
		Set<String> mSet = new HashSet<String>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getFORMULA_STYLE() != null
					&& mList.get(i).getFORMULA_TEXT() != null) {
				// Only FORMULA_STYLE 3 (arithmetic) and 4 (date difference) are handled; other
				// styles are ignored.
				if (mList.get(i).getFORMULA_STYLE().equals("4")
						|| mList.get(i).getFORMULA_STYLE().equals("3")) {
					if (mList.get(i).getFORMULA_STYLE().equals("4")) {
						// Style 4 text is "unit,expression", e.g. "2,12-13"; without a comma the
						// whole text is the expression and the unit stays "2".
						String[] split2 = mList.get(i).getFORMULA_TEXT()
								.split(",");
						if (split2.length >= 2) {
							formula_style = split2[0];
							formula_text = split2[1];
						} else {
							formula_style = "2";
							formula_text = split2[0];
						}
					} else if (mList.get(i).getFORMULA_STYLE().equals("3")) {
						formula_text = mList.get(i).getFORMULA_TEXT();
					}
					// 清空上一个公式的内容
					mSet.clear();
					// The set and builder are cleared so operands of one formula don't leak into
					// the next.
					builder.delete(0, builder.length());
					// Operators and parentheses are returned as tokens and skipped, so only
					// operand ids go into the set, each once.
					StringTokenizer st = new StringTokenizer(formula_text,
							"+-*/()", true);
					while (st.hasMoreTokens()) {
						String letter = st.nextToken().toString();
						if (letter.equals("+") || letter.equals("-")
								|| letter.equals("*") || letter.equals("/")
								|| letter.equals("(") || letter.equals(")")) {
							continue;
						}
						mSet.add(letter);
					}
					Iterator<String> iterator = mSet.iterator();
					while (iterator.hasNext()) {
						String str2 = iterator.next();
						builder.append(str2);
						builder.append("&");
					}
					// The builder ends with '&', e.g. "12&13&"; split drops the trailing empty
					// string and gives ["12","13"], as the watcher's split does.
					String[] split = builder.toString().split("&");
					if (split != null) {
						for (int j = 0; j < split.length; j++) {
							for (int k = 0; k < mList.size(); k++) {
								if (("COL" + split[j]).equals(mList.get(k)
										.getCOL_ID())) {
									// The key points at the formula column itself with prefix
									// "01", which must match how that field was registered for the
									// watcher to find it.
									String key = "01|"
											+ mList.get(i).getIS_READONLY()
											+ "|" + mList.get(i).getCOL_ID()
											+ "|" + mList.get(i).getCOL_NAME()
											+ "|" + mList.get(i).getIS_MUST();
									// The operand bean's list is created on first use and then
									// collects every formula that reads it.
									if (mList.get(k).getFormula() == null) {
										mList.get(k).setFormula(
												new ArrayList<FormulaBean>());
									}
									FormulaBean formulaBean = new FormulaBean();
									formulaBean.setKey(key);
									formulaBean.setFormual_text(formula_text);
									formulaBean.setFormual_data(builder
											.toString());
									if (mList.get(i).getFORMULA_STYLE()
											.equals("4")) {
										formulaBean
												.setFormual_style(formula_style);
										// For date formulas, each operand records the date style
										// of the other operand, and the watcher checks that it
										// equals its own.
										if (j == 0) {
											for (int l = 0; l < mList.size(); l++) {
												if (("COL" + split[1])
														.equals(mList.get(l)
																.getCOL_ID())) {
													formulaBean
															.setFormual_dateFormat(mList
																	.get(l)
																	.getCOL_STYLE());
												}
											}
										} else if (j == 1) {
											for (int l = 0; l < mList.size(); l++) {
												if (("COL" + split[0])
														.equals(mList.get(l)
																.getCOL_ID())) {
													formulaBean
															.setFormual_dateFormat(mList
																	.get(l)
																	.getCOL_STYLE());
												}
											}
										}
									}
									mList.get(k).getFormula().add(formulaBean);
									// Stops after the first bean with this id.
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/** 只替换公式中与操作数完全相同的项 */
	private String replaceOperand(String formula, String operand, String value) {
		// Tokenizes with the operators kept, so only whole tokens are replaced: ("12+1", "1",
		// "4.0") gives "12+4.0", and "12" is left as it is.
		StringBuilder sb = new StringBuilder();
		StringTokenizer st = new StringTokenizer(formula, "+-*/()", true);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			sb.append(token.equals(operand) ? value : token);
		}
		return sb.toString();
	}

	/** 判断控件中使用ID的公式是否需要改变 */
	public void isContains(NewItemBean bean, String Key) {
		String formula_TEXT = bean.getFORMULA_TEXT();
		if (!TextUtils.isEmpty(formula_TEXT)) {
			// The target's column id minus its first three characters is looked up in this bean's
			// own formula text; a match sets the guard that the numeric watcher checks on the
			// nested change.
			if (formula_TEXT.contains(Key.split("\\|")[2].substring(3))) {
				isChange = true;
				col_id = bean.getCOL_ID();
			}
		}
	}

	/** 关闭软键盘 */
	public void CloseKeyBoard() {
		// peekDecorView returns null when the window has no decor yet, and then nothing happens;
		// otherwise the keyboard is hidden for that window's token.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
