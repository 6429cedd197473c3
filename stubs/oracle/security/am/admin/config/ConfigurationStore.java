package oracle.security.am.admin.config;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.security.am.common.utilities.exception.AmRuntimeException;

/**
 * Stand-in for the access server's configuration store: the JSON file that the system property
 * oam.config.file names, read anew on each call.
 */
public class ConfigurationStore
{
  public static final String CONFIG_FILE_PROPERTY = "oam.config.file";
  private final ObjectMapper mapper = new ObjectMapper();

  /**
   * The JSON object at a path such as "/A/B/C", as nested Maps and Lists; null where there is none.
   */
  @SuppressWarnings("unchecked")
  public Map<String, Object> getConfiguration(String path)
  {
    String fileName = System.getProperty(CONFIG_FILE_PROPERTY);
    if (fileName == null)
    {
      return null;
    }
    Object node;
    try
    {
      node = mapper.readValue(new File(fileName), Map.class);
    }
    catch (IOException e)
    {
      throw new AmRuntimeException("Cannot read configuration " + fileName, e);
    }
    for (String part : path.split("/"))
    {
      if (!part.isEmpty())
      {
        node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
      }
    }
    return node instanceof Map ? (Map<String, Object>) node : null;
  }
}
