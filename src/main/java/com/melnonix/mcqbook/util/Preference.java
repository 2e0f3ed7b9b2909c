package com.melnonix.mcqbook.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's study preferences in memory: the chosen board and units. McqApplication fills it from
 * the shared preferences at start, and an account sync refills the units.
 */
public final class Preference {

    public final static Preference instance = new Preference();

    private Long boardId;
    private List<Long> unitIds = new ArrayList<>();

    private Preference() {
        super();
    }

    public Long getBoardId() {
        return boardId;
    }

    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }

    public List<Long> getUnitIds() {
        return unitIds;
    }

    public void addUnitId(Long unitId) {
        unitIds.add(unitId);
    }

    public void removeAllUnitId() {
        unitIds = new ArrayList<>();
    }
}
