// Stand-in for the bigkoo AlertView library (com.bigkoo.alertview), which no registry serves: dismiss callback.
package com.bigkoo.alertview;

/** Called once each time the AlertView goes away; o is the AlertView. */
public interface OnDismissListener {
    void onDismiss(Object o);
}
