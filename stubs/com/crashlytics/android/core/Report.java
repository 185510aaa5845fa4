/*
 * Stand-in for Crashlytics' crash report type, so that InvalidSessionReport builds. No report is
 * ever sent.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

/**
 * A crash report kept in files: its kind, its headers, its id, its first file, all its files and
 * the first file's name; remove() deletes it.
 */
interface Report {

    Type getType();

    Map<String, String> getCustomHeaders();

    String getIdentifier();

    File getFile();

    File[] getFiles();

    String getFileName();

    void remove();

    /**
     * Kind of a report.
     */
    enum Type {
        JAVA
    }
}
