/*
 * Loads SQL text from XML configuration files into two shared static maps on
 * InitServletContextListener and serves lookups from them. initDaoCache reads each registry file
 * listed under "dao_register_path" and follows each entry's DAOPath to a statement file.
 * initComboCache reads the combo files directly and also stores a boolean filter flag under the
 * bare combo name. In both caches each statement is stored twice, as its "common" text and as its
 * text for the configured "dbtype". The getters prefer the database-specific text and fall back to
 * the common one. Outside product mode they reload the cache on every call, so edited XML takes
 * effect without a restart.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.XmlUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * DAO及combo SQL配置的加载与获取
 */
public class DAOHelper
{
	private static ILogTracer tracer = LogTracerFactory.getInstance(DAOHelper.class);

	/**
	 * 初始化DAO缓存
	 * 
	 */
	public static void initDaoCache()
	{
		// dbType is both the name of the sub-element read for database-specific SQL and the suffix
		// of the second cache key.
		String dbType = SysconfigHelper.getProperty("dbtype");

		String daoRegisterPath = SysconfigHelper.getProperty("dao_register_path");

		// Each comma-separated entry is a path handed to XmlUtil.getDoc.
		List lstDaoRegisterPath = StringUtil.splitAsList(daoRegisterPath, ",");

		Iterator iterator = lstDaoRegisterPath.iterator();
		while (iterator.hasNext())
		{
			String path = (String)iterator.next();

			Document xmlDoc = XmlUtil.getDoc(path);
			Element element = XmlUtil.getNodeByXPath(xmlDoc, "/DAOConfiguration");

			// Each child of the root is one registration entry; its own tag name is ignored, only
			// its DAOName and DAOPath children are read.
			Iterator subEleIt = element.elementIterator();
			while (subEleIt.hasNext())
			{
				Element elementItem = (Element)subEleIt.next();
				//每个配置daoname，daopath
				String daoName = XmlUtil.getSubElementText(elementItem, "DAOName");
				String daoPath = XmlUtil.getSubElementText(elementItem, "DAOPath");

				Document daoDoc = XmlUtil.getDoc(daoPath);
				Element daoElement = XmlUtil.getNodeByXPath(daoDoc, "/DAO");
				// Every child of /DAO is one statement whose tag name is its key; e.g. DAOName
				// "user", tag "findById" and dbtype "mysql" yield the keys "user_findById_common"
				// and "user_findById_mysql".
				Iterator subDaoEleIt = daoElement.elementIterator();
				while (subDaoEleIt.hasNext())
				{
					Element daoEleItem = (Element)subDaoEleIt.next();
					String daoKey = daoEleItem.getName();
					String common = XmlUtil.getSubElementText(daoEleItem, "common");
					String other = XmlUtil.getSubElementText(daoEleItem, dbType);

					// Both keys are written even when a sub-element is absent, with whatever
					// getSubElementText returns; a key repeated in a later file replaces the
					// earlier value.
					InitServletContextListener.DAO_FOR_ALL_CACHE.put(daoName + "_" + daoKey + "_"
							+ "common", common);
					InitServletContextListener.DAO_FOR_ALL_CACHE.put(daoName + "_" + daoKey + "_" + dbType, other);
				}
			}
		}
	}

	/**
	 * 初始化comboCache
	 * 
	 */
	public static void initComboCache()
	{
		String dbType = SysconfigHelper.getProperty("dbtype");

		String comboConfigPath = SysconfigHelper.getProperty("combo_config_path");

		List lstComboConfigPath = StringUtil.splitAsList(comboConfigPath, ",");

		Iterator iterator = lstComboConfigPath.iterator();
		while (iterator.hasNext())
		{
			String path = (String)iterator.next();

			Document xmlDoc = XmlUtil.getDoc(path);
			Element element = XmlUtil.getNodeByXPath(xmlDoc, "/ComboConfiguration");

			// Unlike the DAO registry there is no second file: the child's tag name is the combo
			// key itself.
			Iterator subEleIt = element.elementIterator();
			while (subEleIt.hasNext())
			{
				Element daoEleItem = (Element)subEleIt.next();
				String daoType = daoEleItem.getName();
				String common = XmlUtil.getSubElementText(daoEleItem, "common");
				String other = XmlUtil.getSubElementText(daoEleItem, dbType);
				String needFilter = daoEleItem.attributeValue("needfilter");

				InitServletContextListener.COMBO_FOR_ALL_CACHE.put(daoType + "_" + "common", common);
				InitServletContextListener.COMBO_FOR_ALL_CACHE.put(daoType + "_" + dbType, other);

				// Any non-empty value other than exactly "false" enables filtering, so "False" or
				// "no" count as true; an absent or empty attribute takes the system-wide default.
				if (StringUtil.isNotEmpty(needFilter))
				{
					// The flag is stored as a Boolean under the bare combo name, in the same map
					// as the SQL strings.
					InitServletContextListener.COMBO_FOR_ALL_CACHE.put(daoType, !"false".equals(needFilter));
				}
				else
				{
					InitServletContextListener.COMBO_FOR_ALL_CACHE.put(daoType,
							SysconfigHelper.getDaoMetaNeedFilter());
				}

			}
		}
	}

