/*
 * Formats a phone-number EditText into groups of 3, 4 and 4 digits as the user types, and copies
 * the digits into the caller's maps. beforeTextChanged saves the old text. onTextChanged rebuilds
 * the spacing and writes it back with setText. afterTextChanged stores the digits without spaces
 * in map under col_id, and also in mustMap under key when is_must is "1". The flag field is
 * cleared around each setText made here, so the callbacks that setText triggers skip the
 * formatting branch.
 */
package com.obnenex.japp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Map;

/**
 * 手机号输入框的格式化监听（3 4 4 格式）
 */
public class TextWatcher_PhoneNumber implements TextWatcher {
	 private EditText mEtPhone;
	 /**
	  * True except while this class writes to the EditText itself; onTextChanged only reformats
	  * when it is true.
	  */
	 private boolean flag =true;
	 private String formattedText;
	 /**
	  * Text before the current edit, captured in beforeTextChanged and put back when an edit goes
	  * past the length limits.
	  */
	 private String previousText;
	 /**
	  * Set on every onTextChanged: 1 when the edit shortened the text (a deletion), 0 otherwise.
	  */
	 private int keyDel = 0;
	 private final String separator = " ";
	 private String col_id;
	 private Map<String,String> map;
	 private Map<String,String> mustMap;
	 private String is_must; 
	 private String key; 
	 public TextWatcher_PhoneNumber(EditText editTextPhone,String col_id,Map<String,String> map,Map<String,String> mustMap,String is_must,String key){
		 this.mEtPhone = editTextPhone;
		 this.col_id = col_id;
		 this.map = map;
		 this.mustMap = mustMap;
		 this.is_must = is_must;
		 this.key = key;
	 }

	@Override
	public void afterTextChanged(Editable s) {
		// Text over 13 characters or 11 digits is not recorded here.
		if(s.length()<=13&&s.toString().replace(separator, "").length()<=11){
			if(s.length() == 0){
				map.remove(col_id);
			}else{
				map.put(col_id, s.toString().replaceAll(" ", ""));	
			}
			// A cleared required field still puts key into mustMap, mapped to an empty string.
			if(is_must.equals("1")){
				mustMap.put(key, s.toString().replaceAll(" ", ""));
			}
			return;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		previousText = s.toString();
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { 
		// An edit past the limits is undone by restoring previousText with flag cleared, and the
		// cursor then moves to the end.
		if(flag&&(s.length()>13||s.toString().replace(separator, "").length()>11)){//最多13个字符（11位数字加两个空格）
			flag = false;
			mEtPhone.setText(previousText);
			flag = true;
			mEtPhone.setSelection(mEtPhone.getText().length());
			return;
		}
		
		if(previousText.length()>s.toString().length()){
			keyDel = 1;//删除回退中
		}else{
			keyDel = 0;
		}
		String str = s.toString();

		if(flag){//flag 为false时表示正在由本类设置EditText的值
						
			if(keyDel == 0){
	
				str=str.replace(separator, "");
	
				// Digits are regrouped from scratch: 3 to 6 digits get one space ("13812" becomes
				// "138 12"), and 7 or more get two ("138123456" becomes "138 1234 56"). Exactly 3
				// digits give "138 " and exactly 7 give "138 1234 ", each with a trailing
				// separator.
				if(str.length()>=3){
					if(str.length()==3||str.length()<7){
						str=str.substring(0,3)+separator+str.substring(3,str.length());
					}
					else if(str.length()>=7){
						str=str.substring(0,3)+separator+str.substring(3,7)+separator+str.substring(7,str.length());
					}
				}
				// start is where the typed character went. At 3 or 8 a separator now sits before
				// it, so the cursor moves two places: typing "1" after "138" gives "138 1" with
				// the cursor at 5. Otherwise it moves one place, and it is then clamped to the
				// text length.
				int selection = start;
				if(start==3||start==8){//根据用户输入的起点来确定光标的位置判断加一个字符变空格还是不加变空格
					selection+=2;
				}else{
					if(str.length()!=0){
					selection+=1;
					}
				}
				formattedText = str;
				flag = false;
				mEtPhone.setText(formattedText);
				flag = true;
				if(selection<0){
					selection=0;
				}
				if(selection>mEtPhone.length()){
					selection=mEtPhone.length();
				}
				mEtPhone.setSelection(selection);
				return;
			}else{//减少
				// A deletion inside the text is reflowed so the separators stay at their fixed
				// positions. A deletion at the end only trims a trailing separator.
				if(mEtPhone.length() != start){//删除不在末尾时重新格式化
					
					str=str.replace(separator, "");
					if(str.length()>=3){
						if(str.length()==3||str.length()<7){
							str=str.substring(0,3)+separator+str.substring(3,str.length());
						}
						else if(str.length()>=7){
							str=str.substring(0,3)+separator+str.substring(3,7)+separator+str.substring(7,str.length());
						}
					}
					formattedText = str;
					flag = false;
					mEtPhone.setText(formattedText);
					flag = true;
					int selection = start;
					if(start ==0){//删除到开头时光标移到末尾
						selection = mEtPhone.length();
					}
					mEtPhone.setSelection(selection);
				}else{//删除发生在末尾
					//末尾是空格则一并删除
					if(str.length()>0&&(str.lastIndexOf(separator)==str.length()-1)){
						// Deleting "5" from "138 1234 5" leaves "138 1234 ", which is trimmed to
						// "138 1234" so the next backspace removes a digit.
						str = str.substring(0,str.lastIndexOf(separator));
						flag = false;
						mEtPhone.setText(str);
						flag = true;
						mEtPhone.setSelection(mEtPhone.getText().length());
					}
					return;
				}
			}

		}else{
			// Callbacks caused by this class's own setText only record the resulting text.
			formattedText = mEtPhone.getText().toString();
			return;
		}
	
	}

}
