/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.print;

import java.util.Map;

/**
 * Prints templates. No printer is attached here, so nothing is ever printed.
 */
public class PrintUtils {

    /**
     * @param templatePath template path, relative to the template folder
     * @param parameterMap parameters of the template
     * @param showDialog whether to show the printer dialog
     * @return false: there is no printer to print on
     */
    public static boolean printWorkBook(String templatePath, Map parameterMap, boolean showDialog) {
        return false;
    }
}
