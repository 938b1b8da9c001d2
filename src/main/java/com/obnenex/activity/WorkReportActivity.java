/*
 * Shows a work report screen whose radio group swaps between two fragments: WorkReportFragmentA
 * for the "我" button and WorkReportFragmentB for "公司". The title-bar text holds a year-month
 * string, which is pushed into the visible fragment through setDate. Tapping the right title text
 * opens a bottom popup with a year picker and a month picker. When a scroll comes to rest, the
 * picked values are stored and the month range is capped, and confirming sends "year-month" to the
 * visible fragment. isClicked tracks which fragment is visible, and rflag records whether the
 * pickers were scrolled since the last confirm.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.fragment.WorkReportFragmentA;
import com.obnenex.fragment.WorkReportFragmentB;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkReportActivity  extends BaseActivity implements
		NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {
	
	private RadioGroup mRadioGroup;
	private RadioButton company;
	private RadioButton mine;
	private PopupWindow popupWindow;//PopupWindow类似于Dialog的作用，也是悬浮于Activity之上
	private TextView cencle;
	private TextView sure;
	private View popupWindow_view;
	private TextView toptext;
	private TextView nextText;
	private TextView righttext;
	/**
	 * Last year-month string sent to a fragment; it is reset to the current system month after
	 * each confirm or cancel.
	 */
	private String time;
	private int year;
	private int month;
	private int maxYear;
	private int maxMonth;
	/**
	 * Set when a picker scroll comes to rest and cleared on confirm; while it is false, confirm
	 * ignores year and month and uses the current month.
	 */
	private Boolean rflag=false;
	/**
	 * True while the company fragment (wrb) is selected; rbIsChecked and onResume use it to choose
	 * which fragment receives setDate.
	 */
	private boolean isClicked=false;
	private Calendar c; 
	
	private FragmentTransaction ft;
	private WorkReportFragmentA wra;
	private WorkReportFragmentB wrb;
	
	@SuppressLint("ResourceAsColor") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workreport);
		// Reuses fragments the manager already holds under these tags, so a recreated activity
		// does not add a second copy.
		wra = (WorkReportFragmentA) getSupportFragmentManager().findFragmentByTag("wra");
		wrb = (WorkReportFragmentB) getSupportFragmentManager().findFragmentByTag("wrb");
		getSysTime();
		initView();
		setListener();
		// Checking this after setListener fires the listener, which adds or shows wra; onResume
		// needs wra to exist while isClicked is false.
		mine.setChecked(true);
	}
	
	void initView(){
		
		toptext = (TextView) findViewById(R.id.textTitleName);
		nextText = (TextView) findViewById(R.id.textTitle_next);
		// time is still unset here; the listener fired from onCreate then overwrites this text
		// with the current month.
		nextText.setText(time);	
		toptext.setText(R.string.workReport_text_all);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		righttext.setBackgroundResource(R.drawable.wrtime);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.wr_radio);
		company = (RadioButton) findViewById(R.id.wr_company);
		mine = (RadioButton) findViewById(R.id.wr_mine);
		righttext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopuptWindow(v);
			}
		});

	}

	void setListener() {
		company.setText("公司");
		mine.setText("我");
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// One transaction per change: both fragments are hidden first, then only
						// the chosen one is added or shown, so only that one stays visible.
						ft=getSupportFragmentManager().beginTransaction();
						if(wra!=null){
							ft.hide(wra);
						}
						if(wrb!=null){
							ft.hide(wrb);
						}
						if(checkedId==R.id.wr_mine){
							isClicked=false;
							if (wra == null) {
								// Switching tabs resets the title to the current month in yyyy-MM
								// form, and a new fragment gets the same value through its "time"
								// argument.
								nextText.setText(getSysTime().toString());
								wra = new WorkReportFragmentA();
								ft.add(R.id.fragment, wra, "wra");
								Bundle bundle = new Bundle();
								bundle.putString("time", getSysTime());
								wra.setArguments(bundle);
							} else {
								// An existing fragment receives the reset month through setDate
								// before it is shown again.
								nextText.setText(getSysTime().toString());
								wra.setDate(nextText.getText().toString());
								ft.show(wra);
							}
							ft.commit();
						}else if(checkedId==R.id.wr_company){
							isClicked=true;
							if (wrb == null) {
								nextText.setText(getSysTime().toString());
								wrb = new WorkReportFragmentB();
								ft.add(R.id.fragment, wrb, "wrb");
								Bundle bundle = new Bundle();
								bundle.putString("time", getSysTime());
								wrb.setArguments(bundle);
							} else {
								nextText.setText(getSysTime().toString());
								wrb.setDate(nextText.getText().toString());
								ft.show(wrb);
							}
							ft.commit();
						}
					
					}
				});
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	  
	
	}

	@Override
	public String format(int value) {
		// Pads single digits for both pickers, e.g. 7 becomes "07" while 12 stays "12".
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;

	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		switch (scrollState) {
		case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
			break;
		// Only a finished scroll updates state; fling and touch-scroll changes are ignored here.
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
			
			rflag=true;
			year = yearPicker.getValue();
			// A past year allows all twelve months, while the current year caps the month at the
			// current one; Calendar.MONTH is zero-based, hence the +1.
			if(year<Calendar.getInstance().get(Calendar.YEAR)){
				monthPicker.setMaxValue(12);
			}else{
				monthPicker.setMaxValue(Calendar.getInstance().get(Calendar.MONTH)+1);
			}
			// month is read after the new max is set, so it is taken under the range that matches
			// the chosen year.
			month = monthPicker.getValue();
			break;
		case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			
			break;
		}
	}

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	/**
	 * Formats the current device time as yyyy-MM, the format used for fragment arguments and for
	 * every title reset.
	 */
	public String getSysTime() {  
		   Date currentTime = new Date(); 
		   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");  
		   String dateString = formatter.format(currentTime);
		  return dateString;
	}
	@SuppressLint("ResourceAsColor") public void initPopuptWindow(View view){
		// Builds a fresh view and popup on every tap; the popup is focusable and anchored at the
		// bottom centre of the window.
		popupWindow_view= View.inflate(this, R.layout.pop_workreport_time, null);
	    popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	    popupWindow.setAnimationStyle(R.style.AnimBottom);
	    popupWindow.setOutsideTouchable(true);//这样才可以在窗口外部点击，如果没有点击效果的话，就别调用这个
	     popupWindow.setBackgroundDrawable(new PaintDrawable());
	      popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	    
	    // 确定与取消
		sure = (TextView) popupWindow_view.findViewById(R.id.sure);
		cencle = (TextView) popupWindow_view.findViewById(R.id.cancle);
		
		// hourPicker(本组件的命名不在对应其值，仅在代码中对应)
		
		yearPicker = (NumberPicker) popupWindow_view.findViewById(R.id.hourpicker);
		// minuteicker(本组件的命名不在对应其值，仅在代码中对应)
		monthPicker = (NumberPicker) popupWindow_view.findViewById(R.id.minuteicker);
	   
		yearPicker.setFormatter(this);
		yearPicker.setOnValueChangedListener(this);
		yearPicker.setOnScrollListener(this);
		c = Calendar.getInstance();
		maxYear = c.get(Calendar.YEAR);
		// Years run from two before the current year up to it, starting on the current year; with
		// current year Y the picker offers Y-2, Y-1 and Y.
		yearPicker.setMinValue(maxYear - 2);
		yearPicker.setMaxValue(maxYear);
		yearPicker.setValue(c.get(Calendar.YEAR));
		yearPicker.setDescendantFocusability(yearPicker.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setFormatter(this);
		monthPicker.setOnValueChangedListener(this);
		monthPicker.setOnScrollListener(this);
		// The max is first set to 12 so that setValue has a full range to land in; it is narrowed
		// just below.
		monthPicker.setMaxValue(12);
		monthPicker.setValue(c.get(Calendar.MONTH)+1);
		monthPicker.setFocusable(true);
        maxMonth = c.get(Calendar.MONTH);
		monthPicker.setMinValue(1);
		// yearPicker was just set to maxYear, so on opening this takes the else branch and months
		// after the current one are hidden; e.g. a zero-based MONTH of 4 gives a max of 5.
		if(yearPicker.getValue()<maxYear){
			monthPicker.setMaxValue(12);
		}else{
			monthPicker.setMaxValue(maxMonth+1);
		}
         
		// Only the month picker gets the recoloured divider.
		setNumberPickerDividerColor(monthPicker);
		monthPicker.setDescendantFocusability(monthPicker.FOCUS_BLOCK_DESCENDANTS);
		
		// 确定时间(按钮)
				sure.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// After a finished scroll, the stored ints are joined without padding, so
						// year Y and month 3 give "Y-3". The title shows this and the visible
						// fragment receives it before time is reset to the current month.
						if(rflag){
							time = new StringBuilder().append(year)
									.append("-").append(month)
									.toString();
							nextText.setText(time);
							rbIsChecked();
							time=getSysTime().toString();
							rflag=false;
							popupWindow.dismiss();
						}else {
						   time =getSysTime();
						   nextText.setText(time);
						   rbIsChecked();
						   popupWindow.dismiss();
						}
					}
				});
				cencle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel restores the title to the current month but calls setDate on
						// neither fragment, and it leaves rflag unchanged.
						time =getSysTime();
						nextText.setText(time);
						popupWindow.dismiss();
					}
				});
	}
	/**
	 * Walks NumberPicker's declared fields by reflection to find mSelectionDivider and replaces it
	 * with a ColorDrawable of R.color.linecolor; the loop stops at the first match, and failures
	 * are only printed.
	 */
	@SuppressLint("NewApi") private void setNumberPickerDividerColor(
			NumberPicker numberPicker) {
		NumberPicker picker = numberPicker;
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {

				pf.setAccessible(true);
				try {
					pf.set(picker, new ColorDrawable(this.getResources()
							.getColor(R.color.linecolor)));
					pf.setAccessible(rflag);
					pf.getDeclaredAnnotations();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	public void rbIsChecked(){
		// Requires the chosen fragment to be non-null, which holds once the radio listener has run
		// from onCreate.
		if(!isClicked){
			wra.setDate(time);
		}else{
			wrb.setDate(time);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-sends the title's date on every resume, so the visible fragment matches the header.
		if(!isClicked){
			wra.setDate(nextText.getText().toString());
		}else{
			wrb.setDate(nextText.getText().toString());
		}
	}
	
}
