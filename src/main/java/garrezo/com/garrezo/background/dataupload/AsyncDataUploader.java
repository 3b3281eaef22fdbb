/*
 * Wraps another DataUploader and runs its upload inside an AsyncTask. get() blocks the calling
 * thread until the task ends, so the call still behaves synchronously for the caller. An
 * interruption, or an exception thrown by the delegate, becomes a false result.
 */
package garrezo.com.garrezo.background.dataupload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutionException;

public class AsyncDataUploader implements DataUploader {

    private final DataUploader delegate;

    public AsyncDataUploader(DataUploader delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean uploadData(FeedBatch data, Context applicationContext) {
        try {
            // The raw AsyncTask returns Object, so the delegate's boolean comes back boxed and is
            // cast here. execute() queues the task on AsyncTask's default executor.
            return (Boolean) new AsyncDataUpload(data, applicationContext).execute().get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(getClass().toString(), "Exception when uploading to server: ", e);
            return false;
        }
    }

    /**
     * Being an inner class, the task can reach the outer delegate field.
     */
    private class AsyncDataUpload extends AsyncTask {

        private FeedBatch data;
        private Context applicationContext;

        public AsyncDataUpload(FeedBatch data, Context applicationContext) {
            this.data = data;
            this.applicationContext = applicationContext;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return delegate.uploadData(data, applicationContext);
        }
    }
}
