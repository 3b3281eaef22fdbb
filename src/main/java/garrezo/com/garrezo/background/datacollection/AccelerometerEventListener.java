/*
 * Turns accelerometer readings into rows for the entry table, tagging each with the collecting
 * service's latest location and this recording's series name. Readings pile up in an in-memory
 * list and are handed in batches to an AsyncTask that inserts them off the calling thread; flush
 * hands over whatever has built up. Readings that arrive before any location is known are dropped.
 */
package garrezo.com.garrezo.background.datacollection;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.util.Log;

import garrezo.com.garrezo.background.common.FeedWriterContract;
import garrezo.com.garrezo.background.common.FeedWriterDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process accelerometer events by storing them in sqlite table
 */
public final class AccelerometerEventListener implements SensorEventListener {

    /**
     * The check is strictly greater, so a batch is handed off at the 10,001st reading and holds
     * 10,001 rows.
     */
    public static final int DB_LOAD_BATCH_SIZE = 10000;
    private Context context;
    private List<ContentValues> currentBatch;
    private String seriesName;
    /**
     * Only feeds the log messages; it counts batches handed off by this listener.
     */
    long batchNumber = 0;

    public AccelerometerEventListener(Context context, String seriesName) {
        this.context = context;
        this.seriesName = seriesName;
        Log.d(getClass().toString(), "Registering acceleromater event listener");
        currentBatch = new ArrayList<>();
        batchNumber = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Nothing is stored until a first fix exists, so recording without location permission
        // keeps no rows.
        if (DataCollectionService.currentLocation == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(FeedWriterContract.FeedEntry.COLUMN_NAME_ACCELEROMETER_X, event.values[0]);
        values.put(FeedWriterContract.FeedEntry.COLUMN_NAME_ACCELEROMETER_Y, event.values[1]);
        values.put(FeedWriterContract.FeedEntry.COLUMN_NAME_ACCELEROMETER_Z, event.values[2]);
        values.put(FeedWriterContract.FeedEntry.COLUMN_NAME_LOCATION_LATITUDE, DataCollectionService.currentLocation.getLatitude());
        values.put(FeedWriterContract.FeedEntry.COLUMN_NAME_LOCATION_LONGITUDE, DataCollectionService.currentLocation.getLongitude());
        // SensorEvent.timestamp is in nanoseconds, unlike the millisecond clocks used elsewhere in
        // the service.
        values.put(FeedWriterContract.FeedEntry.COLUMN_NAME_TIMESTAMP, event.timestamp);
        values.put(FeedWriterContract.FeedEntry.SERIES, seriesName);
        currentBatch.add(values);
        if (currentBatch.size() > DB_LOAD_BATCH_SIZE) {
            flush();
        }
    }

    /**
     * Hands the batch to a background insert and starts a fresh list, so the insert never sees
     * rows added later on this thread. Recording calls it when it stops, so no row is lost.
     */
    public void flush() {
        process(currentBatch);
        currentBatch = new ArrayList<>();
    }

    /**
     * The task receives the list object itself; flush replaces the field right after, so this
     * thread never adds to a list being inserted.
     */
    private void process(List<ContentValues> toInsert) {
        long currentBatchNumber = batchNumber;
        batchNumber++;
        Log.d(getClass().toString(), "Submitting database batch loading nr: " + currentBatchNumber);
        // execute queues the task on AsyncTask's shared serial executor, so batches are inserted
        // one after another in hand-off order.
        new DatabaseBatchInsertTask(toInsert, context).execute();
        Log.d(getClass().toString(), "Batch nr: " + currentBatchNumber + " submitted.");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private class DatabaseBatchInsertTask extends AsyncTask {

        private List<ContentValues> batchToInsert;
        private Context context;

        public DatabaseBatchInsertTask(List<ContentValues> batchToInsert, Context context) {
            this.batchToInsert = batchToInsert;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            long start = System.currentTimeMillis();
            Log.d(getClass().toString(), "Processing batch");
            SQLiteDatabase db = null;
            try {
                // Each batch opens its own helper and writable database; each row is a separate
                // insert, not grouped in one transaction.
                db = new FeedWriterDbHelper(context).getWritableDatabase();
                for (ContentValues values : batchToInsert) {
                    db.insert(FeedWriterContract.FeedEntry.TABLE_NAME, null, values);
                }
            } finally {
                db.close();
            }
            // Integer division truncates, so a batch finishing in under a second logs 0.
            long seconds = (System.currentTimeMillis() - start) / 1000;
            Log.d(getClass().toString(), "Processing batch done: " + seconds);
            return null;
        }
    }
}
