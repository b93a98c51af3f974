// Stand-in for the country picker library (not served): one country, an ISO 3166 code and a display
// name. Members keep the names the app calls: a(String) = setCode, a() = getCode, b(String) =
// setName, b() = getName.
package com.countrypicker;

public class Country {

    private String code;
    private String name;

    /** getCode */
    public String a() {
        return code;
    }

    /** setCode */
    public void a(String code) {
        this.code = code;
    }

    /** getName */
    public String b() {
        return name;
    }

    /** setName */
    public void b(String name) {
        this.name = name;
    }
}
