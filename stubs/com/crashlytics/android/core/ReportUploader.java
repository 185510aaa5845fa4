/*
 * Stand-in for Crashlytics' report uploader (under the short name z.java uses). Nothing is
 * uploaded; it holds only the headers a new report starts with.
 */
package com.crashlytics.android.e;

import java.util.Collections;
import java.util.Map;

/**
 * g: the headers every report starts with; none here.
 */
class p0 {

    static final Map<String, String> g = Collections.emptyMap();
}
