package com.pellatec.widget.field;

/**
 * 字段属性
 */
public enum FieldInputType {
    /**
     * 全部数据
     */
    All,
    /**
     * 身份证号
     */
    IdentityId,
    /**
     * 电话号
     */
    Phone,
    /**
     * 数值
     */
    Number,
    /**
     * 密码
     */
    Password,
}
