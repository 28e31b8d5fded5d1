package com.zaldefen.scdp.framework.core.dao;

/**
 * A quoted or commented part of SQL text, given by its opening and closing symbols (quotes or
 * block comment marks). SQLFilterHelper keeps such parts as single tokens.
 */
public class SQLComment {
	/**
	 * Opening symbol.
	 */
	final String startSymbol;

	/**
	 * Closing symbol.
	 */
	final String endSymbol;

	public SQLComment(String startSymbol, String endSymbol) {
		this.startSymbol = startSymbol;
		this.endSymbol = endSymbol;
	}
}
