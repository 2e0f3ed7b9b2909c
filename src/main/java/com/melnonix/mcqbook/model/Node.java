/*
 * Builds a tree of nodes recursively from JSON: each object in "children" becomes a Node whose
 * parent points back here, so one call builds the whole subtree. A Node can also wrap a Unit as a
 * top-level entry that holds only the unit id and name. Flags are set from whether a key holds a
 * non-null value. The time checks compare start and last against a server time that
 * updateServerTime advances.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Node {
    Node parent = null;
    Long parentId;
    Long id;
    boolean hasSchedule = false;
    Date dateTimeServer;
    Date dateTimeStart;
    Date dateTimeLast;
    boolean isLeaf = false;
    boolean isApplied = false;
    Long unitId;
    List<Node> children = new ArrayList<>();
    String name;

    /**
     * Only unitId and name are set; id, the dates and parentId stay null, and isLeaf is false.
     */
    public Node(Unit unit) {
        this.unitId = unit.getId();
        this.name = unit.getName();
    }

    public Node(JSONObject j) {
        try {
            this.id = j.getLong("id");
            this.name = Html.fromHtml(j.getString("name")).toString();
            if (!j.isNull("hasSchedule")) {
                this.hasSchedule = true;
            }
            if (!j.isNull("dateTimeServer")) {
                this.dateTimeServer = new Date(j.getLong("dateTimeServer"));
            }
            if (!j.isNull("dateTimeStart")) {
                this.dateTimeStart = new Date(j.getLong("dateTimeStart"));
            }
            if (!j.isNull("dateTimeLast")) {
                this.dateTimeLast = new Date(j.getLong("dateTimeLast"));
            }
            // isLeaf, like hasSchedule and isApplied, becomes true for any non-null value; the
            // value itself is not read.
            if (!j.isNull("isLeaf")) {
                this.isLeaf = true;
            }
            if (!j.isNull("isApplied")) {
                this.isApplied = true;
            }
            if (!j.isNull("parentId")) {
                this.parentId = j.getLong("parentId");
            }
            if (!j.isNull("unitId")) {
                this.unitId = j.getLong("unitId");
            }
            // has() is used here, so a children key that is present but null throws at
            // getJSONArray and ends parsing, and the children list stays as built so far.
            if (j.has("children")) {
                JSONArray jArray = j.getJSONArray("children");
                for (int i = 0; i < jArray.length(); i++) {
                    // j is reused for the child object; the parent object is not read after this
                    // loop.
                    j = jArray.getJSONObject(i);
                    Node node = new Node(j);
                    // Each child gets its parent link before insertion, so getParent works upward
                    // from any depth. A child whose own parse fails is still added with its fields
                    // partly set.
                    node.setParent(this);
                    this.children.add(node);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public String toString() {
        return this.name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public boolean isLeaf() {
        return this.isLeaf;
    }

    public boolean isApplied() {
        return this.isApplied;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public Long getUnitId() {
        return this.unitId;
    }

    public Node getParent() {
        return this.parent;
    }

    public void setParent(Node node) {
        this.parent = node;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void addChildren(Node node) {
        this.children.add(node);
    }

    /**
     * The bounds are strict: with start 10:00 and last 11:00, server 10:30 gives true and server
     * 10:00 gives false.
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

    public void updateServerTime(long milliseconds) {
        // A node without a server time is left unchanged, so this can run over every node of a
        // tree.
        if (dateTimeServer != null) {
            dateTimeServer.setTime(dateTimeServer.getTime() + milliseconds);
        }
    }
}
