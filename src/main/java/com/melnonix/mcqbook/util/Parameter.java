/*
 * Holds, as one shared mutable singleton, the filters picked for the current question request:
 * drawer action, board, unit, academy, year, subject and chapter ids, quantity, paper id and a
 * submitted flag. Screens fill it in through the setters and the add/remove methods. HttpUrl reads
 * the drawer action to choose endpoints, and getParams turns the filled-in values into request
 * parameters. reset clears part of the selection.
 */
package com.melnonix.mcqbook.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Parameter {

    public final static Parameter instance = new Parameter();

    private String drawerAction;
    private Long boardId;
    private Long academyId;
    private Long unitId;
    private Integer year;
    private List<Long> subjectIds = new ArrayList<>();
    private List<Long> chapterIds = new ArrayList<>();
    private Integer qty;
    private Long paperId;
    /**
     * This field is package-private, so classes in this package can read or set it directly as
     * well as through the accessors.
     */
    boolean isSubmitted = false;

    private Parameter() {
        super();
    }

    /**
     * boardId, unitId and paperId are left unchanged, so they keep appearing in getParams after a
     * reset. The lists are replaced rather than cleared, so lists obtained earlier from the
     * getters keep their contents.
     */
    public void reset() {

        drawerAction = null;
        academyId = null;
        year = null;
        subjectIds = new ArrayList<>();
        chapterIds = new ArrayList<>();
        qty = null;
        isSubmitted = false;
    }

    /**
     * Adds an entry only for non-null values and non-empty lists, so a fresh instance yields an
     * empty map. Lists are joined with commas; for example, subjectIds [3, 7] gives "subject-ids"
     * = "3,7".
     */
    public HashMap<String, String> getParams() {

        HashMap<String, String> params = new HashMap<>();

        if (boardId != null) {
            params.put("board-id", boardId.toString());
        }

        if (unitId != null) {
            params.put("unit-id", unitId.toString());
        }

        if (academyId != null) {
            params.put("academy-id", academyId.toString());
        }

        if (year != null) {
            params.put("year", year.toString());
        }

        if (subjectIds.size() > 0) {

            params.put("subject-ids", TextUtils.join(",", subjectIds));
        }

        if (chapterIds.size() > 0) {

            params.put("chapter-ids", TextUtils.join(",", chapterIds));
        }

        if (qty != null) {
            params.put("qty", qty.toString());
        }

        if (paperId != null) {
            params.put("paper-id", paperId.toString());
        }

        return params;
    }

    public String getDrawerAction() {
        return drawerAction;
    }

    public void setDrawerAction(String drawerAction) {
        this.drawerAction = drawerAction;
    }

    public Long getBoardId() {
        return boardId;
    }

    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }

    public Long getAcademyId() {
        return academyId;
    }

    public void setAcademyId(Long academyId) {
        this.academyId = academyId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public List<Long> getSubjectIds() {
        return subjectIds;
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference are shared.
     */
    public void setSubjectIds(List<Long> subjectIds) {
        this.subjectIds = subjectIds;
    }

    public List<Long> getChapterIds() {
        return chapterIds;
    }

    @Deprecated
    public Integer getQty() {
        return qty;
    }

    @Deprecated
    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public Long getPaperId() {
        return paperId;
    }

    public void setPaperId(Long paperId) {
        this.paperId = paperId;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    /**
     * Duplicates are ignored and first-insertion order is kept. contains compares Long values by
     * equals, not by identity.
     */
    public void addSubjectId(Long subjectId) {

        if (!subjectIds.contains(subjectId)) {
            subjectIds.add(subjectId);
        }
    }

    /**
     * Because the argument is a Long, remove resolves to remove(Object) and deletes by value, not
     * to remove(int) by index.
     */
    public void removeSubjectId(Long subjectId) {

        if (subjectIds.contains(subjectId)) {
            subjectIds.remove(subjectId);
        }
    }

    /**
     * Returns the new empty list; any list handed out before keeps its old ids.
     */
    public List<Long> clearSubjectIds() {
        return subjectIds = new ArrayList<>();
    }

    public void addChapterId(Long chapterId) {

        if (!chapterIds.contains(chapterId)) {

            chapterIds.add(chapterId);
        }
    }

    public void removeChapterId(Long chapterId) {

        if (chapterIds.contains(chapterId)) {

            chapterIds.remove(chapterId);
        }
    }

    public List<Long> clearChapterIds() {

        return chapterIds = new ArrayList<>();
    }
}
