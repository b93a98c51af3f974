// Stand-in for Google Play services' Plus Person (not served), with the getters AuthActivity reads.
package com.google.android.gms.plus.model.people;

public interface Person {

    AgeRange getAgeRange();

    String getDisplayName();

    String getId();

    Name getName();

    interface AgeRange {
        int getMin();
    }

    interface Name {
        String getFamilyName();

        String getGivenName();
    }
}
