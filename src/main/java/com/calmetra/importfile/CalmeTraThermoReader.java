/*
 * Handles the ".raw" file format through the inherited MSConvert-based reader, and reports that
 * scan acquisition times are available.
 */
package com.calmetra.importfile;

/**
 *Thermo Reader 
 */
public class CalmeTraThermoReader extends AbstractProteoWizardReader {   

    @Override
    public String getFileFormat() 
    {
        return ".raw";
    }

    @Override
    public boolean hasScanAcquisitionTime() 
    {
        return true;
    }

}
