// Stand-in for Google Play services' Plus Person (not served), with the getters AuthActivity reads:
// d() = getAgeRange, e() = getDisplayName, f() = getId, g() = getName.
package com.google.android.gms.plus.model.people;

public interface Person {

    /** getAgeRange */
    AgeRange d();

    /** getDisplayName */
    String e();

    /** getId */
    String f();

    /** getName */
    Name g();

    interface AgeRange {
        /** getMin */
        int d();
    }

    interface Name {
        /** getFamilyName */
        String d();

        /** getGivenName */
        String e();
    }
}
