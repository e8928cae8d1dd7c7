/*
 * Task states numbered by getCode from 1 in declaration order, so STARTED is 1 and START_FAIL is
 * 5.
 */
package app.task;

public enum TaskState {
    STARTED,
    STOPPED,
    CANCELED,
    FOUNDED,
    START_FAIL,
    ;

    public int getCode() {
        return ordinal() + 1;
    }
}
