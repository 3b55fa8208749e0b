package com.dianping.imagemanager.upload;

public class PhotoUploader {

    /**
     * Use this method to upload photo.
     *
     * @param path       photo's path in Android phone
     * @param master_id  source of the upload, reported with the upload statistics
     * @param listener   callback to get the photo key, errors and progress
     * @param endPointer path appended to the upload endpoint
     * @param clientId   sent as the client-id header
     * @param token      sent as the token header
     * @param fileName   file name sent as the filename form field
     * @return the upload result
     */
    public static UploadResult uploadPhoto(String path, String master_id, UploadListener listener, String endPointer, String clientId, String token, String fileName) {
        // Blocks until the upload finishes and must be called off the main thread; on the UI
        // thread the task throws a RuntimeException before sending anything.
        return MtUploadChannel.getInstance().uploadPhotoByMt(path, master_id, listener, endPointer, clientId, token, fileName);
    }
}
