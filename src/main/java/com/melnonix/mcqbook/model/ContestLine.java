/*
 * Models a two-level contest listing: a ContestLine built from a Unit is a non-leaf group, and
 * ones parsed from JSON are leaves added beneath it with addChildren. Leaves carry a unit,
 * schedule times and a paper id. The time checks compare start and last against a server clock
 * that updateServerTime moves forward, so those checks follow elapsed time without a new fetch.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class ContestLine {
    boolean isLeaf = false;
    boolean hasSchedule = false;
    Date dateTimeServer;
    Date dateTimeStart;
    Date dateTimeLast;
    boolean isApplied = false;
    Long paperId;
    Long unitId;
    String unitName;
    List<ContestLine> children = new ArrayList<>();
    String name;

    public ContestLine(JSONObject j) {
        try {
            // isLeaf is set first, so a leaf stays a leaf even if a later key fails and parsing
            // stops.
            this.isLeaf = true;
            this.name = Html.fromHtml(j.getString("name")).toString();
            this.unitId = j.getLong("unitId");
            this.unitName = Html.fromHtml(j.getString("unitName")).toString();
            // Only a non-null value matters and its content is not read, so any present value sets
            // the flag; isApplied below works the same way.
            if (!j.isNull("hasSchedule")) {
                this.hasSchedule = true;
            }
            if (!j.isNull("dateTimeServer")) {
                // Times arrive as epoch milliseconds.
                dateTimeServer = new Date(j.getLong("dateTimeServer"));
            }
            if (!j.isNull("dateTimeStart")) {
                dateTimeStart = new Date(j.getLong("dateTimeStart"));
            }
            if (!j.isNull("dateTimeLast")) {
                dateTimeLast = new Date(j.getLong("dateTimeLast"));
            }
            if (!j.isNull("paperId")) {
                this.paperId = j.getLong("paperId");
            }
            if (!j.isNull("isApplied")) {
                this.isApplied = true;
            }
        } catch (Exception ex) {

        }
    }

    public ContestLine(Unit unit) {
        this.unitId = unit.getId();
        this.name = unit.getName();
        this.isLeaf = false;
    }

    @Override
    public String toString() {
        return this.name + "(" + this.unitName + ")";
    }

    public String getName() {
        return name;
    }

    public boolean isLeaf() {
        return this.isLeaf;
    }

    public boolean isHasSchedule() {
        return this.hasSchedule;
    }

    public Date getDateTimeServer() {
        return this.dateTimeServer;
    }

    public Date getDateTimeStart() {
        return this.dateTimeStart;
    }

    public Date getDateTimeLast() {
        return this.dateTimeLast;
    }

    public boolean isApplied() {
        return this.isApplied;
    }

    public Long getPaperId() {
        return this.paperId;
    }

    public Long getUnitId() {
        return this.unitId;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public boolean hasExamToday() {
        return this.paperId != null;
    }

    public List<ContestLine> getChildren() {
        return children;
    }

    public void addChildren(ContestLine contestLine) {
        this.children.add(contestLine);
    }

    /**
     * Both bounds are strict: with start 10:00 and last 11:00, server 10:30 gives true, while
     * server exactly 10:00 or 11:00 gives false. All three dates must be set.
     */
    public boolean canApply() {
        return dateTimeStart.before(dateTimeServer) && dateTimeLast.after(dateTimeServer);
    }

    public boolean isExamTimeArrived() {
        return dateTimeServer.after(dateTimeStart);
    }

    public boolean isExamTimeExpired() {
        return dateTimeServer.after(dateTimeLast);
    }

    /**
     * Adds elapsed milliseconds to the server time in place; for example, 10:30 plus 60000 becomes
     * 10:31.
     */
    public void updateServerTime(long milliseconds) {
        dateTimeServer.setTime(dateTimeServer.getTime() + milliseconds);
    }
}
