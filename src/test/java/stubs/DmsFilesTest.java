/*
 * Tests the upload dialog, the password check dialog, the download page and the new message dialog
 * by feeding console commands to run and reading the printed lines. Files to upload come from a
 * TemporaryFolder rule, which JUnit deletes after each test. Downloads are found through the path
 * printed on a "[download]" line, and zip downloads are opened with ZipFile to list their entries.
 * Password protection is set up by writing an encoded password straight into the document row
 * before the dialog opens.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.EncryptLib;
import com.zaldator.core.share.lib.FileLib;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DmsFilesTest extends ConsoleRun {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The password is stored in the same encoded form the dialogs compare against, on the row that
     * rowOf finds for the document id.
     */
    private static void protect(long docId, String password) {
        Store.table("docmanage").setString(Store.rowOf("docmanage", docId), "password", EncryptLib.encodeAttachPwd(password));
    }

    /** The file a [download] line names. */
    private static File downloaded(List<String> out) {
        String line = line(out, "[download]");
        // The path sits between the "[download] " prefix and the last " (", so a line like
        // "[download] /d/plan.txt (9 B)" gives /d/plan.txt; lastIndexOf keeps a " (" inside the
        // path from cutting it short.
        return new File(line.substring("[download] ".length(), line.lastIndexOf(" (")));
    }

    @Test
    public void uploadFilesIntoFolder() throws Exception {
        // A 120-character stem of 'a' is built by replacing the null chars of a new char array;
        // the listing later shows it cut to 96 characters plus ".pdf".
        String longStem = new String(new char[120]).replace('\0', 'a');
        File a = tmp.newFile("minutes.txt");
        Files.write(a.toPath(), "May minutes".getBytes(StandardCharsets.UTF_8));
        // Three files go up: the text file, an empty dropped.txt and the long-named pdf; row 1 is
        // downloaded before saving and row 2, the empty file, is removed.
        List<String> out = run("open dms", "dialog dmsUpload dir=f2 module=",
                "upload fileUpload " + a + " " + tmp.newFile("dropped.txt") + " " + tmp.newFile(longStem + ".pdf"),
                "cell attachment 1 download", "grid attachment delRow 2", "action save");
        // The download of a not yet saved upload already holds the written text.
        assertEquals("May minutes", new String(Files.readAllBytes(downloaded(out).toPath()), StandardCharsets.UTF_8));
        // Deleting the grid row is preceded directly by an update of the save button.
        assertEquals("[update] save", out.get(out.indexOf("[grid] attachment delRow done, rows=2") - 1));
        assertTrue(has(out, "[dialog] closed dmsUpload OK {\"needUpdate\":true}"));
        // Listing folder f2 shows the text file and the shortened pdf, but not the removed file.
        String listed = line(run("dm open target=f2"), "[response] {\"cwd\"");
        assertTrue(listed.contains("\"name\":\"minutes.txt\"") && listed.contains("\"name\":\"" + longStem.substring(0, 96) + ".pdf\""));
        assertFalse(listed.contains("dropped"));
        // Rows selected by pid keep table order, so row 2 here is the stored text file and row 3
        // the pdf, which was given a uuid.
        SqlTable docs = Store.select("docmanage", i -> Store.table("docmanage").getLong(i, "pid") == 2);
        assertEquals("May minutes", new String(Store.file(docs.getLong(2, "fileid")), StandardCharsets.UTF_8));
        assertFalse(docs.getString(3, "uuid").isEmpty());
        // a taken name gets a free one; a row without a file stores nothing
        run("dialog dmsUpload dir=f2 module=", "upload fileUpload " + a, "grid attachment addRow", "action save");
        // Uploading minutes.txt again into the same folder stores it as "minutes 1.txt".
        assertTrue(line(run("dm open target=f2"), "[response] {\"cwd\"").contains("\"name\":\"minutes 1.txt\""));
        assertEquals(4, Store.select("docmanage", i -> Store.table("docmanage").getLong(i, "pid") == 2).size());
        // Cancelling the empty dialog closes it with CANCEL.
        assertTrue(has(run("dialog dmsUpload dir=f2 module=", "action cancel"), "closed dmsUpload CANCEL"));
        // a failed upload is shown and the dialog stays open
        out = run("dialog dmsUpload dir=f99 module=", "upload fileUpload " + a, "action save");
        // The save error is shown as a message, the save button is enabled again and no close line
        // is printed.
        assertTrue(has(out, "[message] ERROR No folder f99") && has(out, "[enabled] save") && !has(out, "closed dmsUpload"));
    }

    @Test
    public void passwordCheckDownloadsOnlyWithTheRightPassword() {
        // A document with no password downloads at once: the script carries file id 2 and a token
        // encoded from that id, and the dialog closes OK.
        List<String> out = run("open dms", "dialog dmsCheckPwd file=f5");
        assertTrue(has(out, "getFile.faces?id=2&token=" + FileLib.encodeToken("2") + "&fileName=welcome.txt"));
        assertTrue(has(out, "closed dmsCheckPwd OK"));
        protect(4, "pw1");
        // A wrong password runs no script and puts the message in labelMap under the document id.
        out = run("dialog dmsCheckPwd file=f4", "bean inputPwdMap 4 wrong", "action confirm", "bean labelMap");
        assertFalse(has(out, "[script]"));
        assertTrue(has(out, "[bean] labelMap = {4:\"Wrong password\"}"));
        // The right password yields the link for file id 1, with its token built the same way.
        out = run("bean inputPwdMap 4 pw1", "action confirm");
        assertTrue(has(out, "getFile.faces?id=1&token=" + FileLib.encodeToken("1") + "&fileName=plan.txt"));
        assertTrue(has(run("dialog dmsCheckPwd file=f4", "action cancel"), "closed dmsCheckPwd CANCEL"));
    }

    @Test
    public void partialDownloadLeavesOutTheDocumentsWithWrongPasswords() throws Exception {
        protect(4, "pw1");
        protect(5, "pw2");
        // One right and one wrong password make the dialog ask whether to download part, and YES
        // runs the download script.
        List<String> out = run("open dms", "dialog dmsCheckPwd file=f4,f5", "bean inputPwdMap 4 pw1", "bean inputPwdMap 5 bad",
                "action confirm", "close YES");
        assertTrue(has(out, "[ask] confirmDownloadPart"));
        String script = line(out, "[script]");
        // The id is read between "?id=" and "&token=" and URL-decoded, and the token runs up to
        // the closing quote and brackets of the script call.
        String id = URLDecoder.decode(script.substring(script.indexOf("?id=") + 4, script.indexOf("&token=")), "UTF-8");
        String token = script.substring(script.indexOf("&token=") + 7, script.indexOf("\"))"));
        // Opening the download page with that id and token gives a zip holding only the file whose
        // password was right.
        File zip = downloaded(run("open dmsGetFile id=" + id + " token=" + token));
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        assertEquals("[plan.txt]", names.toString());
        // With every password wrong there is nothing to offer, so no question is asked, no script
        // runs and each document gets its own label.
        out = run("dialog dmsCheckPwd file=f4,f5 zip=true", "bean inputPwdMap 4 x", "bean inputPwdMap 5 y", "action confirm", "bean labelMap");
        assertFalse(has(out, "[ask]") || has(out, "[script]"));
        assertTrue(has(out, "{4:\"Wrong password\",5:\"Wrong password\"}"));
    }

    @Test
    public void downloadPageGivesTheLinkedFileOrAZip() throws Exception {
        // A link row with uuid u1 points at document 5, so the download page serves welcome.txt by
        // that uuid alone.
        SqlTable links = Store.table("doclink");
        int row = links.addRow();
        links.setLong(row, "id", 1);
        links.setLong(row, "hId", 5);
        links.setString(row, "uuid", "u1");
        File file = downloaded(run("open dmsGetFile uuid=u1"));
        assertEquals("welcome.txt", file.getName());
        assertEquals("Welcome to the shared folder\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // A list of ids with a token encoded from the whole list gives a zip with one entry per
        // document.
        try (ZipFile z = new ZipFile(downloaded(run("open dmsGetFile id=f4,f5 token=" + FileLib.encodeToken("f4,f5"))))) {
            assertEquals(2, z.size());
        }
    }

    @Test
    public void downloadPageRefusesWrongTokensAndShowsFailures() {
        // A token made for only part of the id list is refused, as is a request with no token.
        assertTrue(has(run("open dmsGetFile id=f4,f5 token=" + FileLib.encodeToken("f4")), "errorMsg = 'Not Allow Request'"));
        assertTrue(has(run("open dmsGetFile id=f4,f5"), "errorMsg = 'Not Allow Request'"));
        // Unknown document ids and unknown link uuids are reported by name.
        assertTrue(has(run("open dmsGetFile id=f99 token=" + FileLib.encodeToken("f99")), "errorMsg = 'No document f99'"));
        assertTrue(has(run("open dmsGetFile uuid=none"), "errorMsg = 'No document link none'"));
        // Though f4 alone downloads, pairing it with f4exc makes the page report no file and write
        // nothing.
        List<String> out = run("open dmsGetFile id=f4exc,f4 token=" + FileLib.encodeToken("f4exc,f4"));
        assertTrue(has(out, "errorMsg = 'No file to download'"));
        assertFalse(has(out, "[download]"));
    }

    @Test
    public void newMessageMailsChecksFieldsAndAddresses() {
        // The content holds a raw "<" to show it is escaped in the mail.
        List<String> out = run("open dms", "dialog dmsNewMsg param.subject=Plan param.content=a<b param.type=Email", "action send");
        assertTrue(has(out, "[message] ERROR Required field missing [Field name = To] ([To] cannot be empty)"));
        // One malformed address among several fails the whole send.
        out = run("change to amy@example.com;bad@", "action send");
        assertTrue(has(out, "[message] ERROR Email address format error"));
        // An empty subject is reported with its field name.
        out = run("change subject \"\"", "action send");
        assertTrue(has(out, "[Field name = Subject]"));
        // The trailing ";" and spaces are dropped from the recipients, "<" becomes "&lt;", and
        // after sending the dialog closes with CANCEL.
        out = run("change subject Plan", "change to \"amy@example.com; ben@example.com;\"", "action send");
        assertEquals("[mail] {\"to\":[\"amy@example.com\",\"ben@example.com\"],\"subject\":\"Plan\",\"content\":\"a&lt;b\"}", line(out, "[mail]"));
        assertTrue(has(out, "closed dmsNewMsg CANCEL"));
    }

    @Test
    public void alertReachesEachChosenUserWhoCanClickIt() {
        // The user list names user 2 twice, but the alert goes to each user once.
        List<String> out = run("open dms", "dialog dmsNewMsg param.subject=Plan param.content=Look param.type=SysAlert param.action=go(5)",
                "change userList 2;3;2", "action send");
        assertTrue(has(out, "[alert] sent to [2, 3]: Plan"));
        // The sender is not on the list, so the sender's own alert list is empty.
        assertTrue(has(run("alerts"), "[alert] no alerts"));
        // Each recipient sees the subject and content as HTML in the alert view, and clicking it
        // runs the action script go(5).
        for (String user : new String[] {"amy", "ben"}) {
            out = run("login " + user, "alerts", "click 1");
            assertEquals("[alert] 1: <div class=\"caw-alert-message\">Plan</div><div class=\"caw-alert-detail\">Look</div>"
                    + " view=/view/alert/dmsAlertView.faces?xxx=yy", line(out, "[alert]"));
            assertEquals("[script] go(5)", line(out, "[script]"));
        }
    }
}
