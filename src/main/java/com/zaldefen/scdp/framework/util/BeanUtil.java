/*
 * Reads and writes JavaBean properties through Commons BeanUtils and java.beans introspection, and
 * converts between beans and maps. Most of the work is in map2Dto. It builds a DTO with
 * BeanFactory. If the map carries the primary key and an editflag of "*", it loads the stored row
 * through PersistenceFactory and copies it into the DTO. It then writes each property found in the
 * map, recursing into lists and nested BasePojo maps and converting scalars with dataTypeConvert.
 * bean2Map goes the other way, and the annotation readers return PojoMapping, Table, CascadeChilds
 * and ExpandFields values. setProperty and getProperty log failures and go on; the map2Dto and
 * bean2Bean copies throw SysException.
 */
package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.dto.BasePojo;
import com.zaldefen.scdp.framework.dto.CascadeChilds;
import com.zaldefen.scdp.framework.dto.ExpandFields;
import com.zaldefen.scdp.framework.dto.PojoMapping;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.SerializationUtils;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

/**
 * 实体类工具，负责实体类与普通类、实体类属性赋值等功能的封装。
 * 提供以下功能函数：
 * 1.设置javabean的某个值 ：setProperty
 * 2.获取javabean的某个属性值：getProperty
 * 3.判断bean里面的属性是否可写
 * 4.bean转Map
 * 5.map转Dto
 * 6.bean属性赋值
 *
 */
public class BeanUtil {
	private static ILogTracer tracer = LogTracerFactory.getInstance(BeanUtil.class);
	/**
	 * One shared instance, used only by setNestedProperty.
	 */
	private static final NestedBeanUtilBean nestedBeanUtilBean = new NestedBeanUtilBean();

	public static void setProperty(Object objBean, String key, Object value) {
		try {
			PropertyUtils.setProperty(objBean, key, value);
		} catch (Exception e) {
			// Any failure, such as a missing or read-only property or a wrong value type, is
			// logged as a warning and dropped, so the property keeps its old value.
			tracer.warn("Can't set [<" + key + "," + value + ">] in ["
					+ objBean.getClass().getSimpleName() + "]");
		}
	}

	public static Object getProperty(Object objBean, String key) {
		Object value = null;
		try {
			// On failure the result stays null, so callers cannot tell a failed read from a
			// property that really holds null.
			value = PropertyUtils.getProperty(objBean, key);
		} catch (Exception e) {
			tracer.warn("Can't get [" + key + "] in ["
					+ objBean.getClass().getSimpleName() + "]");
		}
		return value;
	}

	public static boolean isPropertyWriteable(Object objBean, String key) {
		try {
			return PropertyUtils.isWriteable(objBean, key);
		} catch (Exception e) {
			tracer.warn(e);
			// Any exception from the check is logged and reported as not writeable.
			return false;
		}
	}

	//值转换
	private static Object dataTypeConvert(Object value, String fieldName, Class beanClass) {

		Object retObj = null;
		//基本类型转换
		try {
			// Picks the conversion from the target property type. Number types go to
			// MathUtil.asNumber. Boolean and Date or Timestamp turn empty values into null and
			// convert strings. Any other type, and any value that is not a string, is passed
			// through as it is.
			if (Integer.class.equals(beanClass) || int.class.equals(beanClass)
					|| Long.class.equals(beanClass) || long.class.equals(beanClass)
					|| Double.class.equals(beanClass) || double.class.equals(beanClass)
					|| Float.class.equals(beanClass) || float.class.equals(beanClass)
					|| BigDecimal.class.equals(beanClass)) {
				retObj = MathUtil.asNumber(value, beanClass);//数字转换
			} else if (Boolean.class.equals(beanClass) || boolean.class.equals(beanClass)) {//布尔型转换
				if (StringUtil.isEmpty(value)) {
					retObj = null;//对于空字符串转换为null
				} else if (ObjectUtil.isString(value)) {
					// Only the exact string "1" becomes true; any other non-empty string, "true"
					// included, becomes false.
					retObj = "1".equals(value);
				} else {
					retObj = value;
				}
			} else if (Date.class.equals(beanClass) || Timestamp.class.equals(beanClass)) {//时间转换
				if (StringUtil.isEmpty(value)) {
					retObj = null;//对于空字符串转换为null
				} else if (ObjectUtil.isString(value)) {
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Every "T" is replaced by a space, so a value with T between date and time
					// also parses. The pattern needs seconds; a date-only string fails (see below).
					retObj = sf.parse(StringUtil.replaceAll(value.toString(), "T", " ").trim());
					// The parse always yields a java.util.Date; for a Timestamp target it is
					// rebuilt from the same millisecond value.
					if (Timestamp.class.equals(beanClass))
						retObj = new Timestamp(((Date) retObj).getTime());
				} else {
					retObj = value;
				}
			} else {//其他情况直接赋值
				retObj = value;
			}
		} catch (Exception e) {
			// Any conversion failure is thrown after this warning, so no null overwrites the value.
			tracer.warn(value.getClass()
					+ "(" + fieldName + "=" + value.toString() + ") can't convert to " + beanClass + "!");
			throw new SysException(e);
		}

		return retObj;

	}

