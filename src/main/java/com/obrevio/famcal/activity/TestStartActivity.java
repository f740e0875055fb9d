/*
 * Declares an empty AppCompatActivity subclass with no behavior of its own.
 */
package com.obrevio.famcal.activity;

import androidx.appcompat.app.AppCompatActivity;

public class TestStartActivity extends AppCompatActivity {
}
