/*
 * Puts two nested package entries into SessionFactoryHelper's private package map by reflection,
 * then checks which session factory a class name selects. The innermost matching package wins, and
 * a class outside every mapped package falls back to sessionFactory. The finally block removes the
 * entries and clears the current factory so later tests see the original state.
 */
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
		mapping.put("pkg.a", "sf_outer");
		mapping.put("pkg.a.b", "sf_inner");
		try {
			SessionFactoryHelper.setSessionFactoryByClass("pkg.a.b.Dao@1f");
			assertEquals("sf_inner", SessionFactoryHelper.getCurrentSessionFactoryName());
			SessionFactoryHelper.setSessionFactoryByClass("pkg.a.Dao@1f");
			assertEquals("sf_outer", SessionFactoryHelper.getCurrentSessionFactoryName());
			// pkg.ab starts with the text pkg.a but is a different package, so neither entry
			// applies.
			SessionFactoryHelper.setSessionFactoryByClass("pkg.ab.Dao@1f");
			assertEquals("sessionFactory", SessionFactoryHelper.getCurrentSessionFactoryName());
		} finally {
			mapping.remove("pkg.a");
			mapping.remove("pkg.a.b");
			SessionFactoryHelper.setCurrentSessionFactory(null);
		}
	}
}
