// Stand-in for Google Play services' Plus PeopleApi (not served). A stand-in client is never
// connected, so there is no current person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class People {

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return null;
    }
}
