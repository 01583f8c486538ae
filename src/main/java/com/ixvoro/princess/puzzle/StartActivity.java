/*
 * Entry activity that opens SplashActivity right away and then finishes itself, so the back key on
 * the splash does not return to this screen.
 */
package com.ixvoro.princess.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import puzzles.bestphotoapps.SplashActivity;

public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
