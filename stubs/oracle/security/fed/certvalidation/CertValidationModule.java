package oracle.security.fed.certvalidation;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * Stand-in for the access server's certificate validation: PKIX validation, without revocation
 * checks, against the trusted certificates of the key store that the system properties
 * oam.truststore.file and oam.truststore.password name.
 */
public class CertValidationModule
{
  private static final CertValidationModule INSTANCE = new CertValidationModule();

  public static CertValidationModule getInstance()
  {
    return INSTANCE;
  }

  public boolean validate(X509Certificate certificate) throws Exception
  {
    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    try (InputStream in = new FileInputStream(System.getProperty("oam.truststore.file")))
    {
      trustStore.load(in, System.getProperty("oam.truststore.password", "").toCharArray());
    }
    PKIXParameters parameters = new PKIXParameters(trustStore);
    parameters.setRevocationEnabled(false);
    try
    {
      CertPathValidator.getInstance("PKIX").validate(
          CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(certificate)), parameters);
      return true;
    }
    catch (GeneralSecurityException e)
    {
      return false;
    }
  }
}
