/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.main;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.WriteActor;

import java.util.Map;

/**
 * A report template read by {@link com.fr.io.TemplateWorkBookIO}.
 */
public interface TemplateWorkBook {

    /**
     * Runs the template's data set with the given parameters.
     * @param parameterMap values of the data set's parameters, by parameter name
     * @param actor how the result is used
     * @return the column names and rows of the report
     * @throws Exception when the data set cannot be created or read
     */
    ResultWorkBook execute(Map parameterMap, WriteActor actor) throws Exception;
}
