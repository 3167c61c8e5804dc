/*
 * Models one teaching tab whose identity is only its string id. equals and hashCode use the id
 * alone, so two spaces with the same type and relevance id match even if their names or sort
 * differ.
 */
package com.talnetec.zytec.ui.teaching.model;

import android.text.TextUtils;

import com.talnetec.zytec.model.BaseModel;

/**
 * One tab of the teaching pager. The id is "type_relevanceId" (e.g. "course_5"), unique across
 * types; it is the fragment tag and the database key.
 */
public class TSpace extends BaseModel {
    private String id;
    private String type;
    private long relevanceId;
    private String name;
    private String displayName;
    private String categoryName;
    private int sort;
    private boolean locked;
    /**
     * Starts true for both constructors.
     */
    private boolean draggable = true;
    private boolean hasAdded;

    public TSpace() {
    }

    public TSpace(long relevanceId, String name, String type, int sort, boolean hasAdded) {
        // For type "teacher" and relevanceId 12 this builds "teacher_12"; the no-arg constructor
        // leaves id null.
        this.id = type + "_" + relevanceId;
        this.relevanceId = relevanceId;
        this.name = name;
        this.displayName = name;
        this.type = type;
        this.sort = sort;
        this.hasAdded = hasAdded;
    }

    public String getId() {
        return id;
    }

    /**
     * "recommend", "course" or "teacher".
     */
    public String getType() {
        return type;
    }

    public long getRelbevanceId() {
        return relevanceId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // Falls back to name when displayName is null or empty.
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean hasAdded() {
        return hasAdded;
    }

    public void setHasAdded(boolean hasAdded) {
        this.hasAdded = hasAdded;
    }

    @Override
    public boolean equals(Object o) {
        // A space with a null id equals nothing, not even itself, while hashCode gives it 0.
        return o instanceof TSpace && id != null && id.equals(((TSpace) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
