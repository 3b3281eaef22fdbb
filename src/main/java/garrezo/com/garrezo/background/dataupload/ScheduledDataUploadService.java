/*
 * Periodic job that hands the upload work to OnDemandDataUploadService, started as a foreground
 * service. When the job is stopped, it asks to be rescheduled unless the entry table is known to
 * be empty.
 */
package garrezo.com.garrezo.background.dataupload;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import garrezo.com.garrezo.background.ServiceUtils;
import garrezo.com.garrezo.background.common.FeedWriterDbHelper;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class ScheduledDataUploadService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Log.d(getClass().toString(), "Running scheduled upload job.");
        Intent intent =  new Intent(getApplicationContext(), OnDemandDataUploadService.class);
        ServiceUtils.startForegroundService(getApplicationContext(), intent);

        // True tells the dispatcher that the work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        // Returns false only when the count succeeds and is zero. A read failure or remaining rows
        // both fall through to true, which requests a retry.
        try (SQLiteDatabase db = new FeedWriterDbHelper(getApplicationContext()).getReadableDatabase()) {
            // Number of rows in entry table
            long numRows = DatabaseUtils.queryNumEntries(db, "entry");

            if (numRows <= 0) {
                return false;
            }
        }
        catch (Exception e) {
            Log.i(getClass().toString(), "Can't read number of records, rescheduling job");
        }
        return true;
    }
}