	/**
	 * 获取dao的语句
	 * 
	 * @param daoType
	 * @param daoKey
	 * @param lstParams
	 * @return DAOMeta
	 */
	public static DAOMeta getDAO(String daoType, String daoKey, List lstParams)
	{
		String dbType = SysconfigHelper.getProperty("dbtype");

		//can change the daosql without reboot server for test mode
		if (!SysconfigHelper.isProductMode())
		{
			// The reload only puts entries into the existing map, so statements deleted from the
			// XML stay cached until restart.
			initDaoCache();
		}

		DAOMeta dao = new DAOMeta();
		String strSqlOther = (String)InitServletContextListener.DAO_FOR_ALL_CACHE.get(daoType + "_" + daoKey + "_"
				+ dbType);
		// A missing or empty database-specific entry falls back to the common one; e.g. with
		// dbtype "oracle", "user_findById_oracle" is tried before "user_findById_common".
		if (StringUtil.isEmpty(strSqlOther))
		{
			strSqlOther = (String)InitServletContextListener.DAO_FOR_ALL_CACHE.get(daoType + "_" + daoKey + "_"
					+ "common");
		}

		// Null when neither key is cached.
		dao.setStrSql(strSqlOther);
		dao.setLstParams(lstParams);

		return dao;
	}

	/**
	 * getDAO
	 * 
	 * @param daoType
	 * @param daoKey
	 * @param lstParams
	 * @param contextMap : 用于替换sql中${key}的值
	 * @return
	 */
	public static DAOMeta getDAO(String daoType, String daoKey, List lstParams, Map contextMap)
	{
		// Delegates first so the test-mode reload and the common fallback still apply before
		// substitution.
		DAOMeta daoMeta = getDAO(daoType, daoKey, lstParams);

		String strSqlOther = daoMeta.getStrSql();

		// Each ${key} is replaced by the value's toString; a replacement value that itself
		// contains a placeholder is expanded only if that entry is visited later.
		for (Iterator it = contextMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();

			strSqlOther = StringUtil.replaceAll(strSqlOther, "${" + entry.getKey() + "}", entry.getValue().toString());
		}

		daoMeta.setStrSql(strSqlOther);

		return daoMeta;
	}

	/**
	 * 获取combo表的语句
	 * 
	 * @param comboKey
	 * @return String sql
	 */
	public static String getComboSql(String comboKey)
	{
		String dbType = SysconfigHelper.getProperty("dbtype");

		//can change the combosql without reboot server for test mode
		if (!SysconfigHelper.isProductMode())
		{
			initComboCache();
		}

		// Same lookup order as getDAO: database-specific first, then common.
		String strSqlOther = (String)InitServletContextListener.COMBO_FOR_ALL_CACHE.get(comboKey + "_" + dbType);
		if (StringUtil.isEmpty(strSqlOther))
		{
			strSqlOther = (String)InitServletContextListener.COMBO_FOR_ALL_CACHE.get(comboKey + "_"
					+ "common");
		}
		return strSqlOther;
	}

	/**
	 * 获取combo表是否需要过滤
	 * 
	 * @param comboKey
	 * @return
	 */
	public static boolean getComboNeedFilter(String comboKey)
	{
		// Returns false for a combo never loaded; unlike getComboSql this does not reload in test
		// mode.
		return Boolean.TRUE.equals(InitServletContextListener.COMBO_FOR_ALL_CACHE.get(comboKey));
	}
}
