/*
 * Converts layout XML documents into nested maps for a client UI and back again, and builds form
 * fields from expand-column rows in the database. The query, report and info parsers walk dom4j
 * elements and pass each one to getAttributes2Map. That method turns suffixed attribute names (_n,
 * _b, _d, _s, _a, _j) into typed values and, for combo-like components, appends a code-store
 * request to a list the caller supplies; refactLstCodeStores then drops duplicate requests.
 * infoLayoutXml2RawMap builds an untyped tree that map2InfoLayoutXml writes back to XML.
 * getExpandFileds and getExpandFiledsHtml both read rows through getExpandColumns, and
 * getAviliablePos supplies line numbers for unplaced fields.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.dto.ScdpExpandColumnDto;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.DateUtil;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.UUIDUtil;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Holds no instance state and every method is static. The lstCodeStoreKey list given to the strict
 * parsers belongs to the caller and is only appended to, so one list can gather requests from
 * several layouts before deduplication.
 */
public class LayoutHelper {
    /**
     * Puts a fresh UUID under id and the tag name under xtype, then copies attributes in iteration
     * order, so an attribute named id or xtype replaces the generated one. In strict mode a suffix
     * picks the value's type and is stripped from the key, while unsuffixed keys keep their string
     * value. In raw mode keys and values stay as written and only the display text is built.
     * lstCodeStoreKey may be null in raw mode because only strict mode touches it.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Map getAttributes2Map(Element element,String resPath, boolean isRaw,List lstCodeStoreKey) {
        Map mapRet = new HashMap();
        mapRet.put("id", UUIDUtil.getUUID());
        if(isRaw) {
            mapRet.put("text",element.getName());
        }
        mapRet.put("xtype", element.getName());

        Iterator subAttrIt;
        Attribute attrItem;
        String key;
        Object value;

        subAttrIt = element.attributeIterator();
        String appText="";
        while (subAttrIt.hasNext()) {
            attrItem = (Attribute) subAttrIt.next();
            key = attrItem.getName();
            value = attrItem.getText();
            boolean ignore=false;

            if(!isRaw)//严格模式
            {
                // An empty value drops the key instead of storing null or zero, and non-numeric
                // text makes the BigDecimal constructor throw. Example: size_n=" 12.5 " stores
                // size -> 12.5.
                if (key.endsWith("_n")) {   //_n为数字
                    key = StringUtil.replaceLast(key, "_n", "");
                    if(StringUtil.isEmpty(value))
                        ignore=true;
                    else
                        value = new BigDecimal(value.toString().trim());
                } else if (key.endsWith("_b"))//布尔类型
                {
                    key = StringUtil.replaceLast(key, "_b", "");
                    // readOnly_b is the only boolean that is renamed and inverted, so
                    // readOnly_b="true" stores allowEdit -> false. Boolean.valueOf is true only
                    // for "true" in any case, so any other text gives false here and allowEdit
                    // true.
                    if ("readOnly".equals(key)) {
                        key = "allowEdit";  //readOnly取反后作为allowEdit
                        value = !Boolean.valueOf(value.toString().trim());
                    } else {
                        value = Boolean.valueOf(value.toString().trim());
                    }
                } else if (key.endsWith("_d"))//日期 时间
                {
                    key = StringUtil.replaceLast(key, "_d", "");
                    // The date-time pattern is chosen only when a T appears after the first
                    // character; otherwise the text is parsed with yyyy-MM-dd.
                    if(value.toString().indexOf("T")>0)
                    {
                        value = DateUtil.parseDate(value.toString().trim(), "yyyy-MM-dd HH:mm:ss");
                    }
                    else
                    {
                        value = DateUtil.parseDate(value.toString().trim(), "yyyy-MM-dd");
                    }

                } else if (key.endsWith("_s")) {//格式化字段
                    key = StringUtil.replaceLast(key, "_s", "");

                    //需要国际化
                    if(StringUtil.isNotEmpty(resPath))
                    {
                        // Labels are translated from the bundle under resPath/resources/resource;
                        // with an empty resPath the attribute text is kept.
                        value = I18NHelper.getI18NStr(value.toString(), resPath+"/resources/resource");
                    }

                    // The &nbsp; prefix is added after translation, so it is always on the
                    // translated label. queryLayoutXml2Map turns it back into a space when
                    // building queryTips.
                    if(StringUtil.isNotEmpty(value)&&"fieldLabel".equalsIgnoreCase(key))
                    {
                        value="&nbsp;"+value;
                    }

                } else if (key.endsWith("_a")) //_a 数组，以,分隔
                {
                    key = StringUtil.replaceLast(key, "_a", "");
                    // The whole string is trimmed and then split on commas, so fields_a="a,b"
                    // stores fields -> [a, b].
                    value = StringUtil.splitAsList(value.toString().trim(),",");
                }else if(key.endsWith("_j"))//_j 为JSON
                {
                    key = StringUtil.replaceLast(key, "_j", "");
                    // A filterMap_j attribute, for example, becomes the filterMap that the combo
                    // block below reads.
                    value=JsonUtil.deserialize(value.toString().trim());
                }
            }
            else//原始模式，取第一个非空的title_s、cid、dataIndex或text_s作为显示文本
            {
                // Each branch fills appText only while it is still empty, so the first qualifying
                // attribute in the element's attribute order wins; there is no fixed priority
                // among the four names.
                if("title_s".equals(key)&&StringUtil.isNotEmpty(value))
                {
                    if(StringUtil.isEmpty(appText))
                        appText=value.toString();
                }
                else if("cid".equals(key)&&StringUtil.isNotEmpty(value))
                {
                    if(StringUtil.isEmpty(appText))
                        appText=value.toString();
                }
                else if("dataIndex".equals(key)&&StringUtil.isNotEmpty(value))
                {
                    if(StringUtil.isEmpty(appText))
                        appText=value.toString();
                }
                else if("text_s".equals(key)&&StringUtil.isNotEmpty(value))
                {
                    if(StringUtil.isEmpty(appText))
                        appText=value.toString();
                }
            }
            if(!ignore)
                mapRet.put(key, value);
        }
        if(isRaw) {
            // This replaces the provisional text set at the start. Example: <JText cid="name"/>
            // gets "JText - name", and an element with no qualifying attribute gets "JText - ".
            mapRet.put("text",element.getName()+" - "+appText);
        }
        // A request is added only in strict mode, only for these three tags, and only when
        // comboType is set and filterFields is empty. filterMap defaults to an empty map. The same
        // request may be added many times and is deduplicated later by refactLstCodeStores.
        if((element.getName().equals("JCombo") || element.getName().equals("JCheckGroup") || element.getName().equals("JRadioGroup")) && !isRaw){
            Map mapStore =new HashMap();
            if(StringUtil.isEmpty(mapRet.get("filterFields"))
                    && StringUtil.isNotEmpty(mapRet.get("comboType"))){
                mapStore.put("comboType",StringUtil.replaceNull(mapRet.get("comboType")));
                mapStore.put("codeType",StringUtil.replaceNull(mapRet.get("codeType")));
                Map filterMap = (Map) mapRet.get("filterMap");
                if(StringUtil.isEmpty(filterMap)){
                    filterMap=new HashMap();
                }
                mapStore.put("filterMap",filterMap);
                lstCodeStoreKey.add(mapStore);
            }
        }
        return mapRet;
    }

    /**
     * 解析查询布局XML
     * @param xmlDoc
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map queryLayoutXml2Map(Document xmlDoc,String resPath, boolean isRaw,List lstCodeStoreKey) {
        // /commonquery/conditions and /commonquery/results are dereferenced without a null check,
        // so both elements must exist. quickQuery is always put into the result, empty when there
        // is no quickquery element. The conditions and results lists come from the direct children
        // of those sections.
        Map mapRet = new HashMap();

        //布局路径及需读取的固定属性列表
        String[][] queryLayouts={{"/commonquery/conditions/*","conditions"},{"/commonquery/results/*","results"}};
        String[] fixConditionProps={"labelWidth","columns","hideOpts","defaultExpand"};
        String[] fixResultProps={"resultGridConfig"};


        Element rootEl=xmlDoc.getRootElement();
        Attribute versionAttr=rootEl.attribute("version");
        if(versionAttr!=null)
        {
            mapRet.put("version",versionAttr.getText());
        }

        for(String prop:fixConditionProps)
        {
            Attribute propAttr=XmlUtil.getNodeByXPath(xmlDoc, "/commonquery/conditions").attribute(prop);
            if(propAttr!=null)
            {
                mapRet.put(prop,propAttr.getText());
            }
        }

        for(String prop:fixResultProps)
        {
            Attribute propAttr=XmlUtil.getNodeByXPath(xmlDoc, "/commonquery/results").attribute(prop);
            if(propAttr!=null)
            {
                mapRet.put(prop,propAttr.getText());
            }
        }

        Element defaultSortEl=XmlUtil.getNodeByXPath(xmlDoc, "/commonquery/defaultSort");
        if(defaultSortEl!=null)
            mapRet.put("defaultSort", defaultSortEl.getText());

        Element querySqlEl=XmlUtil.getNodeByXPath(xmlDoc, "/commonquery/querysql");
        mapRet.put("DAO_TYPE", XmlUtil.getSubElementText(querySqlEl,"daotype"));
        mapRet.put("DAO_KEY", XmlUtil.getSubElementText(querySqlEl,"daokey"));
        mapRet.put("NEED_FILTER", XmlUtil.getSubElementText(querySqlEl,"needfilter"));

        Element quickQueryEl=XmlUtil.getNodeByXPath(xmlDoc, "/commonquery/quickquery");
        Map quickQueryMap=new HashMap();
        mapRet.put("quickQuery", quickQueryMap);
        if(quickQueryEl!=null)
        {
            String quickQueryCids=XmlUtil.getSubElementText(quickQueryEl, "QueryCids");
            String quickQueryForceCids=XmlUtil.getSubElementText(quickQueryEl, "ForceQueryCids");
            if(StringUtil.isNotEmpty(quickQueryCids))
            {
                // Whitespace is removed before splitting, so " name , age " becomes [name, age].
                // ForceQueryCids is read only when QueryCids is non-empty.
                quickQueryCids=quickQueryCids.replaceAll("[\\s]", "");
                List<String> lstQuickQueryCid= StringUtil.splitAsList(quickQueryCids, ",");
                quickQueryMap.put("queryCids", lstQuickQueryCid);

                if(StringUtil.isNotEmpty(quickQueryForceCids))
                {
                    quickQueryForceCids=quickQueryForceCids.replaceAll("[\\s]", "");
                    List<String> lstForceQueryCids=StringUtil.splitAsList(quickQueryForceCids, ",");
                    quickQueryMap.put("forceQueryCids", lstForceQueryCids);
                }

            }
        }

        //JCombo需要查询
        for(String[] queryLayout:queryLayouts)
        {
            List lstColumnXml = XmlUtil.getNodesByXPath(xmlDoc, queryLayout[0]);
            List lstColumn= new ArrayList();;
            Iterator subEleIt = lstColumnXml.iterator();
            while(subEleIt.hasNext())
            {

                Element elItem = (Element)subEleIt.next();
                Map mapItem= getAttributes2Map(elItem, resPath,isRaw,lstCodeStoreKey);
                // A non-empty width is also copied to initWidth. reportLayoutXml2Map and
                // getGridColumns make the same copy.
                if(StringUtil.isNotEmpty(mapItem.get("width")))
                {
                    mapItem.put("initWidth", mapItem.get("width"));
                }
                //group grid column
                if("JGroupCol".equalsIgnoreCase(elItem.getName()))
                {
                    mapItem.putAll(getGridColumns(elItem, false, resPath,lstCodeStoreKey));
                }

                lstColumn.add(mapItem);
            }
            mapRet.put(queryLayout[1], lstColumn);
        }

        // queryTips lists the fieldLabels of conditions whose cid or cids is in the quick list.
        // Example: cids [name, age] with labels &nbsp;Name and &nbsp;Age give " Name" and " Age",
        // joined with commas. In raw mode the key stays fieldLabel_s, so no condition matches.
        List<String> lstQuickQueryCid =(List<String>)quickQueryMap.get("queryCids");
        if(ListUtil.isNotEmpty(lstQuickQueryCid))
        {
            List<Map> lstCondition=(List<Map>)mapRet.get("conditions");
            Predicate<Map> predicate = o ->(lstQuickQueryCid.contains(o.get("cids"))||lstQuickQueryCid.contains(o.get("cid")))&&StringUtil.isNotEmpty(o.get("fieldLabel"));
            List<String> lstLabel=lstCondition.stream().filter(predicate).map(m -> m.get("fieldLabel").toString().replace("&nbsp;"," ")).collect(Collectors.toList());
            quickQueryMap.put("queryTips",StringUtil.joinList(lstLabel,","));
        }

        return mapRet;
    }

    /**
     * Report version of queryLayoutXml2Map. It reads labelWidth and columns from
     * /commonreport/conditions, which must exist, and reads the type, template and cache flag from
     * /commonreport/report. It has no results section and no quick query.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Map reportLayoutXml2Map(Document xmlDoc,String resPath, boolean isRaw,List lstCodeStoreKey) {
        Map mapRet = new HashMap();
        Element rootEl=xmlDoc.getRootElement();
        Attribute versionAttr=rootEl.attribute("version");
        if(versionAttr!=null)
        {
            mapRet.put("version",versionAttr.getText());
        }
        Attribute labelWidthAttr=XmlUtil.getNodeByXPath(xmlDoc, "/commonreport/conditions").attribute("labelWidth");
        if(labelWidthAttr!=null)
        {
            mapRet.put("labelWidth",labelWidthAttr.getText());
        }
        Attribute columnsAttr=XmlUtil.getNodeByXPath(xmlDoc, "/commonreport/conditions").attribute("columns");
        if(columnsAttr!=null)
        {
            mapRet.put("columns",columnsAttr.getText());
        }

        Element querySqlEl=XmlUtil.getNodeByXPath(xmlDoc, "/commonreport/report");
        mapRet.put("REPORT_TYPE", XmlUtil.getSubElementText(querySqlEl,"reporttype"));
        mapRet.put("REPORT_TEMPLATE", XmlUtil.getSubElementText(querySqlEl,"reporttemplate"));
        // REPORT_CACHE is false when reportcache is empty. Otherwise BooleanUtils.toBoolean
        // accepts true, yes, on, y or t in any case, and any other text gives false.
        mapRet.put("REPORT_CACHE", StringUtil.isEmpty(XmlUtil.getSubElementText(querySqlEl,"reportcache"))?false:BooleanUtils.toBoolean(XmlUtil.getSubElementText(querySqlEl,"reportcache")));

        List lstColumnXml = XmlUtil.getNodesByXPath(xmlDoc, "/commonreport/conditions/*");
        List lstColumn= new ArrayList();;
        Iterator subEleIt = lstColumnXml.iterator();
        while(subEleIt.hasNext())
        {
            Element elItem = (Element)subEleIt.next();
            Map mapItem= getAttributes2Map(elItem, resPath,isRaw,lstCodeStoreKey);
            if(StringUtil.isNotEmpty(mapItem.get("width")))
            {
                mapItem.put("initWidth", mapItem.get("width"));
            }
            //group grid column
            if("JGroupCol".equalsIgnoreCase(elItem.getName()))
            {
                mapItem.putAll(getGridColumns(elItem, false, resPath,lstCodeStoreKey));
            }

            lstColumn.add(mapItem);
        }
        mapRet.put("conditions", lstColumn);

        return mapRet;
    }

    /**
     * 解析布局XML
     *
     * @param rootElement
     * @param resPath
     * @return
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map infoLayoutXml2Map(Element rootElement, String resPath,List lstCodeStoreKey) {
        // Recursive strict parser. The branch is chosen from the element's shape. Elements that
        // are not a form, expand form, grid or toolbar contribute only their attributes, and their
        // children are not visited.
        Map mapRet = new HashMap();
        mapRet.putAll(getAttributes2Map(rootElement, resPath,false,lstCodeStoreKey));

        Attribute colAttr=rootElement.attribute("col");
        Attribute rowAttr=rootElement.attribute("row");

        //FORM
        if((colAttr!=null&&rowAttr!=null)||"view".equalsIgnoreCase(rootElement.getName()))
        {
            //展开项：取值类型
            if("JExpandForm".equalsIgnoreCase(rootElement.getName()))
            {
                // An expand form ignores its XML children and takes its fields from database rows
                // of the given type.
                String type = rootElement.attributeValue("type");
                mapRet.put("children",getExpandFileds(type));
            }
            else {
                List lstComponents = new ArrayList();
                Iterator subEleIt = rootElement.elementIterator();
                while (subEleIt.hasNext()) {
                    Element elementItem = (Element) subEleIt.next();
                    lstComponents.add(infoLayoutXml2Map(elementItem, resPath,lstCodeStoreKey));
                }
                mapRet.put("children", lstComponents);
            }
        }
        //GRID
        else if("JQGrid".equalsIgnoreCase(rootElement.getName()))
        {
            mapRet.putAll(getGridColumns(rootElement, false, resPath,lstCodeStoreKey));
        }
        else if("JEGrid".equalsIgnoreCase(rootElement.getName()))
        {
            mapRet.putAll(getGridColumns(rootElement, true, resPath,lstCodeStoreKey));
        }
        //TOOLBAR
        else if("JToolBar".equalsIgnoreCase(rootElement.getName()))
        {
            // Toolbar items are read one level deep only.
            List lstComponents = new ArrayList();
            Iterator subEleIt = rootElement.elementIterator();
            while (subEleIt.hasNext()) {
                Element elementItem = (Element) subEleIt.next();

                Map mapItems=getAttributes2Map(elementItem, resPath,false,lstCodeStoreKey);
                lstComponents.add(mapItems);
            }
            mapRet.put("items", lstComponents);
        }

        return mapRet;
    }
    /**
     * Requests are compared by their JSON text. The first occurrence of each is kept and input
     * order is preserved. A null or empty list gives a new empty list.
     */
    public static List refactLstCodeStores(List lstStores){//同一服务码同一过滤参数下的查询码表  过滤重复的码表查询。
        List retLst=new ArrayList();
        List lstKeys=new ArrayList();
        if(ListUtil.isNotEmpty(lstStores)){
            for (Object lstStore : lstStores) {
                Map mapItem = (Map) lstStore;
                String strKey = JsonUtil.serialize(mapItem);
                if (!lstKeys.contains(strKey)) {
                    retLst.add(mapItem);
                    lstKeys.add(strKey);
                }
            }
        }
        return retLst;
    }
    /**
     * 解析布局XML
     *
     * @param rootElement
     * @param resPath
     * @return
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map infoLayoutXml2RawMap(Element rootElement, String resPath) {
        // Every element is recursed into whatever its name. Attribute keys keep their suffixes and
        // values stay strings. children is set only when at least one child element exists.
        Map mapRet = new HashMap();
        mapRet.putAll(getAttributes2Map(rootElement, resPath,true,null));

        List lstComponents = new ArrayList();
        Iterator subEleIt = rootElement.elementIterator();
        while (subEleIt.hasNext()) {
            Element elementItem = (Element) subEleIt.next();
            lstComponents.add(infoLayoutXml2RawMap(elementItem, resPath));
        }
        if(ListUtil.isNotEmpty(lstComponents))
            mapRet.put("children", lstComponents);

        //将容器的leaf去掉
        String xtype=(String)mapRet.get("xtype");
        List lstContainer = new ArrayList();
        lstContainer.add("view");
        lstContainer.add("JTab");
        lstContainer.add("JPanel");
        lstContainer.add("JFieldSet");
        lstContainer.add("JForm");
        lstContainer.add("JQGrid");
        lstContainer.add("JEGrid");
        lstContainer.add("JToolBar");
        if(!lstContainer.contains(xtype))
        {
            mapRet.put("leaf", true);
        }

        return mapRet;
    }

    /**
     * 将布局Map转换为XML元素
     *
     * @param layoutMap
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static Element map2InfoLayoutXml(Map layoutMap) {
        // The map's xtype becomes the tag, and children are rebuilt recursively. The keys leaf,
        // id, text, xtype and children that the raw parser adds are skipped. Every other key
        // becomes an attribute, and its value must be non-null because toString is called on it.
        String  xtype=(String)layoutMap.get("xtype");
        Element element =DocumentHelper.createElement(xtype);

        List lstContents=(List)layoutMap.get("children");
        if(ListUtil.isNotEmpty(lstContents)) {
            for (Object lstContent : lstContents) {
                Map itemMap = (Map) lstContent;
                Element elementItem = map2InfoLayoutXml(itemMap);
                element.add(elementItem);
            }
        }

        Set keySet = layoutMap.keySet();
        Iterator keyIt = keySet.iterator();
        while(keyIt.hasNext())
        {
            Object key = keyIt.next();
            if("leaf".equals(key)||"id".equals(key)||"text".equals(key)||"xtype".equals(key)||"children".equals(key))
                continue;
            Object value = layoutMap.get(key);
            // A value that contains an underscore, or is all one case (including 123, which has no
            // letters), goes through camelAndRemoveUnderline. A mixed-case value such as userName
            // is written unchanged.
            if("fieldLabel_s".equalsIgnoreCase(key.toString())||"text_s".equalsIgnoreCase(key.toString())||"title_s".equalsIgnoreCase(key.toString())
                    ||"dataIndex".equalsIgnoreCase(key.toString())||"cid".equalsIgnoreCase(key.toString()))
            {
                String strVal=value.toString();
                if(strVal.contains("_"))
                {
                    value=StringUtil.camelAndRemoveUnderline(value.toString());
                }
                else if(strVal.equals(strVal.toLowerCase())||strVal.equals(strVal.toUpperCase()))
                {
                    value=StringUtil.camelAndRemoveUnderline(value.toString());
                }
            }

            element.addAttribute(key.toString(), value.toString());
        }
        return element ;
    }

    /**
     * An empty type returns an empty list without querying. getAviliablePos must run before the
     * loop because it calls checkPos on every field and reserves the lines of explicitly placed
     * fields.
     */
    @SuppressWarnings("rawtypes")
    public static List getExpandFileds(String expandType) {
        List retList = new ArrayList();
        if (StringUtil.isNotEmpty(expandType)) {
            List<ScdpExpandColumnDto> filedList = getExpandColumns(expandType);

            List<Integer> aviLineList = getAviliablePos(filedList);

            for (ScdpExpandColumnDto expand : filedList) {
                Map mapRet = new HashMap();
                mapRet.put("id", UUIDUtil.getUUID());
                mapRet.put("cid", StringUtil.camelAndRemoveUnderline(expand.getExpandCode()));
                // Hidden fields get no label or pos and never use up an automatic line.
                if (expand.getIsHidden() == 1) {
                    mapRet.put("xtype", "JHidden");
                } else {
                    if (expand.getIsSecret() == 1) {
                        mapRet.put("inputType", "password");
                        mapRet.put("xtype", "JText");
                    } else {
                        // A field becomes a JTextArea only when its row range covers more than one
                        // line.
                        mapRet.put("xtype", expand.getExpandPosRow()==null?"JText":(expand.getExpandPosRow()[0].equals(expand.getExpandPosRow()[1]))?"JText":"JTextArea");
                    }
                    mapRet.put("fieldLabel", expand.getLocaleValue(UserHelper.getUserLocale().toString()));
                    //判断是否需要自动分配
                    if (StringUtil.isNotEmpty(expand.getExpandPos())) {
                        mapRet.put("pos", expand.getExpandPos());
                    } else {
                        // The lowest free line is taken and then removed by index. Example: if the
                        // only placed field has rows [1, 2], the first unplaced field gets A3:A3
                        // and the next gets A4:A4.
                        Integer lineNo = aviLineList.get(0);
                        mapRet.put("pos", String.format("A%d:A%d", lineNo, lineNo));
                        aviLineList.remove(0);
                    }
                }
                if (StringUtil.isNotEmpty(expand.getExpandConfig())) {
                    try {
                        // The config is merged last, so it can override any generated key,
                        // including xtype and pos. If parsing or the Map cast fails, a warning is
                        // logged and the field is still added.
                        mapRet.putAll((Map<?, ?>) JsonUtil.deserialize(expand.getExpandConfig()));
                    } catch (Exception e) {
                        tracer.warn("Error deserialize expand field.\n" + expand, e);
                    }
                }
                retList.add(mapRet);
            }
        }
        return retList;
    }

