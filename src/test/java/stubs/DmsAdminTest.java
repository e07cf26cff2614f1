/*
 * Drives the document change form, the document settings form and the attachment setting form
 * through console commands, then reads back what the store holds. file writes text into a fresh
 * temp directory so a test can upload a file with an exact name. stored reads one column of the
 * record with a given id, which is how each test checks what a save really wrote. Tests seed store
 * tables directly where no form command exists, and later asserts rely on the save and compare
 * versions made by earlier steps.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.EncryptLib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

public class DmsAdminTest extends ConsoleRun {

    /**
     * A new directory per call lets two uploads share a file name without clashing.
     */
    private static String file(String name, String text) throws IOException {
        Path dir = Files.createTempDirectory("dmsadmin");
        return Files.write(dir.resolve(name), text.getBytes()).toString();
    }

    /**
     * Finds the row for the record id with Store.rowOf, so the id and not the row position selects
     * the value.
     */
    private static String stored(String table, long id, String column) {
        return Store.table(table).getString(Store.rowOf(table, id), column);
    }

    /**
     * The document lookup offers only documents with a file id above zero, here 4 and 5, and
     * choosing 4 fills the old and new path from its folder. After a replacement upload and folder
     * f3, save stores parent 3, the title and extension split from plan.txt, and size 9, the bytes
     * of phase two. Once status is Y, the toolbar disables save and saveAs.
     */
    @Test
    public void changeCopiesTheDocumentTakesANewFileAndParentAndIsStored() throws IOException {
        List<String> out = run("open dmsChange", "lookup docchange_docId docmanage", "change docchange_docId 4", "show");
        assertTrue(line(out, "[lookup]").endsWith("[fileid > 0] -> 4:plan, 5:welcome"));
        assertTrue(line(out, "[show] variables").contains("createDate=2026-01-06 10:30, lastModifyDate=, oldPath=/Projects/, newPath=/Projects/, oldPwd=No"));
        run("change updateFile true", "upload fileUpload " + file("plan.txt", "phase two"));
        run("action docchange_choosePath", "dm open target=f3");
        assertTrue(has(run("action save", "show"), "newPath=/Shared/"));
        assertTrue(has(run("save"), "[save] dmsChange id=1 version=1"));
        assertEquals("3/plan/txt/9", stored("docchange", 1, "newpid") + "/" + stored("docchange", 1, "newtitle") + "/"
                + stored("docchange", 1, "newextension") + "/" + stored("docchange", 1, "newfileSize"));
        assertTrue(has(run("set docchange.status Y", "save", "toolbar"), "save disabled, saveAs disabled"));
    }

    /**
     * Document 4 has a password, so downloading the old file asks for it and a wrong one prints an
     * error. With attachsetting allowing only txt for ancm, a .pdf upload is refused on save. A
     * title with a slash or one of 252 characters is rejected and stays plan. A title that another
     * file in the folder already has fails as a duplicate.
     */
    @Test
    public void changeSaveChecksTypeDuplicateTitleAndKeepsTheOldFile() throws IOException {
        SqlTable setting = Store.table("attachsetting");
        int row = setting.addRow();
        setting.setString(row, "moduleType", "ancm");
        setting.setBoolean(row, "customSetting", true);
        setting.setString(row, "fileTypes", "txt");
        Store.table("docmanage").setString(3, "module", "ancm");
        Store.table("docmanage").setString(4, "password", EncryptLib.encodeAttachPwd("pw"));
        assertTrue(has(run("open dmsChange", "change docchange_docId 4", "action docchange_dlOldFile", "close OK nope"), "ERROR Wrong password"));
        assertTrue(has(run("close OK pw"), "downloads/plan.txt ("));
        run("open dmsChange", "change docchange_docId 4", "action docchange_choosePath", "close OK {id:3}",
                "change updateFile true", "upload fileUpload " + file("plan.pdf", "pdf"));
        assertTrue(has(run("save"), "ERROR plan: only these file types may be uploaded: txt"));
        assertTrue(has(run("change docchange_newtitle a/b", "show"), "\"newtitle\":\"plan\""));
        // new char[252] holds 252 NUL characters, each replaced by x, giving a 252-character
        // title.
        String tooLong = new String(new char[252]).replace('\0', 'x');
        assertTrue(has(run("change docchange_newtitle " + tooLong, "show"), "\"newtitle\":\"plan\""));
        assertTrue(has(run("change updateFile false", "change docchange_newtitle welcome", "save"),
                "ERROR welcome.txt already exists in this folder"));
        run("change updateFile true", "change docchange_newtitle plan", "save");
        assertEquals("1/38/txt", stored("docchange", 1, "newfileid") + "/" + stored("docchange", 1, "newfileSize") + "/"
                + stored("docchange", 1, "newextension"));
        // a new file taken out of the upload field again leaves the old one
        run("open dmsChange", "change docchange_docId 5", "change updateFile true", "upload fileUpload " + file("welcome.txt", "new"),
                "change fileUpload \"\"", "save");
        assertEquals("2/29/txt", stored("docchange", 2, "newfileid") + "/" + stored("docchange", 2, "newfileSize") + "/"
                + stored("docchange", 2, "newextension"));
    }

    /**
     * Saving with users 2;3 stores superUser with a trailing separator, an empty type list and the
     * archive schedule JSON. The second save, with every text search type, stores 13 types, and
     * compare 1 marks superUser as modified with the names now picked. Clearing the users shows a
     * removal as DEL. Delete is refused. With a custom rule on archived document 4, archiveNow
     * moves plan.txt to /Archive/2026/, and on an unsaved setting it reports that id 0 has none.
     */
    @Test
    public void settingsKeepUsersTypesAndScheduleArchiveAndCompare() {
        Store.table("docmanage").setBoolean(4, "archive", true);
        SqlTable rule = Store.table("docarchive");
        int row = rule.addRow();
        rule.setLong(row, "hId", 4);
        rule.setString(row, "method", "custom");
        rule.setString(row, "dest", "/Archive/2026/");
        rule.setInteger(row, "period", 1);
        run("open dmsSettingExt id=1", "pick userList 2;3 lookup=user", "action delAllTextSearch", "action archiveChoosePath",
                "dm open target=f3", "action save", "save");
        assertEquals("2;3;||/Shared/|{\"frequency\":\"daily\",\"interval\":1,\"time\":\"02:00\"}", stored("dmssetting", 1, "superUser") + "|"
                + stored("dmssetting", 1, "textSearchTypes") + "|" + stored("dmssetting", 1, "archiveDefaultPath") + "|" + stored("dmssetting", 1, "archiveSchJson"));
        assertTrue(has(run("action addAllTextSearch", "pick userList 3 lookup=user", "save", "compare 1"),
                "dmssetting.superUser {tableName=dmssetting, colName=superuser, diffMode=MOD, value=Amy Chan, Ben Lee}"));
        // Types are stored joined by a comma and a space.
        assertEquals(13, stored("dmssetting", 1, "textSearchTypes").split(", ").length);
        assertTrue(has(run("pick userList \"\" lookup=user", "save", "compare 2"), "diffMode=DEL, value=Ben Lee"));
        assertTrue(has(run("delete"), "[delete] refused"));
        assertTrue(has(run("action archiveNow"), "INFO Archiving is complete"));
        assertEquals("/Archive/2026/plan.txt /Shared/welcome.txt", DmsConnector.pathOf(4) + " " + DmsConnector.pathOf(5));
        List<String> out = run("action contentEdit_mailBody", "close OK title + 'x'");
        // The formula is wrapped as ${[...]} with its quotes escaped and inserted around the
        // selection in the mailBody editor.
        assertTrue(line(out, "[script]").endsWith("$(\"[id$='mailBody']\").cmReplaceSelection('${[title + \\'x\\']}', 'around')"));
        assertTrue(has(run("open dmsSettingExt", "action archiveNow"), "ERROR No DMS setting with id 0"));
    }

    /**
     * A path typed without slashes gets a leading and a trailing one. attDefaultPath gets them on
     * change and archiveDefaultPath, set directly, on save: Files becomes /Files/ and Old/Docs
     * becomes /Old/Docs/.
     */
    @Test
    public void defaultPathsGetBothSeparatorsOnChangeAndOnSave() {
        run("open dmsSettingExt id=1", "change attDefaultPath Files", "set dmssetting.archiveDefaultPath Old/Docs", "save");
        assertEquals("/Files/ /Old/Docs/", stored("dmssetting", 1, "attDefaultPath") + " " + stored("dmssetting", 1, "archiveDefaultPath"));
    }

    /**
     * The pattern grid starts with a code field row, and the save writes all rows as a JSON array,
     * with a text row keeping its text in fieldContent. After deleting row 2 and adding a row,
     * compare marks row 2 as modified and shows Text (-). reloadAttachmentToDms, run twice, still
     * leaves one document, filed in a folder linked to module ancm and record 1. The last dot
     * splits floor.plan.txt into title floor.plan and extension txt.
     */
    @Test
    public void attachmentPatternIsSavedComparedAndFilesTheModuleAttachments() {
        run("open attachSettingExtBean", "change moduleType ancm", "change customSetting true", "grid attachsettingid addRow",
                "edit attachsettingid 2 fieldType text", "edit attachsettingid 2 fieldText -", "grid attachsettingid addRow",
                "edit attachsettingid 3 fieldContent priority", "pick tagField code;desc", "save");
        assertEquals("[{\"fieldType\":\"field\",\"fieldContent\":\"code\"},{\"fieldType\":\"text\",\"fieldContent\":\"-\"},"
                + "{\"fieldType\":\"field\",\"fieldContent\":\"priority\"}]", stored("attachsetting", 1, "idField"));
        assertEquals("code;desc", stored("attachsetting", 1, "tagField"));
        run("grid attachsettingid delRow 2", "grid attachsettingid addRow", "save", "compare 1");
        List<String> marks = run("marks attachsettingid");
        assertTrue(has(marks, "attachsettingid..2 {diffMode=MOD, tableName=attachsettingid, colName=, row=2, value=Text (-)}"));
        assertTrue(has(run("grid attachsettingid delRow 3", "save", "compare 2", "marks attachsettingid"), "diffMode=DEL"));
        SqlTable attach = Store.table("attach");
        int row = attach.addRow();
        attach.setLong(row, "id", 1);
        attach.setString(row, "module", "ancm");
        attach.setLong(row, "recId", 1);
        attach.setString(row, "code", "floor.plan.txt");
        attach.setLong(row, "filedataId", 2);
        assertTrue(has(run("action reloadAttachmentToDms", "action reloadAttachmentToDms"), "INFO Done"));
        long folder = Store.table("attach").getLong(1, "pid");
        assertEquals("/Attachments/A001H/", DmsConnector.pathOf(folder));
        SqlTable filed = Store.select("docmanage", i -> Store.table("docmanage").getLong(i, "pid") == folder);
        assertEquals("1 floor.plan txt 2", filed.size() + " " + filed.getString(1, "title") + " " + filed.getString(1, "extension") + " " + filed.getString(1, "fileid"));
        assertEquals("ancm 1", stored("docmanage", folder, "module") + " " + stored("docmanage", folder, "recid"));
    }

    /**
     * The first row's fieldContent stays read-only with no module, with a module and with custom
     * setting on, its fieldText is read-only too, and it cannot be deleted. A text row refuses a
     * fieldContent edit, and switching it back to field reloads the grid and resets it to
     * fieldContent id with an empty fieldText.
     */
    @Test
    public void patternGridKeepsItsRules() {
        run("open attachSettingExtBean");
        assertTrue(has(run("grid attachsettingid editable 1 fieldContent"), "editable=false"));
        run("change moduleType ancm");
        assertTrue(has(run("grid attachsettingid editable 1 fieldContent"), "editable=false"));
        run("change customSetting true");
        assertTrue(has(run("grid attachsettingid editable 1 fieldContent", "grid attachsettingid editable 1 fieldText"),
                "fieldText.1 editable=false"));
        assertTrue(has(run("grid attachsettingid delRow 1"), "delRow refused"));
        run("grid attachsettingid addRow", "edit attachsettingid 2 fieldType text", "edit attachsettingid 2 fieldText -");
        assertTrue(has(run("edit attachsettingid 2 fieldContent desc"), "fieldContent.2 is not editable"));
        assertTrue(has(run("edit attachsettingid 2 fieldType field"), "EditTable.reloadGrid(\"mainForm:attachsettingid\", false);"));
        // Reads the bean's idTable straight from the top page to see the values after the reset.
        SqlTable ids = (SqlTable) Host.getProperty(Host.top().bean, "idTable");
        assertEquals("field id ", ids.getString(2, "fieldType") + " " + ids.getString(2, "fieldContent") + " " + ids.getString(2, "fieldText"));
    }

    /**
     * A save with no added rows still writes the single code row. Text with quotes is escaped in
     * the JSON and comes back unchanged after read and a second save, so compare 2 marks nothing.
     */
    @Test
    public void patternJsonRoundTripsAndAnEmptyOneSavesTheCodeRow() {
        run("open attachSettingExtBean", "change moduleType ancm", "save");
        assertEquals("[{\"fieldType\":\"field\",\"fieldContent\":\"code\"}]", stored("attachsetting", 1, "idField"));
        run("change customSetting true", "grid attachsettingid addRow", "edit attachsettingid 2 fieldType text",
                "edit attachsettingid 2 fieldText \"a \\\"b\\\"\"", "save", "read 1", "save");
        assertEquals("[{\"fieldType\":\"field\",\"fieldContent\":\"code\"},{\"fieldType\":\"text\",\"fieldContent\":\"a \\\"b\\\"\"}]",
                stored("attachsetting", 1, "idField"));
        assertTrue(has(run("compare 2", "marks attachsettingid"), "[marks] none"));
    }
}
