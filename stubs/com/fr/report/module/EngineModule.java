/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.report.module;

/**
 * The report engine module; only its class name is passed to ModuleContext.startModule.
 */
public class EngineModule {
}
