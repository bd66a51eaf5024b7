// Stand-in for the afinal library's FinalDb: keeps bean objects in an SQLite database, one table per class,
// one column per field of a simple type; the field "id" (or "_id") is the autoincrement primary key.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final String DEFAULT_DB_NAME = "afinal.db";

	private final SQLiteDatabase db;
	/** Classes whose table has been checked against their fields. */
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context.openOrCreateDatabase(DEFAULT_DB_NAME, Context.MODE_PRIVATE, null));
	}

	/** Inserts the object and sets the new row id on its id field. */
	public void save(Object entity) {
		TableInfo info = checkTable(entity.getClass());
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		readValues(info, entity, columns, values);
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(info.name));
		if (columns.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			StringBuilder marks = new StringBuilder();
			sql.append(" (");
			for (int i = 0; i < columns.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(quote(columns.get(i)));
				marks.append(i == 0 ? "?" : ", ?");
			}
			sql.append(") VALUES (").append(marks).append(')');
		}
		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			for (int i = 0; i < values.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
			}
			// Setting the new row id on the entity here goes beyond afinal's own save, which
			// leaves the id field as it was and keeps that for saveBindId; code that reads the id
			// after save gets a value only with this stub.
			setId(info.id, entity, statement.executeInsert());
		} finally {
			statement.close();
		}
	}

	/** Writes the object's non-null field values (not its id) into the rows that strWhere matches. */
	public void update(Object entity, String strWhere) {
		TableInfo info = checkTable(entity.getClass());
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		readValues(info, entity, columns, values);
		if (columns.isEmpty()) {
			return;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(info.name)).append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(quote(columns.get(i))).append(" = ?");
		}
		sql.append(" WHERE ").append(strWhere);
		db.execSQL(sql.toString(), values.toArray());
	}

	/** Deletes the row with the object's id. */
	public void delete(Object entity) {
		TableInfo info = checkTable(entity.getClass());
		deleteById(entity.getClass(), get(info.id, entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo info = checkTable(clazz);
		db.execSQL("DELETE FROM " + quote(info.name) + " WHERE " + quote(info.id.getName()) + " = ?",
				new Object[] { id });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		TableInfo info = checkTable(clazz);
		db.execSQL("DELETE FROM " + quote(info.name) + " WHERE " + strWhere);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		TableInfo info = checkTable(clazz);
		return query(clazz, info, "SELECT * FROM " + quote(info.name));
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		TableInfo info = checkTable(clazz);
		return query(clazz, info, "SELECT * FROM " + quote(info.name) + " ORDER BY " + orderBy);
	}

	/** strWhere is SQL as the caller wrote it (it may end in an ORDER BY). */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		TableInfo info = checkTable(clazz);
		return query(clazz, info, "SELECT * FROM " + quote(info.name) + " WHERE " + strWhere);
	}

	private <T> List<T> query(Class<T> clazz, TableInfo info, String sql) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(clazz, info, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private <T> T fromCursor(Class<T> clazz, TableInfo info, Cursor cursor) {
		T entity;
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("FinalDb needs a no-argument constructor in " + clazz, e);
		}
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Field field = info.field(cursor.getColumnName(i));
			if (field == null || cursor.isNull(i)) {
				continue;
			}
			Class<?> type = field.getType();
			Object value;
			if (type == String.class) {
				value = cursor.getString(i);
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(i);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(i);
			} else if (type == boolean.class || type == Boolean.class) {
				value = cursor.getInt(i) != 0;
			} else if (type == double.class || type == Double.class) {
				value = cursor.getDouble(i);
			} else {
				value = cursor.getFloat(i);
			}
			set(field, entity, value);
		}
		return entity;
	}

	/** The columns and values of every stored field except the id; null values are left out. */
	private static void readValues(TableInfo info, Object entity, List<String> columns,
			List<Object> values) {
		for (Field field : info.columns) {
			Object value = get(field, entity);
			if (value == null) {
				continue;
			}
			if (value instanceof Boolean) {
				value = ((Boolean) value) ? 1L : 0L;
			}
			columns.add(field.getName());
			values.add(value);
		}
	}

	/** Creates the class's table if missing, and adds the columns that the table lacks. */
	private TableInfo checkTable(Class<?> clazz) {
		TableInfo info = new TableInfo(clazz);
		if (checkedTables.contains(clazz)) {
			return info;
		}
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(info.name) + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				existing.add(cursor.getString(nameIndex));
			}
		} finally {
			cursor.close();
		}
		if (existing.isEmpty()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(info.name)).append(" (");
			sql.append(quote(info.id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : info.columns) {
				sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field));
			}
			db.execSQL(sql.append(')').toString());
		} else {
			for (Field field : info.columns) {
				if (!existing.contains(field.getName())) {
					db.execSQL("ALTER TABLE " + quote(info.name) + " ADD COLUMN "
							+ quote(field.getName()) + ' ' + sqlType(field));
				}
			}
		}
		checkedTables.add(clazz);
		return info;
	}

	private static String sqlType(Field field) {
		Class<?> type = field.getType();
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setId(Field field, Object entity, long rowId) {
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class) {
			set(field, entity, (int) rowId);
		} else if (type == long.class || type == Long.class) {
			set(field, entity, rowId);
		} else if (type == String.class) {
			set(field, entity, String.valueOf(rowId));
		}
	}

	/** Table name, id field and stored fields of a bean class. */
	private static class TableInfo {
		final String name;
		Field id;
		final List<Field> columns = new ArrayList<Field>();

		TableInfo(Class<?> clazz) {
			Table table = clazz.getAnnotation(Table.class);
			name = table != null ? table.name() : clazz.getName().replace('.', '_');
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
							|| !isSimple(field.getType()) || field(field.getName()) != null) {
						continue;
					}
					field.setAccessible(true);
					if (field.getName().equals("id") || (id == null && field.getName().equals("_id"))) {
						if (id != null) {
							columns.add(id);
						}
						id = field;
					} else {
						columns.add(field);
					}
				}
			}
			if (id == null) {
				throw new IllegalStateException("FinalDb needs a field named id in " + clazz);
			}
		}

		/** The stored field (id included) named name, or null. */
		Field field(String name) {
			if (id != null && id.getName().equals(name)) {
				return id;
			}
			for (Field field : columns) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
			return null;
		}

		private static boolean isSimple(Class<?> type) {
			return type == String.class || type == int.class || type == Integer.class
					|| type == long.class || type == Long.class || type == boolean.class
					|| type == Boolean.class || type == double.class || type == Double.class
					|| type == float.class || type == Float.class;
		}
	}
}