	/**
	 * 将java实体类bean转化为Map的形式
	 *
	 * @param objBean 对象bean
	 * @return Map
	 */
	public static Map bean2Map(Object objBean) {
		Map mapRet = new HashMap();
		try {
			if (objBean != null) {
				// Introspector also reports the read-only "class" property inherited from Object,
				// so the map gets a "class" entry holding the bean's Class.
				PropertyDescriptor[] props = Introspector.getBeanInfo(objBean.getClass()).getPropertyDescriptors();

				for (PropertyDescriptor property : props) {
					String propertyName = property.getName();
					String propertyClassName = property.getPropertyType().getCanonicalName();
					Object propertyValue = getProperty(objBean, propertyName);
					// Only properties declared exactly as java.util.List are converted element by
					// element with bean2Map. If StringUtil.isNotEmpty rejects the list, no key is
					// written at all. All other values, maps and arrays included, go in unchanged.
					if (propertyClassName.equals("java.util.List")) {
						if (StringUtil.isNotEmpty(propertyValue)) {
							List colNew = new ArrayList();
							List col = (List) propertyValue;
							for (Object objItem : col) {
								Map mapDataItem = bean2Map(objItem);
								colNew.add(mapDataItem);
							}
							mapRet.put(propertyName, colNew);
						}
					} else {
						mapRet.put(propertyName, propertyValue);
					}
				}
			}
		} catch (Exception e) {
			// A failure is only logged, and the entries collected so far are returned.
			tracer.warn(e);
		}

		return mapRet;
	}

	/**
	 * 获取BasePojo类的主键信息
	 *
	 * @param dtoClass DTO class
	 * @return PK
	 */
	public static String getPKByBasePojo(Class dtoClass) {
		String objPK = null;
		PojoMapping clazzAnno = (PojoMapping) dtoClass.getAnnotation(PojoMapping.class);
		if (clazzAnno != null) {
			// Returns null when the class has no PojoMapping annotation.
			objPK = clazzAnno.PK();
		}

		return objPK;
	}

	/**
	 * 获取泛型class
	 *
	 * @param field 字段
	 * @return 泛型字段
	 */
	public static Class getSubDtoClass(Field field) {
		// Expects the field to be declared with a type argument, such as List<X>, and returns the
		// first argument. A raw or non-generic field fails the cast.
		return (Class) ((ParameterizedTypeImpl) field.getGenericType()).getActualTypeArguments()[0];
	}

	/**
	 * 获取BasePojo的持久化Pojo类
	 *
	 * @param dtoClass DTO class
	 * @return Class info
	 */
	public static Class getPojoClassByDto(Class dtoClass) {
		Class clazz = null;
		PojoMapping clazzAnno = (PojoMapping) dtoClass.getAnnotation(PojoMapping.class);
		if (clazzAnno != null) {
			String pojoClass = clazzAnno.PojoClass();
			clazz = BeanFactory.getClass(pojoClass);
		}

		return clazz;
	}

	/**
	 * 获取持久化class的表名
	 *
	 * @param pojoClass 持久化class
	 * @return 表名
	 */
	public static String getTableNameByPojoClass(Class pojoClass) {
		String tblName = null;
		Table clazzAnno = (Table) pojoClass.getAnnotation(Table.class);
		if (clazzAnno != null) {
			// Returns null when the class has no javax.persistence Table annotation.
			tblName = clazzAnno.name();
		}

		return tblName;
	}

