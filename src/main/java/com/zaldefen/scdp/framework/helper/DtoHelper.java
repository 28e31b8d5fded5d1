/*
 * Moves data between DTO objects and their mapped persistence objects, cascading through annotated
 * child lists and extension maps. Saving starts at cascadeSave, which sorts DTOs by edit flag into
 * add, update and delete groups. batchAdd, batchUpdate and batchDel copy DTOs into new persistence
 * objects and call the PersistenceCrudManager, while recureSaveDto walks each DTO's declared
 * fields to push foreign keys into child lists and saves them through cascadeSave again. Loading
 * goes the other way: findDtoByPK and findByAnyFields fetch persistence objects, copy them into
 * DTOs and let recurFindDto fill children and extension maps recursively. casecadeDelete removes
 * rows in chunks, deleting child rows found by native SQL before the parents.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.bo.QueryCondition;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.dto.BasePojo;
import com.zaldefen.scdp.framework.dto.CascadeChilds;
import com.zaldefen.scdp.framework.dto.PojoMapping;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

public class DtoHelper {

    private static ILogTracer tracer = LogTracerFactory
            .getInstance(DtoHelper.class);

    /**
     * 根据指定class从数据中map中直接获取数据
     *
     * @param inMap
     * @return
     */
    public static Map getDtoMap(Map inMap) {
        // inMap must carry the DTO class name under dtoClass and the view data under viewdata; the
        // returned entry is keyed by the class's simple name after StringUtil.capFirst with the
        // false flag.
        String dtoClass = (String) inMap.get("dtoClass");
        Map viewMap = (Map) inMap.get("viewdata");
        String mainTabName = StringUtil
                .capFirst(BeanFactory.getClass(dtoClass).getSimpleName(), false);
        return (Map) viewMap.get(mainTabName);
    }

    /**
     * 级联方式处理一个DTO对象（添加、修改、删除）
     *
     * @param dtoObj
     */
    public static void CascadeSave(BasePojo dtoObj) {
        // Wraps the single DTO in a list so it follows the same flag-based routing as a batch.
        List<BasePojo> dtoObjLst = new ArrayList<BasePojo>();
        dtoObjLst.add(dtoObj);
        cascadeSave(dtoObjLst);
    }

    /**
     * 级联处理对象列表的DTO对象列表（添加、修改、删除）
     *
     * @param dtoObjs
     */
    public static void cascadeSave(List<BasePojo> dtoObjs) {
        PersistenceCrudManager pcm = PersistenceFactory.getInstance();

        List<BasePojo> dtoAddObjs = new ArrayList<BasePojo>();
        List<BasePojo> dtoUpdateObjs = new ArrayList<BasePojo>();
        List<BasePojo> dtoDelObjs = new ArrayList<BasePojo>();
        // Both classes are taken from the first DTO only, so the list must hold DTOs of one class.
        Class pojoClass = null;
        Class dtoClass = null;
        if (ListUtil.isNotEmpty(dtoObjs)) {
            for (BasePojo dtoObj : dtoObjs) {
                if (StringUtil.isEmpty(pojoClass)) {
                    pojoClass = BeanUtil.getPojoClassByDto(dtoObj.getClass());
                }
                if (StringUtil.isEmpty(dtoClass)) {
                    dtoClass = dtoObj.getClass();
                }
                // A null edit flag becomes empty through replaceNull and is treated as an add like
                // "+"; "*" means update, "-" delete, and "#" or any other value is left untouched.
                switch (StringUtil.replaceNull(dtoObj.getEditflag())) {
                    case "+":
                    case "":
                        dtoAddObjs.add(dtoObj);
                        break;
                    case "*":
                        dtoUpdateObjs.add(dtoObj);
                        break;
                    case "-":
                        dtoDelObjs.add(dtoObj);
                        break;
                    case "#":
                    default:
                        break;
                }
            }
        }

        // Groups run in the order add, update, delete; an empty or null input leaves all three
        // groups empty and nothing is called.
        if (ListUtil.isNotEmpty(dtoAddObjs)) {
            batchAdd(dtoAddObjs, pojoClass);
        }
        if (ListUtil.isNotEmpty(dtoUpdateObjs)) {
            batchUpdate(dtoUpdateObjs, pojoClass);
        }
        if (ListUtil.isNotEmpty(dtoDelObjs)) {
            // Deletion is given the DTO class rather than the persistence class because
            // casecadeDelete reads the cascade annotations declared on the DTO.
            batchDel(dtoDelObjs, dtoClass);
        }
    }

    /**
     * 批量添加dto对象列表
     *
     * @param dtoAddObjs
     * @param pojoClass
     */
    public static void batchAdd(List<BasePojo> dtoAddObjs, Class pojoClass) {
        PersistenceCrudManager pcm = PersistenceFactory.getInstance();
        List<BasePojo> pojoAddObjs = new ArrayList<BasePojo>();
        if (ListUtil.isNotEmpty(dtoAddObjs)) {
            for (BasePojo dtoObj : dtoAddObjs) {
                // Each DTO is copied into a fresh persistence object created from pojoClass, so
                // the persistence layer receives the copy, not the DTO.
                BasePojo pojoObj = (BasePojo) BeanFactory.getObject(pojoClass);
                BeanUtil.bean2Bean(dtoObj, pojoObj);
                pojoAddObjs.add(pojoObj);
            }
            // batchInsert returns the generated keys, which are matched to the DTOs by index, so
            // the key list must follow the order of pojoAddObjs.
            List pks = pcm.batchInsert(pojoAddObjs);
            for (int i = 0; i < pks.size(); i++) {
                String uuid = (String) pks.get(i);
                // The new uuid is written back into the DTO before recursing, because
                // recureSaveDto copies parent properties into the children's foreign keys and
                // stores extension fields under the uuid.
                BeanUtil.setProperty(dtoAddObjs.get(i), "uuid", uuid);
                recureSaveDto(dtoAddObjs.get(i));
            }
        }
    }

    /**
     * 批量删除dto对象列表
     *
     * @param dtoDelObjs
     * @param dtoClass
     */
    public static void batchDel(List<BasePojo> dtoDelObjs, Class dtoClass) {
        PersistenceCrudManager pcm = PersistenceFactory.getInstance();
        List uuids = new ArrayList();
        if (ListUtil.isNotEmpty(dtoDelObjs)) {
            for (BasePojo dtoObj : dtoDelObjs) {
                // Children and extension maps of each deleted DTO still pass through
                // recureSaveDto, so their own edit flags are processed before the parent rows are
                // removed.
                uuids.add(BeanUtil.getProperty(dtoObj, "uuid"));
                recureSaveDto(dtoObj);
            }
            // isVoid false is handed down unchanged to every level of the cascade and finally to
            // batchDeleteByNativeSQL.
            casecadeDelete(dtoClass, uuids, false);
        }
    }

    /**
     * 批量更新dto对象列表
     *
     * @param dtoUpdateObjs
     */
    public static void batchUpdate(List<BasePojo> dtoUpdateObjs,
                                   Class pojoClass) {
        PersistenceCrudManager pcm = PersistenceFactory.getInstance();
        List<BasePojo> pojoUpdateObjs = new ArrayList<BasePojo>();
        if (ListUtil.isNotEmpty(dtoUpdateObjs)) {
            for (BasePojo dtoObj : dtoUpdateObjs) {
                BasePojo pojoObj = (BasePojo) BeanFactory.getObject(pojoClass);
                BeanUtil.bean2Bean(dtoObj, pojoObj);
                pojoUpdateObjs.add(pojoObj);
                // Children are saved while the update list is built, so child changes are written
                // before the parents' batchUpdate runs.
                recureSaveDto(dtoObj);
            }
            pcm.batchUpdate(pojoUpdateObjs);
        }
    }

    /**
     * 递归方式保存自对象列表和扩展信息
     *
     * @param dtoObj
     */
    private static void recureSaveDto(BasePojo dtoObj) {
        // getDeclaredFields sees only fields declared on the DTO's own class, not inherited ones,
        // so cascade lists and extension maps must be declared directly on it.
        Field[] fields = dtoObj.getClass().getDeclaredFields();
        for (Field field : fields) {
            String strFieldType = field.getType().getSimpleName();
            // Fields are matched by simple type name, so only a field typed as List, or Map below,
            // takes part.
            if ("List".equalsIgnoreCase(strFieldType)) {
                // 如果字段或对应的java属性字段上有注解，才认为是级联对象。否则不认为是级联对象
                CascadeChilds cascadeAnno = field
                        .getAnnotation(CascadeChilds.class);
                if (cascadeAnno != null) {
                    // FK holds two names separated by "|": the child's foreign-key property first,
                    // then the parent property whose value it receives; for "parentUuid|uuid" each
                    // child's parentUuid is set to the parent's uuid.
                    String fkMapping = cascadeAnno.FK();
                    List<String> lstFkMapping = StringUtil.splitAsList(fkMapping,
                            "|");
                    List<BasePojo> dtoLsts = (List<BasePojo>) BeanUtil
                            .getProperty(dtoObj, field.getName());
                    if (ListUtil.isNotEmpty(dtoLsts)) {
                        for (BasePojo dtoItem : dtoLsts) {
                            BeanUtil.setProperty(dtoItem, lstFkMapping
                                            .get(0),
                                    BeanUtil.getProperty(dtoObj, lstFkMapping.get(1)));
                        }
                        // The whole child list goes back through cascadeSave, so each child is
                        // routed by its own edit flag and its grandchildren are handled by the
                        // same recursion.
                        cascadeSave(dtoLsts);
                    }
                }
            } else if ("Map".equalsIgnoreCase(strFieldType)) {
                // A Map field counts as an extension map only when BeanUtil reports an extension
                // type for it; its contents are stored under that type and the DTO's uuid.
                if (StringUtil.isNotEmpty(BeanUtil.getExpandFieldType(field))) {
                    String expandType = BeanUtil.getExpandFieldType(field);
                    String uuid = (String) BeanUtil.getProperty(dtoObj, "uuid");
                    ExpandFieldHelper.setExpandFields(expandType, uuid, (Map) BeanUtil.getProperty(
                            dtoObj, field.getName()));
                }
            }
        }
    }

    /**
     * 根据ID查找dto对象
     *
     * @param dtoClazz
     * @param pk
     * @return
     */
    public static <T extends BasePojo> T findDtoByPK(Class dtoClazz,
                                                     Serializable pk) {
        // Delegates with an empty child filter, so child lookups use only the foreign-key
        // condition.
        return findDtoByPK(dtoClazz, pk, new HashMap());
    }

    /**
     * 根据ID查找dto对象
     *
     * @param dtoClazz
     * @param pk
     * @return
     */
    public static <T extends BasePojo> T findDtoByPK(Class dtoClazz, Serializable pk, Map childFilter) {
        BasePojo dtoObj = null;

        // A DTO class without a mapped persistence class, or a key with no row, yields null rather
        // than an exception.
        Class pojoClass = BeanUtil.getPojoClassByDto(dtoClazz);
        if (pojoClass != null) {
            PersistenceCrudManager pcm = PersistenceFactory.getInstance();
            Object pojoObj = pcm.findByPK(pojoClass, pk);
            if (pojoObj != null) {
                dtoObj = (BasePojo) BeanFactory.getObject(dtoClazz);
                BeanUtil.bean2Bean(pojoObj, dtoObj);

                // Children and extension maps are filled after the scalar copy, since recurFindDto
                // reads the uuid and key properties just copied in.
                recurFindDto(dtoObj, childFilter);
            }
        }

        return (T) dtoObj;
    }

    /**
     * 根据字段名查询dto对象列表
     *
     * @param dtoClazz
     * @param conditions
     * @return
     */
    public static List<BasePojo> findByAnyFields(Class dtoClazz,
                                                 Map<String, Object> conditions, String orderByFields, Integer... splitPage) {
        return findByAnyFields(dtoClazz, conditions, orderByFields, new HashMap(), splitPage);
    }

    /**
     * 根据字段名查询dto对象列表
     *
     * @param dtoClazz
     * @param conditions
     * @return
     */
    public static List<BasePojo> findByAnyFields(Class dtoClazz,
                                                 Map<String, Object> conditions, String orderByFields, Map childFilter, Integer... splitPage) {
        // Converts the field map into QueryCondition objects and falls into the list-based
        // overload, which runs the query.
        return findByAnyFields(dtoClazz, QueryCondition.getConditionsFromMap(conditions), orderByFields, childFilter, splitPage);
    }

    /**
     * 根据字段名查询dto对象列表
     *
     * @param dtoClazz
     * @param conditions
     * @return
     */
    public static List<BasePojo> findByAnyFields(Class dtoClazz,
                                                 List<QueryCondition> conditions, String orderByFields, Integer... splitPage) {
        // Delegates with an empty child filter.
        return findByAnyFields(dtoClazz, conditions, orderByFields, new HashMap(), splitPage);
    }

    /**
     * 根据字段名查询dto对象列表
     *
     * @param dtoClazz
     * @param conditions
     * @return
     */
    public static List<BasePojo> findByAnyFields(Class dtoClazz,
                                                 List<QueryCondition> conditions, String orderByFields, Map childFilter, Integer... splitPage) {
        Class pojoClass = BeanUtil.getPojoClassByDto(dtoClazz);
        // An unmapped DTO class returns an empty list rather than null.
        List<BasePojo> retList = new ArrayList<BasePojo>();
        if (pojoClass != null) {
            PersistenceCrudManager pcm = PersistenceFactory.getInstance();
            // splitPage goes straight to the persistence layer; each returned row becomes a new
            // DTO with its children loaded, in the order the rows come back.
            List pojoObjList = pcm.findByAnyFields(pojoClass, conditions, orderByFields, splitPage);
            pojoObjList.forEach(pojoObj -> {
                BasePojo dtoObj = (BasePojo) BeanFactory.getObject(dtoClazz);
                BeanUtil.bean2Bean(pojoObj, dtoObj);
                recurFindDto(dtoObj, childFilter);
                retList.add(dtoObj);
            });
        }

        return retList;
    }

    /**
     * 递归查找子对象及扩展信息
     *
     * @param dtoObj
     */
    public static void recurFindDto(BasePojo dtoObj, Map childFilter) {
        Field[] fields = dtoObj.getClass().getDeclaredFields();
        for (Field field : fields) {
            String strFieldType = field.getType().getSimpleName();
            if ("Map".equalsIgnoreCase(strFieldType)) {
                if (StringUtil.isNotEmpty(BeanUtil.getExpandFieldType(field))) {
                    String expandType = BeanUtil.getExpandFieldType(field);
                    String uuid = (String) BeanUtil.getProperty(dtoObj, "uuid");
                    // Extension fields are loaded only once the DTO has a uuid; otherwise the
                    // field keeps its current value.
                    if (!StringUtil.isEmpty(uuid) && !StringUtil.isEmpty(expandType)) {
                        Map expandField = ExpandFieldHelper.getExpandFields(expandType, uuid);
                        BeanUtil.setProperty(dtoObj, field.getName(), expandField);
                    }
                }
            } else if ("List".equalsIgnoreCase(strFieldType)) {
                // A List field is a child collection only when BeanUtil finds a foreign-key
                // mapping on it; the element class is read from the field's generic declaration,
                // so the field must be declared with a type argument.
                if (BeanUtil.getFkByMappingBasePojo(field) != null) {
                    Class subDtoClass = (Class) ((ParameterizedTypeImpl) field
                            .getGenericType()).getActualTypeArguments()[0];
                    Class subPojoClass = BeanUtil
                            .getPojoClassByDto(subDtoClass);
                    if (subPojoClass != null) {
                        // The condition maps the child's foreign-key column to the parent's mapped
                        // property value; childFilter is merged in afterwards, so a filter entry
                        // with the same key replaces the foreign-key condition.
                        Map mapCon = new HashMap();
                        mapCon.put(BeanUtil.getFkByBasePojo(field), BeanUtil
                                .getProperty(dtoObj, BeanUtil
                                        .getFkByMappingBasePojo(field)));
                        mapCon.putAll(childFilter);
                        PersistenceCrudManager pcm = PersistenceFactory
                                .getInstance();
                        List subPojoLsts = pcm.findByAnyFields(subPojoClass,
                                mapCon, null);
                        List subDtoLsts = new ArrayList();
                        for (Object pojoItem : subPojoLsts) {
                            BasePojo dtoItem = (BasePojo) BeanFactory
                                    .getObject(subDtoClass);
                            BeanUtil.bean2Bean(pojoItem, dtoItem);
                            subDtoLsts.add(dtoItem);
                            recurFindDto(dtoItem, childFilter);
                        }
                        // An empty result leaves the field as it was instead of setting an empty
                        // list.
                        if (ListUtil.isNotEmpty(subDtoLsts))
                            BeanUtil.setProperty(dtoObj, field.getName(), subDtoLsts);
                    }
                }
            } else if ("BaseBean".equalsIgnoreCase(strFieldType)) {
                // A single related object is read like a child list, but childFilter is not merged
                // into its condition.
                if (BeanUtil.getFkByMappingBasePojo(field) != null) {
                    Class subDtoClass = (Class) ((ParameterizedTypeImpl) field
                            .getGenericType()).getActualTypeArguments()[0];
                    Class subPojoClass = BeanUtil
                            .getPojoClassByDto(subDtoClass);
                    Map mapCon = new HashMap();
                    mapCon.put(BeanUtil.getFkByBasePojo(field), BeanUtil
                            .getProperty(dtoObj, BeanUtil
                                    .getFkByMappingBasePojo(field)));
                    PersistenceCrudManager pcm = PersistenceFactory
                            .getInstance();
                    List subPojoLsts = pcm.findByAnyFields(subPojoClass,
                            mapCon, null);

                    // Only the first matching row is used for a single-bean child. Without one
                    // the field keeps its prior value.
                    if (ListUtil.isEmpty(subPojoLsts))
                        continue;
                    Object pojoItem = subPojoLsts.get(0);
                    BasePojo dtoItem = (BasePojo) BeanFactory
                            .getObject(subDtoClass);
                    BeanUtil.bean2Bean(pojoItem, dtoItem);
                    recurFindDto(dtoItem, childFilter);
                    BeanUtil.setProperty(dtoObj, field.getName(), dtoItem);
                }
            }
        }
    }

    /**
     * 级联删除dto对象数据
     *
     * @param dtoClass
     * @param allUuids
     */
    public static void casecadeDelete(Class dtoClass, List allUuids,
                                      boolean isVoid) {
        // An empty or null uuid list ends the recursion, which is how a branch without children
        // stops.
        if (ListUtil.isEmpty(allUuids)) return;
        // Uuids are split into sublists of up to 500 so each generated IN clause stays bounded;
        // 1200 uuids give chunks of 500, 500 and 200.
        List batchList = ListUtil.splitAsList(allUuids, 500);
        for (Object subList : batchList) {
            List<String> uuids = (List<String>) subList;
            PojoMapping pojomapping = (PojoMapping) dtoClass
                    .getAnnotation(PojoMapping.class);
            // Without a PojoMapping annotation the DTO class itself serves as the persistence
            // class.
            Class pojoClass = dtoClass;
            if (StringUtil.isNotEmpty(pojomapping)) {
                pojoClass = BeanFactory.getClass(pojomapping.PojoClass());
            }
            String strPk = BeanUtil.getPKByBasePojo(dtoClass);
            Field[] fields = dtoClass.getDeclaredFields();
            for (Field field : fields) {
                String strFieldType = field.getType().getSimpleName();
                if ("List".equalsIgnoreCase(strFieldType)) {
                    // 如果字段或对应的java属性字段上有注解，才认为是级联对象。否则不认为是级联对象
                    CascadeChilds cascadeAnno = field
                            .getAnnotation(CascadeChilds.class);
                    // Only child lists whose CascadeChilds annotation enables cascadeDelete are
                    // followed; other children are left in place.
                    if (cascadeAnno != null && cascadeAnno.cascadeDelete()) {
                        String fkMapping = "";
                        fkMapping = cascadeAnno.FK();
                        List<String> lstFkMapping = StringUtil.splitAsList(fkMapping,
                                "|");
                        String strFk = lstFkMapping.get(0);

                        Class dtoSubClass = BeanUtil.getSubDtoClass(field);
                        Class subPojoClass = BeanUtil
                                .getPojoClassByDto(dtoSubClass);
                        PersistenceCrudManager pcm = PersistenceFactory
                                .getInstance();

                        // 查询子表数据uuid列表
                        DAOMeta dao = new DAOMeta();

                        // The parent-side property of the FK mapping becomes a column name; when
                        // it is the primary key, child rows are selected directly by the given
                        // uuids, otherwise a subquery first reads that column from the parent
                        // table for those uuids.
                        String strLogicPk = StringUtil.underlineAndRemoveCamel(lstFkMapping.get(1));
                        if (strPk.equalsIgnoreCase(strLogicPk)) {
                            dao.setStrSql("select " + strPk + " from "
                                    + BeanUtil.getTableNameByPojoClass(subPojoClass).toLowerCase()
                                    + " where " + StringUtil.underlineAndRemoveCamel(strFk)
                                    + " in " +
                                    "("
                                    + StringUtil.joinForSqlIn(uuids, ",")
                                    + ")"
                            );

                        } else {
                            dao.setStrSql("select "
                                    + strPk
                                    + " from "
                                    + BeanUtil.getTableNameByPojoClass(subPojoClass).toLowerCase()
                                    + " where "
                                    + StringUtil.underlineAndRemoveCamel(strFk)
                                    + " in "
                                    + "(select "
                                    + strLogicPk
                                    + " from "
                                    + BeanUtil.getTableNameByPojoClass(pojoClass).toLowerCase()
                                    + " where "
                                    + strPk
                                    + " in ("
                                    + StringUtil.joinForSqlIn(uuids, ",")
                                    + "))"
                            );
                        }
                        // Each result row is a map whose uuid entry is collected, so the selected
                        // key column must come back under the key uuid.
                        List lstSubUuidsMap = pcm.findByNativeSQL(dao);
                        List lstSubUuids = new ArrayList();
                        if (ListUtil.isNotEmpty(lstSubUuidsMap)) {
                            for (Object aLstSubUuidsMap : lstSubUuidsMap) {
                                Map item = (Map) aLstSubUuidsMap;
                                lstSubUuids.add(item.get("uuid"));
                            }
                        }
                        // Children are deleted recursively before this chunk's own rows, so the
                        // deepest descendants go first.
                        casecadeDelete(dtoSubClass, lstSubUuids, isVoid);
                    }
                } else if ("Map".equalsIgnoreCase(strFieldType)) {

                    if (StringUtil.isNotEmpty(BeanUtil.getExpandFieldType(field))) {
                        // Extension data for the whole chunk is removed by uuid, whatever the
                        // extension type.
                        ExpandFieldHelper.delExpandFields(uuids);
                    }
                }
            }
            // 删除自身数据
            PersistenceCrudManager pcm = PersistenceFactory.getInstance();
            // The chunk's own rows are deleted last, by primary-key column, with isVoid passed
            // through to the persistence layer.
            pcm.batchDeleteByNativeSQL(pojoClass, strPk, uuids, isVoid);
        }
    }

    /**
     * Reads the same view entry as getDtoMap, but from an already extracted view map, and converts
     * it into an instance of the named DTO class.
     */
    public static <T extends BasePojo> T getDtoFromMap(Map viewMap, String dtoClass) {
        String mainTabName = StringUtil
                .capFirst(BeanFactory.getClass(dtoClass).getSimpleName(), false);
        Map mapInput = (Map) viewMap.get(mainTabName);
        // 生成dto类对象
        return (T) BeanUtil.map2Dto(mapInput, BeanFactory.getClass(dtoClass));
    }

    /**
     * Uniqueness check before an add: the DTO's current values of all listed fields form one
     * combined condition, so a conflict means an existing row matches every listed field at once.
     */
    public static void commonAddValidation(BasePojo dtoObj, List lstValidateFields, String modulePath) {
        if (ListUtil.isNotEmpty(lstValidateFields)) {
            Map mapParas = new HashMap();
            for (Object lstValidateField : lstValidateFields) {
                String field = (String) lstValidateField;
                mapParas.put(field, BeanUtil.getProperty(dtoObj, field));
            }
            List lstExists = PersistenceFactory.getInstance().findByAnyFields(BeanUtil.getPojoClassByDto(dtoObj.getClass()), mapParas, null);
            if (ListUtil.isNotEmpty(lstExists)) {
                List warMsgLst = new ArrayList();
                for (Object lstValidateField : lstValidateFields) {
                    String field = (String) lstValidateField;
                    // Each field name is translated through the module's resource path, and the
                    // joined names go into the error context under fields.
                    warMsgLst.add(I18NHelper.getI18NStr(field, modulePath + "/layout/resources/resource"));
                }
                String warnMsg = StringUtil.joinList(warMsgLst, ",");
                Map mapWarnMsg = new HashMap();
                mapWarnMsg.put("fields", warnMsg);
                throw new BizException("SCDP_UNIQUE_VALIDATE_ADD_ERROR", mapWarnMsg);
            }
        }
    }

    /**
     * Optimistic-lock check before a modify: the stored row must exist and its tblVersion must
     * equal the DTO's.
     */
    public static void commonModifyValidation(BasePojo dtoObj) {
        String uuid = (String) BeanUtil.getProperty(dtoObj, "uuid");
        Object objInDB =
                PersistenceFactory.getInstance().findByPK(BeanUtil.getPojoClassByDto(dtoObj.getClass()), uuid);
        if (StringUtil.isEmpty(objInDB)) {
            throw new BizException("DATA_NOT_EXISTS");
        } else {
            // The DTO is marked as an update, so a later cascadeSave routes it to batchUpdate.
            BeanUtil.setProperty(dtoObj, "editflag", "*");

            // Both versions go through replaceNull before comparing, so a missing version on both
            // sides counts as equal; on a mismatch the stored updater and update time are
            // reported.
            String verInDB = StringUtil.replaceNull(BeanUtil.getProperty(objInDB, "tblVersion"));
            String verInUI = StringUtil.replaceNull(BeanUtil.getProperty(dtoObj, "tblVersion"));
            String updateFlag = (String) BeanUtil.getProperty(dtoObj, "editflag");
            if ("*".equals(updateFlag)) {
                if (!verInDB.equals(verInUI)) {
                    Map contextMap = new HashMap();
                    contextMap.put("updateBy", BeanUtil.getProperty(objInDB, "updateBy"));
                    contextMap.put("updateTime", BeanUtil.getProperty(objInDB, "updateTime"));
                    throw new BizException("DATA_HAS_BEEN_MODIFIED", contextMap);
                }
            }
        }
    }
}
