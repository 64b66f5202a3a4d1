/*
 * Firebase JobDispatcher service that logs when a job starts. Returning false from both callbacks
 * says no work is still running and asks for no retry.
 */
package com.renmenix.easyringv3.gcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("aaaa", "Performing long running task in scheduled job");
        return false;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
