/*
 * Ordered list of field definitions that also remembers which entry is the primary field and which
 * is the foreign field, and answers group queries. The overridden single-element add methods
 * record a field whose isPrimary or isForeign flag is set, and a later flagged field replaces an
 * earlier one. The overridden remove methods clear a reference only when that same instance leaves
 * the list. Group queries rescan the whole list on each call.
 */
package com.pellatec.widget.field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FieldSchema extends ArrayList<FieldDefinition> {

    /**
     * Last field added with isPrimary set; it is null until one is added and again after that
     * instance is removed.
     */
    protected FieldDefinition mFieldPrimaryField;

    protected FieldDefinition mFieldForeignField;

    /**
     * Collects distinct group values in a list and counts them, so groups 0, 2, 0 give 2 and an
     * empty schema gives 0.
     */
    public int getGroupCount() {
        int count = size();
        List<Integer> groupIdList = new ArrayList<>();
        FieldDefinition field;
        for (int i = 0; i < count; i++) {
            field = get(i);
            if (!groupIdList.contains(field.group)) {
                groupIdList.add(field.group);
            }
        }
        return groupIdList.size();
    }

    /**
     * The same distinct scan, sorted ascending, so groups 2, 0, 2 give [0, 2].
     */
    public List<Integer> getGroupIds() {
        int count = size();
        List<Integer> groupIdList = new ArrayList<>();
        FieldDefinition field;
        for (int i = 0; i < count; i++) {
            field = get(i);
            if (!groupIdList.contains(field.group)) {
                groupIdList.add(field.group);
            }
        }
        Collections.sort(groupIdList);
        return groupIdList;
    }

    /**
     * Returns this schema itself, so adds and removes made through the result still pass through
     * the overrides below.
     */
    public List<FieldDefinition> getFields() {
        return this;
    }

    /**
     * Keeps list order; a group that no field uses gives an empty list.
     */
    public List<FieldDefinition> getFields(int groupId) {
        int count = size();
        List<FieldDefinition> fields = new ArrayList<>();
        FieldDefinition field;
        for (int i = 0; i < count; i++) {
            field = get(i);
            if (field.group == groupId) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Returns the first entry whose key equals the argument, or null when none does.
     */
    public FieldDefinition getField(String key) {
        int count = size();
        FieldDefinition field;
        for (int i = 0; i < count; i++) {
            field = get(i);
            if (field.key.equals(key)) {
                return field;
            }
        }
        return null;
    }

    public FieldDefinition getPrimaryField() {
        return mFieldPrimaryField;
    }

    public FieldDefinition getForeignField() {
        return mFieldForeignField;
    }

    @Override
    public boolean add(FieldDefinition object) {
        if (object.isPrimary) {
            mFieldPrimaryField = object;
        }
        if (object.isForeign) {
            mFieldForeignField = object;
        }
        return super.add(object);
    }

    @Override
    public void add(int index, FieldDefinition object) {
        if (object.isPrimary) {
            mFieldPrimaryField = object;
        }
        if (object.isForeign) {
            mFieldForeignField = object;
        }
        super.add(index, object);
    }

    @Override
    public FieldDefinition remove(int index) {
        // The entry is read before removal so it can be compared with the tracked references.
        FieldDefinition object = get(index);
        if (object == mFieldPrimaryField) {
            mFieldPrimaryField = null;
        }
        if (object == mFieldForeignField) {
            mFieldForeignField = null;
        }
        return super.remove(index);
    }

    @Override
    public boolean remove(Object object) {
        if (object == mFieldPrimaryField) {
            mFieldPrimaryField = null;
        }
        if (object == mFieldForeignField) {
            mFieldForeignField = null;
        }
        return super.remove(object);
    }

}
