package us.quadenia.net.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.spi.InitialContextFactory;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes LDAP connections (InitialLdapContexts). In the modes "ssl" and "tls" the connections to
 * the provider URLs given to addProviderURL run over SSL/TLS from the start (LDAPS). That side
 * trusts the CA certificate file when one is given, else the certificates of the key store, else
 * the JVM's own trust store; the key store's keys serve when the server asks for a client
 * certificate. In any other mode, e.g. "normal", connections are plain.
 */
public class SSLInitialContextFactory implements InitialContextFactory
{
   public SSLInitialContextFactory(String keyStore, char[] keyStorePassword, String caCertificate,
         String mode) throws GeneralSecurityException, IOException
   {
      if (!"ssl".equals(mode) && !"tls".equals(mode))
         return;

      KeyManager[] keys = null;
      KeyStore trusted = null;
      if (keyStore != null)
      {
         trusted = KeyStore.getInstance(new File(keyStore), keyStorePassword);
         KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
         kmf.init(trusted, keyStorePassword);
         keys = kmf.getKeyManagers();
      }
      if (caCertificate != null)
      {
         trusted = KeyStore.getInstance(KeyStore.getDefaultType());
         trusted.load(null, null);
         try (InputStream in = new FileInputStream(caCertificate))
         {
            trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
         }
      }
      TrustManager[] trust = null;
      if (trusted != null)
      {
         TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         tmf.init(trusted);
         trust = tmf.getTrustManagers();
      }
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keys, trust, null);
      _socketFactory = context.getSocketFactory();
   }

   /** Connections to this URL (e.g. "ldap://localhost:636") are to use SSL. */
   public void addProviderURL(String url)
   {
      _sslURLs.add(url);
   }

   public Context getInitialContext(Hashtable env) throws NamingException
   {
      Hashtable e = (Hashtable) env.clone();
      if (_socketFactory != null && _sslURLs.contains(e.get(Context.PROVIDER_URL)))
      {
         e.put(Context.SECURITY_PROTOCOL, "ssl");
         e.put("java.naming.ldap.factory.socket", Sockets.class.getName());
         Sockets._factory = _socketFactory;
      }
      return new InitialLdapContext(e, null);
   }

   /**
    * JNDI takes its socket factory as a class name and calls its static getDefault: this one
    * hands on the SSL sockets of the last factory that made an SSL connection.
    */
   public static class Sockets
   {
      public static SocketFactory getDefault()
      {
         return _factory;
      }

      private static SocketFactory _factory;
   }

   private SocketFactory _socketFactory;
   private Set _sslURLs = new HashSet();
}
