// Stand-in for Firebase JobDispatcher's RetryStrategy: how a job asking to be retried is backed off (kept on the Job only).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
