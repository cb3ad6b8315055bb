// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and passes them to its Driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    // the number of scheduled jobs that were cancelled
    public int cancelAll() {
        return driver.cancelAll();
    }
}
