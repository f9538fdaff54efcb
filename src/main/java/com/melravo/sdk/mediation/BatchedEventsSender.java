/*
 * Collects analytics events in memory, saves them in batches as JSON array files in the app's
 * files directory, and uploads those files gzip-compressed to an events URL read from the
 * mediation instructions. sendEvent stamps the common fields and enqueues each event. A write task
 * drains the queue into one pe_ file every 5 seconds, and an upload task posts each pe_ file every
 * 8 seconds and deletes it once the post succeeds. Both tasks run on one scheduled executor and
 * share the queue and the files directory, and dispose runs each once on the calling thread before
 * disposing the executor.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.google.gson.Gson;
import com.melravo.sdk.eventsender.EventField;

import ads.core.ServiceLocator;
import ads.core.SessionStore;
import app.executor.ExecutorFactory;
import app.executor.ScheduledTaskExecutor;
import app.network.NetworkStatus;
import app.util.AdvertisingIdSource;
import app.util.DeviceInfo;
import app.util.ErrorLogger;
import app.util.FileUtils;
import app.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

class BatchedEventsSender implements EventsSender {

    /**
     * Static, so it is shared by every instance and attached to every event by addCommonFields. It
     * starts as three nulls until setCustomAnalyticsValues replaces the whole array.
     */
    private static String[] customAnalyticsValues = new String[3];
    private Gson gson = new Gson();

    private final Context context;
    private final AdvertisingIdSource advertisingIdSource;

    /**
     * Unbounded queue that sendEvent fills and writeBatchTask drains. It is declared without a
     * type argument, so entries are cast back to Event when polled.
     */
    BlockingQueue eventQueue = new LinkedBlockingDeque();

    private final ScheduledTaskExecutor executor;
    private final SessionStore sessionStore;
    private final DeviceInfo deviceInfo;
    private Runnable writeBatchTask = new Runnable() {

        // The JSON goes to a pam_temp_ file first and is then renamed to a pe_ file with the same
        // millisecond stamp. The upload task only lists pe_ files, so it does not pick up a file
        // that is still being written.
        void writeToFile(String json) throws IOException {
            long currentTime = System.currentTimeMillis();
            File tempFile = new File(context.getFilesDir(), "pam_temp_" + currentTime);
            File eventsFile = new File(context.getFilesDir(), "pe_" + currentTime);
            SdkLogger.logDebug("Writing: " + eventsFile.getName());
            FileUtils.write(tempFile.getAbsolutePath(), json);
            FileUtils.rename(tempFile, eventsFile);
        }

        public void run() {
            final List<Event> toWriteToFile = new ArrayList<Event>();
            // poll returns null as soon as the queue is empty, so the drain never blocks. An event
            // offered while this loop runs lands in this batch or the next one.
            while(true) {
                Event event = (Event) eventQueue.poll();
                if(event == null) break;
                toWriteToFile.add( event );
            }

            // An empty drain writes no file.
            if (toWriteToFile.isEmpty()) {
                return;
            }

            advertisingIdSource.getAdvertisingId();

            // Builds the array by hand: two events give "[{a},{b},", and setLength then cuts the
            // final comma before "]" is appended, giving "[{a},{b}]". The list is known to be
            // non-empty here, so there is always a comma to cut.
            StringBuilder sb = new StringBuilder("[");
            for(Event event: toWriteToFile){
                sb.append(gson.toJson(event.dictionary)).append(",");
            }
            sb.setLength(sb.length()-1);
            sb.append("]");
            try{
                this.writeToFile(sb.toString());
            }catch(IOException exception){
                ServiceLocator.getService(ErrorLogger.class).logException(exception);
            }
        }
    };

    private Runnable uploadPendingTask = new Runnable() {

        public void run() {

            if (context == null) {
                SdkLogger.assertNeverReached();
                return;
            }

            File rootDir = context.getFilesDir();
            // One 512-byte buffer is reused for every file read during this run.
            byte[] buffer = new byte[512];

            File[] matchingFiles = rootDir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith("pe_");
                }
            });

            // listFiles returns null when the directory cannot be listed, and in that case nothing
            // is done.
            if (matchingFiles != null && matchingFiles.length > 0) {
                SdkLogger.logDebug("Found " + matchingFiles.length + " pending files.");
                for (File currentFile : matchingFiles) {
                    try {
                        // Age is checked before the URL and the network, so files more than 7 days
                        // past their last modification are deleted even while offline or while no
                        // URL is known.
                        if (System.currentTimeMillis() - currentFile.lastModified() > TimeUnit.DAYS.toMillis(7)) {
                            SdkLogger.logDebug("Deleting stale file: " + currentFile.getName());
                            currentFile.delete();
                            continue;
                        }

                        // With no URL or no network the file stays on disk for a later run.
                        if (getEventsUrl() == null) {
                            continue;
                        }

                        if (!NetworkStatus.isNetworkConnected(context)) {
                            continue;
                        }

                        String name = currentFile.getAbsolutePath();
                        String s = FileUtils.read(name, buffer);
                        // A file whose content is not bracketed as a JSON array is logged and left
                        // in place, so it is found again on each later run.
                        if (!s.startsWith("[") || !s.endsWith("]")) {
                            ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
                            logger.logMessage("Corrupt PE file found");
                            continue;
                        }
                        // The file is deleted only when postToServer returns without throwing. A
                        // failed post leaves it for the next run.
                        postToServer(s);
                        FileUtils.delete(name);

                    } catch (IOException e) {
                        // An IOException for one file is logged, and the loop moves on to the next
                        // file.
                        SdkLogger.logError("Failed sending events. ", e);
                    }
                }
            }
        }
    };

    BatchedEventsSender(Context context, ExecutorFactory executorFactory,
                        SessionStore sessionStore, AdvertisingIdSource advertisingIdSource, DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.context = context;
        this.sessionStore = sessionStore;
        this.advertisingIdSource = advertisingIdSource;
        // The write task first runs after 5 s and then every 5 s. The upload task first runs after
        // 8 s and then every 8 s.
        this.executor = executorFactory.createScheduledExecutor("event_sender", 2);
        long writeEventDelayMS = 5000l;
        long writeEventDelayInterval = 5000;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        this.executor.scheduleAtFixedRate(writeBatchTask,
                writeEventDelayMS, writeEventDelayInterval,
                timeUnit);
        long uploadEventDelayMS = 8000l;
        long uploadEventIntervalMS = 8000;
        this.executor.scheduleAtFixedRate(uploadPendingTask,
                uploadEventDelayMS, uploadEventIntervalMS,
                timeUnit);
    }

    @Override
    public void dispose() {
        // The queued events are written, then uploaded, before the executor is disposed, so the
        // last batch, the dispose event among them, is sent.
        writeBatchTask.run();
        uploadPendingTask.run();
        executor.dispose();
    }



    private void addCommonFields(Event event) {
        event.putField(EventField.CATEGORY, "octopus_sdk_events_v3");
        // The timestamp records when sendEvent was called, not when the batch is written or
        // uploaded.
        event.putField(EventField.TIMESTAMP, System.currentTimeMillis());
        event.putField(EventField.APP_ID, Pam.getInstance().getAppId());
        event.putField(EventField.GAME_USER_ID, Pam.getInstance().getExternalUserId());
        event.putField(EventField.SESSION_ID, Pam.getInstance().getSessionId());
        event.putRaw("customAnalyticsValues", customAnalyticsValues);
    }

    @Override
    public void sendEvent(Event event) {

        // Events with an empty dictionary are dropped before any common fields are added.
        if(event.dictionary.isEmpty()){
            SdkLogger.logDebug("SDK3: skipping V2 some old event here...bye-bye V2!");
            return;
        }

        addCommonFields(event);
        eventQueue.offer(event);
    }

    /**
     * A post succeeds only on HTTP 200 with a body containing "result":"OK". Any other outcome
     * throws IOException, which makes the upload task keep the file.
     */
    private void postToServer(String body) throws IOException {

        String eventsUrlFallBack = getEventsUrl();

        if (eventsUrlFallBack == null) {
            return;
        }

        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            byte[] zipped = gzip(body);
            URL url = new URL(eventsUrlFallBack);
            connection = (HttpURLConnection) url.openConnection();
            int maxTimeout = 60 * 1000;
            connection.setConnectTimeout(maxTimeout);
            connection.setReadTimeout(maxTimeout);

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            // The length is that of the compressed bytes, and fixed-length streaming mode uses the
            // same value, so the header matches what is written.
            connection.setRequestProperty("Content-Length", Integer.toString(zipped.length));
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(zipped.length);
            OutputStream os = connection.getOutputStream();
            os.write(zipped);
            os.close();
            int statusCode = connection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("ERROR posting to server, got code: " + statusCode);
            }
            is = connection.getInputStream();
            byte[] buffer = new byte[1024 / 2];
            String answer = FileUtils.read(is, buffer);

            if (!answer.contains("\"result\":\"OK\"")) {
                throw new IOException("ERROR posting to server, could not find expected response. ");
            }

        } finally {
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    @Override
    public void setCustomAnalyticsValues(String value1, String value2, String value3) {
        // customAnalyticsValues is static, so the last call from any instance replaces the values
        // for all of them.
        customAnalyticsValues = new String[]{value1, value2, value3};
    }

    private byte[] gzip(String data) throws IOException {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] b = data.getBytes();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(b);
        // Closing the GZIP stream writes its trailer, so the bytes must be taken only after close.
        gzip.close();
        byte[] result = bos.toByteArray();
        return result;
    }

    /**
     * Any Throwable raised while looking up the provider or its instructions yields null, which
     * callers treat as having no URL yet.
     */
    private String getEventsUrl(){
        String eventsUrlFallBack = null;
        try {
            MediationInstructionsProvider provider = ServiceLocator.getService(MediationInstructionsProvider.class);
            MediationInstructions instructions = provider.getInstructions();
            eventsUrlFallBack = instructions.getEventsUrl();
        } catch (Throwable e) {
            return eventsUrlFallBack;
        }
        return eventsUrlFallBack;
    }


}
