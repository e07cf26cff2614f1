/*
 * Tests the document manager connector and its path chooser by sending "dm" commands with named
 * parameters and reading the response lines. Folder and file hashes are "f" plus the document id,
 * so a new folder's hash shows which id it got. Commands change the stored tree, open moves the
 * screen's helper to the opened folder, and the chooser returns the folder it was left in to the
 * screen that opened it. Bad commands answer with an error code, and a long request is polled
 * until its result is put. A last test pins the row and field rules of SqlTable.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.core.server.longrequest.LongRequestLib;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.web.docmanager.DocManagerHelper;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

public class DocManagerTest extends ConsoleRun {

    private static String result(List<String> out) {
        // The connector's response is the last line printed by a command.
        return out.get(out.size() - 1);
    }

    @Test
    public void commandsChangeTheStoredTreeAndOpenMovesTheHelper() {
        List<String> out = run("open dms id=f3");
        // The start folder is passed to the page inside HTML-escaped JSON.
        assertTrue(line(out, "[render]").contains("startPathHash&quot;:&quot;f3&quot;"));
        assertTrue(result(run("dm mkdir target=f1 name=Reports")).contains("\"name\":\"Reports\",\"dirs\":0,\"write\":1,\"hash\":\"f8\""));
        // The new file gets hash f9, so removing f9 deletes q1.txt again; roadmap.txt is cut into
        // f8 and welcome.txt copied there.
        run("dm mkfile target=f8 name=q1.txt", "dm rename target=f4 name=roadmap.txt", "dm paste targets=f4 dst=f8 cut=1",
                "dm paste targets=f5 dst=f8 cut=0", "dm rm targets=f9");
        String ls = result(run("dm ls target=f8"));
        assertTrue(ls, ls.contains("\"f4\":\"roadmap.txt\"") && ls.contains("welcome.txt") && !ls.contains("q1.txt"));
        assertTrue(result(run("dm search q=come")).contains("\"phash\":\"f8\""));
        // The size sums both files, 38 + 29 = 67 bytes, and counts the folder itself as one
        // directory.
        assertTrue(result(run("dm size targets=f8")).contains("\"size\":67,\"fileCnt\":2,\"dirCnt\":1"));
        assertTrue(result(run("dm open target=f8")).contains("\"cwd\":{"));
        // Opening f8 moves the helper of the screen to folder id 8.
        assertEquals(8L, (long) ((DocManagerHelper) Host.getProperty(Host.top().bean, "helper")).getId());
    }

    @Test
    public void pathChooserHandsTheFolderNavigatedToBackToItsOpener() {
        String tree = result(run("open dms", "dm mkdir target=f2 name=Sub", "dm parents target=f8"));
        // Splitting on the hash with limit -1 keeps trailing pieces, so pieces minus one is how
        // often f2 appears in the tree: once.
        assertEquals(tree, 1, tree.split("\"hash\":\"f2\"", -1).length - 1);
        assertTrue(has(run("open dmsSettingExt id=1", "action archiveChoosePath"), "startPathHash&quot;:&quot;f7&quot;"));
        run("open dmsEntry id=4");
        // The chooser of document 4 starts in that document's own folder, f2.
        assertTrue(has(run("action docmanage_choosePath"), "startPathHash&quot;:&quot;f2&quot;"));
        run("dm open target=f3");
        // Saving the chooser after navigating to f3 hands back path /Shared/, an empty extra
        // parameter and id 3, which the opener stores as its path and pid.
        assertTrue(has(run("action save"), "[dialog] closed dmsPath OK {\"path\":\"/Shared/\",\"extraParam\":\"\",\"id\":3}"));
        assertEquals("/Shared/", Host.top().controller.getVariable("path"));
        assertEquals(3L, ((ModuleBean) Host.top().bean).getMainData().getLong(1, "pid"));
        // An unknown path reports an error, and cancel closes with CANCEL.
        assertTrue(has(run("dialog dmsPath path=/Nowhere/"), "[message] ERROR No folder /Nowhere/"));
        assertTrue(has(run("action cancel"), "[dialog] closed dmsPath CANCEL"));
    }

    @Test
    public void connectorRefusesBadRequests() {
        run("open dms");
        assertEquals("[response] {\"error\":\"errUnknownCmd\"}", result(run("dm bogus")));
        assertEquals("[response] {\"error\":\"errExists\"}", result(run("dm mkdir target=f1 name=Projects")));
        assertEquals("[response] {\"error\":\"errFileNotFound\"}", result(run("dm open target=f99")));
        // Cutting f1 into f2 is refused as a copy into itself.
        assertEquals("[response] {\"error\":\"errCopyInItself\"}", result(run("dm paste targets=f1 dst=f2 cut=1")));
        assertEquals("[response] {\"error\":\"errInvName\"}", result(run("dm rename target=f2 name=a/b")));
        // a postback of the form without a command leaves the document manager alone
        Host.request(new LinkedHashMap<>(), () -> Host.decode(Host.top(), Host.component(Host.top(), "docManager")));
        assertTrue(Out.take().isEmpty());
    }

    @Test
    public void pollAnswersNothingUntilTheResultIsPut() {
        run("open dms");
        String key = LongRequestLib.addLrCache();
        // Before putResult the poll prints no response; afterwards it prints the stored result as
        // is.
        assertFalse(has(run("dm longRequestComplete lrKey=" + key), "[response]"));
        LongRequestLib.putResult(key, "{\"done\":1}");
        assertEquals("[response] {\"done\":1}", result(run("dm longRequestComplete lrKey=" + key)));
    }

    @Test
    public void sqlTableRowsStartAtOneAndMissingValuesReadEmpty() {
        SqlTable table = new SqlTable();
        table.addField(new SqlTableField("n", Long.class));
        int row = table.addRow();
        // The string "7" is converted to the Long type of field n, and a value set on a field the
        // table lacks is not kept.
        table.setValue(row, "n", "7");
        table.setValue(row, "nothing", "x");
        assertEquals(1, row);
        assertEquals(7L, table.getLong(1, "n"));
        assertEquals("", table.getString(1, "nothing"));
        // Reading past the last row gives false rather than failing.
        assertFalse(table.getBoolean(2, "n"));
        // A JSON round trip keeps the converted value and adds no field for the ignored value.
        SqlTable copy = SqlTable.parse(JSON.toJSONString(table));
        assertEquals(7L, copy.getValue(1, "n"));
        assertFalse(copy.isFieldExist("nothing"));
    }
}
