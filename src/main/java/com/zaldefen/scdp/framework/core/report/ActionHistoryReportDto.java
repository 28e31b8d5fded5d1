/*
 * Ties the action history report to its data service and column names.
 */
package com.zaldefen.scdp.framework.core.report;

/**
 * 动作历史报表数据集: the data set of the template reportlets/actionhistory/actionhistory.cpt.
 */
public class ActionHistoryReportDto extends BaseReportDto {

    @Override
    public String getService() {
        // Bean name of ActionHistoryReportService, which fills the rows.
        return "actionhistory-report";
    }

    @Override
    public Object[][] getStaticData() {
        return new Object[][]{{"action", "actionType", "caller", "startTime", "duration"}};
    }
}
