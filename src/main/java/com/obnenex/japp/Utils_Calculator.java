/*
 * Evaluates the expression by recursive descent over a shared cursor, pos. calculate strips spaces
 * and resets pos; sum handles + and -, product handles * and /, and factor reads a unary minus, a
 * bracketed part or a number. This makes * and / bind tighter than + and -. Characters left over
 * make calculate throw.
 */
package com.obnenex.japp;

/**
 * Works out a form's formula once its fields' values stand in it: numbers with + - * / and
 * brackets, e.g. "(12+3)*2".
 */
public class Utils_Calculator {

	private String formula;
	private int pos;

	public double calculate(String formula) {
		this.formula = formula.replace(" ", "");
		pos = 0;
		double value = sum();
		if (pos < this.formula.length()) {
			throw new IllegalArgumentException("bad formula: " + formula);
		}
		return value;
	}

	private double sum() {
		double value = product();
		while (pos < formula.length() && (formula.charAt(pos) == '+' || formula.charAt(pos) == '-')) {
			// The loop groups to the left: "2-3-4" gives (2-3)-4 = -5, not 2-(3-4) = 3.
			value = formula.charAt(pos++) == '+' ? value + product() : value - product();
		}
		return value;
	}

	private double product() {
		double value = factor();
		while (pos < formula.length() && (formula.charAt(pos) == '*' || formula.charAt(pos) == '/')) {
			// Division is on doubles, so dividing by zero yields Infinity or NaN rather than
			// throwing.
			value = formula.charAt(pos++) == '*' ? value * factor() : value / factor();
		}
		return value;
	}

	private double factor() {
		if (pos < formula.length() && formula.charAt(pos) == '-') {
			pos++;
			return -factor();
		}
		if (pos < formula.length() && formula.charAt(pos) == '(') {
			pos++;
			double value = sum();
			pos++; // ')'
			return value;
		}
		int start = pos;
		while (pos < formula.length()
				&& (Character.isDigit(formula.charAt(pos)) || formula.charAt(pos) == '.')) {
			pos++;
		}
		// An empty run of digits, as with a trailing "+", gives substring "" and makes
		// Double.parseDouble throw NumberFormatException.
		return Double.parseDouble(formula.substring(start, pos));
	}
}
