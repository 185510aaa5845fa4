/*
 * Stand-in for Crashlytics' report uploader. Nothing is uploaded; it holds only the headers an
 * invalid session report starts with.
 */
package com.crashlytics.android.core;

import java.util.Collections;
import java.util.Map;

/**
 * HEADER_INVALID_CLS_FILE: the headers an invalid session report starts with; none here.
 */
class ReportUploader {

    static final Map<String, String> HEADER_INVALID_CLS_FILE = Collections.emptyMap();
}
