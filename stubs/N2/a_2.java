/*
 * Stand-in under this name for Kotlin's kotlin.text.Charsets, field a being UTF-8: it hands on to
 * kotlin-stdlib.
 */
package N2;

import java.nio.charset.Charset;

public final class a_2 {
    public static final Charset a = kotlin.text.Charsets.UTF_8;
}
