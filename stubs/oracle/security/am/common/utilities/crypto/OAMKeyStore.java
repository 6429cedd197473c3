package oracle.security.am.common.utilities.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Stand-in for the access server's key store. Decrypts a sensitive value, Base64 of a 12-byte IV
 * followed by the AES/GCM/NoPadding cipher text, with the secret key of the PKCS12 key store that
 * the system properties oam.keystore.file, oam.keystore.password and oam.keystore.alias name.
 */
public class OAMKeyStore
{
  private static final OAMKeyStore INSTANCE = new OAMKeyStore();

  public static OAMKeyStore getInstance()
  {
    return INSTANCE;
  }

  public String decryptSensitiveData(String data) throws Exception
  {
    char[] password = System.getProperty("oam.keystore.password", "").toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("oam.keystore.file")))
    {
      keyStore.load(in, password);
    }
    Key key = keyStore.getKey(System.getProperty("oam.keystore.alias"), password);
    byte[] bytes = Base64.getDecoder().decode(data);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOf(bytes, 12)));
    return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
  }
}
