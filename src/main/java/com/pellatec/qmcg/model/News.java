/*
 * Holds one news item and builds it from a ContentValues row through SafeContentValues, reading
 * columns such as TITLE, NCONTENT, CONTENTTOINDEX and CLICK, with defaults for missing keys.
 * Unlike Issue, a missing send or edit time defaults to the current time rather than null, so
 * callers can format either one without a null check. Both dates are parsed with the pattern
 * yyyy/MM/dd HH:mm:ss.
 */
package com.pellatec.qmcg.model;

import android.content.ContentValues;

import com.pellatec.content.SafeContentValues;

import java.io.Serializable;
import java.util.Date;

/**
 * 新闻类
 *
 */
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 新闻id
     */
    public int id=-1;

    /**
     * 类型id
     */
    public int typeId=-1;

    /**
     * 标题
     */
    public String title="";

    /**
     * 图片
     */
    public String imageUrl="";

    /**
     * 内容摘要
     */
    public String contentAbstract="";

    /**
     * 内容，新闻页面的html
     */
    public String content="";

    /**
     * 点击次数
     */
    public int clicks=0;

    /**
     * 发送时间
     */
    public Date sendTime;

    /**
     * 编辑时间
     */
    public Date editTime;

    public static News get(ContentValues cv){
        SafeContentValues data=new SafeContentValues(cv);
        News ret=new News();
        ret.id=data.getAsInteger("ID", -1);
        ret.typeId=data.getAsInteger("TYPEID", -1);
        ret.title=data.getAsString("TITLE", "");
        ret.imageUrl=data.getAsString("IMAGETOINDEX", "");
        ret.content=data.getAsString("NCONTENT", "");
        ret.contentAbstract=data.getAsString("CONTENTTOINDEX", "");
        ret.clicks=data.getAsInteger("CLICK", 0);
        ret.sendTime=data.getAsDate("SENDTIME", new Date(),"yyyy/MM/dd HH:mm:ss");
        ret.editTime=data.getAsDate("EDITETIME", new Date(),"yyyy/MM/dd HH:mm:ss");
        // A row without a non-negative ID yields null, so callers must check the return value.
        if(ret.id<0){
            ret=null;
        }
        return ret;
    }
}
