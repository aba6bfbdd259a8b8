/*
 * Shows the home1 layout when created and keeps no state or logic of its own.
 */
package com.tallelin.visualbasic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Home1Activity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.home1);
	}
}
