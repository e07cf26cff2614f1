/*
 * Tests the desk widget through console commands: placing an instance, choosing its type in the
 * option dialog, and paging its table of documents. An option is stored only when the dialog
 * closes OK, and it carries a per-instance ukey besides the type. The favourite table reads
 * dmsuserdoc rows of the logged-in user, and the recent table orders documents by lastModifyDate
 * but keeps its rows until an explicit reload. Helpers place a widget with a type, add favourite
 * marks and set a document's change time straight in the store.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;

import java.util.List;

import org.junit.Test;

/** The DMS desk widget: its instance, its option dialog and its tables of documents. */
public class DmsWidgetTest extends ConsoleRun {

    @Test
    public void widgetIsPlacedAndItsOptionKeptOnlyWhenClosedOk() {
        // The instance name is the widget name plus "_" and word characters.
        assertTrue(line(run("widget init w1"), "[widget]").matches("\\[widget\\] w1 placed, instance w1_\\w+"));
        // The type option lists label=value pairs, and closing OK stores JSON with the type and a
        // ukey.
        List<String> out = run("widget option w1", "options type", "change type favourite", "close OK");
        String types = line(out, "[options] type");
        assertTrue(types, types.contains("Favourites=favourite") && types.contains("Recent=recent"));
        String option = line(out, "[widget] w1 option");
        assertTrue(option, option.matches(".*\\{\"type\":\"favourite\",\"ukey\":\"\\w+\"\\}"));
        // A change closed with CANCEL is dropped, so reopening still shows favourite and OK stores
        // the same option, ukey included.
        out = run("widget option w1", "change type recent", "close CANCEL", "widget option w1", "values", "close OK");
        assertEquals("[value] type = \"favourite\"", line(out, "[value] type"));
        assertEquals(option, line(out, "[widget] w1 option"));
        run("widget init w2");
        // "[widget] w1 option" and "[widget] w2 option" have prefixes of equal length, so one
        // index cuts both at the JSON, and the second instance gets a different ukey.
        assertNotEquals(option.substring(option.indexOf('{')), line(run("widget option w2", "close OK"), "[widget] w2 option").substring(option.indexOf('{')));
        assertTrue(has(run("widget option w9"), "no widget w9"));
        // The widget dms command opens the full document manager frame.
        assertEquals("[frame] dms", line(run("widget dms"), "[frame]"));
    }

    /** A login starts a new session, so the same widget then shows the new user's favourites. */
    @Test
    public void favouriteTableHoldsTheUsersFavourites() {
        // User 1 marks document 4 as a favourite and document 5 explicitly not; uid 2 marks
        // document 5.
        mark(1, 4, true);
        mark(1, 5, false);
        mark(2, 5, true);
        place("w1", "favourite");
        // The last argument caps the rows read, and the row shows name, size in bytes and the
        // modification time.
        List<String> out = run("widget table w1 5");
        assertEquals("[widget] 1 document(s)", line(out, "[widget]"));
        assertTrue(has(out, "[widget] 1 plan.txt 38 B 2026-01-06 10:30"));
        // After the login the same widget shows welcome.txt, the document marked for uid 2.
        run("login amy");
        out = run("widget table w1 5");
        assertTrue(has(out, "[widget] 1 welcome.txt 29 B"));
        // A widget with no type chosen shows no documents.
        assertEquals("[widget] 0 document(s)", line(run("widget init w2", "widget table w2 5"), "[widget] 0"));
    }

    @Test
    public void recentTableIsCachedUntilReloaded() {
        // Giving document 4 a later change time puts it first in the recent table.
        changed(4, "2026-03-01 08:00:00");
        place("w1", "recent");
        List<String> out = run("widget table w1 1");
        assertEquals("[widget] 1 document(s)", line(out, "[widget]"));
        assertTrue(has(out, "[widget] 1 plan.txt 38 B 2026-03-01 08:00"));
        assertTrue(has(run("widget table w1 5"), "[widget] 2 welcome.txt 29 B 2026-01-06 10:45"));
        changed(5, "2026-04-01 09:30:00");
        // Document 5 now changed later, yet the cached table still starts with plan.txt.
        assertTrue(has(run("widget table w1 1"), "1 plan.txt"));
        // Reload sends a script to refresh the grid and rebuilds the table, so welcome.txt now
        // comes first.
        out = run("widget reload w1 1");
        assertTrue(line(out, "[script]").matches("\\[script\\] EditTable.reloadGrid\\(\"mainForm:DmsWidget_w1_\\w+_table\", false\\);"));
        assertTrue(has(out, "[widget] 1 welcome.txt 29 B 2026-04-01 09:30"));
        assertTrue(has(run("widget table w1 1"), "1 welcome.txt"));
        // An unknown type reports an error and shows an empty table.
        place("w2", "latest");
        out = run("widget table w2 3");
        assertTrue(has(out, "[message] ERROR No widget table latest"));
        assertTrue(has(out, "[widget] 0 document(s)"));
    }

    private void place(String widget, String type) {
        // The option must be closed OK, or the type is not kept.
        run("widget init " + widget, "widget option " + widget, "change type " + type, "close OK");
    }

    private static void mark(long uid, long docId, boolean favourite) {
        SqlTable marks = Store.table("dmsuserdoc");
        int row = marks.addRow();
        // The mark's id is set to its row number, so each mark gets a distinct id.
        marks.setLong(row, "id", row);
        marks.setLong(row, "uid", uid);
        marks.setLong(row, "docId", docId);
        marks.setBoolean(row, "favourite", favourite);
    }

    private static void changed(long docId, String date) {
        // The date string is parsed by ConvertLib and written on the row rowOf finds for the
        // document.
        Store.table("docmanage").setObject(Store.rowOf("docmanage", docId), "lastModifyDate", ConvertLib.toDate(date));
    }
}
