package com.crashlytics.android.e;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Report backed by a list of files whose first entry names the report; the list must hold at least
 * one file or D() and F() throw.
 */
class z implements o0 {

    private final Map<String, String> b;
    private final File[] a;
    private final String c;

    public z(String reportId, File[] reportFiles) {
        this.a = reportFiles;
        // Header map starts as a copy of p0.g, so later changes to p0.g do not reach this report.
        b = new HashMap<>(p0.g);
        c = reportId;
    }

    @Override
    public o0.a_2 A() {
        return o0.a_2.JAVA;
    }

    @Override
    public Map<String, String> B() {
        return Collections.unmodifiableMap(b);
    }

    @Override
    public String C() {
        return c;
    }

    @Override
    public File D() {
        return a[0];
    }

    @Override
    public File[] E() {
        return a;
    }

    @Override
    public String F() {
        return D().getName();
    }

    @Override
    public void remove() {
        // Deletes each file in turn; a failed delete is ignored, and later files are still tried.
        for (File f : a) {
            io.fabric.sdk.android.c_2.q().d("CrashlyticsCore", "Removing invalid report file at " + f.getPath());
            f.delete();
        }
    }

}
