package com.pellatec.qmcg.model;

import com.pellatec.qmcg.data.ServiceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询新闻结果
 *
 */
public class NewsResult extends ServiceResult {
    /**
     * 总记录行数
     */
    public int total=0;

    /**
     * 返回记录列表
     */
    public List<News> items=new ArrayList<News>();
}
