// Stand-in for the country picker library (not served): one country, an ISO 3166 code and a display
// name.
package com.countrypicker;

public class Country {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
