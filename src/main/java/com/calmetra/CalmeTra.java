package com.calmetra;

import com.calmetra.importfile.CalmeTraAbstractReader;
import com.calmetra.importfile.ImportImageModuleDescriptor;
import com.calmetra.importfile.ImportImageModuleManager;

import java.io.File;
import java.io.IOException;

/**
 * The start: imports one data file with its module and prints what was read. Also holds the log.
 */
public class CalmeTra
{
    /**
     * Writes the level (3 warning, 4 error, 5 fatal), message and exception to standard error.
     */
    public static void log(int level, String message, Throwable e)
    {
        System.err.println(level + " " + message + " " + e);
    }

    /**
     * Imports the data file named by the only argument and prints its header and scans.
     */
    public static void main(String[] args) throws Exception
    {
        File file = new File(args[0]);
        ImportImageModuleDescriptor desc = ImportImageModuleManager.getDescriptor(file);
        CalmeTraAbstractReader reader = null;
        try
        {
            if (desc == null)
            {
                throw new IOException("No import module reads " + file.getName());
            }
            reader = desc.getReader();
            reader.read(file);
        } catch (IOException e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.out.println("start " + reader.getStartTime() + " s, run " + reader.getRunTime()
                + " s, sampling rate " + reader.getSamplingRate() + " scans/s");
        float[][][] spectra = reader.getMassSpectra();
        for (int i = 0; i < spectra.length; i++)
        {
            System.out.println("MS1 " + reader.getScanAcquisitionTimes()[i] + " s, total intensity "
                    + reader.getTotalIntensities()[i] + ":" + peaks(spectra[i]));
        }
        spectra = reader.getMS2MassSpectra();
        for (int i = 0; i < spectra.length; i++)
        {
            System.out.println("MS2 " + reader.getMS2ScanAcquisitionTimes()[i] + " s, after MS1 scan "
                    + reader.getMS2GroupData()[i] + ":" + peaks(spectra[i]));
        }
    }

    // Formats a spectrum as m/z=intensity pairs
    private static String peaks(float[][] spectrum)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < spectrum[0].length; i++)
        {
            text.append(' ').append(spectrum[0][i]).append('=').append(spectrum[1][i]);
        }
        return text.toString();
    }
}
