/*
 * Shows one of three screens, chosen by the "flag" extra: 0 draws a QR code of "did|gapp_id|" plus
 * a fixed suffix; 1 shows scanned text passed as "data"; 10 shows a contact's name, signature and
 * avatar with a QR code of the vCard text built by getQRCode. Any other flag leaves the inflated
 * layout unchanged.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.zxing.EncodingHandler;

import java.io.UnsupportedEncodingException;

@SuppressLint("ResourceAsColor")
public class QRShowActivity extends BaseActivity {

	private TextView mTitle;
	private TextView tv;
	private TextView result;
	private ImageView iv;
	private String did;
	private String gapp_id;
	private int flag = 0;
	private TextView tv_gapp_look_qr_name;
	private TextView tv_gapp_look_qr_sign;
	private ImageView iv_gapp_look_qr;
	/**
	 * Holds the card text from the latest getQRCode call.
	 */
	private String contactCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将布局文件设置给Activity
		setContentView(R.layout.activity_gapp_look_qr);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		tv = (TextView) findViewById(R.id.look_qr_tv);
		result = (TextView) findViewById(R.id.look_qr_result);
		iv = (ImageView) findViewById(R.id.look_qr_iv);
		tv_gapp_look_qr_name = (TextView) findViewById(R.id.tv_gapp_look_qr_name);
		tv_gapp_look_qr_sign = (TextView) findViewById(R.id.tv_gapp_look_qr_sign);
		iv_gapp_look_qr = (ImageView) findViewById(R.id.iv_gapp_look_qr);
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 0) {
			did = getIntent().getStringExtra("did");
			gapp_id = getIntent().getStringExtra("gapp_id");
			mTitle.setText("查看二维码");
			result.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText("扫描二维码查找相应表单");
			iv.setVisibility(View.VISIBLE);
			try {
				// The payload joins the two ids and a fixed suffix with "|" and is drawn 700
				// pixels square.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(did + "|"
						+ gapp_id + "|Northwind Apps Inc", 700);
				iv.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		} else if (flag == 1) {
			mTitle.setText("二维码结果");
			result.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
			String data = getIntent().getStringExtra("data");
			result.setText(data);
		} else if (flag == 10) {
			// The contact is passed as a serializable UserBean under "contactData".
			UserBean contactData = (UserBean) getIntent().getSerializableExtra(
					"contactData");
			tv_gapp_look_qr_name.setText(contactData.getName());
			tv_gapp_look_qr_sign.setText(contactData.getBbs());
			tv_gapp_look_qr_sign.setVisibility(View.VISIBLE);
			tv_gapp_look_qr_sign.setTextColor(getResources().getColor(R.color.gray2));

			iv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			mTitle.setText(contactData.getName() + "的二维码名片");
			UtilsTool.imageload(this, iv_gapp_look_qr, contactData.getImg());
			tv.setText(R.string.text_lookqr_tip);
			tv.setTextColor(getResources().getColor(R.color.gray2));
			// Any failure while building or encoding the card is logged and leaves the image
			// blank.
			try {
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
						getQRCode(contactData), 700);
				iv.setImageBitmap(qrCodeBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for a null contact; otherwise returns the uid, a fixed suffix and a
	 * CRLF-separated vCard, re-encoded for the QR writer. Dept goes to TITLE, priv to ROLE, phone
	 * to the cell line, tel to the home line, and ORG comes from the stored "ename" setting.
	 */
	public String getQRCode(UserBean contactData) {
		String encoderContent = null;
		if (contactData != null) {
			String name = contactData.getName();// 姓名
			String siteName = contactData.getDept();// 部门
			String companyName = contactData.getPriv();// 职务
			String email = contactData.getEmail();
			String brithday = contactData.getBirthday() == null ? "" : contactData.getBirthday().toString();
			// A missing phone number becomes an empty string.
			String boosinessTel = contactData.getPhone() == null ? "" : contactData.getPhone() + "";// 手机
			String mobileTel = contactData.getTel() == null ? "" : contactData.getTel() + "";// 家庭电话
			String nickName = contactData.getNick_name();// 昵称

			// No separator follows the suffix, e.g. uid 42 gives
			// "42|…PersonBusinessCardBEGIN:VCARD" and then "\r\nFN:" and the name.
			contactCode = new StringBuilder()
					.append(contactData.getUid()).
					append("|Northwind Apps Inc_PersonBusinessCard")
					.append("BEGIN:VCARD").append("\r\n").append("FN:")
					.append(name).append("\r\n").append("NICKNAME:")
					.append(nickName).append("\r\n").append("TITLE:")
					.append(siteName == null ? "" : siteName).append("\r\n")
					.append("ORG:")
					.append(Cfg.loadStr(QRShowActivity.this, "ename", ""))
					.append("\r\n").append("ROLE:").append(companyName)
					.append("\r\n").append("TEL;CELL,VOICE:")// 手机
					.append(boosinessTel).append("\r\n")
					.append("TEL;HOME,VOICE:")// 家庭电话
					.append(mobileTel).append("\r\n")
					.append("EMAIL;INTERNET,HOME:").append(email).append("\r\n")
					.append("BDAY:").append(brithday).append("\r\n")
					.append("END:VCARD").toString();
			// Decoding the UTF-8 bytes as ISO-8859-1 maps each byte to one char, so a three-byte
			// Chinese character becomes three chars and the bytes pass through a Latin-1 step
			// unchanged.
			String encodeName = null;
			try {
				encodeName = new String(contactCode.getBytes("UTF-8"),
						"ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			encoderContent = encodeName;
		}

		return encoderContent;
	}
}
