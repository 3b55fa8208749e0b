/*
 * Result of one upload. Preprocessing fills the scaled and original sizes, source file size,
 * camera flag and location. The channel then adds the photo key and URL.
 */
package com.dianping.imagemanager.upload;

public class UploadResult {

    public String url;//上传成功后的高清图地址
    public String photoKey;//上传成功后的高清图key
    public int width ;
    public int height ;
    public int orgWidth; //原始图片宽度
    public int orgHeight;
    public String path;
    public long fileSize = 0;//原始文件的大小
    public boolean fromCamera = false;
    public String extension = "jpg";//默认是jpg
    public String latitude;
    public String longitude;

    public UploadResult(){

    }

    public UploadResult(String path){
        this.path = path ;
    }
}
