package com.zaldefen.scdp.framework.core.persistence;

import com.zaldefen.scdp.framework.attributes.CommonAttribute;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;

/**
 * Gives access to the persistence manager.
 */
public class PersistenceFactory {

	private PersistenceFactory() {
	}

	/**
	 * Get the "persistenceCrudManager" Spring bean (the proxied one, so its aspects apply).
	 *
	 * @return the persistence manager
	 */
	public static PersistenceCrudManager getInstance() {
		return (PersistenceCrudManager) BeanFactory.getBean(CommonAttribute.PERSISTENCE_CRUD_MANAGER);
	}
}
