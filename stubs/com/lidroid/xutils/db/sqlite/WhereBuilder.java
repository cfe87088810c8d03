/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * one condition "column = value" for DbUtils.delete and Selector.where (the app uses no other operator). The
 * value is always bound as a parameter, never written into the SQL; a null value becomes IS NULL.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	private final String clause;
	private final String[] args;

	private WhereBuilder(String clause, String[] args) {
		this.clause = clause;
		this.args = args;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		if (!op.equals("=")) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		if (value == null) {
			return new WhereBuilder(quote(columnName) + " IS NULL", new String[0]);
		}
		return new WhereBuilder(quote(columnName) + " = ?", new String[] { String.valueOf(value) });
	}

	/** The condition with ? for its value (used by DbUtils). */
	public String getWhereClause() {
		return clause;
	}

	/** The values for the ? of getWhereClause(), in order (used by DbUtils). */
	public String[] getWhereArgs() {
		return args;
	}

	/** A column name as an SQL identifier. */
	public static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
