// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions, RxJava 1 line), which no registry serves: one permission's result.
package com.tbruyelle.rxpermissions;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
