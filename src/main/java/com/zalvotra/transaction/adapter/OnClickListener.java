/*
 * Lets adapters hand a bound view, an id or position, a Type tag and extras back to their screen.
 */
package com.zalvotra.transaction.adapter;

import android.view.View;

public interface OnClickListener {
    void callback(View view, Object resp, Type type, Object... obj);

    public enum Type {
        POST, GET, type_1, type_2, type_3, type_4, type_5, type_6, type_7, type_8
    }
}