    /**
     * An empty type returns "". Unlike getExpandFileds, itemId is built from the lower-cased
     * expand code.
     */
    public static String getExpandFiledsHtml(String expandType) {
        String result = "";
        if (StringUtil.isNotEmpty(expandType)) {
            List<ScdpExpandColumnDto> filedList = getExpandColumns(expandType);

            for (ScdpExpandColumnDto expand : filedList) {
                if (StringUtil.isNotEmpty(expand.getExpandConfig())) {
                    // A non-empty expand config is appended as the field's whole markup. Hidden
                    // fields without one get the hidden input.
                    result += expand.getExpandConfig();
                } else {
                    String itemId=StringUtil.camelAndRemoveUnderline(expand.getExpandCode().toLowerCase());
                    String strInput="<input type=\"hidden\" xtype=\"bHidden\" itemId=\""+itemId+"\"/>";
                    if (expand.getIsHidden() != 1) {
                        if (expand.getIsSecret() == 1) {
                            result+="<div class=\"form-group\">" +
                                    "<input xtype=\"e_passwordbox\" style=\"width:100%;height:28px;\"  data-options=\"labelWidth:120\" " +
                                    "itemId=\""+itemId+"\" label=\""+expand.getExpandName()+"\"/>" +
                                    "</div>";

                        } else {
                            result+="<div class=\"form-group\">" +
                                    "<input xtype=\"e_textbox\" style=\"width:100%;height:28px;\"  data-options=\"labelWidth:120\" " +
                                    "itemId=\""+itemId+"\" label=\""+expand.getExpandName()+"\"/>" +
                                    "</div>";
                        }
                    } else {
                        result += strInput;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rows for the current user's company or for '*' are returned in seq_no order, which sets
     * field order and the assignment of automatic lines. Because collect consumes every element,
     * the peek step calls recurFindDto on each DTO.
     */
    private static List<ScdpExpandColumnDto> getExpandColumns(String expandType) {
        String strSql = "select * from SCDP_EXPAND_COLUMN t where t.expand_type = ? " +
                " and (t.company_uuid = ? or t.company_uuid = '*') and t.is_active = 1 order by seq_no";
        List paramLst = new ArrayList();
        paramLst.add(expandType);
        paramLst.add(UserHelper.getCompanyUuid());

        DAOMeta dao = new DAOMeta(strSql);
        dao.setLstParams(paramLst);
        List<Map<String, Object>> filedMapList = PersistenceFactory.getInstance().findByNativeSQL(dao);
        return filedMapList.stream()
                .map(x -> (ScdpExpandColumnDto) BeanUtil.map2Dto(x, ScdpExpandColumnDto.class))
                .peek(x -> DtoHelper.recurFindDto(x, new HashMap<>()))
                .collect(Collectors.toList());
    }

    private static List getAviliablePos(List<ScdpExpandColumnDto> fieldList) {
        List<Integer> posList = new ArrayList<Integer>();
        for (int i = 1; i < 10000; i++) {
            posList.add(i);
        }
        fieldList.parallelStream().forEach(ScdpExpandColumnDto::checkPos);
        fieldList.stream().filter(
                x -> !x.getIsHidden().equals(1) && StringUtil.isNotEmpty(x.getExpandPos()) && x.getExpandPos().contains(":")
        ).forEach(
                field -> {
                    // remove gets an Integer, so it removes the value j and not index j. A line
                    // reserved twice is removed once, and the second call does nothing.
                    for (int j = field.getExpandPosRow()[0]; j <= field.getExpandPosRow()[1]; j++)
                        posList.remove(new Integer(j));
                }
        );
        return posList;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Map getGridColumns(Element rootElement, boolean isEditable, String resPath,List lstCodeStoreKey) {
        // The only key in the result is columns. A group recurses with the same isEditable flag
        // and then has its own attributes merged over the nested map. In editable mode only the
        // first child element of a plain column becomes its editor.
        Map retMap = new HashMap();
        List lstComponents = new ArrayList();
        Iterator subEleIt = rootElement.elementIterator();
        while (subEleIt.hasNext()) {
            Element elementItem = (Element) subEleIt.next();

            if("JGroupCol".equalsIgnoreCase(elementItem.getName()))
            {
                Map groupColMap=getGridColumns(elementItem, isEditable, resPath,lstCodeStoreKey);
                Map mapItem=getAttributes2Map(elementItem, resPath,false,lstCodeStoreKey);
                if(StringUtil.isNotEmpty(mapItem.get("width")))
                {
                    mapItem.put("initWidth", mapItem.get("width"));
                }

                groupColMap.putAll(mapItem);
                lstComponents.add(groupColMap);
            }
            else {
                Map mapEditor = getAttributes2Map(elementItem, resPath,false,lstCodeStoreKey);
                if(StringUtil.isNotEmpty(mapEditor.get("width")))
                {
                    mapEditor.put("initWidth", mapEditor.get("width"));
                }
                if (isEditable) {
                    List lstElements = elementItem.elements();
                    if (ListUtil.isNotEmpty(lstElements)) {
                        Element ediltorEl = (Element) lstElements.get(0);
                        Map mapEl = getAttributes2Map(ediltorEl, resPath,false,lstCodeStoreKey);
                        mapEditor.put("editor", mapEl);
                    }
                }
                lstComponents.add(mapEditor);
            }
        }
        retMap.put("columns",lstComponents);
        return retMap;
    }

    /**
     * Used only for the config parse warnings in getExpandFileds.
     */
    private static ILogTracer tracer = LogTracerFactory.getInstance(LayoutHelper.class);
}
