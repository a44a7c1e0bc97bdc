// Stand-in for xUtils 2 DbUtils over SQLite: one table per entity class (name with '.' -> '_'),
// one column per non-static field, the field "id" the primary key; values bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbUtils {
	/**
	 * Only fields of these types become columns, and fields of other types are skipped silently,
	 * whereas xUtils also stores types such as Date and byte[] through its column converters.
	 */
	private static final List<Class<?>> TYPES = Arrays.asList(String.class, int.class, Integer.class, long.class,
			Long.class, float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class);
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return exists(type) ? query(type, "", new String[0]) : null;
	}

	public <T> T findById(Class<T> type, Object id) throws DbException {
		return first(type, " WHERE id = ?", String.valueOf(id));
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		return (T) first(selector.entityType, " WHERE " + quote(selector.column) + " " + selector.op + " ?",
				String.valueOf(selector.value));
	}

	public void save(Object entity) throws DbException {
		write(entity, false);
	}

	public void saveOrUpdate(Object entity) throws DbException {
		write(entity, true);
	}

	public void delete(Object entity) throws DbException {
		if (entity == null || !exists(entity.getClass())) return;
		try {
			db.delete(quote(table(entity.getClass())), "id = ?", new String[] { String.valueOf(field(entity.getClass(), "id").get(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void close() {
		db.close();
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<>();
		for (Field f : type.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || !TYPES.contains(f.getType())) continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static boolean autoId(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private boolean exists(Class<?> type) throws DbException {
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table(type) })) {
			return c.moveToFirst();
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private <T> T first(Class<T> type, String where, String arg) throws DbException {
		if (!exists(type)) return null;
		List<T> list = query(type, where + " LIMIT 1", new String[] { arg });
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
		List<T> list = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT * FROM " + quote(table(type)) + where, args)) {
			List<Field> fields = columns(type);
			while (c.moveToNext()) {
				T entity = type.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) continue;
					Class<?> t = f.getType();
					if (t == String.class) f.set(entity, c.getString(i));
					else if (t == int.class || t == Integer.class) f.set(entity, c.getInt(i));
					else if (t == long.class || t == Long.class) f.set(entity, c.getLong(i));
					else if (t == float.class || t == Float.class) f.set(entity, c.getFloat(i));
					else if (t == double.class || t == Double.class) f.set(entity, c.getDouble(i));
					else f.set(entity, c.getInt(i) != 0);
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	private void write(Object entity, boolean replace) throws DbException {
		Class<?> type = entity.getClass();
		try {
			List<Field> fields = columns(type);
			// Only a field named exactly id serves as the key, and a class without one fails with
			// a wrapped NoSuchFieldException; xUtils also accepts _id or a field marked @Id.
			Field id = field(type, "id");
			StringBuilder cols = new StringBuilder();
			for (Field f : fields) {
				Class<?> t = f.getType();
				String sqlType = t == String.class ? "TEXT" : t == float.class || t == Float.class || t == double.class
						|| t == Double.class ? "REAL" : "INTEGER";
				if (f.equals(id)) sqlType += autoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
				cols.append(cols.length() == 0 ? "" : ", ").append(quote(f.getName())).append(' ').append(sqlType);
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table(type)) + " (" + cols + ")");
			boolean newId = autoId(id) && ((Number) id.get(entity)).longValue() == 0;
			ContentValues values = new ContentValues();
			for (Field f : fields) {
				Object v = f.get(entity);
				String k = quote(f.getName());
				if (f.equals(id) && newId) continue;
				if (v == null) values.putNull(k);
				else if (v instanceof Integer) values.put(k, (Integer) v);
				else if (v instanceof Long) values.put(k, (Long) v);
				else if (v instanceof Float) values.put(k, (Float) v);
				else if (v instanceof Double) values.put(k, (Double) v);
				else if (v instanceof Boolean) values.put(k, (Boolean) v ? 1 : 0);
				else values.put(k, (String) v);
			}
			long row = replace ? db.insertWithOnConflict(quote(table(type)), null, values, SQLiteDatabase.CONFLICT_REPLACE)
					: db.insertOrThrow(quote(table(type)), null, values);
			if (row == -1) throw new DbException(new IllegalStateException("insert failed"));
			if (newId) id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) row : (Object) row);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}
}
