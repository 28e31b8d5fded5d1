/*
 * Layout loading action registered as common-crudlayout-load. It reads up to three XML layout
 * files, query, edit and extra, from the layout folder under modulePath. It converts each file
 * through LayoutHelper and puts the results under queryLayout, editLayout and extraLayout. Each
 * conversion also appends the code store keys it finds. These keys are gathered into one list,
 * which LayoutHelper.refactLstCodeStores turns into comboStores.
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.CommonQueryHelper;
import com.zaldefen.scdp.framework.helper.LayoutHelper;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-crudlayout-load")
@Transactional
public class CrudLayoutLoadAction implements IAction {
    private static ILogTracer tracer = LogTracerFactory.getInstance(CrudLayoutLoadAction.class);

    @Override
    public Map perform(Map inMap) throws BizException, SysException {
        Map outMap = new HashMap();

        String modulePath = (String) inMap.get("modulePath");
        // All layout file paths are resolved under modulePath + "/layout". If modulePath is
        // absent, string concatenation gives "null/layout".
        modulePath += "/layout";
        String queryLayoutFile = (String) inMap.get("queryLayoutFile");
        String editLayoutFile = (String) inMap.get("editLayoutFile");
        String extraLayoutFile = (String) inMap.get("extraLayoutFile");
        // Collects code store keys from every layout that is loaded, in the order query, edit,
        // extra. comboStores is always built, even when no file name is given.
        List lstCodeStoreKey = new ArrayList();

        if (StringUtil.isNotEmpty(queryLayoutFile)) {
            Document xmlDocQuery = XmlUtil.getDoc(CommonQueryHelper.layoutFilePath(modulePath, queryLayoutFile));
            List lstQueryCodeStoreKey = new ArrayList();
            // The query layout is converted from the whole document, with false as the third
            // argument. The edit and extra layouts are converted from their root elements instead.
            Map queryLayoutMap = LayoutHelper.queryLayoutXml2Map(xmlDocQuery, modulePath, false, lstQueryCodeStoreKey);
            outMap.put("queryLayout", queryLayoutMap);
            // Each layout collects keys into its own list before they are merged into the shared
            // list.
            lstCodeStoreKey.addAll(lstQueryCodeStoreKey);
        }
        if (StringUtil.isNotEmpty(editLayoutFile)) {
            Document xmlDocEdit = XmlUtil.getDoc(CommonQueryHelper.layoutFilePath(modulePath, editLayoutFile));
            Element rootElEdit = xmlDocEdit.getRootElement();
            List lstEditCodeStoreKey = new ArrayList();
            Map crudLayoutMap = LayoutHelper.infoLayoutXml2Map(rootElEdit, modulePath, lstEditCodeStoreKey);
            outMap.put("editLayout", crudLayoutMap);
            lstCodeStoreKey.addAll(lstEditCodeStoreKey);
        }
        if (StringUtil.isNotEmpty(extraLayoutFile)) {
            // The extra layout goes through the same conversion as the edit layout but is stored
            // under its own key.
            Document xmlDocEdit = XmlUtil.getDoc(CommonQueryHelper.layoutFilePath(modulePath, extraLayoutFile));
            Element rootElEdit = xmlDocEdit.getRootElement();
            List lstEditCodeStoreKey = new ArrayList();
            Map crudLayoutMap = LayoutHelper.infoLayoutXml2Map(rootElEdit, modulePath, lstEditCodeStoreKey);
            outMap.put("extraLayout", crudLayoutMap);
            lstCodeStoreKey.addAll(lstEditCodeStoreKey);
        }

        // Converts the keys collected from all loaded layouts into a single value for comboStores.
        outMap.put("comboStores", LayoutHelper.refactLstCodeStores(lstCodeStoreKey));
        return outMap;
    }
}
