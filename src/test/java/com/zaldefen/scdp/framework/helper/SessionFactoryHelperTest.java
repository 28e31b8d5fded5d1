package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

/**
 * The session factory of a class, from the packages of sfMapping.xml.
 */
public class SessionFactoryHelperTest {

	@Test
	@SuppressWarnings("unchecked")
	public void innermostMappedPackageOfTheClassChoosesTheFactory() throws Exception {
		Field field = SessionFactoryHelper.class.getDeclaredField("packageSessionFactoryMap");
		field.setAccessible(true);
		Map<String, String> mapping = (Map<String, String>) field.get(null);
		mapping.put("h21.a", "sf_outer");
		mapping.put("h21.a.b", "sf_inner");
		try {
			SessionFactoryHelper.setSessionFactoryByClass("h21.a.b.Dao@1f");
			assertEquals("sf_inner", SessionFactoryHelper.getCurrentSessionFactoryName());
			SessionFactoryHelper.setSessionFactoryByClass("h21.a.Dao@1f");
			assertEquals("sf_outer", SessionFactoryHelper.getCurrentSessionFactoryName());
			SessionFactoryHelper.setSessionFactoryByClass("h21.ab.Dao@1f");
			assertEquals("sessionFactory", SessionFactoryHelper.getCurrentSessionFactoryName());
		} finally {
			mapping.remove("h21.a");
			mapping.remove("h21.a.b");
			SessionFactoryHelper.setCurrentSessionFactory(null);
		}
	}
}
