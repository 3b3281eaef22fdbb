package garrezo.com.garrezo.background.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens FeedReader.db and builds the entry table in it.
 */
public class FeedWriterDbHelper extends SQLiteOpenHelper implements AutoCloseable {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "FeedReader.db";

    public FeedWriterDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate also serve as the reset path that onUpgrade uses.
        db.execSQL(FeedWriterContract.SQL_DELETE_ENTRIES);
        db.execSQL(FeedWriterContract.SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy is to simply discard the data and start over
        onCreate(db);
    }
}
