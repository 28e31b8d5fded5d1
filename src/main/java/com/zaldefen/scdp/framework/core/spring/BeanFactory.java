package com.zaldefen.scdp.framework.core.spring;

import com.zaldefen.scdp.framework.attributes.CommonAttribute;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;
import com.zaldefen.scdp.framework.util.StringUtil;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Static access to the Spring application context.
 *
 * Declare this class as the first bean of the Spring XML. Being a BeanFactoryPostProcessor, it
 * is created and given the context before any singleton, so beans whose constructors or static
 * initializers call getBean during the refresh find the context already set.
 *
 * Without a context set this way, the root web application context of the servlet container is
 * used; outside a container, the XML files listed in the sysconfig property
 * "spring_config_files" (comma separated, on the classpath) are loaded once.
 */
public class BeanFactory implements ApplicationContextAware, BeanFactoryPostProcessor {

	private static volatile ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		BeanFactory.context = applicationContext;
	}

	/**
	 * Nothing to change in the bean definitions; implemented only to be created early.
	 */
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	/**
	 * Get the application context, or null when none is available.
	 */
	private static ApplicationContext getContext() {
		if (context != null) {
			return context;
		}
		if (SysconfigHelper.isContainer()) {
			return WebApplicationContextUtils.getWebApplicationContext(InitServletContextListener.SERVLET_CONTEXT);
		}
		synchronized (BeanFactory.class) {
			if (context == null) {
				String configFiles = SysconfigHelper.getProperty(CommonAttribute.SPRING_CONFIG_FILES);
				if (StringUtil.isNotEmpty(configFiles)) {
					ApplicationContext loaded = new ClassPathXmlApplicationContext(configFiles.split("\\s*,\\s*"));
					if (context == null) {
						context = loaded;
					}
				}
			}
			return context;
		}
	}

	/**
	 * Get a bean from the Spring context.
	 *
	 * @param beanName bean name
	 * @return the bean; null only when no context is available
	 * @throws org.springframework.beans.factory.NoSuchBeanDefinitionException for an unknown name
	 */
	public static Object getBean(String beanName) {
		ApplicationContext ctx = getContext();
		return ctx == null ? null : ctx.getBean(beanName);
	}

	/**
	 * Create a new instance of the class with its no-argument constructor.
	 *
	 * @param clazz the class
	 * @return the new instance, or null when it cannot be created
	 */
	public static Object getObject(Class clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Load a class by its full name with the context class loader.
	 *
	 * @param className full class name
	 * @return the class, or null for an empty or unknown name
	 */
	public static Class getClass(String className) {
		if (StringUtil.isEmpty(className)) {
			return null;
		}
		try {
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
