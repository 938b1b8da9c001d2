package com.obnenex.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens and gives each Chinese character its pinyin (upper case, without
 * tones), through the platform's ICU "Han-Latin" transliterator. A Chinese character at the very
 * start of the text is read as a surname (e.g. 单 as SHAN), the rest with their common reading.
 */
public class HanziToPinyin {
	private static HanziToPinyin sInstance;

	private final Transliterator mPinyin;
	private final Transliterator mSurname;

	public static class Token {
		/** Run of ASCII characters: target equals source. */
		public static final int LATIN = 1;
		/** One Chinese character: target is its pinyin. */
		public static final int PINYIN = 2;
		/** Run of other characters: target equals source. */
		public static final int UNKNOWN = 3;

		public int type;
		/** The original text. */
		public String source;
		/** The pinyin for PINYIN tokens, else the original text. */
		public String target;

		public Token() {
		}

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mPinyin = Transliterator.getInstance("Han-Latin; Latin-Ascii; Any-Upper");
		mSurname = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/**
	 * Tokens of the text in order; white space only separates tokens. Empty for null or empty
	 * text. E.g. "张三 Tom" gives PINYIN 张/ZHANG, PINYIN 三/SAN, LATIN Tom/Tom.
	 */
	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null || input.length() == 0) {
			return tokens;
		}
		StringBuilder sb = new StringBuilder();
		int tokenType = Token.LATIN;
		int i = 0;
		while (i < input.length()) {
			int codePoint = input.codePointAt(i);
			String character = new String(Character.toChars(codePoint));
			if (Character.isWhitespace(codePoint)) {
				addToken(sb, tokens, tokenType);
			} else if (codePoint < 128) {
				if (tokenType != Token.LATIN && sb.length() > 0) {
					addToken(sb, tokens, tokenType);
				}
				tokenType = Token.LATIN;
				sb.append(character);
			} else if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
				addToken(sb, tokens, tokenType);
				String pinyin = (i == 0 ? mSurname : mPinyin).transliterate(character).trim();
				if (isPinyin(pinyin)) {
					tokens.add(new Token(Token.PINYIN, character, pinyin));
				} else {
					tokens.add(new Token(Token.UNKNOWN, character, character));
				}
			} else {
				if (tokenType != Token.UNKNOWN && sb.length() > 0) {
					addToken(sb, tokens, tokenType);
				}
				tokenType = Token.UNKNOWN;
				sb.append(character);
			}
			i += Character.charCount(codePoint);
		}
		addToken(sb, tokens, tokenType);
		return tokens;
	}

	// A transliterator that knows no reading hands the character back unchanged.
	private static boolean isPinyin(String text) {
		if (text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 'A' || c > 'Z') {
				return false;
			}
		}
		return true;
	}

	private static void addToken(StringBuilder sb, ArrayList<Token> tokens, int tokenType) {
		if (sb.length() == 0) {
			return;
		}
		String str = sb.toString();
		tokens.add(new Token(tokenType, str, str));
		sb.setLength(0);
	}
}
