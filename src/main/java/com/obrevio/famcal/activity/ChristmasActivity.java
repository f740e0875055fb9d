package com.obrevio.famcal.activity;

/**
 * The seasonal offer: the Gold screen, which shows its christmas prices while SPHelper's ischristmas is set.
 */
public class ChristmasActivity extends CircleGold {
}
