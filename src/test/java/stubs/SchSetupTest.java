package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldator.core.share.data.SqlTable;

import java.util.List;

import org.junit.Test;

/** The schedule centre's set-up modules: module sources and module groups. */
public class SchSetupTest extends ConsoleRun {

    private static final String[] SOURCE = {"open schModuleSource", "change module ancm",
        "set schmodulesource.table ancmdept", "change addTable ancmdept", "set schmodulesource.code S1"};

    @Test
    public void moduleSourceIsDefinedWithFormulasAndSaved() {
        List<String> out = run("open schModuleSource", "options module");
        assertTrue(line(out, "[options] module").contains("ancm=Announcement"));
        run(SOURCE);
        out = run("action schMap_descFormula");
        assertTrue(line(out, "[dialog] opened /view/dialog/formula").contains("ancmdept_dept"));
        run("close OK ancm_priority == 'H' ? 'Urgent' : ancmdept_dept", "save");
        SqlTable stored = Records.read("schModuleSource", 1).getMainData();
        assertEquals("ancm_priority == \"H\" ? \"Urgent\" : ancmdept_dept", stored.getString(1, "descMap"));
        assertEquals("ancmdept", stored.getString(1, "table"));

        out = run("open schModuleSource id=1", "action schMap_descFormula", "close CANCEL", "options mapping");
        assertTrue(line(out, "[dialog] opened").contains("formula=ancm_priority == \"H\""));
        assertTrue(line(out, "[options] mapping").contains("ancmdept_remark=Departments Remark"));

        out = run("change module schModuleGroup", "options addTable", "options mapping", "show");
        assertTrue(line(out, "[show] schmodulesource").contains("\"table\":\"\""));
        assertFalse(line(out, "[options] mapping").contains("ancm"));
        assertTrue(line(out, "[options] addTable").contains("schmodulegroupt=Group Mapping(schmodulegroupt)"));
    }

    @Test
    public void moduleGroupOffersTheFieldsOfItsModuleAndOfEachRowsSource() {
        run(SOURCE);
        run("save", "open schModuleSource", "change module ancm", "save");
        List<String> out = run("open schModuleGroup", "options group", "change module ancm", "options desc");
        assertEquals("[options] group []", line(out, "[options] group"));
        assertTrue(line(out, "[options] desc").contains("ancm_priority=Announcement Priority"));
        assertFalse(line(out, "[options] desc").contains("ancmdept"));

        out = run("grid schmodulegroupt addRow", "change schmodulegroupt_mapId 1", "grid schmodulegroupt addRow",
                "grid schmodulegroupt options 1 groupBy", "grid schmodulegroupt options 1 mapId",
                "grid schmodulegroupt options 2 groupBy", "save");
        assertTrue(line(out, "[grid] groupBy.1").contains("ancmdept_dept=Departments Department"));
        assertTrue(line(out, "[grid] groupBy.1").contains("ancm_code"));
        assertEquals("[grid] mapId.1 options=null", line(out, "[grid] mapId.1"));
        assertEquals("[grid] groupBy.2 options=null", line(out, "[grid] groupBy.2"));
        assertEquals(1, Records.read("schModuleGroup", 1).getData("schmodulegroupt").getLong(1, "mapId"));

        // A source saved without an extra table offers its module's main-table fields.
        out = run("edit schmodulegroupt 2 mapId 2", "grid schmodulegroupt options 2 groupBy");
        assertTrue(line(out, "[grid] groupBy.2").contains("ancm_color=Announcement Colour"));
        assertFalse(line(out, "[grid] groupBy.2").contains("ancmdept"));

        out = run("open schModuleGroup id=1", "options group");
        assertTrue(line(out, "[options] group").contains("ancm_color=Announcement Colour"));
    }

    /** Built-in, system, uuid, password, setAncmDate and alert columns are never offered; nor ancm's code and desc as formula fields. */
    @Test
    public void leftOutColumnsAndTestValues() {
        List<String> out = run("open schModuleSource", "change module ancm", "options mapping", "action schMap_codeFormula",
                "close CANCEL", "open schModuleGroup", "change module ancm", "options group");
        String fields = line(out, "[options] mapping");
        String editor = line(out, "[dialog] opened");
        String group = line(out, "[options] group");
        for (String col : new String[] {"id", "createDate", "iRev", "uuid", "password", "setAncmDate", "alertUser", "code", "desc"}) {
            assertFalse(col, fields.contains("ancm_" + col + "=") || editor.contains("ancm_" + col + ","));
            assertEquals(col, col.equals("code") || col.equals("desc"), group.contains("ancm_" + col + "="));
        }
        assertTrue(editor.contains("variables=ancm_startDate,ancm_endDate,ancm_priority,ancm_color,"));
        assertTrue(editor.contains("priority=H") && editor.contains("color=Text_"));
    }

    /** A module's tables with their translated names; an unknown module has none and offers no fields. */
    @Test
    public void tableList() {
        List<String> out = run("open schModuleSource", "change module ancm", "options addTable",
                "change module nosuch", "options addTable", "options mapping");
        assertEquals("[options] addTable [ancm=Announcement(ancm), ancmdept=Departments(ancmdept)]", line(out, "[options] addTable"));
        assertTrue(out.contains("[options] addTable []"));
        assertTrue(out.contains("[options] mapping []"));
    }
}
