/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.base;

/**
 * A named report parameter. A data set declares its parameters; the engine fills their values
 * from the parameter map before it reads the data set.
 */
public class Parameter {

    private final String name;
    private Object value;

    public Parameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
