// Stand-in for the job validator interface of the Firebase JobDispatcher library (not served).
package com.firebase.jobdispatcher;

import java.util.List;

public interface JobValidator {
    /** The problems found in the job, or null when it is valid. */
    List<String> validate(JobParameters job);
}
