/*
 * Empty AppCompatActivity subclass with no added behaviour.
 */
package com.obdadex.roxs2.activity;

import androidx.appcompat.app.AppCompatActivity;

public class FullScreenActivity extends AppCompatActivity {
}
