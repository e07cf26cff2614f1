/*
 * Drives the document entry screen and its entry dialog through console commands passed to run,
 * then checks the printed lines and the rows left in the Store tables. Commands in later run calls
 * act on the screen opened by earlier ones, so each test is one session that reads, edits and
 * saves in order. Between run calls the tests edit store tables directly to set up links, access
 * limits, pending changes and module settings. The helpers build an upload command from a fresh
 * temporary file and read one docmanage row back by id.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.module.DmsEntryBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.EncryptLib;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

public class DmsEntryTest extends ConsoleRun {

    /**
     * Each call makes its own temporary directory, so the file keeps exactly the given name, which
     * the screen takes as title and extension, and two uploads of the same name never collide on
     * disk.
     */
    private static String upload(String name) throws Exception {
        Path file = Files.createTempDirectory("dmsEntry").resolve(name);
        Files.write(file, "some text".getBytes());
        return "upload fileUpload " + file;
    }

    /**
     * The filtered table keeps only the matching document, so callers read it at row 1, since
     * table rows are numbered from 1.
     */
    private static SqlTable doc(long id) {
        return Store.select("docmanage", i -> Store.table("docmanage").getLong(i, "id") == id);
    }

    @Test
    public void newFileEntryIsCheckedAndStoredInTheChosenFolder() throws Exception {
        // With no file chosen, save fails on the empty file before any folder or name check is
        // reached.
        List<String> out = run("open dmsEntry", "change folder false", "save");
        assertTrue(has(out, "ERROR File cannot be empty"));
        // The folder chooser opens at the root "/", and closing it OK with JSON hands back the
        // path and the folder id; /Projects/ (id 2) already holds plan.txt, so the save is
        // refused.
        out = run(upload("plan.txt"), "action docmanage_choosePath", "close OK {\"path\":\"/Projects/\",\"id\":2}", "save");
        assertTrue(has(out, "[dialog] opened dmsPath {path=/}"));
        assertTrue(has(out, "ERROR plan.txt already exists in this folder"));
        // The first title has a colon and is rejected; the second is accepted and the new document
        // gets id 8.
        out = run("change docmanage_title \"bad:name\"", "change docmanage_title notes", "save");
        assertTrue(has(out, "ERROR Invalid name"));
        assertTrue(has(out, "[save] dms id=8"));
        // The title is stored without its extension, the extension comes from the uploaded file
        // name, and pid is the chosen folder id 2.
        assertEquals("notes|txt|2", doc(8).getString(1, "title") + "|" + doc(8).getString(1, "extension") + "|" + doc(8).getLong(1, "pid"));
        // Narrowing the global attachment types to pdf makes a second save of the txt document
        // fail, and the message names it by its title.
        Store.table("globalsetting").setString(1, "attFileTypes", "pdf");
        assertTrue(has(run("read 8", "save"), "ERROR notes: only these file types may be uploaded: pdf"));
    }

    @Test
    public void readLinkedDocumentShowsModuleAttachmentAndKeepsAttachRowInStep() {
        // genEmptyTable gives a table with the attach fields but no rows; the one row inserted
        // describes an attachment of module ancm, record 2, uuid u-1.
        SqlTable attach = Store.table("attach").genEmptyTable();
        attach.addRow();
        attach.setString(1, "module", "ancm");
        attach.setLong(1, "recId", 2);
        attach.setString(1, "uuid", "u-1");
        attach.setString(1, "headerTag", "A002");
        Store.insert("attach", attach, 1);
        // Row 5 of docmanage gets the same module, record id and uuid, which is what ties document
        // 5 to that attach row.
        SqlTable docs = Store.table("docmanage");
        docs.setString(5, "module", "ancm");
        docs.setLong(5, "recid", 2);
        docs.setString(5, "uuid", "u-1");
        run("open dmsEntry id=5");
        DmsEntryBean bean = (DmsEntryBean) Host.top().bean;
        // The module code ancm is shown as Announcement, the header tag comes from the attach row,
        // and the folder path is /Shared/.
        assertEquals("Announcement|A002|/Shared/", bean.getModuleName() + "|" + bean.getAttachHeaderTag() + "|" + Host.top().controller.getVariable("path"));
        // Saving the linked document copies its title into the attach row's desc.
        run("change docmanage_title hello", "save");
        assertEquals("hello", Store.table("attach").getString(1, "desc"));
        // Reading document 4, which has no link, clears the module name and header tag, and its
        // save leaves the attach desc untouched.
        run("read 4", "change docmanage_title plan2", "save");
        assertEquals("null||hello", bean.getModuleName() + "|" + bean.getAttachHeaderTag() + "|" + Store.table("attach").getString(1, "desc"));
    }

    @Test
    public void favouriteAndFolderSubscriptionAskBeforeReplacingSubfolders() {
        // Document 2 is first subscribed and then made a favourite, and both actions land on one
        // dmsuserdoc row.
        assertTrue(has(run("open dmsEntry id=2", "action subscribe", "action favourite"), "SUCCESS Added to Favourites"));
        // Subscribing document 1 asks for confirmation first, and only the YES answer stores it.
        List<String> out = run("read 1", "action subscribe");
        assertTrue(has(out, "[ask] subscribe_askConfirm"));
        assertTrue(has(run("close YES"), "SUCCESS Added to Subscriptions"));
        SqlTable rows = Store.table("dmsuserdoc");
        // Row 1, for document 2, keeps its favourite but has lost its subscription, while row 2
        // holds the new subscription on document 1.
        assertEquals("2:true/false 1:false/true", rows.getLong(1, "docId") + ":" + rows.getBoolean(1, "favourite") + "/"
                + rows.getBoolean(1, "subscribe") + " " + rows.getLong(2, "docId") + ":" + rows.getBoolean(2, "favourite") + "/" + rows.getBoolean(2, "subscribe"));
        // The favourite action toggles, so a second press on document 2 removes it.
        assertTrue(has(run("read 2", "action favourite"), "SUCCESS Removed from Favourites"));
    }

    @Test
    public void accessListsAndPendingChangesDecideReadOnlyAndDelete() {
        // udfAccess turns on per-document access; role 2 goes on the white list, user 3 on the
        // black list and access_del adds delete rights, giving three rows across docaccess and
        // docright.
        run("open dmsEntry id=4", "change docmanage_udfAccess true", "change access_roleWhite 2", "change access_userBlack 3",
                "change access_del 1", "save");
        assertEquals(3, Store.table("docaccess").size() + Store.table("docright").size());
        // The first user keeps every save action but may not delete, the second loses all of them,
        // and even admin cannot save this document.
        run("login amy", "read 4");
        assertTrue(has(run("toolbar"), "save enabled, saveAs enabled, saveAsDraft enabled, saveAsTemplate enabled, delete disabled"));
        run("login ben", "read 4");
        assertTrue(has(run("toolbar"), "save disabled, saveAs disabled, saveAsDraft disabled, saveAsTemplate disabled, delete disabled"));
        run("login admin", "read 4");
        assertTrue(has(run("toolbar"), "save disabled"));
        // A pending docchange row for document 5 disables every save action and delete on it.
        SqlTable change = Store.table("docchange").genEmptyTable();
        change.addRow();
        change.setLong(1, "docId", 5);
        Store.insert("docchange", change, 1);
        run("open dmsEntry id=5");
        assertTrue(has(run("toolbar"), "save disabled, saveAs disabled, saveAsDraft disabled, saveAsTemplate disabled, delete disabled"));
    }

    @Test
    public void linksDownloadPasswordAndDraft() {
        // Row 1's link cell stays read-only, and sharing row 2, whose uuid was just set and is not
        // saved yet, only prints a hint.
        List<String> out = run("open dmsEntry id=4", "grid doclink addRow", "grid doclink editable 1 link", "set doclink.uuid.2 x",
                "cell doclink 2 share");
        assertTrue(has(out, "link.1 editable=false"));
        assertTrue(has(out, "INFO Save the document to activate this link"));
        SqlTable links = ((DmsEntryBean) Host.top().bean).getEntity().getData("doclink");
        // The link ends with the download page address and the row's own uuid, and an unset due
        // date reads as the maximum date.
        assertTrue(links.getString(1, "link").endsWith("dmsGetFile.faces?uuid=" + links.getString(1, "uuid")));
        assertEquals(DateLib.getMaxDate(), links.getObject(1, "due"));
        // Sharing the saved row opens a dialog whose content parameter is that same link.
        run("cell doclink 1 share");
        assertEquals(links.getString(1, "link"), ((DialogController) Host.top().controller).getParam("content"));
        // Cancelling the share dialog and downloading writes the file under downloads and audits
        // the download under the document title.
        out = run("close CANCEL", "action dlFile");
        assertTrue(has(out, "downloads/plan.txt ("));
        assertTrue(has(out, "[audit] fileinput.downloadTitle dms 4 plan"));
        // Once a password is set, download goes through a password dialog whose expected password
        // is the encoded form; a wrong answer downloads nothing, and the right one does.
        out = run("action changePwd", "close OK {\"newPwd\":\"pw\"}", "action dlFile", "close OK nope");
        assertTrue(has(out, "attachCheckPwd.faces name= {title=plan.txt, filedataId=1} params={password=" + EncryptLib.encodeAttachPwd("pw")));
        assertTrue(has(out, "ERROR Wrong password") && !has(out, "[download]"));
        assertTrue(has(run("close OK pw"), "downloads/plan.txt ("));
        // A draft records the module and menu code of the screen.
        out = run("draft");
        assertTrue(has(out, "[draft] {module=dms, menuCode=dmsEntry"));
        // After delete, showing the screen reports the deleted status.
        assertTrue(has(run("delete", "show"), "statusContent=com.zaldator.web.status.DeletedStatus"));
    }

    /** A document moved into a module's attachment folder takes that module, and its file-type limit. */
    @Test
    public void documentMovedIntoAModuleFolderTakesItsModule() {
        // Folder row 3 (/Shared/) is given module ancm and record 1, so a document moved into it
        // takes both.
        SqlTable docs = Store.table("docmanage");
        docs.setString(3, "module", "ancm");
        docs.setLong(3, "recid", 1);
        run("open dmsEntry id=4", "action docmanage_choosePath", "close OK {\"path\":\"/Shared/\",\"id\":3}", "save");
        assertEquals("ancm|1", doc(4).getString(1, "module") + "|" + doc(4).getLong(1, "recid"));
        // Folder row 2 is marked schEvent, so document 5 saved from the entry dialog into
        // /Projects/ takes that module.
        docs.setString(2, "module", "schEvent");
        run("dialog dmsEntryDialog file=f5", "action docmanage_choosePath", "close OK {\"path\":\"/Projects/\",\"id\":2}", "action save");
        assertEquals("schEvent", doc(5).getString(1, "module"));
        // addRow returns the new row index; a custom attachment setting for ancm limiting types to
        // pdf makes document 4, now an ancm document, fail on save.
        SqlTable setting = Store.table("attachsetting");
        int row = setting.addRow();
        setting.setString(row, "moduleType", "ancm");
        setting.setBoolean(row, "customSetting", true);
        setting.setString(row, "fileTypes", "pdf");
        assertTrue(has(run("open dmsEntry id=4", "save"), "ERROR plan: only these file types may be uploaded: pdf"));
    }

    @Test
    public void entryDialogSetsStatusSavesAndCloses() {
        // Titled plan and placed in /Projects/, document 5 would clash with plan.txt there, so the
        // dialog refuses to save.
        List<String> out = run("dialog dmsEntryDialog file=f5", "change docmanage_title plan", "action docmanage_choosePath",
                "close OK {\"path\":\"/Projects/\",\"id\":2}", "action save");
        assertTrue(has(out, "ERROR plan.txt already exists in this folder"));
        // The edit action leaves the dialog and opens the full entry frame for document 5.
        assertTrue(has(run("action edit"), "[frame] dmsEntry {id=5}"));
        // Cancelling closes the dialog without asking the opener to refresh.
        assertFalse(has(run("dialog dmsEntryDialog file=f5", "action cancel"), "needRefresh"));
        // With favBtn set, saving also adds the favourite and closes the dialog OK with
        // needRefresh.
        out = run("dialog dmsEntryDialog file=f4", "change favBtn true", "change docmanage_title plan9", "action save");
        assertTrue(has(out, "INFO Added to Favourites"));
        assertTrue(has(out, "[dialog] closed dmsEntryDialog OK needRefresh"));
        assertEquals("plan9", doc(4).getString(1, "title"));
        assertTrue(Store.table("dmsuserdoc").getBoolean(1, "favourite"));
    }
}
