/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.base;

/**
 * The engine environment: tells where templates are kept.
 */
public interface Env {

    /**
     * @return the classpath folder that template paths are relative to
     */
    String getPath();
}
