package com.calmetra.importfile;

import com.calmetra.plugin.PluginDescriptor;

/**
 * An import module found for a data file.
 */
public class ImportImageModuleDescriptor
{
    private final CalmeTraAbstractReader _reader;

    ImportImageModuleDescriptor(CalmeTraAbstractReader reader)
    {
        _reader = reader;
    }

    /**
     * Returns the module.
     */
    public CalmeTraAbstractReader getReader()
    {
        return _reader;
    }

    /**
     * Returns the plugin descriptor, whose id is the module's class name.
     */
    public PluginDescriptor getPluginDescriptor()
    {
        return new PluginDescriptor(_reader.getClass().getName());
    }
}
