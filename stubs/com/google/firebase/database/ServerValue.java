/*
 * Stand-in for ServerValue: TIMESTAMP is a placeholder that the in-process database replaces with
 * the current time, as a Long, wherever it sits in a written value.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
