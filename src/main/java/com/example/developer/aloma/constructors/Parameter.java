package com.example.developer.aloma.constructors;

/**
 * One form field of a server request, sent by Json.readData as name=value.
 */
public class Parameter {
    private String name;
    private String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
