package com.m.expimp.common;

/**
 * One named parameter. The value stays null until it is set, so callers can tell an unset
 * parameter from one set to its default.
 */
public class Parameter {
    private String name;
    private String value = null;
    private String defaultValue;

    public Parameter(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * getValue never falls back to the default; callers choose between the two.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
}
