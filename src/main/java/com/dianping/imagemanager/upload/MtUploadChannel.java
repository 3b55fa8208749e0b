/*
 * Sends a photo to an HTTP storage endpoint as a multipart form, authenticated by token and
 * client-id headers. uploadPhotoByMt builds a TokenUpload and runs the base upload sequence, which
 * calls doUpload here. doUpload has openUploadConnection open the connection and stream the whole
 * body, then reads the status and hands a 200 body to parseResponse. parseResponse either fills
 * the photo key and URL into the shared UploadResult or reports a server error. Outcomes reach the
 * listener and ImageMonitor along the way.
 */
package com.dianping.imagemanager.upload;

import android.text.TextUtils;

import com.dianping.dataservice.StringInputStream;
import com.dianping.http.header.impl.BasicHeader;
import com.dianping.imagemanager.utils.ImageMonitor;
import com.dianping.util.ConcatInputStream;
import com.dianping.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

class MtUploadChannel extends BaseUploader {

    static HashMap<String, Object> paramCache = new HashMap<String, Object>();
    static UploadMarker emptyMarker = new UploadMarker() {
    };

    private MtUploadChannel() {

    }

    /**
     * The holder class defers creating the instance until getInstance is first called, and JVM
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        public static MtUploadChannel instance = new MtUploadChannel();
    }

    public static MtUploadChannel getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * master_id becomes the task's source name, normalized by UploadTask, and endPointer becomes
     * the path after the storage prefix. Runs synchronously and must be called off the main
     * thread.
     */
    public UploadResult uploadPhotoByMt(String path, String master_id, UploadListener listener,
                                        String endPointer, String clientId, String token, String fileName) {
        return new TokenUpload(path, master_id, listener, endPointer, clientId, token, fileName).upload();
    }

    static class TokenUpload extends MtHttpUpload {
        private String clientId;
        private String token;

        /**
         * Headers are added at construction, so they exist even when isReady later rejects the
         * task and nothing is sent.
         */
        public TokenUpload(String path, String listID, UploadListener listener, String endPointer, String clientId, String token, String fileName) {
            super(path, listID, listener, endPointer, fileName);
            this.clientId = clientId;
            this.token = token;
            headers.add(new BasicHeader("token", token));
            headers.add(new BasicHeader("client-id", clientId));
        }

        @Override
        protected boolean isReady() {
            // Both credentials must be non-null and non-empty; otherwise the base class reports
            // -6000 and skips the upload.
            return clientId != null && clientId.length() > 0 && token != null && token.length() > 0;
        }


        @Override
        protected boolean useLegacyEndpoint() {
            // Selects the /extrastorage/new/ path in openUploadConnection.
            return false;
        }
    }

    /**
     * 以multipart表单通过HTTP上传图片
     */
    public static abstract class MtHttpUpload extends UploadTask {

        protected String endpointPath;
        /**
         * Filled by subclass constructors such as TokenUpload's, and copied onto each request in
         * openUploadConnection.
         */
        protected ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
        /**
         * Set in doUpload and reset just before the body is streamed. All ImageMonitor durations
         * in this class are measured from it.
         */
        private long startTime;
        /**
         * Optional. When non-empty it is sent as an extra "filename" form field after the image
         * part.
         */
        private String fileName;

        public MtHttpUpload(String sourcePath, String sourceName, UploadListener listener, String endpointPath, String fileName) {
            super(sourcePath, sourceName, listener);
            this.endpointPath = endpointPath;
            this.fileName = fileName;
        }

        /**
         * Only a 200 response whose body yields a non-empty photoKey counts as success. A non-200
         * status goes to onError with the HTTP status and a null message. An exception is logged
         * and goes to onError with -6001 and the exception text, and photoKey stays null.
         */
        @Override
        protected void doUpload(File srcFileWhichExists, UploadResult finalResult) {
            HttpURLConnection connection = null;

            try {
                startTime = System.currentTimeMillis();
                connection = openUploadConnection(srcFileWhichExists, headers, listener);
                int statusCode = connection.getResponseCode();
                if (statusCode == 200) {
                    parseResponse(connection.getInputStream(), finalResult);
                    // A 200 whose body held an error object or no data leaves photoKey empty.
                    // parseResponse has already notified the listener in the error case, and in
                    // the no-data case nobody is notified.
                    if (!TextUtils.isEmpty(finalResult.photoKey)) {
                        Logger.info("MTUploadPhotoService", "Upload photo by MT channel successfully. photoKey:" + finalResult.photoKey + " photoUrl:" + finalResult.url);
                        if (listener != null) {
                            listener.onSuccess(finalResult.photoKey);
                        }
                        // Reports the size of the file that was sent, or 0 if it no longer exists
                        // as a regular file.
                        ImageMonitor.reportWithSource("uploadphotobymt", statusCode, (int) ((srcFileWhichExists.exists() && srcFileWhichExists.isFile()) ? srcFileWhichExists.length() : 0), 0, (int) (System.currentTimeMillis() - startTime), sourceName);
                    }
                } else {
                    Logger.error("MTUploadPhotoService", "upload error, error code:" + statusCode);
                    if (listener != null) {
                        listener.onError(statusCode, null);
                    }
                    ImageMonitor.reportWithSource("uploadphotobymt", statusCode, 0, 0, (int) (System.currentTimeMillis() - startTime), sourceName);
                }

            } catch (Exception e) {
                Logger.error("MTUploadPhotoService", "upload error, IOException occurs:" + e.toString());
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(-6001, e.toString());
                }
            } finally {
                if (connection != null) {
                    // Released on every path, including failures after the connection was opened.
                    connection.disconnect();
                }
            }
        }