	/**
	 * 将Map转换为对应的Dto类型
	 *
	 * @param srcMap       map数据
	 * @param desBeanClazz dto class
	 * @return Dto Object
	 */
	public static Object map2Dto(Map srcMap, Class desBeanClazz) {
		//1.申请目标Bean对象
		Object desBean = BeanFactory.getObject(desBeanClazz);

		// A DTO that cannot be created is returned as null. For an empty or null map, the new DTO
		// is returned without filling it.
		if (desBean == null || !MapUtil.isNotEmpty(srcMap)) {
			return desBean;
		}
		//2.基础数据copy

		//获取主键
		String strPK = BeanUtil.getPKByBasePojo(desBeanClazz);
		Object pkObj = srcMap.get(strPK);
		//处理编辑标志

		String editflag = (String) srcMap.get("editflag");
		//如果有主键而且编辑标志是*，则从数据库中取出数据，以覆盖的方式更新数据
		if (pkObj != null && "*".equalsIgnoreCase(editflag)) {

			// In edit mode the stored row is copied in first, so map values then overwrite it and
			// properties missing from the map keep their stored values.
			Object pojoObj = PersistenceFactory.getInstance().findByPK(getPojoClassByDto(desBeanClazz), (Serializable) pkObj);
			BeanUtil.bean2Bean(pojoObj, desBean);
		}
		//复制剩余属性

		//1.获取dto类描述信息
		try {
			PropertyDescriptor[] props = Introspector.getBeanInfo(desBeanClazz).getPropertyDescriptors();

			for (PropertyDescriptor property : props) {
				String propertyName = property.getName();
				//获取变量类型
				Class propertyClass = property.getPropertyType();
				// Skips the "class" property that Introspector reports for every bean.
				if (Class.class.equals(propertyClass)) {
					continue;
				}
				//map中没有该字段则跳过
				if (!srcMap.containsKey(propertyName)) {
					// A key missing from the map leaves the property as it is; a key present with
					// an empty value clears it in the else branch below.
					continue;
				}
				//获取值
				Object value = srcMap.get(propertyName);
				if (StringUtil.isNotEmpty(value)) {

					if (List.class.equals(propertyClass)) {//是LIST数组

						List lstParams = new ArrayList();

						//子数据集值
						List lstValue;
						// A string value is read as a JSON array; the deserialized result must be
						// a List.
						if (StringUtil.isNotEmpty(value) && ObjectUtil.isString(value)) {
							//若是JSON数组字符串，则先转化为数组
							lstValue = (List) JsonUtil.deserialize((String) value);
						} else {
							lstValue = (List) value;
						}


						//2.获取list泛型class
						Method setter = property.getWriteMethod();
						// The element class comes from the setter's generic parameter, so a List
						// property needs a typed setter such as setItems(List<X>).
						Class subBeanClass = (Class) ((ParameterizedTypeImpl) setter.getGenericParameterTypes()[0]).getActualTypeArguments()[0];

						//3.处理子数据集

						for (Object aLstValue : lstValue) {

							// Map elements become element-class DTOs through a recursive map2Dto
							// call; other elements are copied in as they are.
							if (aLstValue instanceof Map) {
								Map mapValue = (Map) aLstValue;
								lstParams.add(map2Dto(mapValue, subBeanClass));
							} else {
								lstParams.add(aLstValue);
							}
						}
						setProperty(desBean, propertyName, lstParams);
					} else if (BasePojo.class.isAssignableFrom(propertyClass) && value instanceof Map) {
						// A map value for a property whose type extends BasePojo is turned into
						// that type recursively.
						Map mapValue = (Map) value;
						setProperty(desBean, propertyName, map2Dto(mapValue, propertyClass));
					} else {
						setProperty(desBean, propertyName, dataTypeConvert(value, propertyName, propertyClass));
					}
				} else {
					// Empty values become a new empty ArrayList for List properties, a new HashMap
					// for Map properties, and null otherwise.
					if (List.class.equals(propertyClass)) {
						setProperty(desBean, propertyName, new ArrayList());
					} else if (Map.class.equals(propertyClass)) {
						setProperty(desBean, propertyName, new HashMap());
					} else {
						setProperty(desBean, propertyName, null);
					}
				}
			}
		} catch (Exception e) {
			tracer.error(e);
			// Errors are logged and rethrown as SysException, so a partly filled DTO never reaches
			// the caller.
			throw new SysException(e);
		}

		return desBean;
	}

	/**
	 * 属性赋值方法
	 *
	 * @param srcBean 数据源对象
	 * @param desBean 目标对象
	 */
	public static void bean2Bean(Object srcBean, Object desBean) {
		// A null on either side returns without copying.
		if (desBean == null || srcBean == null) {
			return;
		}

		try {
			// PropertyUtils copies every readable property of srcBean to a writable property of
			// the same name on desBean, with no type conversion.
			PropertyUtils.copyProperties(desBean, srcBean);
		} catch (Exception e) {

			tracer.error(e);
			throw new SysException(e);
		}
	}


