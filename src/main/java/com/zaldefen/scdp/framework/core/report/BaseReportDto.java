/*
 * Supplies a report's table as a two-dimensional array whose first row holds column names. Every
 * accessor calls init first, which loads the array once from the BaseReportService bean that the
 * subclass names, keyed by the queryKey parameter.
 */
package com.zaldefen.scdp.framework.core.report;

import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.fr.base.Parameter;
import com.fr.data.AbstractTableData;

public abstract class BaseReportDto extends AbstractTableData {


    //实现该方法，返回报表后台查询业务Bean名称
    public abstract String getService();

    //实现该方法，存储静态数据
    public abstract Object[][] getStaticData();

    private Object[][] data;

    //缺省构造方法
    public BaseReportDto() {
        // The false argument checks for BeanFactory without initializing it; if it is missing,
        // static data is loaded at once and no queryKey parameter is declared.
        try {
            //检测WEB容器是否启动
            Class.forName("com.zaldefen.scdp.framework.core.spring.BeanFactory", false, this.getClass().getClassLoader());

            //生成缺省参数
            parameters = new Parameter[]{
                    new Parameter("queryKey")
            };
        }
        catch (ClassNotFoundException e) {
            //获取静态数据
            data = getStaticData();
        }
    }

    public int getColumnCount() {
        init();
        return data[0].length;
    }


    @Override
    public String getColumnName(int columnIndex) {
        init();
        return data[0][columnIndex].toString();
    }

    @Override
    public int getRowCount() {
        init();
        // Row 0 holds the headers, so a 3-row array gives 2 rows, and getValueAt(0, c) reads
        // data[1][c].
        return data.length - 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        init();
        return data[rowIndex + 1][columnIndex];
    }


    public void init() {
        //如果已有数据或为静态数据，则不需要执行查询
        if (data != null) {
            return;
        }
        //获取URL中传递的Key
        String key = parameters[0].getValue().toString();
        //获取真实的报表数据
        BaseReportService rs = (BaseReportService) BeanFactory.getBean(getService());
        data = rs.getReportData(key);
    }

}
