package com.draratix.android.sdk.utility;

import java.nio.charset.Charset;

/**
 * Charsets the utility readers use.
 */
class Charsets {

    static final Charset UTF_8 = Charset.forName("UTF-8");
}
