/*
 * Plain holder for one contact entry with a getter and setter per field and no checks; strings
 * start null, while type and addressid start at 0.
 */
package com.obrevio.famcal.dao;

public class ContactPhonesDao {
    /**
     * An int kept beside engtype, a string; nothing here keeps the two in step.
     */
    private int type;
    private String engtype;
    private String phone;
    private String email;
    private String address;
    /**
     * Defaults to 0 for a new object; nothing stops 0 or a negative value.
     */
    private int addressid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEngtype() {
        return engtype;
    }

    public void setEngtype(String engtype) {
        this.engtype = engtype;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAddressid() {
        return addressid;
    }

    public void setAddressid(int addressid) {
        this.addressid = addressid;
    }
}
