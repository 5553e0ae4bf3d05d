/*
 * Key listener that does nothing: onKey always returns false, so every key passes through, and the
 * context is ignored.
 */
package com.dangdang.tv.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public class EditTextHelpUtil implements View.OnKeyListener {

    public EditTextHelpUtil(Context context) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        return false;
    }

}
