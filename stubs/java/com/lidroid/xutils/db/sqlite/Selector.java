// Stand-in for xUtils 2 Selector: one "column op ?" condition on an entity's table.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;

public class Selector {
	public final Class<?> entityType;
	public String column, op;
	public Object value;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		// xUtils only records the condition; here an undeclared field or unknown operator throws.
		try {
			entityType.getDeclaredField(column);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("no column " + column);
		}
		if (!Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE").contains(op.toUpperCase()))
			throw new IllegalArgumentException("bad operator " + op);
		this.column = column;
		this.op = op;
		this.value = value;
		return this;
	}
}
