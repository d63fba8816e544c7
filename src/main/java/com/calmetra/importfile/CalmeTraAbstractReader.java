package com.calmetra.importfile;

import com.calmetra.util.OutOfMemoryException;
import com.calmetra.util.ProgressBar;

import java.io.File;
import java.io.IOException;

/**
 * Base of every import module: reads the header, then the mass spectra of a data file.
 */
public abstract class CalmeTraAbstractReader
{
    // Peak rules: scans before _roughStart seconds are skipped; zero keeps every peak.
    protected double _roughStart;
    protected double _thresholdIntensityValue;
    protected double _rangeIntensityValue;
    protected int _ordinalIntensityValue;
    protected ProgressBar _progressBar = new ProgressBar();
    // [scan][0 = m/z, 1 = intensity][peak]
    protected float[][][] _massSpectrumArray;
    protected float[][][] _ms2MassSpectrumArray;
    protected double[] _scan_acquisition_time;
    protected double[] _ms2ScanAcquisitionTime;
    protected double[] _totalIntensity;
    // For each MS2 scan, the index of the MS1 scan before it
    protected int[] _ms2GroupData;
    protected double _dStartTime;
    protected double _dRunTime;
    protected double _dSamplingRate;

    /**
     * Returns the file name ending that this module reads, such as ".raw".
     */
    public abstract String getFileFormat();

    /**
     * Tells whether readData fills the scan acquisition times.
     */
    public abstract boolean hasScanAcquisitionTime();

    /**
     * Reads the header of the data file.
     */
    public abstract boolean readHeader(File file) throws IOException;

    protected abstract boolean readData(File file, int length) throws IOException, OutOfMemoryException;

    protected abstract int getDataLength();

    /**
     * Reads the header, then the data; false when either is not read.
     */
    public boolean read(File file) throws IOException, OutOfMemoryException
    {
        return readHeader(file) && readData(file, getDataLength());
    }

    /**
     * Returns the start time in seconds.
     */
    public double getStartTime()
    {
        return _dStartTime;
    }

    /**
     * Returns the run time in seconds.
     */
    public double getRunTime()
    {
        return _dRunTime;
    }

    /**
     * Returns the scans per second.
     */
    public double getSamplingRate()
    {
        return _dSamplingRate;
    }

    /**
     * Returns the MS1 spectra, [scan][0 = m/z, 1 = intensity][peak].
     */
    public float[][][] getMassSpectra()
    {
        return _massSpectrumArray;
    }

    /**
     * Returns the MS1 scan times in seconds.
     */
    public double[] getScanAcquisitionTimes()
    {
        return _scan_acquisition_time;
    }

    /**
     * Returns the total intensity of each MS1 scan.
     */
    public double[] getTotalIntensities()
    {
        return _totalIntensity;
    }

    /**
     * Returns the MS2 spectra, [scan][0 = m/z, 1 = intensity][peak].
     */
    public float[][][] getMS2MassSpectra()
    {
        return _ms2MassSpectrumArray;
    }

    /**
     * Returns the MS2 scan times in seconds.
     */
    public double[] getMS2ScanAcquisitionTimes()
    {
        return _ms2ScanAcquisitionTime;
    }

    /**
     * Returns for each MS2 scan the index of the MS1 scan before it, -1 when none.
     */
    public int[] getMS2GroupData()
    {
        return _ms2GroupData;
    }
}
