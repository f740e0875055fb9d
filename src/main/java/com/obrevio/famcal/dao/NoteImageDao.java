/*
 * Describes one note image: an id string, a remote url, an in-memory Bitmap, the circle it belongs
 * to, two int status fields and a new-added flag.
 */
package com.obrevio.famcal.dao;

import android.graphics.Bitmap;

import java.io.Serializable;

public class NoteImageDao implements Serializable{
    private String UUID ;
    /**
     * Marked transient because Bitmap is not Serializable; serializing this object skips it, and a
     * deserialized copy has a null bitmap until one is set again.
     */
    private transient Bitmap bitmap ;
    private String url ;

    private String circleID;

    private int syncstatus;

    private int status;

    /**
     * Primitive, so false until set.
     */
    private boolean isnewadd;


    public String getCircleID() {
        return circleID;
    }

    public void setCircleID(String circleID) {
        this.circleID = circleID;
    }

    public boolean isnewadd() {
        return isnewadd;
    }

    public void setIsnewadd(boolean isnewadd) {
        this.isnewadd = isnewadd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String s) {
        this.UUID = s;
    }
}