	/**
	 * 获取BasePojo类子类的外键属性域
	 *
	 * @param field 字段
	 * @return DTO
	 */
	public static String getFkByBasePojo(Field field) {
		String objFK = null;

		CascadeChilds cascadeAnno = field.getAnnotation(CascadeChilds.class);
		if (cascadeAnno != null) {
			// FK holds "child|parent" names joined by "|"; for "x|y" this method returns x.
			String fkMapping = cascadeAnno.FK();
			if (StringUtil.isNotEmpty(fkMapping)) {
				List lstMapping = StringUtil.splitAsList(fkMapping, "|");
				objFK = (String) lstMapping.get(0);
			}
		}
		return objFK;
	}

	/**
	 * 获取BasePojo类子类对应的外键属性域
	 *
	 * @param field 字段
	 * @return pojo
	 */
	public static String getFkByMappingBasePojo(Field field) {
		String objFK = null;

		CascadeChilds cascadeAnno = field.getAnnotation(CascadeChilds.class);
		if (cascadeAnno != null) {
			String fkMapping = cascadeAnno.FK();
			if (StringUtil.isNotEmpty(fkMapping)) {
				List lstMapping = StringUtil.splitAsList(fkMapping, "|");
				// For FK "x|y" this returns y; FK must hold at least two parts split by "|".
				objFK = (String) lstMapping.get(1);
			}
		}

		return objFK;
	}

	/**
	 * 获取扩展属性的数据类型
	 *
	 * @param field 字段
	 * @return 数据类型
	 */
	public static String getExpandFieldType(Field field) {
		String objType = null;

		ExpandFields expandAnno = field.getAnnotation(ExpandFields.class);
		if (expandAnno != null) {
			objType = expandAnno.TYPE();
		}

		return objType;
	}

	/**
	 * 递归清除管理字段信息
	 *
	 * @param objBean bean
	 */
	public static void cleanFlagInfo(Object objBean) {
		// These five management fields are set to null only when they are non-empty; a bean
		// without one of them just logs a warning from setProperty.
		String[] flags = new String[]{"createBy", "createTime", "updateBy", "updateTime", "tblVersion"};
		//清除管理表信息
		for (String flag : flags) {
			if (StringUtil.isNotEmpty(getProperty(objBean, flag))) {
				setProperty(objBean, flag, null);
			}
		}
		//递归清除其他信息
		Field[] fields = objBean.getClass().getDeclaredFields();
		// getDeclaredFields sees only fields declared on the bean's own class, not inherited ones,
		// and only List fields with @CascadeChilds are walked recursively.
		for (Field field : fields) {
			Class fieldTypeClass = field.getType();
			//当前字段是列表
			if (List.class.equals(fieldTypeClass)) {
				//cascade标记的字段才处理
				CascadeChilds cascadeAnno = field.getAnnotation(CascadeChilds.class);
				if (cascadeAnno != null) {
					List<BasePojo> dtoLsts = (List) getProperty(objBean, field.getName());
					if (ListUtil.isNotEmpty(dtoLsts)) {
						dtoLsts.forEach(BeanUtil::cleanFlagInfo);
					}
				}

			}
		}
	}

	public static BeanInfo getBeanInfo(Class<?> beanClass) {
		try {
			return Introspector.getBeanInfo(beanClass);
		} catch (Exception e) {
			tracer.error(e);
			// Returns null when introspection fails.
			return null;
		}
	}

	public static PropertyDescriptor[] getBeanPropertyDescriptors(Class<?> beanClass) {
		try {
			return Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			tracer.error(e);
			// Returns an empty array when introspection fails, so callers can loop without a null
			// check.
			return new PropertyDescriptor[0];
		}
	}

	/**
	 * 深度克隆
	 *
	 * @param srcBean 源对象
	 * @return 克隆对象
	 */
	public static Object DeepClone(Serializable srcBean) {
		// SerializationUtils serializes and then deserializes the object, so every object it
		// reaches must be Serializable, or the clone fails.
		return SerializationUtils.clone(srcBean);
	}


	public static void setNestedProperty(Object bean, String name, Object value)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {

		nestedBeanUtilBean.setNestedProperty(bean, name, value);
	}
}
