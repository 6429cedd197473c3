package oracle.security.am.common.utilities.log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the access server's log helper. A value whose key or content names a password
 * (such as a credential token that holds KEY_PASSWORD) is masked.
 */
public class LogHelper
{
  private static final String MASK = "******";

  public static String toSecureString(Map<String, String> attributes)
  {
    StringBuilder line = new StringBuilder("{");
    for (Map.Entry<String, String> entry : new TreeMap<String, String>(attributes).entrySet())
    {
      String value = entry.getValue();
      if (value != null && (isSecret(entry.getKey()) || isSecret(value)))
      {
        value = MASK;
      }
      line.append(line.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(value);
    }
    return line.append('}').toString();
  }

  private static boolean isSecret(String text)
  {
    return text.toUpperCase().contains("PASSWORD");
  }
}
