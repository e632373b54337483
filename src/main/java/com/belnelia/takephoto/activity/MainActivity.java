/*
 * Activity whose creation step only runs the AppCompatActivity setup, with no layout or views of
 * its own.
 */
package com.belnelia.takephoto.activity;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.tbruyelle.rxpermissions.RxPermissions;

public class MainActivity extends AppCompatActivity {

    RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
