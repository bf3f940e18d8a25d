// Stand-in for MaterialEditText: a plain EditText.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaterialEditText extends EditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        // Passes the attributes only to EditText, so no floating label or styled underline is
        // drawn, unlike MaterialEditText.
        super(context, attrs);
    }
}