        /**
         * Reads the whole body into memory and decodes it with the platform default charset before
         * parsing.
         */
        private void parseResponse(InputStream input, UploadResult finalResult) throws IOException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            input.close();
            String res = output.toString();
            output.close();

            try {
                // A body that is not a JSON object fails the cast, and like a missing key it lands
                // in the catch below. That catch passes the raw body as the error message, with
                // -6001.
                JSONObject jsonResponse = (JSONObject) new JSONTokener(res).nextValue();
                if (jsonResponse.has("data")) {
                    JSONObject dataObj = jsonResponse.getJSONObject("data");
                    // photoKey and url both take originalLink.
                    finalResult.photoKey = dataObj.getString("originalLink");
                    finalResult.url = dataObj.getString("originalLink");
                } else if (jsonResponse.has("error")) {
                    JSONObject errorObj = jsonResponse.getJSONObject("error");
                    String errorMsg = errorObj.getString("message");
                    int errorCode = errorObj.getInt("code");
                    Logger.error("MTUploadPhotoService", "Upload error. message:" + errorMsg);
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                    ImageMonitor.reportWithSource("uploadphotobymt", errorCode, 0, 0, (int) (System.currentTimeMillis() - startTime), sourceName);
                }

            } catch (Exception e) {
                Logger.error("MTUploadPhotoService", "Error occurs in JSON-resolving.");
                if (listener != null) {
                    listener.onError(-6001, res);
                }
                ImageMonitor.reportWithSource("uploadphotobymt", -6001, 0, 0, (int) (System.currentTimeMillis() - startTime), sourceName);
            }

        }

        protected abstract boolean useLegacyEndpoint();

        /**
         * Writes the entire request body before returning, so doUpload only reads the response
         * afterwards.
         */
        protected HttpURLConnection openUploadConnection(File srcFile, List<BasicHeader> headers, UploadListener listener) {
            HttpURLConnection connection = null;
            InputStream srcFileInput = null;
            ConcatInputStream concatInput = null;
            try {
                srcFileInput = new FileInputStream(srcFile);
                // The "upload.server" system property points the uploads at another server, such as a local one.
                String server = System.getProperty("upload.server", "https://pic.upload-service.example");
                // The endpoint is server + /extrastorage/ + endpointPath, with new/ inserted
                // unless useLegacyEndpoint is true.
                URL url = new URL(useLegacyEndpoint() ? (server + "/extrastorage/" + endpointPath) : (server + "/extrastorage/new/" + endpointPath));
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                for (BasicHeader header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
                long current = System.currentTimeMillis();
                // The boundary is a fixed prefix plus a random long seeded by the current time,
                // and the same string delimits every part built below.
                String BOUNDARY = "----------ANDRIOD_" + Long.toString(new Random(current).nextLong());
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // The image part always carries filename default.jpg and image/jpeg, even for a
                // non-JPEG original sent with decodeRecreate false.
                String headerStr = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"default.jpg\"" + "\r\nContent-Type: image/jpeg\r\n\r\n";
                StringInputStream headerInput = new StringInputStream(headerStr);
                // The closing text is a CRLF ending the file bytes, then the optional filename
                // field, then the final boundary with its trailing --.
                StringBuilder end = new StringBuilder();
                end.append("\r\n");
                if (!TextUtils.isEmpty(this.fileName)) {
                    end.append("--").append(BOUNDARY).append("\r\n");
                    end.append("Content-Disposition: form-data; name=\"filename\"").append("\r\n");
                    end.append("\r\n");
                    end.append(fileName).append("\r\n");
                }
                end.append("--").append(BOUNDARY).append("--").append("\r\n");
                StringInputStream endInput = new StringInputStream(end.toString());

                // The header, file bytes and closing text are read as one stream, so a single loop
                // copies the whole body.
                concatInput = new ConcatInputStream(new InputStream[]{headerInput, srcFileInput, endInput});

                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[64 * 1024];
                int length;
                // totalSize is whatever available() reports before any read, and progress
                // callbacks use it as the total.
                int totalSize = concatInput.available();
                int current_size = 0;
                int lastReportedSize = 0;
                startTime = System.currentTimeMillis();
                while ((length = concatInput.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, length);
                    current_size += length;
                    // Reports once at least 64 KiB more has been written since the last report, or
                    // when current_size equals totalSize. Example: a 100 KiB body read in 64 KiB
                    // chunks reports at 64 KiB, then at 100 KiB if totalSize was 100 KiB.
                    if (listener != null && (current_size - lastReportedSize >= 64 * 1024 || current_size == totalSize)) {
                        listener.onProgress(totalSize, current_size);
                        lastReportedSize = current_size;
                    }
                }
                out.flush();
                out.close();

            } catch (IOException e) {
                Logger.error("MTUploadPhotoService", "upload error, IOException occurs:" + e.toString());
                e.printStackTrace();
            } finally {

                try {
                    if (srcFileInput != null) {
                        srcFileInput.close();
                    }
                    if (concatInput != null) {
                        concatInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // After an IOException the connection is returned as far as it got, or null if opening
            // failed; doUpload's catch then handles the failing getResponseCode.
            return connection;
        }

    }


}
