/*
 * Supplies the text for each plugin trace field through the standard ListResourceBundle lookup,
 * keyed by the field's toString value. Only the plugin name has an entry.
 */
package oracle.security.am.plugin.diagnostic.resource;

import java.util.ListResourceBundle;

import oracle.security.am.plugin.diagnostic.PluginTraceField;

/**
 * Human-readable descriptions of the plugin trace fields.
 */
public class PluginTraceFieldResourceBundle extends ListResourceBundle{
    public Object[][] getContents() {
        return contents;
    }

    private static final Object[][] contents = {
            {PluginTraceField.PLUGIN_NAME.toString(), "Name of the plugin"},
    };
}
