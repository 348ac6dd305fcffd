package nlk.resio;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Sends forgotten passwords by email. The server accounts of a folder are managed by the folder's
 * owner, whose email address the folder's info keeps. For the folder asked about, and the folders
 * above it while their access lists inherit, those owned by the account manager's address give
 * their accounts (all but guest and any without a stored password). The accounts with their
 * passwords go by mail to that address, through the SMTP server the settings smtp.host and
 * smtp.port name, from smtp.from.
 */
public class PasswordRequestor {

    /** Account to the name of the folder that holds it; empty when the manager owns none. */
    public static Hashtable requestPasswordsViaEmail(ObjectId folderId, AccountManagerInfo ami)
        throws ResioXcp {
        PrivServer server = PrivServer.getPrivServer();
        Hashtable accounts = new Hashtable();
        StringBuffer text = new StringBuffer("Dear " + ami._name + ",\n\nthe accounts you manage on "
                                             + server.getServerInfo().getServerName() + " are:\n\n");
        String email = ami._email == null ? "" : ami._email.trim();
        for (ObjectId f = folderId; f != null && email.length() > 0; f = ProjectManager.getParentId(f)) {
            ResourceInfo info = server.getResourceInfo(f);
            ProjectAclInfo aclInfo = server.getProjectAclInfo(f);
            if (email.equalsIgnoreCase(info.getResourceOwnerEmail())) {
                for (Enumeration en = aclInfo.getPermissions().keys(); en.hasMoreElements();) {
                    Object entry = en.nextElement();
                    if (!(entry instanceof String) || entry.equals("guest")) continue;
                    AccountPassword ap = aclInfo.getAccountPasswordForEntry((String) entry);
                    if (ap == null) continue;
                    accounts.put(ap._account, info.getResourceName());
                    text.append("folder " + info.getResourceName() + ": account " + ap._account
                                + ", password " + ap._password + "\n");
                }
            }
            if (!aclInfo.getInherit()) break;
        }
        if (accounts.isEmpty()) return accounts;
        CMapServerSettings settings = PrivServer.getAppSettings();
        Properties props = new Properties();
        props.put("mail.smtp.host", settings.getProperty("smtp.host", "localhost"));
        props.put("mail.smtp.port", settings.getProperty("smtp.port", "25"));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(settings.getProperty("smtp.from", "cmapserver@localhost")));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
            message.setSubject("Your accounts on " + server.getServerInfo().getServerName());
            message.setText(text.toString());
            Transport.send(message);
        }
        catch (MessagingException xcp) {
            throw new ResioXcp(100, xcp, "cannot send the passwords to " + email);
        }
        ResourceService.log("Sent the passwords of " + accounts.keySet() + " to " + email, null);
        return accounts;
    }
}
