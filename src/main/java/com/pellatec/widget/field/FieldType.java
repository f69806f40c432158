package com.pellatec.widget.field;

/**
 * 数据类型
 */
public enum FieldType {
    /**
     * 标题
     */
    Title,
    /**
     * 文本
     */
    Text,
    /**
     * 输入框
     */
    EditText,
    /**
     * 选择
     */
    Selection,
    /**
     * 复选
     */
    Multiselection,
    /**
     * 复选框
     */
    CheckBox,
    /**
     * 开关
     */
    Toggle,
    /**
     * 日期
     */
    DateTime,
    /**
     * 多媒体
     */
    Media,
    /**
     * 定位
     */
    Location,
    /**
     * 自定义对象
     */
    Object,
}
