// Stand-in for Sneaker's click listener.
package b.i.a.e;

import android.view.View;

public interface a_2 {

    void onSneakerClick(View view);
}
