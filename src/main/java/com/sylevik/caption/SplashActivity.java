/*
 * Shows the home layout and opens MainActivity from Start.
 */
package com.sylevik.caption;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

    }
    /**
     * Start takes a View, the signature that a layout onClick handler requires.
     */
    public void Start(View view)
    {
        startActivity(new Intent(this,MainActivity.class));
    }
}
