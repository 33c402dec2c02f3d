/*
 * Mutable holder; checkState is 0 until set, which is none of the three verdicts.
 */
package model;

/**
 * The server's verdict on a completed purchase: checkState 1 success, 2 failed, 3 unknown.
 */
public class CheckResult {
    private int checkState;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
