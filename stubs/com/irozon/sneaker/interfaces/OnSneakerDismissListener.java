// Stand-in for Sneaker's dismiss listener.
package com.irozon.sneaker.interfaces;

public interface OnSneakerDismissListener {

    void onDismiss();
}
