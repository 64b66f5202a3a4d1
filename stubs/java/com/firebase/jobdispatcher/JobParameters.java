// Stand-in for the job description interface of the Firebase JobDispatcher library (not served).
package com.firebase.jobdispatcher;

/**
 * Empty, unlike the library's interface, which describes the job.
 */
public interface JobParameters {
}
