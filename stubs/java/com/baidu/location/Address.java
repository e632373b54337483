// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves: the address
// of a fix, built with android.location.Geocoder where one is present.
package com.baidu.location;

public class Address {

    /** One-line address, empty when none could be resolved. */
    public final String address;

    Address(String address) {
        this.address = address == null ? "" : address;
    }
}
