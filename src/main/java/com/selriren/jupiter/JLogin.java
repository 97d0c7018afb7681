/*
 * Login screen that reuses LoginActivity and rebrands it with this app's name string resource.
 */
package com.selriren.jupiter;

import android.os.Bundle;

import in.selriren.base.LoginActivity;

public class JLogin extends LoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rebrand(JLogin.this.getString(R.string.app_name));

    }
}
