/*
 * Stores body-measurement records in one SQLite table and converts its rows to Entry objects and
 * back. listEntries and findEntry read columns by position 0 to 11, in the order CREATE_TABLE
 * declares them, so that order and the column constants must change together. updateEntry looks a
 * record up by name through findEntry and falls back to addEntry when no id is known. Deleting by
 * name or by Entry ends in the id-based delete. Each method gets its own readable or writable
 * database from the helper.
 */
package com.altalin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class sqlDatabase extends SQLiteOpenHelper 
{
	final static String COLUMN_ID = "_id";
	final static String COLUMN_NAME = "name";
	final static String COLUMN_MEASURES = "measures";
	final static String COLUMN_SEX = "sex";
	final static String COLUMN_AGE = "age";
	final static String COLUMN_TALL = "tall"; // рост
	final static String COLUMN_HAT = "hat"; // обхват головы
	final static String COLUMN_CHEST = "chest"; // грудь
	final static String COLUMN_BOSOM = "bosom"; // обхват груди
	final static String COLUMN_WAIST = "waist"; // талия
	final static String COLUMN_FOOT = "foot"; // длина ступни
	final static String COLUMN_PALM = "palm"; // длина ладони
	
	final static String TABLE_NAME = "sizes";
	static int BASE_VERSION = 1;
	private Context context = null;

	/**
	 * The factory argument is not passed on, because the superclass always receives null and so
	 * uses its default cursor factory.
	 */
	public sqlDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, null, version);
		this.context = context;
	}
	
	/**
	 * Every measurement column is declared TEXT NOT NULL, while the read paths fetch them with
	 * getInt and getFloat and rely on SQLite converting the stored value. An insert that leaves
	 * out any one of these values is rejected by the NOT NULL constraint.
	 */
	private static final String CREATE_TABLE = 
		    "create table " + TABLE_NAME + "("
		    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + COLUMN_NAME + " TEXT NOT NULL, "
		    + COLUMN_MEASURES + " TEXT NOT NULL, "
		    + COLUMN_SEX + " TEXT NOT NULL, "
		    + COLUMN_AGE + " TEXT NOT NULL, "
		    + COLUMN_TALL + " TEXT NOT NULL, "
		    + COLUMN_HAT + " TEXT NOT NULL, "
		    + COLUMN_CHEST + " TEXT NOT NULL, "
		    + COLUMN_BOSOM + " TEXT NOT NULL, "
		    + COLUMN_WAIST + " TEXT NOT NULL, "
		    + COLUMN_FOOT + " TEXT NOT NULL, "
		    + COLUMN_PALM + " TEXT NOT NULL);";
	
	 @Override
	 public void onCreate(SQLiteDatabase db) 
	 {
		 db.execSQL(CREATE_TABLE);
	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	 {
		 // Any version change drops the table with all its rows and recreates it empty, so no data
		 // is carried across.
		 db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		 onCreate(db);		 
	 }
	
	 /**
	  * Returns every row as an Entry in table order, or null when the cursor is null. An empty
	  * table gives an empty list.
	  */
	 public List<Entry> listEntries() 
	 {
		 List<Entry> entries;
		 String sql = "select * from " + TABLE_NAME;
		 SQLiteDatabase db = this.getReadableDatabase();
		 entries = new ArrayList<Entry>();
	
		 Cursor cursor = db.rawQuery(sql, null);
	
		 if (cursor == null)
			 return null;
		 if (cursor.moveToFirst()) 
		 {
			 do 
			 {
				 Entry anEntry;
				 // Positions follow CREATE_TABLE: 0 is _id, 1 is name, 2 is measures, 3 is sex, 4
				 // is age, and 5 to 11 are the measurements from tall through palm.
				 int id = cursor.getInt(0);
				 String name = cursor.getString(1);
				 int measures = cursor.getInt(2);
				 int sex = cursor.getInt(3);
				 int age = cursor.getInt(4);
				 float tall = cursor.getFloat(5);
				 float hat = cursor.getFloat(6);
				 float chest = cursor.getFloat(7);
				 float bosom = cursor.getFloat(8);
				 float waist = cursor.getFloat(9);
				 float foot = cursor.getFloat(10);
				 float palm = cursor.getFloat(11);				 
				 anEntry = new Entry(id, name, measures, sex, age, tall, hat, chest, bosom,
						 waist, foot, palm);
				 
				 if (anEntry == null)
					 continue;
				 
				 // contains compares with Entry.equals, so a row equal to one already collected is
				 // dropped and the first one is kept.
				 if (entries.contains(anEntry))
					 continue;
				 
				 entries.add(anEntry);
			 } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return entries;
	 }
	
	 /**
	  * Inserts without an id, so SQLite assigns the next autoincrement value and insert returns
	  * it. A null or empty name returns -1 without touching the database, and insert also returns
	  * -1 when the row cannot be written.
	  */
	 public long addEntry(Entry entry) 
	 {
		 long newId = -1;
		 ContentValues values = new ContentValues();
		 if (entry.getName() == null || entry.getName().length() <= 0)
			 return newId;
		 
		 values.put(COLUMN_NAME, entry.getName());
		 values.put(COLUMN_MEASURES, entry.getMeasures());
		 values.put(COLUMN_SEX, entry.getSex());
		 values.put(COLUMN_AGE, entry.getAge());
		 values.put(COLUMN_TALL, entry.getTall());
		 values.put(COLUMN_HAT, entry.getHat());
		 values.put(COLUMN_CHEST, entry.getChest());
		 values.put(COLUMN_BOSOM, entry.getBosom());
		 values.put(COLUMN_WAIST, entry.getWaist());
		 values.put(COLUMN_FOOT, entry.getFoot());
		 values.put(COLUMN_PALM, entry.getPalm());
		 
		 SQLiteDatabase db = this.getWritableDatabase();
		 newId = db.insert(TABLE_NAME, null, values);
		 return newId;
	 }
	
	 /**
	  * Works as an upsert keyed by name. For example, if a stored row named "x" has id 3, any
	  * entry named "x" takes id 3 and overwrites that row. If no such row exists and the entry's
	  * id is -1, the entry is inserted instead.
	  */
	 public void updateEntry(Entry entry) 
	 {
		 if (entry.getName() == null)
			 return;
		 
		 // The stored id replaces whatever id the caller set, so the row is matched by name rather
		 // than by the incoming id.
		 Entry oldEntry = findEntry(COLUMN_NAME, entry.getName());
		 if (oldEntry != null)
			 entry.setId(oldEntry.getId());
		 
		 if (-1 == entry.getId())
		 {
			 addEntry(entry);
			 return;
		 }
		 ContentValues values = new ContentValues();
		 values.put(COLUMN_ID, entry.getId());
		 values.put(COLUMN_NAME, entry.getName());
		 values.put(COLUMN_MEASURES, entry.getMeasures());
		 values.put(COLUMN_SEX, entry.getSex());
		 values.put(COLUMN_AGE, entry.getAge());
		 values.put(COLUMN_TALL, entry.getTall());
		 values.put(COLUMN_HAT, entry.getHat());
		 values.put(COLUMN_CHEST, entry.getChest());
		 values.put(COLUMN_BOSOM, entry.getBosom());
		 values.put(COLUMN_WAIST, entry.getWaist());
		 values.put(COLUMN_FOOT, entry.getFoot());
		 values.put(COLUMN_PALM, entry.getPalm());
		 
		 SQLiteDatabase db = this.getWritableDatabase();
		 String whereClause = COLUMN_ID + " = ? ";
		 String[] whereArgs = new String[1];
		 // whereArgs only takes strings, so the id is converted to text and bound to the
		 // placeholder.
		 whereArgs[0] = "" + entry.getId();
		 db.update(TABLE_NAME, values, whereClause, whereArgs);
	 }
	
	 /**
	  * Returns the first row whose strColumnName equals strName, or null when strName is null or
	  * empty or when nothing matches. Only the value is bound as a parameter, and the column name
	  * is pasted into the SQL text, so it has to be one of the COLUMN_ constants.
	  */
	 public Entry findEntry(String strColumnName, String strName) 
	 {
		 Entry entry = null;
		 if (strName == null || strName.length() <= 0)
			 return entry;
		 
		 SQLiteDatabase db = this.getReadableDatabase();
		
		 StringBuilder querySb = new StringBuilder();
		 querySb.append("select * from ");
		 querySb.append(TABLE_NAME);
		 querySb.append(" where");
		 querySb.append(" ");
		 querySb.append(strColumnName);
		 querySb.append(" = ?");
		 
		 String query = querySb.toString();
		 Cursor cursor = db.rawQuery(query, new String[] { strName });
		
		 if (cursor == null)
			 return entry;
		
		 if (cursor.moveToFirst()) 
		 {
			 int id = cursor.getInt(0);
			 String name = cursor.getString(1);
			 int measures = cursor.getInt(2);
			 int sex = cursor.getInt(3);
			 int age = cursor.getInt(4);
			 float tall = cursor.getFloat(5);
			 float hat = cursor.getFloat(6);
			 float chest = cursor.getFloat(7);
			 float bosom = cursor.getFloat(8);
			 float waist = cursor.getFloat(9);
			 float foot = cursor.getFloat(10);
			 float palm = cursor.getFloat(11);			
			 entry = new Entry(id, name, measures, sex, age, tall, hat, chest, bosom,
					 waist, foot, palm);
		 }
		 cursor.close();
		 return entry;
	 }
	
	 /**
	  * Deleting an id that has no row changes nothing.
	  */
	 public void deleteEntry(int id) 
	 {
		 SQLiteDatabase db = this.getWritableDatabase();
		 String whereClause = COLUMN_ID + " = ? ";
		 String[] whereArgs = new String[1];
		 whereArgs[0] = "" + id;
		 db.delete(TABLE_NAME, whereClause, whereArgs);
	 }
	
	 /**
	  * Only the id of the first row findEntry returns for this name is deleted, so other rows with
	  * the same name remain.
	  */
	 public void deleteEntry(String strName) 
	 {
		 Entry entry = findEntry(COLUMN_NAME, strName);
		 if (entry == null)
			 return;
		 deleteEntry(entry.getId());
	 }
	
	 public void deleteEntry(Entry entry) 
	 {
		 if (entry == null)
			 return;
		 deleteEntry(entry.getId());
	 }

	 /**
	  * Collects the distinct non-null values of one column in table order. Each value is boxed as
	  * Integer for _id, measures, sex and age, as String for name, and as Float otherwise. For
	  * example, waist values 60, 60 and 72 give [60.0, 72.0]. The column name goes into the SQL
	  * text unbound, and the method returns null when the cursor is null.
	  */
	 public List<Object> getValuesFromColumn(String strColumnName) 
	 {
		 String sql = "select * from " + TABLE_NAME + " where " + strColumnName + " IS NOT NULL ";
		 SQLiteDatabase db = this.getReadableDatabase();
		 List<Object> values = new ArrayList<Object>();
	
		 Cursor cursor = db.rawQuery(sql, null);
	
		 if (cursor == null)
			 return null;
		 if (cursor.moveToFirst()) 
		 {
			 do 
			 {
				 Object value;
				 int indexColumn = cursor.getColumnIndex(strColumnName);
				 if ( -1 == indexColumn)
					 continue;
				
				 if (COLUMN_ID.equals(strColumnName) || COLUMN_MEASURES.equals(strColumnName)
						 || COLUMN_SEX.equals(strColumnName) || COLUMN_AGE.equals(strColumnName))
				 {
					 value = cursor.getInt(indexColumn);
				 }
				 else
					 if (COLUMN_NAME.equals(strColumnName))
					 {
						 value = cursor.getString(indexColumn);
					 }
					 else
					 {
						 value = cursor.getFloat(indexColumn);
					 }
			
				 // contains uses the equals of the boxed value, so a repeated 60.0f is kept only
				 // once.
				 if (values.contains(value))
					 continue;
				 values.add(value);
			 } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return values;
	 }
}
