/*
 * Declares five no-argument callbacks that an implementing class supplies together.
 */
package com.obrevio.famcal.impletems;

public interface LargeTaskImplement {
	void statuschange();
	void deleteaction();
	void checkaction();
	void uncheckaction();
	void hideaction();
}
