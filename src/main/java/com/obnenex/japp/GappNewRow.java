/*
 * Shows a form built from a serialized list of field beans passed in the Intent and hands the
 * entered values back to the calling screen through setResult, without contacting a server. The
 * "flag" extra picks the mode: "1" shows the form with a save button, and "2" opens it disabled
 * with edit and delete buttons. The save button's label doubles as the state of the screen:
 * onClick reads it to decide whether to unlock the fields or to validate and return. In mode "2"
 * the incoming row index is echoed back so the caller can update or drop that row.
 */
package com.obnenex.japp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.NewItemBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.MyDialogTool;

import java.util.ArrayList;

//新建行
public class GappNewRow extends BaseActivity implements View.OnClickListener{

	protected String TAG = ClientDetailActivity.class.getSimpleName();
	private ImageView mBack;
	
	private LinearLayout mLayout;
	private Context mContext;
	private TextView mSave;
	private TextView mTitle;                

	private String aflag = "";
	private Utils_CustomView customViewUtils;
	private ArrayList<NewItemBean> mList;
	private TextView mDelete;
	/**
	 * Index of the row being edited; it is read from the "row" extra only in mode "2" and falls
	 * back to 1, then goes back unchanged in both the save and delete results.
	 */
	private int row = 1;//操作行
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);
		mContext = this;
		initView();
		initDate();

	}

	public void initView() {
		aflag = getIntent().getStringExtra("flag");

		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);

		mSave = (TextView) findViewById(R.id.textTitleRight2);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mDelete = (TextView) findViewById(R.id.textTitleRight);
		findViewById(R.id.gapp_basic).setVisibility(View.VISIBLE);
	}
	public void initDate(){
		mSave.setText("保存");
		// The labels set here are compared in onClick, so changing this text means changing those
		// comparisons too.
		if(aflag.equals("1")){
			mTitle.setText(getIntent().getStringExtra("name"));
		}else if(aflag.equals("2")){
			mTitle.setText(getIntent().getStringExtra("name"));
			mSave.setText("编辑");
			mDelete.setText("删除");
			mDelete.setOnClickListener(this);
			
			row = getIntent().getIntExtra("row", 1);
			
		}
		
		mSave.setOnClickListener(this);
		mBack.setOnClickListener(this);
		
		customViewUtils = new Utils_CustomView(mContext);
		// The form starts with a separator and each item adds a column plus another separator, so
		// n items give 2n+1 child views; formula receives the whole list before any column is
		// created.
		mList = (ArrayList<NewItemBean>) getIntent().getSerializableExtra("data");
		
		mLayout.addView(customViewUtils.createLineView());
		customViewUtils.formula(mList);
		for (int i = 0; i < mList.size(); i++) {
			mLayout.addView(customViewUtils.createColumn(mList.get(i)));
			mLayout.addView(customViewUtils.createLineView());
		}
		


		// Fields are disabled only after every column exists, so mode "2" starts read-only until
		// 编辑 is pressed.
		if(aflag.equals("2")){
			customViewUtils.setDisable();
		}

	}
	
	@Override
	public void onBackPressed() {
		handleBack();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes straight to customViewUtils with its original codes; this
		// screen reads none of them itself.
		customViewUtils.callBackData(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageTitleBack:
			handleBack();
			break;//点击左上角的返回键
		case R.id.textTitleRight2:
			// In mode "2" the first press only switches the label to 完成 and enables the fields,
			// and the next press reaches the else branch below; in mode "1" the label is 保存, so
			// one press submits.
			if(aflag.equals("2") && mSave.getText().equals("编辑")){
				mSave.setText("完成");
				customViewUtils.setUsable();
			}else{
				// When isMustFillIn returns false nothing else happens here and the screen stays
				// open.
				if(customViewUtils.isMustFillIn()){//检验必填项是否已填写
					Intent data = new Intent();
					data.putExtra("data", customViewUtils.getMap());//往intent中添加数据 
					// A result with flag true marks an edited row, while the delete path below
					// sends flag false for the same row.
					if (aflag.equals("2")) {//如果aflag = 2 ，则做这些操作（getIntent.row ，putExtra）
						data.putExtra("row", row);
						data.putExtra("flag",true);
					}
					setResult(RESULT_OK, data);//result_ok  -1 ― 把数据返回到原先的activity  intet data
					AppManager.getAppManager().finishActivity(GappNewRow.this);
				}
			}
				
			
			break;
		case R.id.textTitleRight:
			
			// The row is only reported as deleted after the user confirms; cancelling leaves the
			// screen as it is.
			MyDialogTool.showCustomDialog(mContext, "你确定删除吗?", new MyDialogTool.DialogCallBack() {
				
				@Override
				public void setOnConfrimListener() {
					Intent data = new Intent();
					data.putExtra("row", row);
					data.putExtra("flag", false);
					setResult(RESULT_OK, data);
					AppManager.getAppManager().finishActivity(GappNewRow.this);
				}
				
				@Override
				public void setOnCancelListener() {
					
				}
			});
			
			
			
			break;
		}
	}

	/**
	 * Leaving by back closes the screen without calling setResult.
	 */
	private void handleBack() {
		AppManager.getAppManager().finishActivity(GappNewRow.this);
	}
	
	
}
