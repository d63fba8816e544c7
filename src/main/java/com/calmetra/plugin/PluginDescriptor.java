package com.calmetra.plugin;

/**
 * Describes a plugin by its id, the class name of its module.
 */
public class PluginDescriptor
{
    private final String _id;

    /**
     * Creates the descriptor of the plugin with the given id.
     */
    public PluginDescriptor(String id)
    {
        _id = id;
    }

    /**
     * Returns the key of a plugin's own resource: its id, a dot and the name.
     */
    public static String createResourceKey(PluginDescriptor descriptor, String name)
    {
        return descriptor._id + "." + name;
    }
}
