package com.zaldefen.scdp.framework.core.report;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.helper.CommonQueryHelper;

import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 动作历史报表的后台数据 (report of the example module modules/actionhistory over SCDP_ACTION_HISTORY):
 * the conditions of its report layout, kept by common-report-query, filter the rows.
 */
@Scope("singleton")
@Service("actionhistory-report")
@Transactional
public class ActionHistoryReportService extends BaseReportService {

    @Override
    public List<Map<String, Object>> preperData(Map queryMap) {
        DAOMeta dao = CommonQueryHelper.getQueryDAO(queryMap, true,
                "select action, action_type, caller, start_time, duration from SCDP_ACTION_HISTORY" +
                " where ${voidfilter} and ${conditions} order by start_time");
        return PersistenceFactory.getInstance().findByNativeSQL(dao);
    }
}
