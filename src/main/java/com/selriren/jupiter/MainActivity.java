/*
 * Splash screen built on SplashActivity that passes this app's splash drawable, the JLogin class
 * and its package name to rebrand.
 */
package com.selriren.jupiter;

import android.os.Bundle;

import in.selriren.base.SplashActivity;

public class MainActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rebrand(R.drawable.splash, JLogin.class, "com.selriren.jupiter");


    }
}
