/*
 * Runs report templates through the com.fr report engine to export files, print workbooks or mail
 * them as attachments. Query parameters are stored in a cache under an MD5 key that includes the
 * current user, and that key is handed to the report as queryKey. Exports are written to the JVM
 * temp directory under a random name. The mailing methods attach these files, send them through
 * MailHelper with the config from MailConfigHelper, and delete them after a successful send.
 * Map2MailObject turns request maps into the MailObject those methods take.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.bo.mail.Attachment;
import com.zaldefen.scdp.framework.bo.mail.MailObject;
import com.zaldefen.scdp.framework.bo.mail.MailServerConfig;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.JsonUtil;
import com.zaldefen.scdp.framework.util.SecurityUtil;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.UUIDUtil;
import com.fr.base.FRContext;
import com.fr.general.ModuleContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.Excel2007Exporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.print.PrintUtils;
import com.fr.report.module.EngineModule;
import com.fr.stable.WriteActor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.mail.internet.InternetAddress;

/**
 * 报表设计配置类
 */

public class ReportHelper {
    // 日志记录器
    private static ILogTracer tracer = LogTracerFactory.getInstance(ReportHelper.class);
    // 报表查询缓存的部分内容
    private static final String[] queryItems = new String[]{
            "modulePath","layoutFile","queryConditions","preSortList","ignoreCase","menuCode"
    };
    // 地址列表属性
    private static final String[] addressProperties = new String[] {
        "toAddresses", "ccAddresses", "bccAddresses", "replyToAddresses"
    };
    //文件类型
    public static enum EXPORT_FILE_TYPE {
        /**
         * The constant name is lowercased for the temp file extension (PDF gives .pdf) but used
         * unchanged in attachment names (Report.PDF). The mail form's format value must match a
         * name exactly.
         */
        XLS, XLSX, DOC, PDF, TXT, CSV
    }

    /**
     * 处理Java/List结构返回的数据
     * @param data  查询返回的List
     * @return 首行为列名、其余为数据值的二维数组
     */
    public static Object[][] getReportData(List<Map<String, Object>> data){
        // An empty list gives a single empty row rather than an empty array.
        if(data.size() == 0) {
            return new Object[][]{new Object[0]};
        }
        List<Object[]> valueList = data.stream().map(x -> x.values().toArray()).collect(Collectors.toList());
        // The header row comes from the first map's key order and each data row from its own value
        // order, so all maps need the same key order for columns to line up; for example
        // [{a=1,b=2},{a=3,b=4}] gives [[a,b],[1,2],[3,4]].
        valueList.add(0, data.get(0).keySet().toArray());
        return valueList.stream().toArray(Object[][]::new);
    }

    /**
     * 将查询条件存放到缓存
     * @param inMap 查询条件
     * @return  ACCESS CODE
     */
    public static String saveQueryMap(Map inMap){
        // Only the six queryItems keys are kept; a missing key is stored as null, so it still
        // takes part in the JSON and the cache key.
        Map queryMap = new HashMap();
        for(String item: queryItems){
            queryMap.put(item, inMap.get(item));
        }
        return saveParamMap(queryMap);
    }
    /**
     * 将查询参数存到缓存中，供连续操作使用，
     * 实际上将包含User的参数生成CacheKey 放入cache中
     * @param inMap 查询参数
     * @return 缓存对应KEY
     */
    public static String saveParamMap(Map inMap){

        // The caller's map is changed in place: the user id is added under the configured report
        // user parameter before hashing, so equal parameters from different users get different
        // keys.
        inMap.put(SysconfigHelper.getReportUserParam(), UserHelper.getUserId());
        // The key is the MD5 of the JSON form, so an identical map for the same user gives the
        // same key and reuses the cached entry.
        String cacheKey = SecurityUtil.MD5Sign(JsonUtil.serialize(inMap)) ;
        // The entry is written only when the lookup finds nothing under the key; an existing entry
        // is kept as it is.
        if(CacheHelper.getValue("CACHE_REPORT_QUERY",cacheKey ,true).getCacheResult() == null) {
        	CacheHelper.setValue("CACHE_REPORT_QUERY",cacheKey ,inMap );
        }
        tracer.debug("Set Report Cache, key: " + cacheKey);
        return cacheKey ;
    }

