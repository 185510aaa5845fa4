package com.crashlytics.android.core;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Report backed by a list of files whose first entry names the report; the list must hold at least
 * one file or getFile() and getFileName() throw.
 */
class InvalidSessionReport implements Report {

    private final Map<String, String> customHeaders;
    private final File[] files;
    private final String identifier;

    public InvalidSessionReport(String reportId, File[] reportFiles) {
        this.files = reportFiles;
        // Header map starts as a copy of ReportUploader.HEADER_INVALID_CLS_FILE, so later changes to
        // it do not reach this report.
        customHeaders = new HashMap<>(ReportUploader.HEADER_INVALID_CLS_FILE);
        identifier = reportId;
    }

    @Override
    public Report.Type getType() {
        return Report.Type.JAVA;
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return Collections.unmodifiableMap(customHeaders);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public File getFile() {
        return files[0];
    }

    @Override
    public File[] getFiles() {
        return files;
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public void remove() {
        // Deletes each file in turn; a failed delete is ignored, and later files are still tried.
        for (File f : files) {
            io.fabric.sdk.android.Fabric.getLogger().d("CrashlyticsCore", "Removing invalid report file at " + f.getPath());
            f.delete();
        }
    }

}
