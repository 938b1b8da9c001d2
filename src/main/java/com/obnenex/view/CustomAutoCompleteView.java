/*
 * Builds a search box from an inflated layout holding an EditText, a suggestion ListView and a
 * confirm button. The adapter passed to setAdapter fills the list and also supplies the Filter
 * that every text change runs, so the suggestions follow what is typed. Tapping a row writes that
 * row's converted text into the EditText, which starts filtering again. The confirm button hands
 * the current text to the registered onValueSelectedListener.
 */
package com.obnenex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obnenex.R;

public class CustomAutoCompleteView extends LinearLayout {
  private EditText autoCompleteTextView;
  private ListView listView;
  private Filter mFilter;
  private ListAdapter mAdapter;
  private Button confirmBtn;
  private onValueSelectedListener valueSelectedListener;
  private Context mContext;

  public CustomAutoCompleteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
    // mContext is set after initView, but it is read only when the text changes, and nothing here
    // changes the text during construction.
    mContext = context;
  }

  public CustomAutoCompleteView(Context context) {
    super(context);
    initView(context);
    mContext = context;
  }

  @SuppressLint("InflateParams")
  private void initView(Context context) {
    // The layout is inflated without a parent, so its layout params are set by hand before it is
    // added to this layout.
    View view = LayoutInflater.from(context).inflate(R.layout.custom_auto_complete_view, null);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    view.setLayoutParams(params);
    autoCompleteTextView = (EditText) view.findViewById(R.id.custom_auto_complete_tv);
    listView = (ListView) view.findViewById(R.id.custom_auto_complete_listview);
    //设置文本改变监听
    MyWatcher mWatcher = new MyWatcher();
    autoCompleteTextView.addTextChangedListener(mWatcher);
    //确定按钮
    confirmBtn = (Button) view.findViewById(R.id.custom_auto_complete_confirm_btn);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // setAdapter must have run first, since both mAdapter and mFilter are read here.
        Object selectedItem = mAdapter.getItem(position);
        CharSequence charSequence = mFilter.convertResultToString(selectedItem);
        // Setting the text fires afterTextChanged, which refilters the list with the chosen value.
        autoCompleteTextView.setText(charSequence);
      }
    });
    MyClickListener myClickListener = new MyClickListener();
    confirmBtn.setOnClickListener(myClickListener);

    addView(view);
  }

  /**
   * Returns true whatever the length of the text.
   */
  public boolean enoughToFilter() {
    return true;
  }

  /**
   * The type bound makes callers pass one object that is both a list adapter and Filterable. Its
   * Filter is fetched once here and reused for all later filtering.
   */
  public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
    mAdapter = adapter;
    listView.setAdapter((ListAdapter) adapter);
    mFilter = ((Filterable) adapter).getFilter();
  }

  //设置listview的显隐
  public void setItemVisibility(int visibility) {
    // Only VISIBLE and GONE are applied; INVISIBLE or any other value leaves the list as it is.
    if (visibility == View.VISIBLE) {
      listView.setVisibility(View.VISIBLE);
    } else if (visibility == View.GONE) {
      listView.setVisibility(View.GONE);
    }
  }

  //得到listview的显隐
  public int getItemVisibility() {
    return listView.getVisibility();
  }

  //设置edittext的初始值
  public void setInitValue(CharSequence initValue) {
    autoCompleteTextView.setText(initValue);
  }

  //设置选择回调接口
  public void setOnValueSelectedListener(onValueSelectedListener l) {
    valueSelectedListener = l;
  }

  public interface onValueSelectedListener {
    public void onValueSelected(String value);

  }

  private class MyWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

      // Filtering is skipped until an adapter has been set.
      if (mFilter != null) {
        mFilter.filter(autoCompleteTextView.getText());
      }
      // With empty text the button shows the cancel string, is drawn pressed and stops taking
      // clicks. Any text turns it back into a clickable search button.
      if (s.length() == 0) {
        confirmBtn.setText(mContext.getString(R.string.text_cancel));
        confirmBtn.setPressed(true);
        confirmBtn.setClickable(false);
      } else {
        confirmBtn.setPressed(false);
        confirmBtn.setText("搜索");
        confirmBtn.setClickable(true);
      }
    }

  }

  private class MyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Only the confirm button's id reports the text, and only when a listener has been
      // registered.
      switch (v.getId()) {
        case R.id.custom_auto_complete_confirm_btn:
          if (valueSelectedListener != null) {
            valueSelectedListener.onValueSelected(autoCompleteTextView.getText().toString());
          }
          break;
        default:
          break;
      }
    }
  }
}
