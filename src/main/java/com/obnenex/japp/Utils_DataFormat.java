/*
 * Static helpers that turn a string format code into an Android input type, a DecimalFormat, a
 * date pattern string or currency text, plus helpers that measure the span between two dates. Most
 * methods pick a case by exact string match and fall back to a default for unmatched codes;
 * doubleToRMB first chooses its branch by characters 2–3 of the code. checkFormat takes the
 * parentheses-and-￥ notation that doubleToRMB produces and turns it into a string with a leading
 * minus sign. The span helpers return text with one decimal, or an empty string when any step
 * throws.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
import android.text.InputType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils_DataFormat {

	/**
	 * 获取输入框类型（根据格式类型）
	 * @param format_type
	 */
	public static int getFieldType(String format_type){
		int inputType;
		// Codes 0104 to 0106 all get the number class, and unknown codes get plain text. A null
		// code throws NullPointerException from the string switch.
		switch(format_type){
		case "0101":
			inputType = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
			break;
		case "0102":
			inputType = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			break;
		case "0103":
			inputType = InputType.TYPE_NULL;
			break;
		case "0104":
			inputType = InputType.TYPE_CLASS_NUMBER;
			break;
		case "0105":
			inputType = InputType.TYPE_CLASS_NUMBER;
			break;
		case "0106":
			inputType = InputType.TYPE_CLASS_NUMBER;
			break;
		case "0107":
			inputType = (InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		default:
			inputType = InputType.TYPE_CLASS_TEXT;
			break;
		}
		return inputType;
		
	}
	
   
	/**
	 * 获取数字类的格式化模版
	 */
	public static DecimalFormat getDataFormat(String format_type){
		DecimalFormat df = new DecimalFormat();
		// Codes 0201xx fix the decimals at xx minus one digits (020103 formats 3.14159 as "3.14").
		// Codes 0202xx add grouping (020203 formats 1234567.891 as "1,234,567.89"). Codes 0203xx
		// multiply by 100 and append % (020302 formats 0.1234 as "12.3%").
		switch(format_type){
		case "020101":
			 df = new DecimalFormat("0"); 
			break;
		case "020102":
			 df = new DecimalFormat("0.0"); 
			break;
		case "020103":
			 df = new DecimalFormat("0.00"); 
			break;
		case "020104":
			 df = new DecimalFormat("0.000"); 
			break;
		case "020105":
			 df = new DecimalFormat("0.0000"); 
			break;
		case "020106":
			 df = new DecimalFormat("0.00000"); 
			break;
		case "020107":
			 df = new DecimalFormat("0.000000"); 
			break;
		case "020201":
			 df = new DecimalFormat("#,##0"); 
			break;
		case "020202":
			 df = new DecimalFormat("#,##0.0"); 
			break;
		case "020203":
			 df = new DecimalFormat("#,##0.00"); 
			break;
		case "020204":
			 df = new DecimalFormat("#,##0.000"); 
			break;
		case "020205":
			 df = new DecimalFormat("#,##0.0000"); 
			break;
		case "020206":
			 df = new DecimalFormat("#,##0.00000"); 
			break;
		case "020207":
			 df = new DecimalFormat("#,##0.000000"); 
			break;
		case "020301":
			 df = new DecimalFormat("0%"); 
			break;
		case "020302":
			 df = new DecimalFormat("0.0%"); 
			break;
		case "020303":
			 df = new DecimalFormat("0.00%"); 
			break;
		case "020304":
			 df = new DecimalFormat("0.000%"); 
			break;
		case "020305":
			 df = new DecimalFormat("0.0000%"); 
			break;
		default:
			df = new DecimalFormat("$,####.00");
			break;
		};
		return df;
	} 
	
	/**
	 * 获取时间类的格式化模版
	 */
	public static String getDateFormat(String format_type){
		// Unmatched codes return the same pattern as 030104.
		switch(format_type){
		case "030101":
			return "yyyy年MM月dd日";
		case "030102":
			return "yyyy年MM月";
		case "030103":
			return "MM月dd日";
		case "030104":
			return "yyyy-MM-dd";
		case "030105":
			return "yyyy-MM";
		case "030106":
			return "MM-dd";
		case "030107":
			return "yyyy年";
		case "030108":
			return "MM月";
		case "030201":
			return "HH:mm:ss";
		case "030202":
			return "HH:mm";
		case "030203":
			return "HH时mm分ss秒";
		case "030204":
			return "HH时mm分";
		case "030301":
			return "yyyy年MM月dd日 HH:mm:ss";
		case "030302":
			return "yyyy年MM月dd日 HH时mm分ss秒";
			default :
				return "yyyy-MM-dd";
		}
	}
	
	/**
	 * 匹配会计专用货币格式并变转化成公式匹配格式
	 */
	public static String checkFormat(String nd_val){
		// "￥(1,234.00)" becomes "-1,234.00", "(56)" becomes "-56" and "￥78" becomes "78". Commas
		// are kept, and text with neither ￥ nor ( comes back unchanged.
		String nd_val_f = nd_val;
		if(nd_val_f.contains("￥")){
		    	 if(nd_val_f.contains("(")){
		    		 nd_val_f = nd_val_f.replace("￥", "");
		    		 nd_val_f = nd_val_f.replace("(", "");
		    		 nd_val_f = nd_val_f.replace(")", "");
			    	 nd_val_f = "-"+nd_val_f;
		    	 }else{
		    		 nd_val_f = nd_val_f.replace("￥", "");
		    	 }
				}else if(nd_val_f.contains("(")){
					 nd_val_f = nd_val_f.replace("(", "");
		    		 nd_val_f = nd_val_f.replace(")", "");
			    	 nd_val_f = "-"+nd_val_f;
				}
		return nd_val_f;
	}
	
	/**
	 * 数字转为货币格式
	 */
	public static String doubleToRMB(String format_type,double d){
		DecimalFormat df = new DecimalFormat();
		String style; 
		String  str;
		// Characters 2 and 3 pick the family: "04" gives grouped text with negatives in
		// parentheses, and any other value takes the ￥-prefixed branch. A code shorter than four
		// characters makes substring throw.
		if(format_type.substring(2, 4).equals("04")){//非会计专用格式
			// A code not listed in the branch's switch leaves df with the default pattern from new
			// DecimalFormat().
			switch(format_type){
				case "020401":
					style = ",###;-,###";
					df.applyPattern(style);// 格式化三位
					break;
				case "020402":
					style = ",###;-,###";
					df.applyPattern(style);// 格式化三位
					break;
				case "020403":
					style = ",###.00;-,###.00";// 保留两位
					df.applyPattern(style);// 格式化三位
					break;
				case "020404":
					style = ",###.00;-,###.00";// 保留两位
					df.applyPattern(style);// 格式化三位
					break;
			}
			// For 020403, -1234.5 formats as "-1,234.50"; the minus is then stripped and the text
			// wrapped, giving "(1,234.50)". The pattern requires no integer digit, so 0.5 formats
			// as ".50".
			str = df.format(d);
				if (d < 0) {
					str = str.replace("-", "");
					str = "(" + str + ")";
				}
		}else{
			switch(format_type){
			case "020501":
				style = "￥,###;￥-,###";
				df.applyPattern(style);// 格式化三位
				break;
			case "020502":
				style = "￥,###;￥-,###";
				df.applyPattern(style);// 格式化三位
				break;
			case "020503":
				style = "￥,###.00;￥-,###.00";// 保留两位
				df.applyPattern(style);// 格式化三位
				break;
			case "020504":
				style = "￥,###.00;￥-,###.00";// 保留两位
				df.applyPattern(style);// 格式化三位
				break;
			}

			// For 020503, -1234.5 first formats as "￥-1,234.50" and ends as "￥(1,234.50)".
			str = df.format(d);
				if (d < 0) {
					str = str.replace("￥", "").replace("-", "");
					str = "￥(" + str + ")";
				}
		}
		return str;
	}
	
	/**
	  * 提供精确的加法运算。
	  * @param v1 被加数
	  * @param v2 加数
	  * @return 两个参数的和
	  */
	 public static Double add(Double v1, Double v2) {
	  // toString gives the shortest decimal form of each double, so 0.1 plus 0.2 is added as exact
	  // decimals and yields 0.3 rather than 0.30000000000000004. A null argument throws
	  // NullPointerException.
	  BigDecimal b1 = new BigDecimal(v1.toString());
	  BigDecimal b2 = new BigDecimal(v2.toString());
	  return new Double(b1.add(b2).doubleValue());
	 }
	
	/**
	 * 数字转大写格式
	 */
	public static String digitUppercase(double n) {
	    String fraction[] = { "角", "分" };
	    String digit[] = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
	    String unit[][] = { { "元", "万", "亿" }, { "", "拾", "佰", "仟" } };

	    String head = n < 0 ? "负" : "";
	    n = Math.abs(n);

	    String s = "";
	    for (int i = 0; i < fraction.length; i++) {
	        // Shifting the decimal point one or two places and taking the remainder mod 10 gives
	        // the tenths and then the hundredths digit. Each digit gets 角 or 分, and zero digits
	        // are dropped: 12.05 yields "" then "伍分".
	        s += (digit[BigDecimal.valueOf(n).movePointRight(i + 1).remainder(BigDecimal.TEN).intValue()] + fraction[i]).replaceAll("(零.)+", "");
	    }
	    if (s.length() < 1) {
	        s = "整";
	    }
	    int integerPart = (int) Math.floor(n);

	    // The integer part is used four digits at a time, each group built right to left with
	    // 拾/佰/仟 and followed by 元, 万 or 亿. For 12 the first group is "零仟零佰壹拾贰", followed by 元. The
	    // int cast caps the integer part at Integer.MAX_VALUE.
	    for (int i = 0; i < unit[0].length && integerPart > 0; i++) {
	        String p = "";
	        for (int j = 0; j < unit[1].length && n > 0; j++) {
	            p = digit[integerPart % 10] + unit[1][j] + p;
	            integerPart = integerPart / 10;
	        }
	        s = p.replaceAll("(零.)*零$", "").replaceAll("^$", "零") + unit[0][i] + s;
	    }
	    // Zeros right before 元 are removed, leading zero pairs are stripped, inner zero runs
	    // collapse to one 零, and a bare 整 (input 0) becomes 零元整. 12.05 ends as "壹拾贰元伍分".
	    return head + s.replaceAll("(零.)*零元", "元").replaceFirst("(零.)+", "").replaceAll("(零.)+", "零").replaceAll("^整$", "零元整");
	}
	
	//日期转换(天)
	@SuppressLint("UseValueOf")
	public static String dayBetween(Date dateOne, Date dateTwo) {
		final long ONE_HOUR_IN_MILLIS = 3600000;// 1小时的毫秒数
		String result = "";
		// Any exception, such as from a null date in setTime, is swallowed and leaves result as
		// the empty string.
		try {
		java.util.Calendar calOne = java.util.Calendar.getInstance();
		calOne.setTime(dateOne);
		long oneTimeMillis = calOne.getTimeInMillis();
		java.util.Calendar calTwo = java.util.Calendar.getInstance();
		calTwo.setTime(dateTwo);
		long twoTimeMillis = calTwo.getTimeInMillis();
		// The gap is counted in whole hours, rounded up, and is positive when dateTwo is later.
		double betweenDays = java.lang.Math
				.ceil(((double)(twoTimeMillis - oneTimeMillis)) / (double)ONE_HOUR_IN_MILLIS);

		double d = Math.ceil(betweenDays);
		// Beyond 24 hours, whole days are kept and the leftover hours add half a day (1–6 h) or a
		// full day (7 h or more). So 50 h gives "2.5", 31 h gives "2.0" and 48 h gives "2.0".
		if (d > 24) {// 大于24小时才判断
			double s = d % 24;
			d = d / 24;
			d = (int) d;
			if (s > 0 && s < 7) {
				d = add(new Double(d), new Double(0.5));
			} else if (s >= 7) {
				d = add(new Double(d), new Double(1));
			}
		} else {
			// Up to 24 hours, 1–6 h count as 0.5, 7–24 h count as 1, and zero or negative counts
			// as 0.
			if (d > 0 && d < 7) {
				d = 0.5;
			} else if (d >= 7) {
				d = 1;
			} else {
				d = 0;
			}
		}

		DecimalFormat df = new DecimalFormat("0.0");
		result = df.format(d);
		} catch (Exception e) {
		}
	
		return result;
	}
	
	//日期转换(小时)
	public static String hoursBetween(Date dateOne, Date dateTwo) {
		final long ONE_HOUR_IN_MILLIS = 3600000;// 1小时的毫秒数
		String result = "";
		try {
		java.util.Calendar calOne = java.util.Calendar.getInstance();
		calOne.setTime(dateOne);
		long oneTimeMillis = calOne.getTimeInMillis();
		java.util.Calendar calTwo = java.util.Calendar.getInstance();
		calTwo.setTime(dateTwo);
		long twoTimeMillis = calTwo.getTimeInMillis();
		// Fractional hours, not rounded before formatting: a 90-minute gap gives "1.5", and a
		// dateTwo earlier than dateOne gives a negative value.
		double betweenDays = ((double)(twoTimeMillis - oneTimeMillis))
				/ (double)ONE_HOUR_IN_MILLIS;
		DecimalFormat df = new DecimalFormat("0.0");
		result = df.format(betweenDays);
		} catch (Exception e) {
		}
	
		return result;
	}
	
	//日期转换(年)
	public static String yearBetween(Date dateOne, Date dateTwo) {
		// A year here is a fixed 365-day span, so a 730-day gap gives "2.0".
		final long ONE_YEAR_IN_MILLIS = 365L * 24 * 3600 * 1000;// 1年的毫秒数
		String result = "";
		try {
		java.util.Calendar calOne = java.util.Calendar.getInstance();
		calOne.setTime(dateOne);
		long oneTimeMillis = calOne.getTimeInMillis();
		java.util.Calendar calTwo = java.util.Calendar.getInstance();
		calTwo.setTime(dateTwo);
		long twoTimeMillis = calTwo.getTimeInMillis();
		double betweenDays = ((double)(twoTimeMillis - oneTimeMillis))
				/ (double)ONE_YEAR_IN_MILLIS;
		DecimalFormat df = new DecimalFormat("0.0");
		result = df.format(betweenDays);
		} catch (Exception e) {
		}
	
		return result;
	}
	
	//日期转换(月)
	public static String monthsBetween(Date dateOne, Date dateTwo) {
		// A month here is a fixed 30-day span, so a 45-day gap gives "1.5".
		final long ONE_MONTH_IN_MILLIS = 30L * 24 * 3600 * 1000;// 1月的毫秒数
		String result = "";
		try {
		java.util.Calendar calOne = java.util.Calendar.getInstance();
		calOne.setTime(dateOne);
		long oneTimeMillis = calOne.getTimeInMillis();
		java.util.Calendar calTwo = java.util.Calendar.getInstance();
		calTwo.setTime(dateTwo);
		long twoTimeMillis = calTwo.getTimeInMillis();
		double betweenDays = ((double)(twoTimeMillis - oneTimeMillis))
				/ (double)ONE_MONTH_IN_MILLIS;
		DecimalFormat df = new DecimalFormat("0.0");
		result = df.format(betweenDays);
		} catch (Exception e) {
		}
	
		return result;
	}
}
