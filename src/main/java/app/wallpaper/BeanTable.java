/*
 * Stores beans of one class in a SQLite table whose columns are the bean's field names. The owning
 * helper's open step hands over its SQLiteOpenHelper, which getDb uses, so reads and writes work
 * only after onOpen. save, find, findFirst and remove each build their SQL from the sorted column
 * list.
 */
package app.wallpaper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A table that stores one kind of bean: one TEXT column per BeanField key of the bean (in the text
 * form of FieldAccessor.toText), the key column as primary key. Rows are written and read through
 * AnnotatedBean's field access; all values go in as statement parameters.
 */
public abstract class BeanTable implements DbOpenHelperListener {
    private final DatabaseTable table;
    private final Class beanClass;
    private final String keyColumn;
    private final List columns;
    private SQLiteOpenHelper helper;

    protected BeanTable(DatabaseTable table, Class beanClass, String keyColumn) {
        this.table = table;
        this.beanClass = beanClass;
        this.keyColumn = keyColumn;
        // The TreeSet sorts the field names, so CREATE and INSERT list the columns in the same
        // order on every run; a throwaway bean is built here only to read those names.
        this.columns = new ArrayList(new TreeSet(newBean().getFieldNames()));
    }

    @Override
    public DatabaseTable getTable() {
        return table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For columns [id, name] and key id this builds CREATE TABLE IF NOT EXISTS T ("id" TEXT,
        // "name" TEXT, PRIMARY KEY ("id")).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name()).append(" (");
        for (Object column : columns) {
            sql.append(quote(column)).append(" TEXT, ");
        }
        db.execSQL(sql.append("PRIMARY KEY (").append(quote(keyColumn)).append("))").toString());
    }

    @Override
    public void onOpen(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves an existing table as it is, so an upgrade only creates a table that
        // is absent.
        onCreate(db);
    }

    protected SQLiteDatabase getDb() {
        // helper stays null until onOpen has run; BaseDbHelper's constructor opens the database,
        // which triggers that step.
        return helper.getWritableDatabase();
    }

    /**
     * Writes the bean's row, replacing a row with the same key; returns the row id.
     */
    protected long save(AnnotatedBean bean) {
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(table.name()).append(" (");
        StringBuilder marks = new StringBuilder();
        for (Iterator it = columns.iterator(); it.hasNext(); ) {
            sql.append(quote(it.next()));
            marks.append('?');
            if (it.hasNext()) {
                sql.append(", ");
                marks.append(", ");
            }
        }
        // For columns [id, name] the statement reads INSERT OR REPLACE INTO T ("id", "name")
        // VALUES (?, ?).
        SQLiteStatement statement = getDb().compileStatement(sql.append(") VALUES (").append(marks).append(")").toString());
        try {
            for (int i = 0; i < columns.size(); i++) {
                String text = FieldAccessor.toText(bean.getFieldValue((String) columns.get(i)));
                if (text == null) {
                    // Statement parameters are numbered from 1, hence i + 1; a null text binds SQL
                    // NULL instead of a string.
                    statement.bindNull(i + 1);
                } else {
                    statement.bindString(i + 1, text);
                }
            }
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * The beans of the rows whose column equals the value (all rows for a null column).
     */
    protected List find(String column, String value) {
        List beans = new ArrayList();
        Cursor cursor = column == null
                ? getDb().rawQuery("SELECT * FROM " + table.name(), null)
                : getDb().rawQuery("SELECT * FROM " + table.name() + " WHERE " + quote(column) + " = ?", new String[]{value});
        try {
            while (cursor.moveToNext()) {
                AnnotatedBean bean = newBean();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // NULL cells are skipped, so the bean keeps that field's own default; every
                    // other cell is set by column name as text.
                    if (!cursor.isNull(i)) {
                        bean.setFieldValue(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                beans.add(bean);
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    protected Object findFirst(String column, String value) {
        List beans = find(column, value);
        // Null when no row matches.
        return beans.isEmpty() ? null : beans.get(0);
    }

    protected int remove(String column, String value) {
        // Returns how many rows were deleted.
        return getDb().delete(table.name(), quote(column) + " = ?", new String[]{value});
    }

    private AnnotatedBean newBean() {
        try {
            // The bean class needs a no-argument constructor; without one this throws, already in
            // this table's own constructor.
            return (AnnotatedBean) beanClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + beanClass, e);
        }
    }

    private static String quote(Object column) {
        return "\"" + column + "\"";
    }
}
