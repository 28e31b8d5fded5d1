/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.stable;

/**
 * Tells the engine to compute a workbook for output (as opposed to showing it).
 */
public class WriteActor {
}
