/*
 * Names the device table and its four text columns; the _id key comes from BaseColumns.
 */
package com.example.xun.myapplication2;

import android.provider.BaseColumns;

public interface DbConstants extends BaseColumns {

    static final String TABLE_DEVICE = "device";

    static final String NAME = "name";
    static final String ADDRESS = "address";
    static final String PORT = "port";
    static final String GATE = "gate";

}
