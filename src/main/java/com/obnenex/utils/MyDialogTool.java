/*
 * Builds modal dialogs from custom layouts and reports the user's choice through callbacks. Every
 * variant inflates a layout, creates an AlertDialog, shows it, and then replaces its content with
 * the inflated view. Button handlers dismiss the dialog before invoking the callback, while the
 * list variant calls its listener first. view_mydialog serves the confirm/cancel, list and
 * single-button forms, with parts of it hidden as needed. dialog_contact backs the
 * phone/SMS/cancel form.
 */
package com.obnenex.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnenex.R;

@SuppressLint({ "InflateParams", "NewApi" })
public class MyDialogTool {

	/**
	 * 点击返回
	 *
	 */
	public interface DialogCallBack {
		/**
		 * Called when the view with id view_dialog_left is clicked, after the dialog has closed.
		 */
		public void setOnConfrimListener();

		/**
		 * Called from view_dialog_right, also after dismissal.
		 */
		public void setOnCancelListener();
	}

	/** 标题 内容 **/
	public static void showCustomDialog(Context mContext,
			String titleTextString, final DialogCallBack callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.view_mydialog, null);
		TextView right_text, left_text, title_view;
		// The variable right_text holds the view with id view_dialog_left, and left_text holds
		// view_dialog_right. Confirm is wired to view_dialog_left and cancel to view_dialog_right.
		right_text = (TextView) dialogView.findViewById(R.id.view_dialog_left);
		left_text = (TextView) dialogView.findViewById(R.id.view_dialog_right);
		title_view = (TextView) dialogView.findViewById(R.id.view_dialog_title);
		title_view.setText(titleTextString);
		final AlertDialog mDialog = builder.create();
		// show() comes before setContentView because showing an AlertDialog installs its own
		// content, which would replace a view set earlier.
		mDialog.show();
		mDialog.setContentView(dialogView);
		// Not cancelable, so back and outside taps are ignored; the dialog closes only through its
		// two buttons, and each button fires a callback.
		mDialog.setCancelable(false);

		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnConfrimListener();
			}
		});

		left_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnCancelListener();
			}
		});
	}

	/** 标题 左确定 右取消 **/
	public static void showCustomDialog(Context mContext,
			String titleTextString, String left_view_text,
			String right_view_text, final DialogCallBack callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.view_mydialog, null);
		TextView right_text, left_text, title_view;
		right_text = (TextView) dialogView.findViewById(R.id.view_dialog_left);
		left_text = (TextView) dialogView.findViewById(R.id.view_dialog_right);
		title_view = (TextView) dialogView.findViewById(R.id.view_dialog_title);
		title_view.setText(titleTextString);
		// left_view_text lands on view_dialog_left, the confirm view, and right_view_text on
		// view_dialog_right, the cancel view.
		left_text.setText(right_view_text);
		right_text.setText(left_view_text);
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(dialogView);
		mDialog.setCancelable(false);

		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnConfrimListener();
			}
		});

		left_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnCancelListener();
			}
		});
	}

	/** 标题 item点击 **/
	@SuppressLint("NewApi")
	public static void showCustomDialog(Context mContext, String titleTextString, String[] items, final AdapterView.OnItemClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_mydialog, null);
		LinearLayout dialog_text;
		TextView title_view;
		LinearLayout.LayoutParams lp;
		dialog_text = (LinearLayout) dialogView.findViewById(R.id.my_dialog_ll);
		title_view = (TextView) dialogView.findViewById(R.id.view_dialog_title);
		// setPadding takes pixels, so these offsets do not scale with screen density.
		title_view.setPadding(0, 5, 0, 15);
		title_view.setText(titleTextString);
		// The button row is hidden, so choosing a row is the only action on offer.
		dialogView.findViewById(R.id.button_set_ll).setVisibility(View.GONE); //底部的取消
		ListView listView = new ListView(mContext);
		// 设置ListView的布局
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items));
		listView.setLayoutParams(lp);
		listView.setSelector(R.drawable.select_item);

		//未点击颜色
		dialog_text.setBackgroundResource(R.drawable.im_box);
		// The ListView is created in code and added to my_dialog_ll, above whatever that container
		// already holds in the layout.
		dialog_text.addView(listView);
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(dialogView);
		// Cancelable, so back or an outside tap closes the dialog without calling the listener.
		mDialog.setCancelable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

				// Unlike in the button dialogs, the listener runs before dismissal; position
				// indexes the items array.
				listener.onItemClick(parent, view, position, id);
				mDialog.dismiss();

			}
		});
	}

	/** 单一按键点击 */
	@SuppressLint("CutPasteId")
	public static void showSigleDialog(Context mContext,
			String titleTextString, String confirmText, boolean is_dismiss) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.view_mydialog, null);
		TextView right_text, title_view;
		right_text = (TextView) dialogView.findViewById(R.id.view_dialog_left);
		title_view = (TextView) dialogView.findViewById(R.id.view_dialog_title);
		TextView left_text = (TextView) dialogView.findViewById(R.id.view_dialog_right);
		// The cancel view and the divider are hidden, leaving view_dialog_left as the only button,
		// drawn with the single-button selector.
		left_text.setVisibility(View.GONE);

		View xian = dialogView.findViewById(R.id.veiw_dialog_line);
		xian.setVisibility(View.GONE);

		title_view.setText(titleTextString);
		right_text.setText(confirmText);
		right_text.setBackgroundResource(R.drawable.dialog_sign_selector);
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(dialogView);
		// is_dismiss decides whether back and outside taps may close the dialog.
		mDialog.setCancelable(is_dismiss);

		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog; this overload takes no callback.
				mDialog.dismiss();
			}
		});
	}

	/** 单一按键点击 */
	public static void showSigleDialog(Context mContext, String titleTextString, boolean is_dismiss,final DialogCallBack callBack) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.view_mydialog, null);
		TextView right_text, title_view;
		right_text = (TextView) dialogView.findViewById(R.id.view_dialog_left);
		title_view = (TextView) dialogView.findViewById(R.id.view_dialog_title);
		TextView left_text = (TextView) dialogView.findViewById(R.id.view_dialog_right);
		left_text.setVisibility(View.GONE);
		View xian = dialogView.findViewById(R.id.veiw_dialog_line);
		xian.setVisibility(View.GONE);
		title_view.setText(titleTextString);
		// The label comes from R.string.text_right rather than from a parameter.
		right_text.setText(R.string.text_right);
		right_text.setBackgroundResource(R.drawable.dialog_sign_selector);
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(dialogView);
		mDialog.setCancelable(is_dismiss);
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// This overload calls only setOnConfrimListener; setOnCancelListener is never
				// called here.
				callBack.setOnConfrimListener();
			}
		});
	}

	// Callbacks for the contact dialog, one per button; each fires after the dialog is dismissed.
	public interface MyDialogCallBack {
		public void setOnPhoneListener();

		public void setOnSmsListener();

		public void setOnCancelListener();
	}

	/** 拨号 短信 取消 **/
	public static void showCustomDialog(Context mContext, Boolean is_exit,
			final MyDialogCallBack callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_contact, null);
		Button phone, sms, cancel;
		phone = (Button) dialogView.findViewById(R.id.select_phone);
		sms = (Button) dialogView.findViewById(R.id.select_sms);
		cancel = (Button) dialogView.findViewById(R.id.daily_cancel);
		// setCancelable is never called, so the AlertDialog default applies: back or an outside
		// tap may dismiss the dialog without any callback firing.
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		mDialog.setContentView(dialogView);

		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnPhoneListener();
			}
		});

		sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnSmsListener();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.setOnCancelListener();
			}
		});
	}

}
