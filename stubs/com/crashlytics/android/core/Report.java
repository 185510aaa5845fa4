/*
 * Stand-in for Crashlytics' crash report type (under the short names z.java uses), so that z.java
 * builds. No report is ever sent.
 */
package com.crashlytics.android.e;

import java.io.File;
import java.util.Map;

/**
 * A crash report kept in files: A() its kind, B() its headers, C() its id, D() its first file,
 * E() all its files, F() the first file's name, remove() deletes it.
 */
interface o0 {

    a_2 A();

    Map<String, String> B();

    String C();

    File D();

    File[] E();

    String F();

    void remove();

    /**
     * Kind of a report.
     */
    enum a_2 {
        JAVA
    }
}
