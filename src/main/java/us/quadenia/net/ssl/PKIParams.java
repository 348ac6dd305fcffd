package us.quadenia.net.ssl;

/**
 * Reading of the PKI settings (pki.keystore, pki.keystore.password, pki.ca.certificate).
 */
public class PKIParams
{
   /**
    * The key store password as the settings give it. They hold it as it is, so its characters
    * are the password; null stays null.
    */
   public static char[] decryptPassword(String password)
   {
      return password == null ? null : password.toCharArray();
   }
}
