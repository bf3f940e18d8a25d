// Stand-in for Sneaker's click listener.
package com.irozon.sneaker.interfaces;

import android.view.View;

public interface OnSneakerClickListener {

    void onSneakerClick(View view);
}
