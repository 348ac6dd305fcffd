/*
 * Checks a discussion thread's posting rules. The thread helper starts the server fixture and
 * makes a folder whose ACL gives guest only the named permissions, then creates a thread in it as
 * administrator. The test expects an anonymous post to fail where guest may only read, and an
 * administrator post to succeed. Where guest may annotate, it expects a post to fail only because
 * the expiration lies in the past.
 */
package nlk.dtservice;

import static nlk.resio.ServerFixture.ADMIN;
import static nlk.resio.ServerFixture.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.exception.dt.DTXcp;
import nlk.resio.ServerFixture;

/** A thread on a server: who may post is the server's to say; nobody posts after it expired. */
class DiscussionThreadTest {

  /**
   * Its password is empty, so only the folder's guest permissions can let its posts through.
   */
  static final DTUserAuthenticator ANONYMOUS = new DTUserAuthenticator("anonymous", "", "anonymous", "");

  /**
   * Each call makes a new folder with that name, so each test gets its own thread, named "Talk"
   * and created with the administrator's account.
   */
  static DiscussionThread thread(String folder, String... guest) throws Exception {
    ObjectId sid = ServerFixture.start();
    ServerFixture.client();
    ProjectAclInfo acl = new ProjectAclInfo(ADMIN, ADMIN_PASSWORD, ServerFixture.permissions("admin"), false);
    acl.addEntry("guest", "guest", ServerFixture.permissions(guest));
    ObjectId folderId = ServerFixture.folder(folder, acl).getResourceId();
    return DiscussionThread.create(sid, folderId, "Talk", ADMIN, ADMIN_PASSWORD, null);
  }

  @Test
  void aRefusedPostAsksForAnAccountAndAnExpiredThreadTakesNone() throws Exception {
    DiscussionThread readOnly = thread("Read only", "read");
    // Guest holds only "read" here, so the anonymous post is refused with CREDENTIALS_REFUSED.
    assertEquals(DTXcp.CREDENTIALS_REFUSED,
                 assertThrows(DTXcp.class, () -> readOnly.postMessage("Hi", "", null, ANONYMOUS, null)).getCode());
    readOnly.postMessage("Hi", "", null, new DTUserAuthenticator(ADMIN, ADMIN_PASSWORD, "Admin", ""), null);
    // That is the only message in the thread, so header 0 is the admin post, carrying the display
    // name its authenticator gave.
    assertEquals("Admin", readOnly.getHeaders(new Filter(null, 0L))[0].getUser().getName());

    // Guest may annotate and add resources here, so the later refusal can only come from the
    // expiration.
    DiscussionThread open = thread("Open", "read", "annotate", "add_modify_delete_resources");
    DTProperties expired = new DTProperties();
    // One second before now, so the thread has already expired when the post is made.
    expired.setExpiration(System.currentTimeMillis() - 1000);
    open.setProperties(expired);
    assertEquals(DTXcp.EXPIRED, assertThrows(DTXcp.class, () -> open.postMessage("Late", "", null, ANONYMOUS, null)).getCode());
  }
}
