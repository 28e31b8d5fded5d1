package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 信息资源代理
 */
public class MessageHelper {
    //日志记录器
    private static ILogTracer tracer = LogTracerFactory.getInstance(MessageHelper.class);
    //信息列表
    private static List resList =  StringUtil.splitAsList(SysconfigHelper.getProperty("message_resources"), ",");
    //Oracle忽略的错误代码
    private static final String[] ignoredOracleErrs = new String[] {
            "ORA-12899:",  //字段值超出长度
            "ORA-01438:",  //字段值超出范围
            "ORA-00001:",  //主键重复
            "ORA-01400:"   //  NOT NULL 字段传入空值
    };

    /**
     * 获取信息资源
     * @param messageKey 信息key
     * @return 处理后的文本
     */
    public static String getMessage(String messageKey){
        return getMessage(messageKey, null);
    }

    /**
     * 获取信息资源
     * @param messageKey 信息key
     * @param mapParas  包含String 类型 key-value的Map
     * @return 处理后的文本
     */
    public static String getMessage(String messageKey, Map mapParas){
        return getMessage(messageKey, mapParas, UserHelper.getUserLocale());
    }

    /**
     * 获取指定语言的信息资源，如果指定语言信息不存在，使用信息key本身
     * @param messageKey 信息key
     * @param mapParas  包含String 类型 key-value的Map
     * @param locale 指定语言
     * @return 处理后的文本
     */
    public static String getMessage(String messageKey, Map mapParas, Locale locale){
        // An empty key returns "" rather than the key.
        if(StringUtil.isEmpty(messageKey)) {
            return "";
        }
        // The key itself is the fallback text. Bundles are searched in the order listed in
        // "message_resources", and the first non-empty value wins.
        String retStr = messageKey;
        //进行多语言资源文件解析
        for(int i= 0; i < resList.size() ; i++){
            String resPath  = resList.get(i).toString().trim();
            try{
                // A missing bundle or key throws here. The exception is swallowed, so lookup goes
                // on with the next bundle.
                ResourceBundle appResource = ResourceBundle.getBundle(resPath, locale);
                String result = appResource.getString(retStr);
                if(StringUtil.isNotEmpty(result)){
                    retStr = result;
                    break;
                }
            }catch (Exception e){
                //资源文件或key不存在时继续查找下一个资源
            }
        }
        //替换  Map的参数值
        return StringUtil.replaceParams(retStr, mapParas);
    }

    /**
     * 处理SysException 一些常见错误，返回标准信息
     * @param ae    系统异常
     * @param userLocale 用户语言
     * @return 错误内容
     */
    public static String getSysExceptionMsg(SysException ae, Locale userLocale){
        String exceptionKey = "RUNTIME_ERROR";
        Throwable cause = ae.getCause();
        // At most one level is unwrapped: the cause of the cause if there is one, otherwise the
        // direct cause. A SysException made from a key alone has no cause (no cause message).
        if(cause != null && cause.getCause() != null){
            cause  = cause.getCause();
        }
        String causeMessage = cause == null ? "" : StringUtil.replaceNull(cause.getMessage()) ;
        // On Oracle, a listed error code is stripped and newlines are removed, and the remaining
        // text becomes the message key. For example, "ORA-00001: X\n" becomes " X". A later
        // matching code overwrites an earlier one. With no match, the key stays "RUNTIME_ERROR".
        if(SysconfigHelper.isOracle()){
            for(String err : ignoredOracleErrs) {
                if(causeMessage.contains(err)){
                    exceptionKey = StringUtil.replaceFirst(causeMessage, err, "");
                    exceptionKey = StringUtil.replaceAll(exceptionKey, "\n", "");
                }
            }
        }
        return getMessage(exceptionKey, ae.getContextMap(), userLocale);
    }


}
