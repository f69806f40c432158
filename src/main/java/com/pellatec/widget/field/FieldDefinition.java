/*
 * Mutable, serializable description of one form field: its key and form name, primary and foreign
 * key flags, display type and input type, length limits, default value, group, selection items and
 * dependency on another field's value. Every member is public and unchecked; FieldSchema reads
 * key, group, isPrimary and isForeign.
 */
package com.pellatec.widget.field;

import java.io.Serializable;
import java.util.List;

/**
 * 字段结构
 */
public class FieldDefinition implements Serializable {

    /**
     * A fixed version lets stored instances deserialize across builds while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 字段名
     */
    public String key;
    /**
     * 字段名
     */
    public String formName;
    /**
     * 是否主键
     */
    public boolean isPrimary = false;

    /**
     * 是否是外键
     */
    public boolean isForeign = false;
    /**
     * 数据类型
     */
    public FieldType fieldType;
    /**
     * 输入类型
     */
    public FieldInputType inputType = FieldInputType.All;
    /**
     * 提示文本
     * 用于显示在输入框里
     */
    public String hint;
    /**
     * 是否必填
     */
    public boolean required = false;
    /**
     * 是否可见
     */
    public boolean visible = true;
    /**
     * 最小值
     */
    public int minLength = -1;
    /**
     * 最大值
     */
    public int maxLength = -1;
    /**
     * 默认值
     */
    public Object defaultValue;

    public String inputFilter;
    /**
     * 分组ID
     */
    public int group = 0;
    /**
     * 依赖含有值
     */
    public Object dependencyValue;

    /**
     * 依赖字段含有值时显示
     */
    public String dependency;

    /**
     * 候选项及名称
     */
    public List<FieldSelectionItem> selectionItems;

    /**
     * 表单输入检查
     */
    public String verifyScript;

    /**
     * 字段关键值到表单字段映射。
     */
    public String keyValue;

}
