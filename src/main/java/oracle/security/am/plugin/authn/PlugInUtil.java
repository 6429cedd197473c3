package oracle.security.am.plugin.authn;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.security.am.plugin.GenericTransportContext;

/**
 * Helpers shared by the authentication plugins.
 */
public class PlugInUtil
{
  private static final char KEY_SEPARATOR = '=';
  private static final char PAIR_SEPARATOR = '~';
  private static final char ESCAPE = '\\';
  private static final String MULTI_ID_STORE_SEPARATOR = "@";
  /** Characters of a FASC-N: the digits, then 10 to 15 (11 start sentinel, 13 field separator, 15 end sentinel). */
  private static final String FASCN_CHARACTERS = "0123456789?[?-?]";
  private static final int FASCN_LENGTH = 25;

  /**
   * Reads a token of StringTokenUtil.constructStringToken(map, '=', '~') back into its map. A
   * separator preceded by a backslash is part of the key or value; a value may itself be a token.
   */
  public static Map<String, String> toMapForm(String token)
  {
    Map<String, String> map = new HashMap<String, String>();
    if (token == null || token.isEmpty())
    {
      return map;
    }
    StringBuilder part = new StringBuilder();
    String key = null;
    for (int i = 0; i <= token.length(); i++)
    {
      char c = i < token.length() ? token.charAt(i) : PAIR_SEPARATOR;
      if (c == ESCAPE && i + 1 < token.length())
      {
        part.append(token.charAt(++i));
      }
      else if (c == KEY_SEPARATOR && key == null)
      {
        key = part.toString();
        part.setLength(0);
      }
      else if (c == PAIR_SEPARATOR)
      {
        if (key != null)
        {
          map.put(key, part.toString());
        }
        key = null;
        part.setLength(0);
      }
      else
      {
        part.append(c);
      }
    }
    return map;
  }

  /**
   * The parameter of the step in the context's module configuration, or null.
   */
  public static String getFlowParam(String stepName, String key, AuthenticationContext context)
  {
    AuthnModuleConfig config = context.getAuthnModuleConfig();
    if (config == null || stepName == null)
    {
      return null;
    }
    return config.getStepParameters(stepName).get(key);
  }

  /**
   * The String value of the named credential parameter, else the request parameter of that name,
   * else null.
   */
  public static String getVariableValue(String name, AuthenticationContext context)
  {
    CredentialParam param = context.getCredential() == null ? null : context.getCredential().getParam(name);
    if (param != null && param.getValue() instanceof String)
    {
      return (String) param.getValue();
    }
    GenericTransportContext transport = context.getTransportContext();
    if (transport != null && transport.getTransportRequest() instanceof HttpServletRequest)
    {
      return ((HttpServletRequest) transport.getTransportRequest()).getParameter(name);
    }
    return null;
  }

  /**
   * "STORE@user" gives "STORE"; a name without '@' gives null.
   */
  public static String getIDStoreNameFromMultiIDStoreFormat(String userName)
  {
    if (userName == null || !userName.contains(MULTI_ID_STORE_SEPARATOR))
    {
      return null;
    }
    return userName.substring(0, userName.indexOf(MULTI_ID_STORE_SEPARATOR));
  }

  /**
   * "STORE@user" gives "user"; a name without '@' is returned as it is.
   */
  public static String getUserNameFromMultiIDStoreFormat(String userName)
  {
    if (userName == null || !userName.contains(MULTI_ID_STORE_SEPARATOR))
    {
      return userName;
    }
    return userName.substring(userName.indexOf(MULTI_ID_STORE_SEPARATOR) + 1);
  }

  /**
   * Decodes a FASC-N, given as its DER encoding (an explicit tag around an octet string) or as
   * its 25 bytes: 40 characters of five bits, four data bits least significant first and a parity
   * bit. Digits stay digits, the start sentinel becomes '[', a field separator '-', the end
   * sentinel ']'; the check character after the end sentinel is left out.
   */
  public static String byteToDecimalFASCN(byte[] data)
  {
    int offset = 0;
    while (data.length - offset > FASCN_LENGTH && (data[offset] == (byte) 0xA0 || data[offset] == 0x04))
    {
      offset += 2;
    }
    StringBuilder fascn = new StringBuilder();
    for (int character = 0; character < 40; character++)
    {
      int value = 0;
      for (int bit = 0; bit < 4; bit++)
      {
        int position = character * 5 + bit;
        if ((data[offset + position / 8] & (0x80 >> (position % 8))) != 0)
        {
          value |= 1 << bit;
        }
      }
      char c = FASCN_CHARACTERS.charAt(value);
      fascn.append(c);
      if (c == ']')
      {
        break;
      }
    }
    return fascn.toString();
  }
}
