/*
 * Stand-in under this name for Kotlin's createFailure (kotlin.ResultKt): h wraps a Throwable as a
 * failure, handing on to kotlin-stdlib.
 */
package v2;

import kotlin.ResultKt;

public final class a_2 {

    public static Object h(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
