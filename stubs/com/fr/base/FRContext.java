/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.base;

/**
 * Gives the current engine environment.
 */
public class FRContext {

    /**
     * Templates are kept under the classpath folder "reportlets", and template paths are relative to it.
     */
    private static final Env CURRENT_ENV = new Env() {
        @Override
        public String getPath() {
            return "reportlets";
        }
    };

    public static Env getCurrentEnv() {
        return CURRENT_ENV;
    }
}
