/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.io;

import com.fr.base.Env;
import com.fr.base.Parameter;
import com.fr.data.AbstractTableData;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.WriteActor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads templates. A template is a UTF-8 properties file on the classpath, under the folder
 * {@link Env#getPath()}, for example reportlets/demo/employee.cpt:
 * <pre>
 * dataset=com.example.EmployeeReportDto
 * columns=empCode,empName,salary
 * </pre>
 * dataset (required) names a class extending {@link AbstractTableData} with a public no-argument
 * constructor; columns (optional) lists the data set columns to show, in order (default: all).
 */
public class TemplateWorkBookIO {

    /**
     * @param env the engine environment, which gives the template folder
     * @param templatePath template path relative to that folder, e.g. "demo/employee.cpt"
     * @return the template
     * @throws Exception when the template is missing or names no data set
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String templatePath) throws Exception {
        String path = templatePath.replace('\\', '/');
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String resource = env.getPath() + "/" + path;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = TemplateWorkBookIO.class.getClassLoader();
        }
        Properties template = new Properties();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new FileNotFoundException("Report template not found on the classpath: " + resource);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                template.load(reader);
            }
        }
        String dataSet = template.getProperty("dataset", "").trim();
        if (dataSet.isEmpty()) {
            throw new IllegalArgumentException("Report template names no dataset: " + resource);
        }
        List<String> columns = new ArrayList<>();
        for (String column : template.getProperty("columns", "").split(",")) {
            if (!column.trim().isEmpty()) {
                columns.add(column.trim());
            }
        }
        return new PropertiesTemplateWorkBook(loader, dataSet, columns);
    }

    /**
     * A template read from a properties file: a data set class and the columns to show.
     */
    private static class PropertiesTemplateWorkBook implements TemplateWorkBook {

        private final ClassLoader loader;
        private final String dataSetClass;
        private final List<String> columns;

        PropertiesTemplateWorkBook(ClassLoader loader, String dataSetClass, List<String> columns) {
            this.loader = loader;
            this.dataSetClass = dataSetClass;
            this.columns = columns;
        }

        /**
         * Creates the data set, fills its declared parameters from the map by name (a parameter
         * missing from the map keeps its value), then reads the header and rows through TableData.
         * A template column that the data set lacks is shown with empty values.
         */
        @Override
        public ResultWorkBook execute(Map parameterMap, WriteActor actor) throws Exception {
            AbstractTableData data = (AbstractTableData) Class.forName(dataSetClass, true, loader).getDeclaredConstructor().newInstance();
            if (data.getParameters() != null && parameterMap != null) {
                for (Parameter parameter : data.getParameters()) {
                    if (parameterMap.containsKey(parameter.getName())) {
                        parameter.setValue(parameterMap.get(parameter.getName()));
                    }
                }
            }
            String[] dataColumns = new String[data.getColumnCount()];
            for (int c = 0; c < dataColumns.length; c++) {
                dataColumns[c] = data.getColumnName(c);
            }
            String[] header = columns.isEmpty() ? dataColumns : columns.toArray(new String[0]);
            int[] index = new int[header.length];
            for (int c = 0; c < header.length; c++) {
                index[c] = Arrays.asList(dataColumns).indexOf(header[c]);
            }
            int rowCount = data.getRowCount();
            List<Object[]> rows = new ArrayList<>(rowCount);
            for (int r = 0; r < rowCount; r++) {
                Object[] row = new Object[header.length];
                for (int c = 0; c < header.length; c++) {
                    row[c] = index[c] < 0 ? null : data.getValueAt(r, index[c]);
                }
                rows.add(row);
            }
            return new ResultWorkBook(header, rows);
        }
    }
}
