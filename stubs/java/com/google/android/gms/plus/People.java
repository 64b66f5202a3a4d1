// Stand-in for the people API interface of play-services-plus (not served).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {
    /** The signed-in user's profile, or null when nobody is signed in. */
    Person getCurrentPerson(GoogleApiClient client);
}
