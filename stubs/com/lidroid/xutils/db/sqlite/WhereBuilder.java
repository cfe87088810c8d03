/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * one condition "column op value" for DbUtils.delete and Selector.where. The value is always bound as a
 * parameter, never written into the SQL; a null value with "=" / "!=" becomes IS NULL / IS NOT NULL.
 * Operators: = == != <> < > <= >= LIKE, NOT LIKE, IS, IS NOT.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {
	private static final List<String> OPERATORS = Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=", ">=",
			"LIKE", "NOT LIKE", "IS", "IS NOT");

	private final String clause;
	private final String[] args;

	private WhereBuilder(String clause, String[] args) {
		this.clause = clause;
		this.args = args;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		if (columnName == null || op == null) {
			throw new IllegalArgumentException("columnName and op may not be null");
		}
		String o = op.trim().replaceAll("\\s+", " ").toUpperCase(Locale.US);
		if (!OPERATORS.contains(o)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		String column = quote(columnName);
		if (value == null) {
			if (o.equals("=") || o.equals("==") || o.equals("IS")) {
				return new WhereBuilder(column + " IS NULL", new String[0]);
			}
			if (o.equals("!=") || o.equals("<>") || o.equals("IS NOT")) {
				return new WhereBuilder(column + " IS NOT NULL", new String[0]);
			}
			return new WhereBuilder(column + " " + o + " NULL", new String[0]);
		}
		return new WhereBuilder(column + " " + o + " ?", new String[] { toArg(value) });
	}

	/** The condition with ? for its value (used by DbUtils). */
	public String getWhereClause() {
		return clause;
	}

	/** The values for the ? of getWhereClause(), in order (used by DbUtils). */
	public String[] getWhereArgs() {
		return args.clone();
	}

	/** A value as DbUtils stores it: booleans as 1/0, dates as milliseconds. */
	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	/** A column name as an SQL identifier. */
	public static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	@Override
	public String toString() {
		return clause + " " + new ArrayList<String>(Arrays.asList(args));
	}
}
