/*
 * Starts a GreenMail SMTP server on the port in the server's smtp.port setting, creates a folder
 * with an owner email, and asks the server to mail the folder's account passwords. A requester
 * whose email does not match the owner's gets an empty result; the owner gets one message listing
 * each account with its password.
 */
package nlk.resio;

import static nlk.resio.ServerFixture.permissions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.util.Hashtable;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;

/** Passwords by email, to an SMTP server in this program. */
class PasswordRequestorTest {

    @Test
    void mailTheAccountsOfAFolderToItsOwner() throws Exception {
        ObjectId sid = ServerFixture.start();
        RawClient rc = ServerFixture.client();
        int port = Integer.parseInt(ServerFixture.settings().getProperty("smtp.port"));
        // Binds to the port the server sends mail to; stopped in finally so the port is freed even
        // on failure.
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.start();
        try {
            ProjectAclInfo acl = new ProjectAclInfo("alice", "a-pw", permissions("read"), false);
            acl.addEntry("bob", "b-pw", permissions("admin"));
            acl.addEntry("guest", "guest", permissions("read"));
            ResourceInfo folder = ServerFixture.folderInfo("Class of 2026");
            // The owner email the requests below are matched against.
            folder.put(ResourceInfo.OWNER_EMAIL_KEY, "teacher@example.org");
            ObjectId rootId = rc.getRootFolderId(sid, "guest", "guest", null, null);
            ObjectId id = rc.createFolder(sid, rootId, folder, acl, ServerFixture.ADMIN, ServerFixture.ADMIN_PASSWORD,
                                          null, null, null).getResourceId();

            // The call takes the requester as the string form of an AccountManagerInfo.
            String stranger = new AccountManagerInfo("Eve", "eve", "eve@example.org").toString();
            assertEquals(0, rc.requestPasswordsViaEmail(sid, id, stranger, "guest", "guest", null, null).size());
            // Teacher@ differs from the owner's teacher@ only in case and still matches; the mail
            // goes to the address as given here.
            String teacher = new AccountManagerInfo("Teacher", "", "Teacher@example.org").toString();
            Hashtable sent = rc.requestPasswordsViaEmail(sid, id, teacher, "guest", "guest", null, null);
            // Only alice and bob come back, guest is left out; TreeSet sorts the keys into a fixed
            // order for the comparison.
            assertEquals("[alice, bob]", new TreeSet(sent.keySet()).toString());
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("Teacher@example.org", messages[0].getAllRecipients()[0].toString());
            String body = GreenMailUtil.getBody(messages[0]);
            assertTrue(body.contains("account alice, password a-pw") && body.contains("account bob, password b-pw"), body);
        }
        finally {
            mail.stop();
        }
    }
}
