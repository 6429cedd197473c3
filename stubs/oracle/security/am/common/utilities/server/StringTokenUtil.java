package oracle.security.am.common.utilities.server;

import java.util.Map;

/**
 * Stand-in for the access server's token writer. Writes key/value pairs as one string; a
 * backslash escapes the two separators and itself, so a value may itself be a token. Null values
 * are left out.
 */
public class StringTokenUtil
{
  public static String constructStringToken(Map<String, String> attributes, char keySeparator, char pairSeparator)
  {
    StringBuilder token = new StringBuilder();
    for (Map.Entry<String, String> entry : attributes.entrySet())
    {
      if (entry.getValue() == null)
      {
        continue;
      }
      if (token.length() > 0)
      {
        token.append(pairSeparator);
      }
      escape(token, entry.getKey(), keySeparator, pairSeparator);
      token.append(keySeparator);
      escape(token, entry.getValue(), keySeparator, pairSeparator);
    }
    return token.toString();
  }

  private static void escape(StringBuilder token, String text, char keySeparator, char pairSeparator)
  {
    for (char c : text.toCharArray())
    {
      if (c == '\\' || c == keySeparator || c == pairSeparator)
      {
        token.append('\\');
      }
      token.append(c);
    }
  }
}
