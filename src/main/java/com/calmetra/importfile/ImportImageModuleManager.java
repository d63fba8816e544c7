package com.calmetra.importfile;

import java.io.File;
import java.util.ServiceLoader;

/**
 * Finds the import module of a data file among those registered as services.
 */
public class ImportImageModuleManager
{
    /**
     * Returns the module whose file format ends the file's name, case ignored; null when none.
     */
    public static ImportImageModuleDescriptor getDescriptor(File file)
    {
        String name = file.getName().toLowerCase();
        for (CalmeTraAbstractReader reader : ServiceLoader.load(CalmeTraAbstractReader.class))
        {
            if (name.endsWith(reader.getFileFormat().toLowerCase()))
            {
                return new ImportImageModuleDescriptor(reader);
            }
        }
        return null;
    }
}
