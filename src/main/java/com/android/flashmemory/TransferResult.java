/*
 * Two shared transfer-state numbers; other code compares item states against them, and the class
 * itself holds no behaviour.
 */
package com.android.flashmemory;

/**
 * Transfer states as the notification code counts them: an item whose state is at most
 * RESULT_SUCCESS (0 idle, 1 running) is still pending, 2 is done and RESULT_FAIL is failed or
 * cancelled. A list is all done once no item is pending.
 */
public class TransferResult {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 3;
}
