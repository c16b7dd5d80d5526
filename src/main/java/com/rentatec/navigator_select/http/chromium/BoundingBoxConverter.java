/*
 * add and addHeader each return the same object, so a request can be built in one chain. Both
 * lists keep insertion order and accept duplicate names. Nothing is encoded or checked on the way
 * in.
 */
package com.rentatec.navigator_select.http.chromium;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * One request to the server: its query parameters in order, the command ("cmd") first, and any
 * extra HTTP headers. toString gives the query as "name=value&...".
 */
public class BoundingBoxConverter {

    public static class Parameter {
        final String name;
        final String value;

        Parameter(String name, String value) {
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

    /**
     * getParameters hands out this list itself, so a caller that changes it also changes what
     * toString produces.
     */
    private final List<Parameter> parameters = new ArrayList<Parameter>();
    private final List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();

    public BoundingBoxConverter(String command) {
        add("cmd", command);
    }

    public BoundingBoxConverter add(String name, String value) {
        parameters.add(new Parameter(name, value));
        return this;
    }

    public BoundingBoxConverter addHeader(String name, String value) {
        headers.add(new Pair<String, String>(name, value));
        return this;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Parameter parameter : parameters) {
            // A separator goes before every parameter except the first. For example, cmd=a
            // followed by x=1 gives "cmd=a&x=1" with no trailing '&'.
            if (query.length() > 0) {
                query.append('&');
            }
            // Name and value are appended exactly as given. A null value shows up as the text
            // "null".
            query.append(parameter.name).append('=').append(parameter.value);
        }
        return query.toString();
    }
}
