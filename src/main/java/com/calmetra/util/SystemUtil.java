package com.calmetra.util;

import java.io.File;
import java.io.IOException;

/**
 * System helpers.
 */
public class SystemUtil
{
    /**
     * Creates a new temporary file with the given suffix, deleted when the JVM exits.
     */
    public static File createTempFile(String suffix) throws IOException
    {
        File file = File.createTempFile("calmetra", suffix);
        file.deleteOnExit();
        return file;
    }
}
