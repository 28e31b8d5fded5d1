/*
 * Reads system settings from sysconfig.properties on the classpath and turns each key into a
 * typed, range-checked value. The file is loaded once, when the class is first initialised, into
 * one Properties object shared by every caller. If loading fails, that object stays empty and
 * every key reads as unset. Most numeric getters follow one pattern: an empty value takes the
 * default, and a value that will not parse is caught and takes the default. A value outside the
 * method's range also takes the default, sometimes with a warning. The database checks ask
 * SessionFactoryHelper for the current thread's type, which may in turn fall back to the dbtype
 * key read here.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class SysconfigHelper
{
    private static final String SYS_CONFIG_FILE = "sysconfig.properties";

    /**
     * Fallbacks for the numeric getters below. The Long ones back thresholds where only values
     * above 1 are accepted.
     */
    private static final Long   defaultTimeDiffThreshold       = 2L;
    private static final Long   defaultRSATimeThreshold        = 60L;
    private static final Long   defaultOnlineTimeout           = 30L;
    private static final Long   defaultVerifyCodeExpireThreshold = 30L;
    private static final Integer defaultVerifyCodeLength = 6;
    private static final Integer defaultActionHistoryBatchSize = 1000;
    private static final Integer defaultActionHistoryThreshold = 30;
    private static final Integer defaultActionQueueRetryThreshold = 3;
    /**
     * The prefix begins with a space and opens a quote; the suffix adds a trailing % and closes
     * that quote.
     */
    private static final String  defaultQueryLikePrefix       = " like '";
    private static final String  defaultQueryLikeSuffix       = "%'";
    private static final Integer defaultExportBatchSize = 10000;
    private static final String  defaultUserIdSuffixWebService  = "_$W$";

    private static ILogTracer tracer          = LogTracerFactory.getInstance(SysconfigHelper.class);
    /**
     * Filled once by the static block and then only read, so a change to the file takes effect
     * only when the class is loaded again.
     */
    private static Properties
                              sysProperties   = new Properties();

    static
    {

        // Uses the thread's context class loader. A missing file gives a null stream, and load
        // then throws. The catch turns that into a console message and leaves no properties
        // loaded.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(SYS_CONFIG_FILE))
        {
            sysProperties.load(in);
        }
        catch (Exception e)
        {
            System.out.println(SYS_CONFIG_FILE + " not found!");
        }
    }

    /**
     * 获取系统参数
     *
     * @param strKey
     * @return
     */
    public static String getProperty(String strKey)
    {
        String strValue = "";
        try
        {
            // Properties.getProperty returns null for an absent key rather than throwing. The
            // result passes through StringUtil.replaceNull before any caller sees it.
            strValue = sysProperties.getProperty(strKey);
        }
        catch (Exception e)
        {
            System.out.println("Property <" + strKey + "> not found!");
        }
        return StringUtil.replaceNull(strValue);
    }

    /**
     * 获取系统运行模式：产品模式
     */
    public static boolean isProductMode()
    {
        String value = getProperty("product_mode");
        // Only the text true, in any letter case, turns the flag on. An absent key or any other
        // text reads as false. The same rule applies to every flag below that compares with
        // "true".
        return "true".equalsIgnoreCase(value);
    }

    public static boolean isDemoMode()
    {
        String value = getProperty("demo_mode");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 判断是否禁止密码修改
     *
     * @return
     */
    public static boolean isPassModifyDisabled()
    {
        String value = getProperty("disable_pass_modify");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 是否为ORACLE数据库
     *
     * @return 是否为ORACLE数据库
     */
    public static boolean isOracle()
    {
        // Compares with the exact lower-case string, so a dbtype of "Oracle" or a factory suffix
        // "_ORACLE" does not match. The type comes from the current thread's session factory name.
        return SessionFactoryHelper.getCurrentDBType().equals("oracle");
    }

    /**
     * 是否为MySQL数据库
     *
     * @return 是否为MySQL数据库
     */
    public static boolean isMySQL()
    {
        return SessionFactoryHelper.getCurrentDBType().equals("mysql");
    }

    /**
     * 是否为SQL Server数据库
     * @return 是否为SQL Server数据库
     */
    public static boolean isSqlServer()
    {
        return SessionFactoryHelper.getCurrentDBType().equals("sqlserver");
    }

    /**
     * 获取系统默认数据库
     *
     * @return 数据库标识字符串
     */
    public static String getDBType()
    {
        // SessionFactoryHelper uses this key when the current factory name carries no underscore
        // suffix.
        return getProperty("dbtype");
    }

    /**
     * 获取DAO默认批量执行Flush条数
     *
     * @return 批量执行Flush条数
     */
    public static int getDaoBathSize()
    {
        int daoBatchSize = 500;
        String value = getProperty("dao_batch_size");
        if (StringUtil.isNotEmpty(value))
        {
            // 500 applies only when the key is empty. A non-numeric value is not caught here, so
            // Integer.valueOf throws NumberFormatException to the caller.
            daoBatchSize = Integer.valueOf(value);
        }
        return daoBatchSize;
    }

    /**
     * 获取有效的客户端与服务器端时间差阈值
     *
     * @return 客户端与服务器端时间差阈值
     */
    public static Long getTimeDiffThreshold()
    {
        try
        {
            // Values of 1 or less, such as 0 or -5, become 2. A non-number like "abc" makes the
            // Long constructor throw, and the catch also returns 2.
            Long tdThreshold = StringUtil.isEmpty(getProperty("time_difference_threshold")) ? defaultTimeDiffThreshold : new Long(getProperty("time_difference_threshold"));
            return (tdThreshold.longValue() > 1L ? tdThreshold : defaultTimeDiffThreshold);
        }
        catch (Exception ignore)
        {
        }
        return defaultTimeDiffThreshold;
    }

    /**
     * 获取RSA KEY长度
     *
     */
    public static int getRSAKeyLength()
    {
        try
        {
            Integer rsaKeyLen = StringUtil.isEmpty(getProperty("rsa_key_length")) ? 1024 : new Integer(getProperty("rsa_key_length"));
            // Accepts 2 through 4096, so 2048 is kept while 8192 or 0 gives 1024.
            return rsaKeyLen.intValue() > 1 && rsaKeyLen.intValue() <= 4096 ? rsaKeyLen.intValue() : 1024;
        }
        catch (Exception ignore)
        {
        }
        return 1024;
    }


    /**
     * 是否禁用RSA密钥
     * @return
     */
    public static boolean isRSADisabled()
    {
        String value = getProperty("rsa_disabled_for_login");
        // Defaults to true: the method returns false only when the value is exactly false in any
        // letter case, so an absent key returns true.
        return !"false".equalsIgnoreCase(value);
    }

    /**
     * 是否禁用OTP
     * @return
     */
    public static boolean isOTPDisabled()
    {
        String value = getProperty("otp_disabled_for_login");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * RSA密钥是否应该保存在数据库
     * @return
     */
    public static boolean storeRSAinDB()
    {
        String value = getProperty("rsa_store_in_db");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 获取有效的RSA密钥时间阈值
     *
     * @return RSA密钥时间阈值
     */
    public static Long getRSATimeThreshold()
    {
        try
        {
            Long rsaTokenTime = StringUtil.isEmpty(getProperty("rsa_key_time_threshold")) ? defaultRSATimeThreshold : new Long(getProperty("rsa_key_time_threshold"));
            // Same rule as the time difference: a value of 1 or less, or one that cannot be
            // parsed, gives 60.
            return (rsaTokenTime.longValue() > 1L ? rsaTokenTime : defaultRSATimeThreshold);
        }
        catch (Exception ignore)
        {
        }
        return defaultRSATimeThreshold;
    }

    /**
     * 获取系统支持的多语信息列表
     *
     * @return 语言list
     */
    public static List getSupportedLocales()
    {
        String strLocales = getProperty("supported_locales");
        // getClientUserLocale matches entries as language_COUNTRY text, for example zh_CN, so
        // spaces around the commas would stop a match.
        return StringUtil.splitAsList(strLocales, ",");
    }

    /**
     * 获取用户语言与国家
     *
     * @param strAcceptLanguages 客户端提供给的语言列表，如zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3
     *
     * @return 兼容的Locale
     */
    public static Locale getClientUserLocale(String strAcceptLanguages)
    {
        // en_US is returned when the header is empty or its first entry cannot be matched. Only
        // the first comma-separated entry is examined, whatever its q weight.
        Locale userLocale = new Locale("en", "US");

        List lstAcceptLanguages = StringUtil.splitAsList(strAcceptLanguages, ",");

        if (ListUtil.isNotEmpty(lstAcceptLanguages))
        {
            String strAcceptLanguage = (String) lstAcceptLanguages.get(0);

            // A five-character entry such as "zh-CN" is split at the hyphen and becomes zh_CN only
            // if supported_locales lists "zh_CN". "zh-cn" also matches, because both parts have
            // their case normalised before the check.
            if (strAcceptLanguage.length() == 5)
            {
                String strLocale = strAcceptLanguage.substring(0, 5);

                List lstAcceptLanguate = StringUtil.splitAsList(strLocale, "-");

                String strLanguage = (String) lstAcceptLanguate.get(0);
                String strCountry = (String) lstAcceptLanguate.get(1);

                List lstSupportedLocales = getSupportedLocales();

                if (lstSupportedLocales.contains(strLanguage.toLowerCase() + "_" + strCountry.toUpperCase()))
                {
                    userLocale = new Locale(strLanguage.toLowerCase(), strCountry.toUpperCase());
                }
            }
            else if (strAcceptLanguage.length() >= 2)
            {
                // Any other length, e.g. "zh;q=0.8", uses its first two letters and looks up
                // "zh_country". An entry shorter than two characters, such as "*", keeps en_US.
                String strLocale = strAcceptLanguage.substring(0, 2);

                // A configured value such as "cn" yields the locale zh_CN. An empty value leaves
                // en_US.
                String strCountry = getProperty(strLocale.toLowerCase() + "_country");

                if (StringUtil.isNotEmpty(strCountry))
                {
                    userLocale = new Locale(strLocale.toLowerCase(), strCountry.toUpperCase());
                }
            }
        }

        return userLocale;
    }

    /**
     * 读取系统参数设置的默认用户主目录
     *
     * @return 用户主目录
     */
    public static String getConfiguredUserHome()
    {
        String strUserHome = getProperty("user_home");

        if (StringUtil.isEmpty(strUserHome))
        {
            // Falls back to the JVM's user.home system property when user_home is unset.
            strUserHome = System.getProperty("user.home");
        }

        return strUserHome;
    }

    /**
     * 获取有效的用户登录超时阈值
     *
     * @return Long 登录超时阈值
     */
    public static Long getOnlineTimeoutThreshold()
    {
        try
        {
            Long timeout = StringUtil.isEmpty(getProperty("online_timeout")) ? defaultOnlineTimeout : new Long(getProperty("online_timeout"));
            // A value of 1 or less, or one that cannot be parsed, gives 30.
            return (timeout.longValue() > 1L ? timeout : defaultOnlineTimeout);
        }
        catch (Exception ignore)
        {
        }
        return defaultOnlineTimeout;
    }

    /**
     * 判断是否禁止记录登录历史
     *
     * @return
     */
    public static boolean isLoginHisDisabled()
    {
        String value = getProperty("login_history_disabled");
        // Demo mode forces this on, whatever the key says.
        return "true".equalsIgnoreCase(value) || isDemoMode();
    }

    /**
     * 获取在线用户存储类型：内存、数据库、Redis或Ehcache
     *
     * @return 在线用户存储类型
     */
    public static String getOnlineUserStorageType()
    {
        String value = getProperty("online_user_storage_type");
        // Matching ignores case, so "Redis" is accepted. An empty or unknown value logs a warning
        // and selects ONLINE_USER_STORAGE_EHCACHE.
        switch (value.toUpperCase())
        {
            case "MEMORY":
                return "ONLINE_USER_STORAGE_MEMORY";
            case "DB":
                return "ONLINE_USER_STORAGE_DB";
            case "REDIS":
                return "ONLINE_USER_STORAGE_REDIS";
            case "EHCACHE":
                return "ONLINE_USER_STORAGE_EHCACHE";
            default:
                tracer.warn("Online User Storage Type parameter [" + value + "] not in [memory, db, ehcache, redis], using ehcache now.");
                return "ONLINE_USER_STORAGE_EHCACHE";
        }
    }

    /**
     * 获取密码加密方式
     *
     * @return 密码加密方式
     */
    public static String getPassEncryptMethod()
    {
        String value = getProperty("password_encrypt_method");
        // Matching ignores case, so "pbkdf2" is accepted. Any value other than SHA1 or PBKDF2,
        // including an empty one, logs a warning and selects PBKDF2.
        switch (value.toUpperCase())
        {
            case "SHA1":
                return "SHA1";
            case "PBKDF2":
                return "PBKDF2";
            default:
                tracer.warn("Password Encrypt Method parameter [" + value + "] not in [SHA1, PBKDF2], using PBKDF2 now.");
                return "PBKDF2";
        }
    }

    /***
     * 获取密码加密迭代次数，
     * 未配置、无效或小于1000时默认为2000
     * @return
     */
    public static Integer getPBKDF2Iterations()
    {
        try
        {
            Integer iterations = StringUtil.isEmpty(getProperty("password_encrypt_iterations")) ? 2000 : new Integer(getProperty("password_encrypt_iterations"));
            // For example, 1000 is kept, while 999 or "abc" gives 2000.
            return iterations.intValue() >= 1000 ? iterations.intValue() : 2000;
        }
        catch (Exception ignore)
        {
        }
        return 2000;
    }

    /**
     * 获取产品代码，默认为SCDP
     *
     * @return 产品代码
     */
    public static String getProductCode()
    {
        String value = getProperty("product_code");

        // The value is upper-cased, so "scdp" and "Scdp" both read as "SCDP".
        return StringUtil.isEmpty(value) ? "SCDP" : value.toUpperCase();
    }

    /**
     * 是否在容器中运行
     *
     * @return 是否在容器中运行
     */
    public static boolean isContainer()
    {
        // Reads a flag held by InitServletContextListener rather than a property.
        return InitServletContextListener.IS_CONTAINER;
    }

    /**
     * 是否显示树形菜单(计划仅用于前台)
     *
     * @return 是否显示树形菜单
     */
    public static boolean isTreeMenu()
    {
        String value = getProperty("tree_menu");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 是否永久显示树形菜单(计划仅用于前台)
     *
     * @return 是否显示树形菜单
     */
    public static boolean isTreeMenuAlwaysOn()
    {
        String value = getProperty("tree_menu_always_on");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 获取大机风格页面版本号
     *
     * @return 大机风格页面版本号
     */
    public static String getMainframeStyleVersion()
    {
        return StringUtil.replaceNull(getProperty("mainframe_style_version"), "1");
    }

    /**
     * 获取大机风格页面帮助文档路径
     *
     * @return 大机风格页面帮助文档路径
     */
    public static String getHelpDocumentUrl()
    {
        return StringUtil.replaceNull(getProperty("help_document_url"));
    }

    /**
     * 是否有Web service
     *
     * @return
     */
    public static boolean hasWs()
    {
        String value = getProperty("has_ws");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 报表服务器地址配置
     *
     * @return
     */
    public static String getReportServerAddr()
    {
        return getProperty("report_server_url");
    }

    /**
     * 报表Servlet名称
     *
     * @return
     */
    public static String getReportServlet()
    {
        String value = getProperty("report_servlet");
        value = StringUtil.replaceNull(value, "ReportServer");
        // A single leading slash is dropped, so "/ReportServer" becomes "ReportServer". A lone "/"
        // is returned unchanged.
        return value.startsWith("/") && value.length() > 1 ? value.substring(1) : value;
    }

    /**
     * 报表用户名
     *
     * @return
     */
    public static String getReportUserParam()
    {
        String value = getProperty("report_user");
        return StringUtil.replaceNull(value, "user");
    }

    /**
     * 用户是否可以自行维护密码
     *
     * @return
     */
    public static boolean canUserResetPass()
    {
        String value = getProperty("canUserResetPassword");
        // Needs both the flag and a mail server configuration from MailConfigHelper for "*".
        // Without that configuration the method returns false even when the flag is true.
        return "true".equalsIgnoreCase(value) && MailConfigHelper.getMailServerConfig("*", false) != null;
    }

    /**
     * 获取查询条件操作符后缀
     *
     * @return
     */
    public static String getQueryOptSuffix()
    {
        return StringUtil.replaceNull(getProperty("query_operator_suffix"), "$Optr");
    }

    /**
     * 是否需要工作流
     *
     * @return 是否需要工作流
     */
    public static boolean getNeedWorkFlow()
    {
        String value = getProperty("need_workflow");
        return "true".equalsIgnoreCase(value);
    }

    public static String getWfEnableDefaultComment()
    {
        String value = getProperty("wf_enable_default_comment");
        return StringUtil.replaceNull(value);
    }

    /**
     * 获取任务中心模式
     *
     * @return
     */
    public static String getTaskCenter()
    {
        String value = getProperty("task_center");
        return StringUtil.replaceNull(value);
    }

    /**
     * 是否隐藏首页
     *
     * @return 是否隐藏首页
     */
    public static boolean getHideDashboard()
    {
        String value = getProperty("hide_dashboard");
        return "true".equalsIgnoreCase(value);
    }

    public static String getWorkflowAssigneeDisplay()
    {
        String value = getProperty("wf_assignee_display");
        return StringUtil.replaceNull(value);
    }

    /**
     * 是否需要查看未读消息
     *
     * @return 是否需要查看未读消息
     */
    public static boolean getNeedMsg()
    {
        String value = getProperty("need_msg");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 获取有效的验证码过期阈值，单位分钟
     *
     * @return 过期阈值
     */
    public static Long getVerifyCodeExpireThreshold()
    {
        try
        {
            Long expireThreshold = StringUtil.isEmpty(getProperty("verify_code_expire_threshold")) ? defaultVerifyCodeExpireThreshold : new Long(getProperty("verify_code_expire_threshold"));
            // The value is in minutes. A value of 1 or less, or one that cannot be parsed, gives
            // 30.
            return expireThreshold > 1L ? expireThreshold : defaultVerifyCodeExpireThreshold;
        }
        catch (Exception ignore)
        {
            return defaultVerifyCodeExpireThreshold;
        }
    }

    /**
     * 获取验证码长度，取值范围是4--20，超出范围将按默认值6处理
     *
     * @return 验证码长度
     */
    public static Integer getVerifyCodeLength()
    {
        try
        {
            Integer length = StringUtil.isEmpty(getProperty("verify_code_length")) ? defaultVerifyCodeLength : new Integer(getProperty("verify_code_length"));
            // The bounds are inclusive: 4 and 20 are kept, while 3 or 21 log a warning and give 6.
            if (length >= 4 && length <= 20)
            {
                return length;
            }
            tracer.warn(String.format("The verify code length [%s] is beyond the normal range[4 - 20].", length));
            return defaultVerifyCodeLength;
        }
        catch (Exception ignore)
        {
            return defaultVerifyCodeLength;
        }
    }

    /**
     * 获取ActionHistory队列大小
     *
     * @return ActionHistory队列大小
     */
    public static Integer getActionHistoryBatchSize()
    {
        try
        {
            Integer batchSize = StringUtil.isEmpty(getProperty("action_history_batch_size")) ? defaultActionHistoryBatchSize : new Integer(getProperty("action_history_batch_size"));
            // The range 10 to 100000 is inclusive, so 5 logs a warning and gives 1000, while 10 is
            // kept.
            if (batchSize >= 10 && batchSize <= 100000)
            {
                return batchSize;
            }
            tracer.warn(String.format("The action history batch size [%s] is beyond the normal range[10 - 100000].", batchSize));
            return defaultActionHistoryBatchSize;
        }
        catch (Exception ignore)
        {
            return defaultActionHistoryBatchSize;
        }
    }

    /**
     * 获取ActionHistory保留期限，单位天
     * 0表示永久保留
     * 
     * @return ActionHistory保留期限
     */
    public static Integer getActionHistoryThreshold()
    {
        try
        {
            Integer threshold = StringUtil.isEmpty(getProperty("action_history_threshold")) ? defaultActionHistoryThreshold : new Integer(getProperty("action_history_threshold"));
            // 0 is accepted and kept, as the documented keep-forever setting. Only negative values
            // log a warning and fall back to 30.
            if (threshold >= 0)
            {
                return threshold;
            }
            tracer.warn(String.format("The action history threshold [%s] is beyond the normal range[0 - INFINITY].", threshold));
            return defaultActionHistoryThreshold;
        }
        catch (Exception ignore)
        {
            return defaultActionHistoryThreshold;
        }
    }

    /**
     * 获取ActionHistory队列存储重试阈值
     *
     * @return ActionHistory队列重试阈值
     */
    public static Integer getActionHistoryQueueRetryThreshold()
    {
        try
        {
            Integer retryThreshold = StringUtil.isEmpty(getProperty("action_history_queue_retry_threshold")) ? defaultActionQueueRetryThreshold : new Integer(getProperty("action_history_queue_retry_threshold"));
            // The range 1 to 10 is inclusive, so 0 or 11 log a warning and fall back to 3.
            if (retryThreshold >= 1 && retryThreshold <= 10)
            {
                return retryThreshold;
            }
            tracer.warn("The action history queue retry threshold [{}] is beyond the normal range[1 - 10].", retryThreshold);
            return defaultActionQueueRetryThreshold;
        }
        catch (Exception ignore)
        {
            return defaultActionQueueRetryThreshold;
        }
    }

    public static String getDefaultQueryLikePrefix()
    {
        String value = getProperty("default_query_like_prefix");
        // An empty value gives the default. A configured prefix without a leading space gets one,
        // so "like '" becomes " like '".
        if (StringUtil.isEmpty(value))
        {
            return defaultQueryLikePrefix;
        }
        else if (!value.startsWith(" "))
        {
            value = " " + value;
        }
        return value;
    }

    public static String getDefaultQueryLikeSuffix()
    {
        String value = getProperty("default_query_like_suffix");
        return StringUtil.replaceNull(value, defaultQueryLikeSuffix);
    }

    public static String getTableNamePatten()
    {
        return StringUtil.replaceNull(getProperty("table_name_patten"));
    }

    public static boolean isAuditEnabled()
    {
        String value = getProperty("enable_audit");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 在开发模式下禁用自动启动的JOB
     * @return
     */
    public static boolean disableJobAutoStartUnderDevMode()
    {
        String value = getProperty("disable_job_auto_start_under_dev_mode");
        // True only outside product mode. Even there, an explicit false turns it off, and in
        // product mode the result is always false.
        return !"false".equalsIgnoreCase(value) && !isProductMode();
    }

    /**
     * 在功能权限控制中启用反向控制
     * @return
     */
    public static boolean reverseLogicInFuncAuth()
    {
        String value = getProperty("reverse_logic_in_func_auth");
        // Defaults to true when unset. Only false, in any letter case, turns it off.
        return !"false".equalsIgnoreCase(value);
    }

    /**
     * 在主数据权限控制中启用反向控制
     * @return
     */
    public static boolean reverseLogicInMasterDataAuth()
    {
        String value = getProperty("reverse_logic_in_master_data_auth");
        return !"false".equalsIgnoreCase(value);
    }

    /**
     * DAO中是否需要在插入时自动填写更新人员和用户信息
     * @return
     */
    public static boolean needSetUpdateInfoWhenInsert()
    {
        String value = getProperty("set_update_info_when_insert");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * 获取导出任务时同时打开的游标结果集大小，单位条
     *
     * @return
     */
    public static Integer getExportBatchSize()
    {
        try
        {
            Integer batchSize = StringUtil.isEmpty(getProperty("export_batch_size")) ? defaultExportBatchSize : new Integer(getProperty("export_batch_size"));
            // The range 1000 to 100000 is inclusive, so 500 logs a warning and gives 10000.
            if (batchSize >= 1000 && batchSize <= 100000)
            {
                return batchSize;
            }
            tracer.warn(String.format("The export batch size [%s] is beyond the normal range[1000 - 100000].", batchSize));
            return defaultExportBatchSize;
        }
        catch (Exception ignore)
        {
            return defaultExportBatchSize;
        }
    }

    /**
     * DaoMeta中的通用查询条件是否需要过滤前端的输入，预防SQL注入
     *
     * @return
     */
    public static boolean getDaoMetaNeedFilter()
    {
        // Unlike the other flags, this comparison is case-sensitive: only exactly "false" turns
        // filtering off, so "FALSE" leaves it on.
        return !"false".equals(getProperty("dao_meta_need_filter"));
    }

    public static String getBuildID()
    {
        return StringUtil.replaceNull(getProperty("build_id"));
    }

    /**
     * 获取支持多值的查询条件窗体
     *
     * @return
     */
    public static List<String> getSplitMutliValueXType()
    {
        String xtypes = getProperty("query_field_split_multi_value_xtype");
        if (StringUtil.isEmpty(xtypes))
        {
            xtypes = "JCombo,JTreeField,JComboTreeField,JQueryField,JGridField";
        }
        // All whitespace is removed before splitting, so "JCombo, JTreeField" gives the two names
        // "JCombo" and "JTreeField".
        return StringUtil.splitAsList(xtypes.replaceAll("\\s", ""), ",");
    }

    /**
     * 获取用户ID后缀
     *
     * @return
     */
    public static String getUserIDSuffixWS()
    {
        String suffix = getProperty("user_id_suffix_ws");
        // The literal NIL gives no suffix at all. Any other value passes through replaceNull with
        // "_$W$" as its fallback.
        return "NIL".equals(suffix) ? "" : StringUtil.replaceNull(suffix, defaultUserIdSuffixWebService);
    }

    /**
     * 服务器是否使用UTC时间
     *
     * @return
     */
    public static boolean usingUTC()
    {
        String value = getProperty("using_utc");
        // Defaults to true when unset. Only false, in any letter case, turns it off.
        return !"false".equalsIgnoreCase(value);
    }
}
