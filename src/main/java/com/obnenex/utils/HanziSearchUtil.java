/*
 * Filters a user list against typed text. Input that starts with a digit or "+" is matched as a
 * substring of phone or name; other input is matched by pinyin. search clears and refills the
 * caller's output list. The pinyin branch converts the input with getPinYin and asks contains,
 * which tries the name's initials from getFirstPinYin1 before its full pinyin from getPinYin; both
 * come from HanziToPinyin tokens.
 */
package com.obnenex.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obnenex.bean.Item;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.HanziToPinyin.Token;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class HanziSearchUtil {



	/**
	 * 搜索查询符合搜索类容的item
	 * @param inputStr 输入的字符
	 * @param items 用户列表
	 * @param items2 存放符合查询条件的用户
	 * @return
	 */
	public static ArrayList<Item> search(String inputStr,List<UserBean> items,ArrayList<Item> items2) {

		// items2 belongs to the caller; it is cleared, filled and returned as the same instance.
		items2.clear();
		/** 数字或+开头时按手机号和用户名查询，否则按拼音规则查询 **/
		if (inputStr.startsWith("0") || inputStr.startsWith("1") || inputStr.startsWith("+")) {
			for (UserBean userBean : items) {
				// Users lacking either a phone or a name are skipped in this branch.
				if (userBean.getPhone() != null && userBean.getName() != null) {
					if (userBean.getPhone().contains(inputStr)
							|| userBean.getName().contains(inputStr)) {
						Item item = new Item(0, null, userBean);
						items2.add(item);
					}
				}
			}
		} else {
			
			for (UserBean userBean : items) {
				
				// 中文名查询
				String temp = HanziSearchUtil.getPinYin(inputStr);
				
				if (contains(userBean, temp)) {
					Item item = new Item(0, null, userBean);
					items2.add(item);
				}
			}
		}
		return items2;
	}

	
	/**
	 * 匹配查询
	 * @param bean
	 * @param inputStr
	 * @return
	 */
	public static boolean contains(UserBean bean, String inputStr) {
		
		boolean result = false;
		// 先按首字母查询再按全拼查询
		if (!TextUtils.isEmpty(bean.getName())) {
			
			// Initials are tried only for inputs shorter than 6 characters. For example, tokens
			// with targets zhang and san give the initials "zs" and the full pinyin "zhangsan".
			// "zs" then matches here, and "san" matches in the full-pinyin step.
			if (inputStr.length() < 6) {
				String fullPinPY = HanziSearchUtil.getFirstPinYin1(bean.getName(),false);
				// Pattern.quote makes regex characters in the input literal, so this is a
				// case-insensitive substring find.
				Pattern pattern = Pattern.compile(Pattern.quote(inputStr),Pattern.CASE_INSENSITIVE);
				
				result = pattern.matcher(fullPinPY).find();
			}

			if (!result) {
				String allPy = HanziSearchUtil.getPinYin(bean.getName());
				
				Pattern pattern = Pattern.compile(Pattern.quote(inputStr),Pattern.CASE_INSENSITIVE);
				Matcher m = pattern.matcher(allPy);
				
				result = m.find();
			}
		}
		

		return result;
	}
	
	/**
	 * 转换为英文字母
	 * @param source
	 * @return 返回结果为小写
	 */
	public static String getPinYin(String source) {
		ArrayList<Token> tokens = HanziToPinyin.getInstance().get(source);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (Token token : tokens) {
				// Tokens of type 2 contribute their target text; all other tokens contribute their
				// source text unchanged.
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		
		return sb.toString().toLowerCase();
	}

	/**
	 * 将字符串转为拼音首字母拼接
	 *
	 * @param source
	 * @param first  为true时非拼音字符以#占位，且结果不转小写
	 * @return
	 */
	
	public static String getFirstPinYin1(String source, boolean first) {
		// If no Chinese collator locale is available, or if there are no tokens, the result is
		// "#".
		if (!Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINESE)) {
			return "#";
		}
		
		ArrayList<Token> tokens = HanziToPinyin.getInstance().get(source);
		if (tokens == null || tokens.size() == 0)
			return "#";
		StringBuffer sb = new StringBuffer();
		for (Token token : tokens) {
			if (token.type == 2) {
				sb.append(token.target.charAt(0));
			} else {
				// With first true, each token yields exactly one character, so the result length
				// equals the token count; with first false, non-type-2 tokens add nothing.
				if (first)
					sb.append("#");
			}
		}
		return first ? sb.toString() : sb.toString().toLowerCase();
	}

	
}
