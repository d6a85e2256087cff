/*
 * Stand-in under this name for Kotlin's kotlin.text.Charsets: it hands on to kotlin-stdlib.
 */
package text;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;
}
