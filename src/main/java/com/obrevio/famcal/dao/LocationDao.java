/*
 * Plain in-memory holder for one saved location. It carries no persistence annotations and is not
 * Serializable, so storing or sending it needs code that copies its fields.
 */
package com.obrevio.famcal.dao;

public class LocationDao {
    private int id;
    /**
     * Coordinates are held as one string whose format is set by callers.
     */
    private String locationcoor;
    private long createtime;
    private String locationname;
    private String placeID;


    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getLocationcoor() {
        return locationcoor;
    }

    public void setLocationcoor(String locationcoor) {
        this.locationcoor = locationcoor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
