package com.obnenex.view.citymodel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Address picker of MyAddress: a wheel of China's provincial-level divisions and a field for the
 * city, district and street, added in code to the dialog's layout (its root view group).
 */
public class MyAddressView {

  private static final String[] PROVINCES = {"北京市", "天津市", "河北省", "山西省", "内蒙古自治区",
      "辽宁省", "吉林省", "黑龙江省", "上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省",
      "河南省", "湖北省", "湖南省", "广东省", "广西壮族自治区", "海南省", "重庆市", "四川省", "贵州省",
      "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省", "宁夏回族自治区", "新疆维吾尔自治区", "台湾省",
      "香港特别行政区", "澳门特别行政区"};

  private NumberPicker provincePicker;
  private EditText detailEdit;

  public MyAddressView(Activity activity, View view) {
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    int pad = (int) (activity.getResources().getDisplayMetrics().density * 16);
    layout.setPadding(pad, pad / 2, pad, pad / 2);

    provincePicker = new NumberPicker(activity);
    provincePicker.setMinValue(0);
    provincePicker.setMaxValue(PROVINCES.length - 1);
    provincePicker.setDisplayedValues(PROVINCES);
    provincePicker.setWrapSelectorWheel(false);
    provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    layout.addView(provincePicker, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    detailEdit = new EditText(activity);
    detailEdit.setHint("市、区及详细地址");
    detailEdit.setSingleLine(true);
    layout.addView(detailEdit, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    ((ViewGroup) view).addView(layout);
  }

  /**
   * The chosen province followed by the text typed, e.g. "广东省深圳市南山区".
   */
  public String showSelectedResult() {
    return PROVINCES[provincePicker.getValue()] + detailEdit.getText().toString().trim();
  }
}
