/*
 * Listener receiving three string values in one notifyInfo call.
 */
package usdk.callbacks;

public interface ValueListener {
    void notifyInfo(String firstValue, String secondValue, String thirdValue);
}
