/*
 * Uploads rows of the "entry" table series by series, in batches, through
 * RemoteServerDataUploader. It deletes a batch's rows only after the uploader reports success.
 * upload opens the database and collects the distinct series. uploadSeries loops fetch, upload and
 * delete, and deleteBatch splits the ids into chunks SQLite can bind. The db and helper fields are
 * set by upload and used by the other private methods, so those methods only work during an
 * upload. Rows that fail to upload stay for the next run.
 */
package garrezo.com.garrezo.background.dataupload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.util.Log;

import garrezo.com.garrezo.R;
import garrezo.com.garrezo.background.common.FeedWriterContract;
import garrezo.com.garrezo.background.common.FeedWriterDbHelper;
import garrezo.com.garrezo.common.RemoteConfigProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DataUploadService {

    private RemoteConfigProvider remoteConfigProvider = new RemoteConfigProvider();

    /**
     * Serves as both the query LIMIT and the end-of-series test. It can change during an upload
     * once the remote config fetch completes.
     */
    private long batchSize;

    private final DataUploader dataUploader;

    private SQLiteDatabase db;

    private Context context;

    private FeedWriterDbHelper feedWriterDbHelper;

    public DataUploadService(Context context) {
        // Starts from whatever value the config provider holds before the fetch below finishes.
        batchSize = remoteConfigProvider.getLong(context.getResources()
                .getString(R.string.remote_config_network_batch_size));
        dataUploader = new RemoteServerDataUploader();
        this.context = context;
        // The fetch is asynchronous, so batchSize may be updated between pages of a running
        // upload.
        fetchBatchSizeConfig();
    }

    public void upload() {
        // Creates a new helper on every call. It is closed in the finally block, and also in
        // onDestroy.
        feedWriterDbHelper = new FeedWriterDbHelper(context);

        Cursor cursor = null;
        try {
            Log.d(getClass().toString(), "Submitting database fetch task");
            db = feedWriterDbHelper.getWritableDatabase();
            // distinct is true, so each series is returned once. For example, rows tagged a, a and
            // b give ["a", "b"].
            cursor = db.query(true, "entry",
                    new String[] { "series" }, null, null, null, null, null, null);
            // All series names are gathered before any upload, so the deletions that follow do not
            // change the list being iterated.
            List<String> series = new LinkedList<>();
            while(cursor.moveToNext()){
                series.add(cursor.getString(cursor.getColumnIndexOrThrow("series")));
            }
            for (String s : series) {
                uploadSeries(s);
            }
        } catch (SQLiteException sqlE) {
            Log.i(getClass().toString(), "Failed to read from database. Will retry next time.", sqlE);
        } catch (Exception e) {
            Log.w(getClass().toString(), "Failed to send. Will retry next time.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            feedWriterDbHelper.close();
        }
    }

    /**
     * Always fetches the first rows of the series with no offset, because accepted rows are
     * deleted before the next fetch. The page number only labels the batches. A page shorter than
     * batchSize is the last one. If the rows fill the final page exactly, one more pass fetches
     * nothing and ends the series.
     */
    private void uploadSeries(String series) {
        int page = 0;
        boolean hasMore = true;
        while (hasMore) {
            Log.d(getClass().toString(), "Fetching page: " + page + " , series: " + series);
            List<FeedWriterContract.FeedRow> feedRows = getFeedRows(series);
            Log.d(getClass().toString(), "Fetching page: " + page + " completed , series: " + series);
            if (feedRows.isEmpty()) {
                break;
            }
            // For example, with batchSize 500 and 1200 rows, the pages hold 500, 500 and 200 rows,
            // and the 200-row page ends the loop.
            if (feedRows.size() < batchSize) {
                hasMore = false;
            }
            // The page index, which restarts at 0 for each series, is sent as the batch number.
            boolean uploadResult = dataUploader.uploadData(new FeedBatch(feedRows, page), context);
            if (uploadResult) {
                Log.d(getClass().toString(), "Deleting batch: " + page + " , series: " + series);
                List<Long> ids = new ArrayList<>();
                for (FeedWriterContract.FeedRow feedRow : feedRows) {
                    ids.add(feedRow.getId());
                }
                deleteBatch(ids);
                Log.d(getClass().toString(), "Deleting batch: " + page + " completed , series: " + series);
            } else {
                // Rows stay in the database, so fetching again would return the same page
                hasMore = false;
            }
            page++;
        }
    }

    private void deleteBatch(List<Long> idList){
        Log.d(getClass().toString(), "Deleting rows from db: " + idList.size());

        List<Long> remainingIds = new ArrayList<>(idList);
        // n is used only to number the log lines.
        int n = 1;

        // SQLite limits the number of bound parameters, so delete in chunks of at most 999
        while (remainingIds.size() > 0){
            // For example, 2500 ids are deleted in chunks of 999, 999 and 502.
            int chunkSize = (remainingIds.size() > 999 ? 999 : remainingIds.size());
            Log.d(getClass().toString(), "Removing records batch: " + n + ", with batch size: " + chunkSize);
            deleteAcceptableSqliteBatch(getBatch(remainingIds, chunkSize));
            Log.d(getClass().toString(), "Removed records batch: " + n + ", with batch size: " + chunkSize);
            n++;
        }
    }

    /**
     * Moves the first chunkSize ids out of the list. removeAll drops every equal id, so a
     * duplicate further on is removed too.
     */
    private List<Long> getBatch(List<Long> remainingIds, int chunkSize) {
        // The copy is needed because removeAll changes the backing list, and a live subList view
        // of it would become unusable.
        List<Long> acceptableSqliteBatch = new ArrayList<>(remainingIds.subList(0, chunkSize));
        remainingIds.removeAll(acceptableSqliteBatch);
        return acceptableSqliteBatch;
    }

    private void deleteAcceptableSqliteBatch(List<Long> idList) {
        try {
            String[] args = new String[idList.size()];
            int i = 0;
            // For 3 ids, the loop builds " in (?,?,?," and the trailing comma is then dropped, so
            // the clause is "_id in (?,?,?)" with 3 bound arguments.
            StringBuilder builder = new StringBuilder(" in (");

            for (Long id : idList) {
                args[i] = String.valueOf(id);
                builder.append("?,");
                i++;
            }

            builder.deleteCharAt(builder.length() - 1).append(")");
            String whereClause = "_id" + builder;
            db.delete("entry", whereClause,
                    args);
        }catch (Exception e){
            // Rethrown after logging so that upload stops. Remaining rows of the current batch
            // stay in the table.
            Log.e(getClass().toString(), "Exception while deleting records from db: ", e);
            throw e;
        }
    }

    /**
     * Closes the helper created by the last upload. Before any upload it does nothing.
     */
    public void onDestroy(){
        if (feedWriterDbHelper != null) {
            feedWriterDbHelper.close();
        }
    }

    @NonNull
    private List<FeedWriterContract.FeedRow> getFeedRows(String series) {
        Log.d(getClass().toString(), "Fetching results from db");
        String[] projection = {
                "_id",
                "x",
                "y",
                "z",
                "latitude",
                "longitude",
                "timestamp",
                "series"
        };

        String selection = "series = ?";
        String[] selectionArgs = { series };

        String sortOrder =
                "_id ASC";

        Cursor cursor = db.query(
                "entry",                // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,              // The sort order
                String.valueOf(batchSize)
        );

        Log.d(getClass().toString(), "Received results from db");
        List<FeedWriterContract.FeedRow> feedRows = new ArrayList<>();
        while(cursor.moveToNext()) {
            feedRows.add(translateToFeedRow(cursor));
        }

        Log.d(getClass().toString(), "Closing db cursor");
        cursor.close();
        return feedRows;
    }

    @NonNull
    private FeedWriterContract.FeedRow translateToFeedRow(Cursor cursor) {
        long itemId = cursor.getLong(
                cursor.getColumnIndexOrThrow("_id"));
        double x = cursor.getDouble(
                cursor.getColumnIndexOrThrow("x"));
        double y = cursor.getDouble(
                cursor.getColumnIndexOrThrow("y"));
        double z = cursor.getDouble(
                cursor.getColumnIndexOrThrow("z"));
        double latitude = cursor.getDouble(
                cursor.getColumnIndexOrThrow("latitude"));
        double longitude = cursor.getDouble(
                cursor.getColumnIndexOrThrow("longitude"));
        long timestamp = cursor.getLong(
                cursor.getColumnIndexOrThrow("timestamp"));
        String series = cursor.getString(
                cursor.getColumnIndexOrThrow("series"));
        // The constructor takes timestamp before latitude and longitude, unlike the projection
        // order above.
        return new FeedWriterContract.FeedRow(itemId, x, y, z, timestamp, latitude, longitude, series);
    }

    /**
     * When the fetch completes, the batch size is read again from the config provider. The
     * listener runs whether the fetch succeeded or not.
     */
    private void fetchBatchSizeConfig() {
        remoteConfigProvider.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        batchSize = remoteConfigProvider.getLong(context.getResources()
                                .getString(R.string.remote_config_network_batch_size));
                    }
                });
    }
}
