// Stand-in for the job service base class of the Firebase JobDispatcher library
// (com.firebase:firebase-jobdispatcher, not served). Nothing in the app schedules jobs.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /** Starts the job; true while work goes on in the background. */
    public abstract boolean onStartJob(JobParameters job);

    /** Stops the job; true asks for it to be retried. */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Returns null, unlike the library, whose binder receives jobs.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
