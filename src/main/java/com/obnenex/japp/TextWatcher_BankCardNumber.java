/*
 * Mirrors a card-number EditText into form maps shared with the caller, storing the text with
 * spaces removed under col_id, and under key in mustMap when the field is required.
 */
package com.obnenex.japp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Map;

public class TextWatcher_BankCardNumber implements TextWatcher {

	private EditText mEtInput;
	private String col_id;
	private Map<String, String> map;
	private Map<String, String> mustMap;
	private String is_must;
	private String key;

	/**
	 * The maps are the caller's own instances, and this watcher writes into them on every edit.
	 */
	public TextWatcher_BankCardNumber(EditText mEtInput, String col_id,
			Map<String, String> map, Map<String, String> mustMap,
			String is_must, String key) {
		this.mEtInput = mEtInput;
		this.col_id = col_id;
		this.map = map;
		this.mustMap = mustMap;
		this.is_must = is_must;
		this.key = key;
	}

	private final String ch = " ";

	private String previousText;
	private String cachedText;
	private boolean flag = true;
	private int keyDel = 0;

	/*
	 * 编辑框内容将变化时，调用 CharSequence s：变化前的内容 start：文字起始位置 count：将被替换的文字数量
	 * after：新增的文字数量
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		previousText = s.toString();
	}

	/*
	 * After a text within view has been changed
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/*
	 * 输入字符后，调用 Editable s：变化后的内容
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 超过23个字符时不记录
		if (s.length() > 23) {
			return;
		}

		// Clearing the field removes its entry, while a required field still gets an empty string
		// in mustMap below.
		if (s.length() == 0) {
			map.remove(col_id);
		} else {
			// e.g. "6222 0000 1111" is stored as "622200001111".
			map.put(col_id, s.toString().replaceAll(" ", ""));
		}
		// is_must must not be null; only "1" marks a required field.
		if (is_must.equals("1")) {
			mustMap.put(key, s.toString().replaceAll(" ", ""));
		}
	}

}
