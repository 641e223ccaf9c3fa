/*
 * Stores the timeline notes as rows of one SQLite table and turns rows into SpecialEvent objects
 * and back. Writes go through values(), which maps the four text fields to columns. Reads go
 * through read(), which takes columns by position. Every query asks for COLUMNS, so that position
 * order and read() stay in step. Notes are addressed by the autoincrement id the database assigns,
 * and read() copies it onto each event.
 */
package com.dradaza.ngay.yeu.android.love.counter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradaza.ngay.yeu.android.love.counter.obj.SpecialEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of the timeline, kept in SQLite. The constructor only hands the context on, so it may
 * run before an activity has its context; the database opens on first use.
 */
public class NoteData extends SQLiteOpenHelper {
    private static final String DB_NAME = "notes.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "notes";
    /**
     * read() takes fields by position, so this order (id at 0 through date at 4) must match it.
     */
    private static final String[] COLUMNS = {"id", "title", "content", "image", "date"};

    public NoteData(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " content TEXT, image TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * The event's own id is never written; the database assigns a fresh one on every insert, so
     * adding the same event twice makes two rows.
     */
    public void addNote(SpecialEvent event) {
        getWritableDatabase().insert(TABLE, null,
                values(event.getTitle(), event.getContent(), event.getImage(), event.getDate()));
    }

    /**
     * Every note with its id, in the order they were added.
     */
    public List<SpecialEvent> getNotes() {
        List<SpecialEvent> notes = new ArrayList<>();
        // Ordering by id gives insertion order because AUTOINCREMENT ids only grow; an empty table
        // gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            notes.add(read(cursor));
        }
        cursor.close();
        return notes;
    }

    /**
     * The note with this id, or null when there is none.
     */
    public SpecialEvent getNote(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // moveToFirst is false when no row matches, which gives the null result; id is the primary
        // key, so at most one row can match.
        SpecialEvent event = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        return event;
    }

    /**
     * Overwrites all four text fields of the row; an id with no row changes nothing.
     */
    public void updateData(int id, String title, String content, String image, String date) {
        getWritableDatabase().update(TABLE, values(title, content, image, date), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteNote(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(String title, String content, String image, String date) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("image", image);
        values.put("date", date);
        return values;
    }

    /**
     * Builds the event from positions 1 to 4 of a COLUMNS query, then sets the id from position 0.
     */
    private static SpecialEvent read(Cursor cursor) {
        SpecialEvent event = new SpecialEvent(cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4));
        event.setId(cursor.getInt(0));
        return event;
    }
}
