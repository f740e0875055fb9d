/*
 * Declares a callback that passes a Boolean flag, an int color and a UserDao to its implementer.
 */
package com.obrevio.famcal.impletems;

import com.obrevio.famcal.dao.UserDao;

public interface ChooseColor {
    public void setcolor(Boolean b, int color,UserDao user);

}
