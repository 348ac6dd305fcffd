package us.quadenia.directory.ldap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * The LDAP password modify extended operation (RFC 3062): sets the password of the entry userDN.
 * The connection must be bound as that entry or as one allowed to change it.
 */
public class ModifyPasswordRequest implements ExtendedRequest
{
   public static final String OID = "1.3.6.1.4.1.4203.1.11.1";

   public ModifyPasswordRequest(String userDN, String newPassword)
   {
      // PasswdModifyRequestValue ::= SEQUENCE { userIdentity [0], newPasswd [2] }
      ByteArrayOutputStream fields = new ByteArrayOutputStream();
      writeElement(fields, 0x80, userDN.getBytes(StandardCharsets.UTF_8));
      writeElement(fields, 0x82, newPassword.getBytes(StandardCharsets.UTF_8));
      ByteArrayOutputStream value = new ByteArrayOutputStream();
      writeElement(value, 0x30, fields.toByteArray());
      _value = value.toByteArray();
   }

   public String getID()
   {
      return OID;
   }

   public byte[] getEncodedValue()
   {
      return _value;
   }

   /**
    * The server answers with a generated password only when none was sent, and one always is,
    * so there is nothing to read.
    */
   public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length)
   {
      return null;
   }

   // one BER element: tag, definite length, content
   private static void writeElement(ByteArrayOutputStream out, int tag, byte[] content)
   {
      out.write(tag);
      int len = content.length;
      if (len >= 0x100)
      {
         out.write(0x82);
         out.write(len >> 8);
      }
      else if (len >= 0x80)
         out.write(0x81);
      out.write(len & 0xff);
      out.write(content, 0, len);
   }

   private byte[] _value;
   private static final long serialVersionUID = 1L;
}
