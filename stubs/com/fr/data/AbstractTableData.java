/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.data;

import com.fr.base.Parameter;

/**
 * Base of program data sets: a subclass declares its parameters in the field {@link #parameters}
 * and implements the {@link TableData} methods.
 */
public abstract class AbstractTableData implements TableData {

    protected Parameter[] parameters;

    /**
     * @return the parameters the data set declares, which the engine fills; may be null
     */
    public Parameter[] getParameters() {
        return parameters;
    }
}
