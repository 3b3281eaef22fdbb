/*
 * Sends a batch of recorded feed rows to a remote HTTP endpoint as a gzip-compressed protobuf
 * message. uploadData posts the batch through a RestTemplate whose first converter is a custom one
 * that accepts any body type and casts it to FeedBatch. That converter groups the rows into
 * position segments, each carrying its acceleration samples, and streams the protobuf through gzip
 * into the request body. The JSON converter registered after it is never reached for writing,
 * because the custom converter claims every type. It is left for reading the response, which the
 * custom converter always refuses.
 */
package garrezo.com.garrezo.background.dataupload;

import android.content.Context;
import android.util.Log;

import garrezo.com.garrezo.background.common.FeedWriterContract;

import com.roadstate.ws.push.PushDataRequestProtos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

class RemoteServerDataUploader implements DataUploader
{
    private String protocol = "http";
    private String port = "8080";
    private String host = "api.example";
    private String path = "v2/accelerations";
    /**
     * Filled by uploadData with protocol, host, port and path in that order, so the port follows
     * the colon and the path follows the slash.
     */
    private String url = "%s://%s:%s/%s";

    private RestTemplate restTemplate;

    public RemoteServerDataUploader()
    {
        // Order matters: RestTemplate writes a body with the first converter whose canWrite is
        // true. The zip converter answers true for every class, so it handles every request body.
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
        messageConverters.add(zipMessageConverter());
        messageConverters.add(new MappingJackson2HttpMessageConverter());
        restTemplate = new RestTemplate(messageConverters);
    }

    private HttpMessageConverter<?> zipMessageConverter()
    {
        return new HttpMessageConverter<Object>()
        {
            @Override
            public boolean canRead(Class<?> clazz, MediaType mediaType)
            {
                // Never reads, so responses fall to the converters after it.
                return false;
            }

            @Override
            public boolean canWrite(Class<?> clazz, MediaType mediaType)
            {
                return true;
            }

            @Override
            public List<MediaType> getSupportedMediaTypes()
            {
                return Collections.singletonList(MediaType.valueOf(MediaType.APPLICATION_OCTET_STREAM_VALUE));
            }

            @Override
            public Object read(Class<?> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException
            {
                return null;
            }

            @Override
            public void write(Object object, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException
            {
                Log.d(getClass().toString(), "Start writing to output stream");
                long t1 = System.currentTimeMillis();

                outputMessage.getHeaders().add("Data-Version", "2");

                PushDataRequestProtos.PushDataRequest request = getProtobufRequest((FeedBatch) object);

                // Closing the gzip stream through try-with-resources also closes the request body
                // it wraps. finish writes the gzip trailer, so the body ends as a complete gzip
                // stream.
                try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputMessage.getBody())) {
                    request.writeTo(gzipOutputStream);
                    // Elapsed times are logged in whole seconds, because integer division by 1000
                    // drops the remainder; 1999 ms logs as 1s.
                    Log.d(getClass().toString(), "Completed writing to output stream: " + (System.currentTimeMillis() - t1) / 1000 + "s");
                    gzipOutputStream.flush();
                    gzipOutputStream.finish();
                }
                catch (IOException e) {
                    Log.d(getClass().toString(), "Cannot create gzip stream", e);
                    // Rethrown after logging so the failure reaches the caller of uploadData.
                    throw e;
                }


                outputMessage.getHeaders().add("Content-Type", MediaType.APPLICATION_OCTET_STREAM_VALUE);
                outputMessage.getHeaders().add("Content-Encoding", "gzip");

                Log.d(getClass().toString(), "Completed converter: " + (System.currentTimeMillis() - t1) / 1000 + "s");
            }

            // Expects a non-empty feed list: the series name and the starting position come from
            // the first row, and get(0) throws on an empty list.
            private PushDataRequestProtos.PushDataRequest getProtobufRequest(FeedBatch feedBatch)
            {
                PushDataRequestProtos.PushDataRequest.Builder requestBuilder = PushDataRequestProtos.PushDataRequest.newBuilder();
                requestBuilder.setSeriesName(feedBatch.getFeeds().get(0).getSeries()).setBatchNumber(feedBatch.getUploadBatchNumber());


                // lastLat and lastLng hold the start of the open segment. lastRow is compared by
                // reference below so the final row always closes a segment.
                double lastLat = feedBatch.getFeeds().get(0).getLatitude();
                double lastLng = feedBatch.getFeeds().get(0).getLongitude();
                FeedWriterContract.FeedRow lastRow = feedBatch.getFeeds().get(feedBatch.getFeeds().size() - 1);

                List<PushDataRequestProtos.AccelerationsAlongSegment.Acceleration> accelerations = new ArrayList<>();
                for (FeedWriterContract.FeedRow feedRow : feedBatch.getFeeds()) {
                    // The long timestamp is narrowed to int, keeping its low 32 bits, and the
                    // coordinates and axes are narrowed from double to float.
                    PushDataRequestProtos.AccelerationsAlongSegment.Acceleration acceleration = PushDataRequestProtos.AccelerationsAlongSegment.Acceleration.newBuilder()
                            .setTimeSinceStart((int) feedRow.getTimestamp())
                            .setX((float) feedRow.getX())
                            .setY((float) feedRow.getY())
                            .setZ((float) feedRow.getZ())
                            .build();
                    accelerations.add(acceleration);

                    // The last row closes a segment too, so the accelerations after the last
                    // position change are sent, along the segment that starts and ends there.
                    if (lastLat != feedRow.getLatitude() || lastLng != feedRow.getLongitude() || feedRow == lastRow) {
                        // Example: rows at positions A, A, B, B, B give two segments. The first
                        // runs A to B with the first three samples, since the row that moves was
                        // already added above. The second runs B to B with the last two samples,
                        // closed by lastRow. A single-row batch gives one segment from A to A.
                        PushDataRequestProtos.AccelerationsAlongSegment.LatLong from = PushDataRequestProtos.AccelerationsAlongSegment.LatLong.newBuilder()
                                .setLatitude((float) lastLat)
                                .setLongitude((float) lastLng)
                                .build();
                        PushDataRequestProtos.AccelerationsAlongSegment.LatLong to = PushDataRequestProtos.AccelerationsAlongSegment.LatLong.newBuilder()
                                .setLatitude((float) feedRow.getLatitude())
                                .setLongitude((float) feedRow.getLongitude())
                                .build();

                        PushDataRequestProtos.AccelerationsAlongSegment alongSegment = PushDataRequestProtos.AccelerationsAlongSegment.newBuilder()
                                .setFrom(from)
                                .setTo(to)
                                .addAllAccelerations(accelerations)
                                .build();
                        requestBuilder.addAccelerationsAlongRoad(alongSegment);
                        // A fresh list is needed because the built segment now holds the old
                        // samples. The next segment starts from this row's position.
                        accelerations = new ArrayList<>();

                        lastLat = feedRow.getLatitude();
                        lastLng = feedRow.getLongitude();
                    }
                }

                return requestBuilder.build();
            }

        };
    }

    @Override
    public boolean uploadData(FeedBatch feedBatch, Context context)
    {
        String requestUrl = String.format(url, protocol, host, port, path);
        Log.d(getClass().toString(), "Preparing data for transmition to: " + requestUrl);

        // The batch is the request body, so the zip converter serialises it. Exceptions from the
        // post propagate, and true is returned whenever the post completes.
        String response = restTemplate.postForObject(requestUrl, feedBatch, String.class);

        Log.d(getClass().toString(), "Service response: " + response);

        return true;
    }
}
