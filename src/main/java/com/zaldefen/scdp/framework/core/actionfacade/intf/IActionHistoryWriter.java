/*
 * Declares a transactional history writer: implementations receive records through offerHistory
 * and saveHistory. The default purgeHistory deletes history rows older than the configured
 * retention in days.
 */
package com.zaldefen.scdp.framework.core.actionfacade.intf;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.entity.ScdpActionHistory;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.transaction.Transactional;

/**
 * 历史记录写入接口
 */

@Transactional
public interface IActionHistoryWriter {

    /**
     * 提交单据历史
     * @param actionHistory 单据历史
     */
    void offerHistory(ScdpActionHistory actionHistory);

    /**
     * 保存单据历史
     */
    void saveHistory();

    /**
     * 提供数据清理,默认清理缺省实现
     */
    default void purgeHistory() {
        // 从系统配置中检索单据历史保留天数,为0时不清理
        int threshold = SysconfigHelper.getActionHistoryThreshold();
        if (threshold == 0) {
            return;
        }
        Date thresholdDate;
        if (SysconfigHelper.usingUTC()) {
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).minusDays(threshold);
            // The UTC wall time is read again as local time. With a UTC+8 system zone, 10:00 UTC
            // now and a threshold of 30, the cutoff is 10:00 local time thirty days back.
            thresholdDate = Date.from(now.toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant());
        } else {
            thresholdDate = Date.from(ZonedDateTime.now().minusDays(threshold).toInstant());
        }

        List paramList = new ArrayList();
        // The cutoff is bound as a parameter, and rows whose CREATE_TIME equals it are kept.
        DAOMeta dao = new DAOMeta("DELETE FROM SCDP_ACTION_HISTORY WHERE CREATE_TIME < ?");
        paramList.add(thresholdDate);
        dao.setLstParams(paramList);
        PersistenceFactory.getInstance().updateByNativeSQL(dao);
    }
}
