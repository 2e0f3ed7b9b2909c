/*
 * Keeps the app's downloaded catalogue in one shared instance. The resolve methods parse JSON
 * responses into boards, units, subjects, academies, years, per-subject chapters, notices, contest
 * lines and model-test nodes. The getters filter these by the selection in Parameter, by the
 * preferred unit ids in Preference, or by the app mode. The contest and model-test resolvers look
 * up each page's Unit among those parsed by resolvePrimaryCache. A resolve that hits a parse error
 * stops there and keeps what it built before the error.
 */
package com.melnonix.mcqbook.util;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.McqApplication;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.BookActivity;
import com.melnonix.mcqbook.model.Academy;
import com.melnonix.mcqbook.model.Board;
import com.melnonix.mcqbook.model.Book;
import com.melnonix.mcqbook.model.Chapter;
import com.melnonix.mcqbook.model.ContestLine;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.model.Node;
import com.melnonix.mcqbook.model.Notice;
import com.melnonix.mcqbook.model.Subject;
import com.melnonix.mcqbook.model.Unit;
import com.melnonix.mcqbook.model.Year;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Cache {
    /**
     * It is created eagerly once, and the constructor is private, so every caller shares this
     * instance and its lists.
     */
    public static Cache instance = new Cache();

    private List<Notice> notices;
    private List<Board> boards;
    private List<Unit> units;
    private List<Academy> academys;
    private List<Subject> subjects;
    /**
     * Chapters are keyed by subject id; only resolveSecondaryCache fills this map, and nothing
     * clears it.
     */
    private Map<Long, List<Chapter>> subjectChapters;
    private List<Year> years;
    private List<Node> nodes;
    private List<ContestLine> contestLines;

    private Cache() {
        this.notices = new ArrayList<>();
        this.boards = new ArrayList<>();
        this.units = new ArrayList<>();
        this.academys = new ArrayList<>();
        this.subjects = new ArrayList<>();
        this.subjectChapters = new HashMap<>();
        this.years = new ArrayList<>();
        this.nodes = new ArrayList<>();
        this.contestLines = new ArrayList<>();
    }

    public void resolvePrimaryCache(String content) {
        // New lists replace the old ones before parsing, so a failure leaves a partly filled
        // catalogue rather than one mixed with earlier data. Notices, chapters, nodes and contest
        // lines are not reset here.
        this.boards = new ArrayList<>();
        this.units = new ArrayList<>();
        this.academys = new ArrayList<>();
        this.subjects = new ArrayList<>();
        this.years = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(content);
            // boards is the only required array; if it is missing, nothing else is parsed and all
            // five lists stay empty.
            JSONArray jArray = jo.getJSONArray("boards");
            JSONObject object;
            for (int i = 0; i< jArray.length(); i++) {
                object = jArray.getJSONObject(i);
                this.boards.add(new Board(object));
            }

            if (jo.has("units")) {
                jArray = jo.getJSONArray("units");
                for (int i = 0; i < jArray.length();i++) {
                    object = jArray.getJSONObject(i);
                    this.units.add(new Unit(object));
                }
            }

            if (jo.has("subjects")) {
                jArray = jo.getJSONArray("subjects");
                for (int i = 0; i< jArray.length(); i++) {
                    object = jArray.getJSONObject(i);
                    this.subjects.add(new Subject(object));
                }
            }

            if (jo.has("academys")) {
                jArray = jo.getJSONArray("academys");
                for (int i = 0; i < jArray.length(); i++) {
                    object = jArray.getJSONObject(i);
                    this.academys.add(new Academy(object));
                }
            }

            if (jo.has("years")) {
                jArray = jo.getJSONArray("years");
                for (int i = 0; i < jArray.length(); i++) {
                    object = jArray.getJSONObject(i);
                    this.years.add(new Year(object));
                }
            }

        } catch (Exception e) {
        }
    }

    public void resolveSecondaryCache(String content) {
        Long subjectId;
        List<Chapter> chapters;
        String key;
        try {
            JSONObject jo = new JSONObject(content);
            // Each key is a subject id written as a string, e.g. "12" mapping to that subject's
            // chapter array.
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                key = iterator.next();
                JSONArray ja = jo.getJSONArray(key);
                // A non-numeric key throws here and stops the loop, while subjects stored from
                // earlier keys keep their chapters.
                subjectId = Long.parseLong(key);
                chapters = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    chapters.add(new Chapter(subjectId, ja.getJSONObject(i)));
                }
                // put replaces only this subject's chapters; subjects absent from this response
                // keep what an earlier call stored.
                this.subjectChapters.put(subjectId, chapters);
            }
        } catch (Exception e) {
        }
    }

    public void resolveRegularCache(String response) {
        List<Notice> notices = new ArrayList<>();

        // Two fixed notices always lead the list, so an empty or failing response still yields
        // these two.
        notices.add(new Notice(R.drawable.menu, null));
        notices.add(new Notice(R.drawable.practice, BookActivity.class));

        if (response.length() > 0) {
            JSONObject jo;
            try {
                jo = new JSONObject(response);
                JSONArray jArray = jo.getJSONArray("cards");
                for (int i = 0 ; i < jArray.length() ; i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    notices.add(new Notice(object));
                }
            } catch (Exception e) {
            }
        }

        Cache.instance.setNotices(notices);
    }

    public void resolveContestCache(String response) {
        List<ContestLine> contestLines = new ArrayList<>();
        // An empty response skips parsing and stores an empty list, clearing the contest lines.
        if (response.length() > 0) {
            try {
                JSONObject jo = new JSONObject(response);
                Message message = new Message(jo);
                // An error message returns before setContestLines, so the previously stored lines
                // are kept.
                if (message.type == Message.ERROR) return;
                JSONArray jArray = jo.getJSONArray("pages");
                for (int i = 0;i < jArray.length();i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    // Pages are grouped by unit id: the first page of a unit creates a ContestLine
                    // for its Unit, and later pages of that unit are added as its children.
                    ContestLine contestLine, contestLineByUnitId = this.findContestLineByUnitId(contestLines, object.getLong("unitId"));
                    if (contestLineByUnitId == null) {
                        Unit unit = Cache.instance.getUnit(object.getLong("unitId"));
                        contestLine = new ContestLine(unit);
                        // A first page whose name is null is dropped along with its new group, so
                        // the next page of that unit starts a fresh group. For example, pages for
                        // unit 4 named null and then "A" give one group holding only "A".
                        if (!object.isNull("name")) {
                            contestLine.addChildren(new ContestLine(object));
                            contestLines.add(contestLine);
                        }
                    } else {
                        contestLineByUnitId.addChildren(new ContestLine(object));
                    }
                }
            } catch(Exception e) {
                // on error keep whatever lines were parsed so far
            }
        }

        Cache.instance.setContestLines(contestLines);
    }

    public void resolveModelTestCache(String response) {
        List<Node> unitNodes = new ArrayList<>();
        if (response.length() > 0) {
            try {
                JSONObject jo = new JSONObject(response);
                Message message = new Message(jo);
                // As with contest lines, an error message keeps the previous tree, and an empty
                // response stores an empty one.
                if (message.type == Message.ERROR) return;
                JSONArray ja = jo.getJSONArray("pages");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject pageInfo = ja.getJSONObject(i);
                    // Pages without a unit id cannot be grouped and are skipped.
                    if (! pageInfo.has("unitId") || pageInfo.isNull("unitId")) {
                        continue;
                    }
                    // The grouping matches the contest lines, except every page is kept: a unit's
                    // node is created on its first page, and that page becomes its first child.
                    Node n, nodeOfUnit = this.findNodeByUnitId(unitNodes, pageInfo.getLong("unitId"));
                    if (nodeOfUnit == null) {
                        Unit unit = Cache.instance.getUnit(pageInfo.getLong("unitId"));
                        n = new Node(unit);
                        Node node = new Node(pageInfo);
                        n.addChildren(node);
                        unitNodes.add(n);
                    } else {
                        nodeOfUnit.addChildren(new Node(pageInfo));
                    }
                }
            } catch(Exception e) {
                // on error keep whatever nodes were parsed so far
            }
        }

        Cache.instance.setTree(unitNodes);
    }

    private Node findNodeByUnitId(List<Node> unitNodes, Long unitId) {
        Node _node = null;
        // Here and in findContestLineByUnitId, the scan has no early exit and the last match wins;
        // with the grouping above, each unit has at most one entry anyway.
        for (Node n: unitNodes) {
            if (n.getUnitId().longValue() == unitId.longValue()) _node = n;
        }
        return _node;
    }

    private ContestLine findContestLineByUnitId(List<ContestLine> contestLines, Long unitId) {
        ContestLine _contestLine = null;
        for (ContestLine cl: contestLines) {
            if (cl.getUnitId().longValue() == unitId.longValue()) _contestLine = cl;
        }
        return _contestLine;
    }

    /**
     * A linear scan returns the last board with this id, or null if there is none; boardId must be
     * non-null because it is unboxed.
     */
    public Board getBoard(Long boardId) {
        Board _board = null;
        for (Board board: this.boards) {
            if (board.getId().longValue() == boardId.longValue()) _board = board;
        }
        return _board;
    }

    /**
     * The same last-match scan runs over units; the contest and model-test resolvers use it to
     * attach Units to their groups.
     */
    public Unit getUnit(Long unitId) {
        Unit _unit = null;
        for (Unit unit: this.units) {
            if (unit.getId().longValue() == unitId.longValue()) _unit = unit;
        }
        return _unit;
    }

    public Subject getSubject(Long subjectId) {
        Subject _subject = null;
        for (Subject subject: this.subjects) {
            if (subject.getId().longValue() == subjectId.longValue()) _subject = subject;
        }
        return _subject;
    }

    /**
     * Returns a new list on each call, empty for an unknown subject, holding the cached Chapter
     * objects themselves.
     */
    public List<Book> getChapters(Long subjectId) {
        List<Book> chapters = new ArrayList<>();
        List<Chapter> _chapters = this.subjectChapters.get(subjectId);
        if (_chapters != null) {
            for (Book chapter: _chapters) {
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    public Subject getAcademy(Long academyId) {
        return null;
    }

    /**
     * Returns the cache's own list; resolvePrimaryCache swaps in a new list rather than clearing
     * it, so a held reference keeps the old boards.
     */
    public List<Board> getBoards2() {
        return this.boards;
    }

    /**
     * Same board filter as getUnits(Board), but typed as Unit.
     */
    public List<Unit> getUnits2(Board board) {
        List<Unit> _units = new ArrayList<>();
        for (Unit unit: this.units) {
            if (unit.getBoardId().longValue() == board.getId().longValue()) {
                _units.add(unit);
            }
        }
        return _units;
    }

    /**
     * Drops repeated unit ids while keeping first occurrences in order, e.g. ids 3, 5, 3 give
     * units 3 and 5.
     */
    public List<Unit> getUnits() {
        List<Unit> _units = new ArrayList<>();
        Map<Long, Unit> unitMap = new HashMap<>();
        for (Unit unit: this.units) {
            if (! unitMap.containsKey(unit.getId())) {
                unitMap.put(unit.getId(), unit);
                _units.add(unit);
            }
        }
        return _units;
    }

    public List<Book> getBoards() {
        List<Book> books = new ArrayList<>();
        for (Board board : this.boards) {
            books.add(board);
        }
        return books;
    }

    // Get Boards based On User Preference Units
    public List<Book> getBoardsFilteredByPreferenceUnits() {
        List<Book> books = new ArrayList<>();
        // A board is added once for each preferred unit on it, and null is added when a unit's
        // board id matches no board.
        for (Unit unit : this.units) {
            for (Long unitId: Preference.instance.getUnitIds()) {
                if (unit.getId().longValue() == unitId.longValue()) {
                    books.add(this.getBoard(unit.getBoardId()));
                }
            }
        }
        // The HashSet drops repeated boards and repeated nulls, but the returned order is the
        // set's iteration order, not the order of the units.
        Set<Book> hs = new HashSet<>(books);
        books.clear();
        books.addAll(hs);

        return books;
    }

    public List<Book> getUnits(Board board) {
        List<Book> books = new ArrayList<>();
        for (Unit unit : this.units) {
            if (unit.getBoardId().longValue() == board.getId().longValue()) {
                books.add(unit);
            }
        }
        return books;
    }

    /**
     * A unit is added once for each matching id, so a repeated id in unitIds repeats the unit; the
     * order follows the cached units, not unitIds.
     */
    public List<Book> getUnits(Board board, List<Long> unitIds) {
        List<Book> books = new ArrayList<>();
        for (Book book: this.getUnits(board)) {
            for (Long id: unitIds) {
                if (((Unit) book).getId().longValue() == id.longValue()) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    /**
     * Keeps preference order and adds null for any preferred id missing from the cache.
     */
    public List<Book> getPreferenceWiseUnits() {
        List<Book> books = new ArrayList<>();
        for (Long unitId: Preference.instance.getUnitIds()) {
            books.add(this.getUnit(unitId));
        }
        return books;
    }

    public List<Book> getSubjects() {
        List<Book> _subjects = new ArrayList<>();
        // Board mode matches Parameter's board id, board-unit mode matches its unit id, and any
        // other mode returns an empty list.
        switch (McqApplication.APP_MODE) {
            case Constant.APP_MODE_BOARD: {
                for (Subject subject : this.subjects) {
                    if (subject.getBoardId().longValue() == Parameter.instance.getBoardId().longValue()) {
                        _subjects.add(subject);
                    }
                }
                break;
            }
            case Constant.APP_MODE_BOARD_UNIT: {
                for (Subject subject : this.subjects) {
                    if (subject.getUnitId().longValue() == Parameter.instance.getUnitId().longValue()) {
                        _subjects.add(subject);
                    }
                }
                break;
            }
        }
        return _subjects;
    }

    /**
     * Sums the question counts of all cached subjects in the unit regardless of app mode, e.g.
     * subjects with 40 and 60 questions give 100.
     */
    public int countQuestion(Unit unit) {
        int count = 0;
        for (Subject subject: this.subjects) {
            if (subject.getUnitId().longValue() == unit.getId().longValue()) count+= subject.getQuestionCount();
        }
        return count;
    }

    /**
     * Uses the same mode-based filter as getSubjects, applied to academies.
     */
    public List<Academy> getAcademys() {
        List<Academy> _academys = new ArrayList<>();
        switch (McqApplication.APP_MODE) {
            case Constant.APP_MODE_BOARD: {
                for (Academy subject: this.academys) {
                    if (subject.getBoardId().longValue() == Parameter.instance.getBoardId().longValue()) {
                        _academys.add(subject);
                    }
                }
                break;
            }
            case Constant.APP_MODE_BOARD_UNIT: {
                for (Academy subject: this.academys) {
                    if (subject.getUnitId().longValue() == Parameter.instance.getUnitId().longValue()) {
                        _academys.add(subject);
                    }
                }
                break;
            }
        }
        return _academys;
    }

    // years filtered by the selected board and unit
    public List<Book> getYears2() {
        List<Book> _years = new ArrayList<>();
        switch (McqApplication.APP_MODE) {
            case Constant.APP_MODE_BOARD: {
                for (Year year: this.years) {
                    if (year.getBoardId().longValue() == Parameter.instance.getBoardId().longValue()) {
                        _years.add(year);
                    }
                }
                break;
            }
            // Board-unit mode requires both ids to match, unlike getSubjects, which compares only
            // the unit id in that mode.
            case Constant.APP_MODE_BOARD_UNIT: {
                for (Year year: this.years) {
                    if (year.getUnitId().longValue() == Parameter.instance.getUnitId().longValue()
                            && year.getBoardId().longValue() == Parameter.instance.getBoardId().longValue()) {
                        _years.add(year);
                    }
                }
                break;
            }
        }

        return _years;
    }
    /**
     * Filters on the given ids rather than on Parameter or the app mode; Unit uses this for its
     * year count and its past-paper children.
     */
    public List<Book> getYears(Long boardId, Long unitId) {
        List<Book> books = new ArrayList<>();
        for (Year year : this.years) {
            if (year.getBoardId().longValue() == boardId.longValue()
                    && year.getUnitId().longValue() == unitId.longValue()) {
                books.add(year);
            }
        }
        return books;
    }

    public List<Notice> getNotices() {
        return this.notices;
    }
    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }

    /**
     * Keeps stored nodes whose unit is among the preferred unit ids, in stored order. A node
     * appears once for each matching preferred id, so repeated preferences repeat it.
     */
    public List<Node> getTree() {
        List<Node> list = new ArrayList<>();
        for (Node node: this.nodes) {
            for (Long unitId: Preference.instance.getUnitIds()) {
                if (node.getUnitId().longValue() == unitId.longValue()) list.add(node);
            }
        }
        return list;
    }

    public void setTree(List<Node> nodes) {
        this.nodes = nodes;
    }

    /**
     * Uses the same preference filter as getTree, applied to contest lines.
     */
    public List<ContestLine> getContestLines() {
        List<ContestLine> list = new ArrayList<>();
        for (ContestLine contestLine: this.contestLines) {
            for (Long unitId: Preference.instance.getUnitIds()) {
                if (contestLine.getUnitId().longValue() == unitId.longValue()) list.add(contestLine);
            }
        }
        return list;
    }

    public void setContestLines(List<ContestLine> contestLines) {
        this.contestLines = contestLines;
    }
}
