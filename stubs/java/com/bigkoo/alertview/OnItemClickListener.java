// Stand-in for the bigkoo AlertView library (com.bigkoo.alertview), which no registry serves: item callback.
package com.bigkoo.alertview;

/**
 * Called with the AlertView and the tapped item's position: destructive items first, then the
 * others, counting from 0; the cancel button reports -1.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
