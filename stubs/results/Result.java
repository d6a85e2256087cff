/*
 * Stand-in for the Flutter embedding's method channel Result, which no registry here serves: the
 * one answer to a call from the Dart side.
 */
package results;

public interface Result {

    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
