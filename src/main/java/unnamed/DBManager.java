/*
 * A single SQLiteOpenHelper over one act_info table. isInited opens the writable database lazily
 * and keeps it in the db field. Every reader or writer calls it first and, if opening fails,
 * quietly does nothing or returns an empty list. Saving and reading are synchronized on the
 * instance, so calls from several threads run one at a time. The share object is stored as Gson
 * JSON text and parsed back on read.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

import cn.garretix.sightplus.ResponseModel.ArInfo;
import cn.garretix.sightplus.model.ActInfo;
import cn.garretix.sightplus.model.MimeInfo;

/**
 * The app's local database of the activities a guest has published (act_info); what is known of
 * each captured file is read through MimeInfoManager.
 */
public class DBManager extends SQLiteOpenHelper {
    private static DBManager instance;
    private final Context context;
    private SQLiteDatabase db;

    private DBManager(Context context) {
        // This is version 1 with no upgrade steps, and onCreate runs only when the database file
        // does not yet exist.
        super(context, "sightplus.db", null, 1);
        this.context = context;
    }

    public static synchronized DBManager getInstance(Context context) {
        // Built on the application context so that no activity is held. A different application
        // context causes the instance to be rebuilt.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so saving the same id twice stores two
        // rows.
        db.execSQL("CREATE TABLE act_info (id TEXT, arName TEXT, description TEXT, photo TEXT, video TEXT, link TEXT,"
                + " time TEXT, share TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database once; false when it cannot be opened. */
    public synchronized boolean isInited() {
        if (db == null) {
            try {
                // Opening errors are caught and reported as false. db stays null, so the next call
                // tries again.
                db = getWritableDatabase();
            } catch (RuntimeException e) {
                return false;
            }
        }
        return true;
    }

    /** The record of the captured file at path (kept by MimeInfoManager), or null. */
    public MimeInfo getMimeInfo(String path) {
        // Delegates entirely to MimeInfoManager and does not touch this database.
        return MimeInfoManager.getInstance(context).getMimeInfo(path);
    }

    public synchronized void saveActInfo(ActInfo info) {
        if (!isInited()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("arName", info.getArName());
        values.put("description", info.getDesc());
        values.put("photo", info.getPhoto());
        values.put("video", info.getVideo());
        values.put("link", info.getLink());
        values.put("time", info.getTime());
        // Serialized as JSON text. A null share is written by Gson as the text null.
        values.put("share", new Gson().toJson(info.getShare()));
        db.insert("act_info", null, values);
    }

    /** The guest's activities, newest first. */
    public synchronized ArrayList<ActInfo> getActInfos() {
        ArrayList<ActInfo> infos = new ArrayList<>();
        if (!isInited()) {
            return infos;
        }
        // rowid grows with each insert, so DESC lists the most recently saved row first.
        Cursor c = db.query("act_info", null, null, null, null, null, "rowid DESC");
        try {
            while (c.moveToNext()) {
                ActInfo info = new ActInfo();
                info.setId(c.getString(c.getColumnIndex("id")));
                info.setArName(c.getString(c.getColumnIndex("arName")));
                info.setDesc(c.getString(c.getColumnIndex("description")));
                info.setPhoto(c.getString(c.getColumnIndex("photo")));
                info.setVideo(c.getString(c.getColumnIndex("video")));
                info.setLink(c.getString(c.getColumnIndex("link")));
                info.setTime(c.getString(c.getColumnIndex("time")));
                // Parsed back into ArInfo.Share, reversing saveActInfo's Gson step.
                info.setShare(new Gson().fromJson(c.getString(c.getColumnIndex("share")), ArInfo.Share.class));
                infos.add(info);
            }
        } finally {
            // Closed in finally, so a parse error does not leave the cursor open.
            c.close();
        }
        return infos;
    }
}
