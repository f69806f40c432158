package com.pellatec.qmcg.model;

/**
 * 查询新闻参数
 *
 */
public class QueryNewsParameters extends Parameters {

    /**
     * 页索引
     */
    public int page=-1;

    /**
     * 页大小
     */
    public int pageSize=-1;

    /**
     * 新闻类型
     */
    public int typeId=-1;
}
