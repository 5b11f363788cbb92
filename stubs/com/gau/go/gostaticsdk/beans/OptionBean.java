/* Stand-in for the statistics SDK's option of a record: an option id and its value. */
package com.gau.go.gostaticsdk.beans;

public class OptionBean {
    private final int option;
    private final Object value;

    public OptionBean(int option, boolean value) {
        this.option = option;
        this.value = value;
    }

    public OptionBean(int option, String value) {
        this.option = option;
        this.value = value;
    }

    @Override
    public String toString() {
        return option + "=" + value;
    }
}
