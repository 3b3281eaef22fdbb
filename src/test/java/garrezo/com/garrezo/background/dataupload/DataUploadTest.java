/*
 * Runs the upload path against a local RoadStateServer: setUp creates it with port 0, then points
 * the JVM's HTTP proxy properties at the port it got, so the app's requests reach it whatever host
 * they name. Rows go straight into the feed database, runScheduledUpload passes through the job
 * service to OnDemandDataUploadService, and each test checks the server's printed lines and the
 * rows left.
 */
package garrezo.com.garrezo.background.dataupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;

import garrezo.com.garrezo.background.common.FeedWriterContract.FeedEntry;
import garrezo.com.garrezo.background.common.FeedWriterDbHelper;

import com.roadstate.ws.RoadStateServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RoadStateServer server;

    @Before
    public void setUp() throws Exception {
        // Static and kept low, so the test with the server stopped ends quickly instead of
        // retrying at length.
        ConnectionUtils.MAX_RETRIES = 1;
        server = new RoadStateServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
        // The proxy properties are JVM-wide, so they are cleared before other test classes run.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Writes count rows of one series in one transaction, timestamps 0 to count - 1; the integer
     * division i / 10 moves the position by 0.001 every 10 rows, e.g. rows 0 to 9 at 52.000,
     * 21.000 and rows 10 to 19 at 52.001, 21.001.
     */
    private void insertRows(String series, int count) {
        try (SQLiteDatabase db = new FeedWriterDbHelper(app).getWritableDatabase()) {
            db.beginTransaction();
            for (int i = 0; i < count; i++) {
                ContentValues values = new ContentValues();
                values.put(FeedEntry.COLUMN_NAME_ACCELEROMETER_X, 0.1);
                values.put(FeedEntry.COLUMN_NAME_ACCELEROMETER_Y, 0.2);
                values.put(FeedEntry.COLUMN_NAME_ACCELEROMETER_Z, 9.8);
                values.put(FeedEntry.COLUMN_NAME_LOCATION_LATITUDE, 52 + i / 10 * 0.001);
                values.put(FeedEntry.COLUMN_NAME_LOCATION_LONGITUDE, 21 + i / 10 * 0.001);
                values.put(FeedEntry.COLUMN_NAME_TIMESTAMP, i);
                values.put(FeedEntry.SERIES, series);
                db.insert(FeedEntry.TABLE_NAME, null, values);
            }
            // endTransaction commits only after setTransactionSuccessful; otherwise the inserts
            // are rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    private long rowCount() {
        try (SQLiteDatabase db = new FeedWriterDbHelper(app).getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, FeedEntry.TABLE_NAME);
        }
    }

    private void runScheduledUpload() {
        // onStartJob gets null parameters, so this path must not read them; the job is expected to
        // hand the work to OnDemandDataUploadService.
        Robolectric.buildService(ScheduledDataUploadService.class).create().get()
                .onStartJob((android.app.job.JobParameters) null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OnDemandDataUploadService.class.getName(), started.getComponent().getClassName());
        // The start is only recorded, so the service is built from that intent and handleIntent
        // runs the upload on the test thread.
        Robolectric.buildIntentService(OnDemandDataUploadService.class, started).create().handleIntent().destroy();
    }

    /**
     * The server stand-in prints a line for each request it decoded. The first series fills two
     * pages of 5000 rows exactly; the second moves every 10 rows, so its last 9 rows stay at the
     * last position.
     */
    @Test
    public void scheduledUploadSendsEverySeriesInPagesAndDeletesTheRows() {
        insertRows("User-1-2026-12-01_080000", 10000);
        // These 30 rows at three positions are expected back as 3 segments holding 30
        // accelerations, in a single batch.
        insertRows("User-1-2026-12-02_080000", 30);
        PrintStream standardOut = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The server prints what it decoded to System.out, so output goes to memory; autoflush
        // puts each line into printed at once.
        System.setOut(new PrintStream(printed, true));
        try {
            runScheduledUpload();
        } finally {
            // Restored in finally, so a failing upload does not leave standard output redirected
            // for later tests.
            System.setOut(standardOut);
        }
        assertTrue(printed.toString().contains("Received series User-1-2026-12-01_080000, batch 0: "));
        assertTrue(printed.toString().contains("Received series User-1-2026-12-01_080000, batch 1: "));
        assertTrue(printed.toString().contains("Received series User-1-2026-12-02_080000, batch 0: 3 segments, 30 accelerations"));
        assertEquals(0, rowCount());
    }

    @Test
    public void failedUploadKeepsTheRows() {
        insertRows("User-1-2026-12-01_080000", 30);
        // With the server gone the upload fails, and all 30 rows must stay for a later job.
        server.stop();
        runScheduledUpload();
        assertEquals(30, rowCount());
    }

    @Test
    public void stoppedJobIsRescheduledWhileRowsRemain() {
        ScheduledDataUploadService service = Robolectric.buildService(ScheduledDataUploadService.class).create().get();
        // onStopJob answers whether to reschedule: false while the table is empty, true once a row
        // waits.
        assertFalse(service.onStopJob((android.app.job.JobParameters) null));
        insertRows("User-1-2026-12-01_080000", 1);
        assertTrue(service.onStopJob((android.app.job.JobParameters) null));
    }

    @Test
    public void connectivityBroadcastStartsUploadOnlyBelowApi21() {
        // By default the test runs at SDK 21 or above, where this broadcast must start nothing.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static final, so it is set through reflection to KITKAT, API 19, below 21.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(OnDemandDataUploadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void asyncUploaderReturnsTheDelegatesResult() {
        FeedBatch batch = new FeedBatch(null, 0);
        // uploadData returns the delegate's boolean, and these lambdas ignore the batch, so its
        // arguments do not matter.
        assertTrue(new AsyncDataUploader((data, context) -> true).uploadData(batch, app));
        assertFalse(new AsyncDataUploader((data, context) -> false).uploadData(batch, app));
        // A delegate that throws must give false rather than let the exception out of uploadData.
        assertFalse(new AsyncDataUploader((data, context) -> {
            throw new IllegalStateException("server gone");
        }).uploadData(batch, app));
    }
}
