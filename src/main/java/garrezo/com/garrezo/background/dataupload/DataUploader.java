/*
 * Sends one FeedBatch. A true result lets DataUploadService delete the sent rows.
 */
package garrezo.com.garrezo.background.dataupload;

import android.content.Context;

public interface DataUploader {

    boolean uploadData(FeedBatch data, Context applicationContext);
}
