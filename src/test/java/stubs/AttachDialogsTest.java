/*
 * Drives the attachment list, the attachment rename dialog and the document display options dialog
 * through console commands inherited from ConsoleRun, then checks the printed lines. Each run call
 * returns the lines its commands printed, and has and line pick out the ones a test needs.
 * Commands within one test build on the state left by the earlier ones, so their order matters.
 * closedOk parses the JSON a display options dialog prints after closing with OK.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/** The attachment list decorator, the attachment rename dialog and the display options dialog. */
public class AttachDialogsTest extends ConsoleRun {

    /**
     * Files added to record 1 with folder=/Projects list that path and are editable, while the
     * file added without a folder has an empty path and is read-only. So row 2 opens the document
     * frame with id 2, but row 3 answers with a read-only error.
     */
    @Test
    public void attachmentListShowsFolderPathsAndGoesToTheFolder() throws Exception {
        // Each temp file holds three bytes, which is why every listed row reads (3 B).
        Path a = Files.write(Files.createTempFile("att", ".txt"), "one".getBytes());
        Path b = Files.write(Files.createTempFile("att", ".txt"), "two".getBytes());
        run("attach ancm 1 add " + a + " " + b + " folder=/Projects", "attach ancm 1 add " + a);
        List<String> out = run("attach ancm 1");
        assertTrue(out.toString(), has(out, "1 " + a.getFileName() + " (3 B) path=/Projects/ goDms editable"));
        assertTrue(has(out, "2 " + b.getFileName() + " (3 B) path=/Projects/ goDms editable"));
        assertTrue(has(out, "3 " + a.getFileName() + " (3 B) path= goDms read-only"));
        assertEquals("[frame] dms {id=2}", line(run("cell attach 2 goDms"), "[frame]"));
        assertTrue(line(run("cell attach 3 goDms"), "[error]").contains("read-only"));
        assertTrue(has(run("attach ancm 2"), "ancm 2: 0 attachment(s)"));
        // A folder value that ends in a file name rather than a slash is answered with no folder.
        assertTrue(has(run("attach ancm 1 add " + a + " folder=/Projects/plan.txt"), "no folder"));
        assertTrue(has(run("attach ancm 99"), "no record 99"));
    }

    /**
     * With both folder names and a result table, the dialog sets renameFolder and renameAttach,
     * and its YES answer carries the new folder name and the renamed codes. With only the old
     * folder name, both flags are false and NO closes with nothing after it.
     */
    @Test
    public void renameDialogTellsWhatIsRenamedAndAnswers() {
        List<String> out = run("dialog attachRename param.folderName=Old param.newFolderName=New"
                + " param.resultTable=[{'code':'a.txt','newCode':'New/a.txt'}]", "values", "action yes");
        assertTrue(has(out, "[value] renameFolder = true"));
        assertTrue(has(out, "[value] renameAttach = true"));
        String closed = line(out, "[dialog] closed attachRename YES");
        assertTrue(closed, closed.contains("\"newFolderName\":\"New\"") && closed.contains("New/a.txt"));

        out = run("dialog attachRename param.folderName=Old", "values", "action no");
        assertTrue(has(out, "[value] renameFolder = false"));
        assertTrue(has(out, "[value] renameAttach = false"));
        assertEquals("[dialog] closed attachRename NO ", line(out, "[dialog] closed"));
    }

    /**
     * The filter JSON seeds the dialog: a name enables the name field, and of the user ids 2;99
     * only 2 resolves to a user row. On save only enabled filters are written, showFolderSize is
     * kept as a boolean when true and dropped when false, and showExt is stored as a string.
     */
    @Test
    public void displayOptionsComeFromTheFilterAndSaveTheEnabledOnes() {
        List<String> out = run("dialog dmsDisplayOpt file=f2 showFolderSize=true filter={'name':'plan','user':'2;99','fav':true}",
                "values");
        assertTrue(has(out, "[value] enableName = true"));
        assertTrue(has(out, "[value] fName = \"plan\""));
        assertTrue(has(out, "[value] userList = [{\"code\":\"amy\",\"desc\":\"Amy Chan\",\"id\":2}]"));
        assertTrue(has(out, "[value] enableFav = true"));
        assertTrue(has(out, "[value] enableDate = false"));
        // Enabling a filter refreshes the filter panel, while clearing the name text prints no
        // update.
        assertEquals("[update] filterPanel", line(run("change enableDate true"), "[update]"));
        assertFalse(has(run("change fName \"\""), "[update]"));
        JSONObject result = closedOk(run("change userList 3;77", "action save"));
        assertEquals(true, result.get("showFolderSize"));
        assertEquals("false", result.get("showExt"));
        assertEquals(JSON.parseObject("{'user':'3','fav':true}"), JSON.parseObject(result.getString("filters")));

        // With no filter given and nothing enabled, filters saves as an empty object.
        result = closedOk(run("dialog dmsDisplayOpt showExt=true", "change showFolderSize false", "action save"));
        assertFalse(result.containsKey("showFolderSize"));
        assertEquals("true", result.get("showExt"));
        assertEquals("{}", result.getString("filters"));
        assertEquals("[dialog] closed dmsDisplayOpt CANCEL ", line(run("dialog dmsDisplayOpt", "action cancel"), "[dialog] closed"));
    }

    /**
     * Takes the JSON text after the OK close marker; line fails the test if the dialog closed in
     * any other way.
     */
    private static JSONObject closedOk(List<String> out) {
        return JSON.parseObject(line(out, "[dialog] closed dmsDisplayOpt OK ").substring("[dialog] closed dmsDisplayOpt OK ".length()));
    }
}
