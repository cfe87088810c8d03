/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * a query for DbUtils.findAll / findFirst: the rows of one entity class, optionally filtered by one condition
 * (see WhereBuilder) and ordered by one column.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private String orderColumn;
	private boolean orderDesc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		this.orderColumn = columnName;
		this.orderDesc = desc;
		return this;
	}

	// ---- read by DbUtils ----

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	/** " ORDER BY ..." or "" when no order was asked. */
	public String getOrderByClause() {
		if (orderColumn == null) {
			return "";
		}
		return " ORDER BY " + WhereBuilder.quote(orderColumn) + (orderDesc ? " DESC" : " ASC");
	}
}
