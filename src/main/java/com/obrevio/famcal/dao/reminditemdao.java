/*
 * Carries a name and two int values, minute and type, through getters and setters with no other
 * logic. Because the class is Serializable, its instances can go through Java serialization whole.
 */
package com.obrevio.famcal.dao;

import java.io.Serializable;

public class reminditemdao implements Serializable {
    private String name;
    private int minute;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
