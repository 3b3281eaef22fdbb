/*
 * Holds one page of feed rows and its batch number. DataUploadService sets that number to the page
 * index within a series, starting at 0.
 */
package garrezo.com.garrezo.background.dataupload;

import garrezo.com.garrezo.background.common.FeedWriterContract;

import java.util.List;

public class FeedBatch {

    private List<FeedWriterContract.FeedRow> feeds;

    private Integer uploadBatchNumber;

    public FeedBatch(List<FeedWriterContract.FeedRow> feeds, Integer uploadBatchNumber) {
        this.feeds = feeds;
        this.uploadBatchNumber = uploadBatchNumber;
    }

    public List<FeedWriterContract.FeedRow> getFeeds() {
        return feeds;
    }

    public Integer getUploadBatchNumber() {
        return uploadBatchNumber;
    }
}
