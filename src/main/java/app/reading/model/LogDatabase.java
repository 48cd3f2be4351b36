package app.reading.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * SQLite helper for the reading log: one Note table holding a reading type in Title and a timestamp
 * in Time.
 */
public class LogDatabase extends SQLiteOpenHelper {

  public LogDatabase(Context context) {
    super(context, "LogDetail", null, 1);

  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table Note (NoteId integer primary key autoincrement, Title int, Time long)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("drop table if exists Note");
  }

  public ArrayList<ReadingRecord> getNotes() {
    ArrayList<ReadingRecord> list = new ArrayList<ReadingRecord>();
    SQLiteDatabase dbb = this.getReadableDatabase();
    // NoteId is autoincrement, so the descending sort puts the newest record first.
    Cursor cursor = dbb
        .rawQuery("select * from Note order by Note.NoteId desc",
            null);
    if (cursor.moveToFirst()) {
      do {
        // Columns are read by position (0 NoteId, 1 Title, 2 Time), so they must match the create
        // statement.
        ReadingRecord readingRecord = new ReadingRecord(cursor.getInt(0),
            cursor.getInt(1), cursor.getLong(2));
        Log.i("sssssss", readingRecord.getNoteId() + "");
        list.add(readingRecord);
      } while (cursor.moveToNext());
    }
    cursor.close();
    dbb.close();
    // The last record of the newest-first list is the oldest one.
    if (getNoteCount() > 30) {
      deleteNote(list.get(list.size() - 1).getNoteId());
    }
    return list;
  }

  public void insertNote(ReadingRecord readingRecord) {
    SQLiteDatabase dbb = this.getWritableDatabase();
    ContentValues values = new ContentValues();
    // The reading type is stored in the Title column, which getNotes reads back as column 1.
    values.put("Title", readingRecord.getReadingType());
    values.put("Time", readingRecord.getTimestamp());
    dbb.insert("Note", null, values);
    dbb.close();
  }

  public void deleteNote(int noteId) {
    SQLiteDatabase dbb = getWritableDatabase();
    dbb.execSQL("delete from Note where NoteId='" + noteId + "'");
    dbb.close();
  }

  public int getNoteCount() {
    String countQuery = "SELECT  * FROM Note";
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery(countQuery, null);
    // The count comes from the cursor, so every row is fetched to get it.
    int count = cursor.getCount();
    cursor.close();
    return count;
  }
}