    /**
     * 根据查询条件，获取某个Report的对应导出文档
     * @param inMap  含有queryKey属性或其他查询属性，需要保存时将增加用户参数后进行保存
     * @param template  模板文件
     * @param exportType 导出文件的格式: XLS / XLSX / DOC / PDF / TXT / CSV
     * @param needSaveParam if to save parameters in the parameter map
     * @return 文件路径，如果不成功，返回空字符串
     */
    public static String getExportReport(Map inMap, String template, EXPORT_FILE_TYPE exportType, boolean needSaveParam){
        // The file name is a UUID plus the lowercased type, for example <tmpdir>/<uuid>.xlsx;
        // checkPath makes sure the directory ends with a separator.
        String outFile = checkPath(System.getProperty("java.io.tmpdir")) + UUIDUtil.getUUID() + "." +
                            exportType.toString().toLowerCase();
        try{
            // With needSaveParam the parameters are cached and replaced by the queryKey map from
            // getReportParamMap; otherwise the map goes to the engine as given.
            Map paraMap = needSaveParam ? getReportParamMap(inMap) : inMap ;
            AbstractAppExporter exporter;
            switch (exportType){
                case XLS: exporter = new ExcelExporter();
                    break;
                case XLSX: exporter = new Excel2007Exporter();
                    break;
                case DOC: exporter = new WordExporter();
                    break;
                case PDF: exporter = new PDFExporter();
                    break;
                case TXT: exporter = new TextExporter();
                    break;
                case CSV: exporter = new CSVExporter();
                    break;
                default:
                    tracer.error(String.format("File type [%s] is not supported.", exportType.toString()));
                    throw new SysException("REPORT_UNSUPPORTED_FILE_TYPE");
            }
            // The engine module is started before the template is read and stopped after export,
            // also when reading, running or writing fails.
            ModuleContext.startModule(EngineModule.class.getName());
            TemplateWorkBook workbook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), template);
            ResultWorkBook result = workbook.execute(paraMap, new WriteActor());
            // A write failure is logged and, like any other failure, gives "".
            try (FileOutputStream outputStream = new FileOutputStream(new File(outFile))) {
                exporter.export(outputStream, result);
            }  catch (Exception ex){
                tracer.error(String.format("Error writing files [%s] during Report export.",outFile), ex);
                throw ex;
            }
        } catch (Exception e){
            // Any failure is logged and turned into an empty path, so callers check for "" rather
            // than catching an exception.
            tracer.error(e);
            outFile = "";
        } finally {
            // stopModules sits in finally, so it runs on every exit, also when the failure came
            // before startModule.
            ModuleContext.stopModules();
        }
        return outFile;
    }

    /**
     * 以邮件形式发送报表内容
     * @param inMap    发送邮件详细信息
     * @param template 发送报表编号
     * @param mail 邮件内容
     * @return  邮件编号
     */
    public static String sendReport(Map inMap, String template, MailObject mail){
        // The config is fetched with errors on, so an invalid mail setup throws a BizException
        // before the template or form data is checked.
        MailServerConfig config = MailConfigHelper.getMailServerConfig(UserHelper.getCompanyCode());
        if(StringUtil.isEmpty(template)){
            tracer.warn("SendReport WARNING: No template in Map data");
            throw new BizException("SCDP_MAIL_NO_TEMPLATE");
        }
        // emailForm supplies format and title; emailData is the report parameter map, which goes
        // to the export without caching.
        Map formMap = (Map) inMap.get("emailForm");
        Map dataMap = (Map) inMap.get("emailData");
        if(formMap == null || dataMap == null){
            tracer.warn("emailForm or emailData Map is not exists");
            throw new BizException("SCDP_MAIL_INVALID_DATA");
        }
        EXPORT_FILE_TYPE reportType;
        try{
            // valueOf is case sensitive: "XLSX" selects XLSX, while "xlsx" or an unknown value
            // falls back to PDF with a warning; a missing format key also means PDF.
            reportType = formMap.containsKey("format") ?
                    EXPORT_FILE_TYPE.valueOf(formMap.get("format").toString()) : EXPORT_FILE_TYPE.PDF;
        }catch(IllegalArgumentException ie){
            tracer.warn(String.format("Illegal report type [%s], using PDF instead.",
                    formMap.get("format").toString()));
            reportType = EXPORT_FILE_TYPE.PDF;
        }
        try {
            Attachment attach = new Attachment();
            attach.setPath(getExportReport(dataMap, template, reportType, false));
            // The attachment name is the form title, or Report when it is absent, plus the
            // uppercase type; for example, title Sales with PDF gives Sales.PDF.
            attach.setName(StringUtil.replaceNull(formMap.get("title"), "Report") +
                        "." + reportType.toString());
            mail.attach(attach);
            String mailID = MailHelper.SendMail(config, mail);
            tracer.debug("Successfully send mail. mail ID: " + mailID);
            // The temp file is deleted only after a successful send, and a failed delete is
            // logged, not thrown.
            File reportFile = new File(attach.getPath());
            if (!reportFile.delete()) {
                tracer.warn(String.format("Failed to delete file [%s]", attach.getPath()));
            }
            return mailID;
        } catch (BizException be) {
            // Business errors pass through unchanged; every other exception is logged and wrapped
            // in a SysException.
            throw be;
        } catch (Exception e){
            tracer.error("Error sending report.", e);
            throw new SysException("ERROR Sending Report", e);
        }
    }

    /**
     * 以邮件形式发送报表内容
     * 支持附件拆分
     * @param inMap 发送邮件详细信息
     * @param mail  邮件内容
     * @return 邮件编号
     */
    public static String sendSplitReport(Map inMap, MailObject mail){
        /** 获取配置信息**/
        MailServerConfig config = MailConfigHelper.getMailServerConfig(UserHelper.getCompanyCode());
        /** 获取formMap，dataMap**/
        Map formMap = (Map) inMap.get("emailForm");
        Map dataMap = (Map) inMap.get("emailData");
        /** 校验**/
        if(formMap == null || dataMap == null){
            tracer.warn("emailForm or emailData Map is not exists");
            throw new BizException("SCDP_MAIL_INVALID_DATA");
        }
        /** 确定附件格式**/
        EXPORT_FILE_TYPE reportType;
        try{
            reportType = formMap.containsKey("format") ?
                    EXPORT_FILE_TYPE.valueOf(formMap.get("format").toString()) : EXPORT_FILE_TYPE.PDF;
        }catch(IllegalArgumentException ie){
            tracer.warn(String.format("Illegal report type [%s], using PDF instead.",
                    formMap.get("format").toString()));
            reportType = EXPORT_FILE_TYPE.PDF;
        }
        /** 附件处理**/
        EXPORT_FILE_TYPE attachFileType = reportType;
        try {
            /***获取各附件详细信息map-文件名**/
            Map attachNameMap = (Map) formMap.get("attachNameMap");
            /***附件信息-首个文件**/
            final String templatePath = inMap.get("templatePath").toString();
            final String title = getReportTitle(attachNameMap,inMap.get("formCode"),attachFileType);
            // A null attachment, from an empty template path or a failed export, is simply not
            // added, so the mail can go out with fewer files than requested.
            Optional<Attachment> attach =  Optional.ofNullable(getReportAttachment(templatePath,dataMap,title,attachFileType));
            attach.ifPresent(mail::attach);
            /***附件信息，模板可能有多个，根据formCode确定**/
            List<Map> attachList = (List)inMap.get("attach");
            final String attachKey = (String) inMap.get("attachKey");
            // An item is taken when its formCode occurs anywhere in the attachKey string, which is
            // a substring test: with attachKey "F01,F02" the codes F01 and F02 match, and so would
            // F0. Both attach and attachKey must be present.
            attachList.stream().filter(x->attachKey.contains(x.get("formCode").toString())).forEach(i -> {
                //附件实现-循环调用
                final String itemTemplatePath = i.get("templatePath").toString();
                final String itemTitle = getReportTitle(attachNameMap,i.get("formCode"),attachFileType);
                final Optional<Attachment> attachItem =  Optional.ofNullable(getReportAttachment(itemTemplatePath,dataMap,itemTitle,attachFileType));
                attachItem.ifPresent(mail::attach);
            });
            /**调用发送服务，获取邮件编号**/
            String mailID = MailHelper.SendMail(config, mail);
            tracer.debug(String.format("Successfully send mail. \nMail ID: [%s]\nMail Context: %s", mailID, mail));
            /**循环删除附件**/
            mail.getAttachments().stream().forEach(x->{
                try{
                    File reportFile = new File(x.getPath());
                    if (!reportFile.delete()) {
                        tracer.warn(String.format("Failed to delete file [%s]", x.getPath()));
                    }
                }catch (Exception e1){
                    tracer.warn(String.format("Failed to delete file [%s]", x.getPath()));
                }
            });
            return mailID;
        } catch (BizException be) {
            throw be;
        } catch (Exception e){
            tracer.error("Error sending report.", e);
            throw new SysException("ERROR Sending Report", e);
        }
    }

    /**
     * 打印报表
     * @param inMap 报表的查询条件
     * @param template 报表模板
     * @return  是否打印成功
     */
    public static boolean printReport(Map inMap, String template){
        // The parameters go through getReportParamMap, so printing also caches them and adds the
        // user id to inMap.
        return PrintUtils.printWorkBook(template, getReportParamMap(inMap), false);
    }

    /**
     * Map地址格式，转换为邮箱地址
     * @param dataMap 邮箱数据Map
     * @return 邮箱地址信息
     */
    public static MailObject Map2MailObject(Map dataMap){
        MailObject mail = (MailObject) BeanUtil.map2Dto(dataMap, MailObject.class);
        for(String addrType: addressProperties){
            // Only list values are converted; any other value keeps what map2Dto set.
            if(dataMap.containsKey(addrType) && dataMap.get(addrType) != null &&
                    List.class.isAssignableFrom(dataMap.get(addrType).getClass())){
                List addList = (List) dataMap.get(addrType);
                BeanUtil.setProperty(mail, addrType, addList.stream()
                        .map(x -> {
                            try {
                                // Each entry is parsed as an InternetAddress; entries that fail
                                // are logged and dropped, so the resulting list can be shorter or
                                // empty.
                                return new InternetAddress(x.toString());
                            } catch (Exception e) {
                                tracer.warn(String.format("[%s] is not a valid InternetAddress!", x.toString()));
                                return null;
                            }
                        })
                        .filter(x -> x != null)
                        .collect(Collectors.toList()));
            }
        }
        return mail;
    }

    ///
    /// private Methods
    ///

    /**
     * check if the path ends with file separator, if not add it
     * @param path  current path
     * @return  path ends with file separator.
     */
    private static String checkPath(String path){
        // Both slash kinds become the platform separator, then one separator is appended if
        // missing; on Unix "/tmp" gives "/tmp/", and an empty path stays empty.
        path = path.replace("/", File.separator).replace("\\",File.separator);
        return  path.length() == 0 ? path : path.substring(path.length() -1).equals(File.separator) ? path : path + File.separator;
    }

    /**
     * 根据查询条件定义Map
     * @param inMap  查询条件定义Map
     * @return  BI查询参数Map
     */
    private static Map getReportParamMap(Map inMap){
        Map paraMap = new HashMap();
        // saveParamMap adds the user id to inMap and returns the cache key that the report reads
        // as queryKey.
        paraMap.put("queryKey" ,saveParamMap(inMap));
        paraMap.put(SysconfigHelper.getReportUserParam(), UserHelper.getUserId());
        if(inMap.containsKey("queryConditions")){
            // queryConditions are merged last, so a condition with the same name as queryKey or
            // the user parameter replaces it.
            paraMap.putAll((Map)inMap.get("queryConditions"));
        }
        return paraMap;
    }

    /**
     * 拼接报表名称
     * @param nameMap:报表名称对应map(formCode,formName)
     * @param obj:打印的formCode
     * @param fileType：文件类型
     * @return 报表文件名
     */
    private static String getReportTitle(Map nameMap,Object obj, final EXPORT_FILE_TYPE fileType){
        // The name is looked up in nameMap by formCode, falling back to the formCode text when the
        // map is null or has no entry; spaces become underscores, so {F01=Sales Report} with F01
        // and PDF gives Sales_Report.PDF.
        String fileName;
        // A null formCode gives Report plus the type, for example Report.PDF.
        if (obj == null){
            fileName ="Report";
        }else {
            //获取路径名称
            final String name =  (nameMap == null ? obj.toString() : StringUtil.replaceNull(nameMap.get(obj),obj.toString()));
            //定制文件名，仅处理空格
            fileName = StringUtil.replaceAll(StringUtil.replaceNull(name, "Report"), " ", "_");
        }
        //添加文件后缀创建报表名称
        return fileName + "." + fileType;
    }

    /**
     * 获取单个报表对象
     * @param template：指定模板
     * @param dataMap：数据Map
     * @param title：获取附件名称
     * @param reportType：报表类型
     * @return 附件对象
     */
    private static Attachment getReportAttachment(final String template, final Map dataMap, final String title, final EXPORT_FILE_TYPE reportType){
        // null tells the caller to skip this attachment, both for an empty template and for a
        // failed export, which shows up as an empty path.
        if (StringUtil.isEmpty(template)){
            return null;
        }
        Attachment attach = new Attachment();
        final String path = getExportReport(dataMap, template, reportType, false);
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        attach.setPath(path);
        attach.setName(title);
        return attach;

    }
}
