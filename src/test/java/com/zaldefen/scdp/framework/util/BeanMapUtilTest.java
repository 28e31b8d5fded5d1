/*
 * Checks that map2Dto converts string values to the bean's property types: a Timestamp from a
 * date-time text and a double from a decimal text. A date-time without seconds is rejected with
 * SysException. It also checks key paths that reuse a name at several levels, contains with a null
 * element in the array, and that summarising no function rights gives an unauthorised result.
 */
package com.zaldefen.scdp.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;

import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.dto.ScdpFuncAuthDto;

/**
 * Maps to beans (BeanUtil.map2Dto), key paths (MapUtil), arrays (ArrayUtil) and the summary of
 * function rights (ScdpFuncAuthDto).
 */
public class BeanMapUtilTest {

	@Test
	public void mapValuesAreConvertedToTheBeanTypes() {
		Map<String, Object> src = new HashMap<>();
		src.put("at", "2026-01-05 10:30:15");
		src.put("rate", "1.5");
		// The keys at and rate match SampleBean's property names, which have public setters.
		SampleBean bean = (SampleBean) BeanUtil.map2Dto(src, SampleBean.class);
		assertEquals(Timestamp.valueOf("2026-01-05 10:30:15"), bean.getAt());
		assertEquals(1.5, bean.getRate(), 0);
		try {
			BeanUtil.map2Dto(Collections.singletonMap("at", "2026-01-05 10:30"), SampleBean.class);
			fail();
		} catch (SysException expected) {
		}
	}

	@Test
	public void keyPathsWithARepeatedNameAndNullsInArrays() {
		Map<String, Object> ctx = Collections.singletonMap("a",
				Collections.singletonMap("b", Collections.singletonMap("a", 5)));
		// Each segment descends one level, so a.b.a reads 5 from the innermost map rather than
		// starting again at the outer a.
		assertEquals(5, MapUtil.getCtxObjByKeyPath(ctx, "a.b.a"));
		assertTrue(ArrayUtil.contains(new Object[] { null, "x" }, "x"));
		// An empty stream of rights collects to a summary that is not authorised.
		assertFalse(Stream.<ScdpFuncAuthDto>empty().collect(ScdpFuncAuthDto.summary()).isAuthorized());
	}

	/**
	 * Target bean for the conversion: one Timestamp and one primitive double property, each with a
	 * getter and a setter.
	 */
	public static class SampleBean {
		private Timestamp at;
		private double rate;

		public Timestamp getAt() {
			return at;
		}

		public void setAt(Timestamp at) {
			this.at = at;
		}

		public double getRate() {
			return rate;
		}

		public void setRate(double rate) {
			this.rate = rate;
		}
	}
}
