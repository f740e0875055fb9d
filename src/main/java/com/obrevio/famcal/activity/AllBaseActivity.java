package com.obrevio.famcal.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 基类Activity
 */
public class AllBaseActivity extends AppCompatActivity {

}
