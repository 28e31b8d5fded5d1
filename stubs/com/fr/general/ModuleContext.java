/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.general;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the names of the started engine modules. The modules here need no start-up work.
 */
public class ModuleContext {

    private static final Set<String> STARTED = new LinkedHashSet<>();

    public static synchronized void startModule(String moduleClassName) {
        STARTED.add(moduleClassName);
    }

    public static synchronized void stopModules() {
        STARTED.clear();
    }
}
