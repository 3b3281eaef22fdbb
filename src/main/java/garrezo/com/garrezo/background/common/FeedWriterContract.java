/*
 * Defines the SQLite schema for recorded accelerometer samples: the table and column names, the
 * statements that drop and create the table, and a read-only holder for one stored row. The create
 * statement is assembled from the FeedEntry constants, so renaming a constant renames the real
 * column and needs a schema version bump to take effect on existing databases.
 */
package garrezo.com.garrezo.background.common;

import android.provider.BaseColumns;

/**
 * To prevent someone from accidentally instantiating the contract class, make the constructor private.
 */
public final class FeedWriterContract {
    private FeedWriterContract() {
    }

    /**
     * Implementing BaseColumns supplies the _ID column name used as the primary key below.
     */
    public static class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "entry";
        public static final String COLUMN_NAME_ACCELEROMETER_X = "x";
        public static final String COLUMN_NAME_ACCELEROMETER_Y = "y";
        public static final String COLUMN_NAME_ACCELEROMETER_Z = "z";
        public static final String COLUMN_NAME_LOCATION_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LOCATION_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String SERIES = "series";
    }

    /**
     * Because _ID is an INTEGER PRIMARY KEY, SQLite assigns it on insert when the row values leave
     * it out, as the accelerometer batches do; series is TEXT and timestamp INTEGER, every other
     * column REAL.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_ACCELEROMETER_X + " REAL," +
                    FeedEntry.COLUMN_NAME_ACCELEROMETER_Y + " REAL," +
                    FeedEntry.COLUMN_NAME_ACCELEROMETER_Z + " REAL," +
                    FeedEntry.COLUMN_NAME_LOCATION_LATITUDE + " REAL," +
                    FeedEntry.COLUMN_NAME_LOCATION_LONGITUDE + " REAL," +
                    FeedEntry.SERIES + " TEXT," +
                    FeedEntry.COLUMN_NAME_TIMESTAMP + " INTEGER" +
                    ")";

    /**
     * IF EXISTS lets the helper run this before creating the table even on a brand-new database.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    /**
     * Immutable snapshot of one entry row; it has no setters, so every value must be supplied to
     * the constructor.
     */
    public static class FeedRow {
        private double x;
        private double y;
        private double z;
        private long timestamp;
        private double latitude;
        private double longitude;
        private String series;
        private long id;

        /**
         * The parameter order (id, x, y, z, timestamp, latitude, longitude, series) differs from
         * the table's column order, so callers building rows from a cursor must map columns by
         * name, not position.
         */
        public FeedRow(long id, double x, double y, double z, long timestamp, double latitude, double longitude, String series) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.timestamp = timestamp;
            this.latitude = latitude;
            this.longitude = longitude;
            this.id = id;
            this.series = series;
        }

        public String getSeries() {
            return series;
        }

        public long getId() {
            return id;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
    
}
