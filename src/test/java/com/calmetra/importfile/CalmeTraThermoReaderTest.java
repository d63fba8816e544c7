/*
 * Tests the import module that ImportImageModuleManager picks for a .raw name, with its converter
 * location pointed at a stub through a system property set before each test. Each test reads the
 * same sample and checks the header, the MS1 and MS2 spectra, the times and groups, the cancel and
 * scan-limit stops, the four peak rules, the lookup by ending and the failure paths. Protected
 * fields and readData are used directly, which the shared package allows.
 */
package com.calmetra.importfile;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * Imports stubs/sample.raw through the module that ImportImageModuleManager finds, with stubs/msconvert.
 */
public class CalmeTraThermoReaderTest
{
    private static final String KEY = "com.calmetra.importfile.CalmeTraThermoReader.MSConvertLocation";
    private final File _sample = new File("stubs/sample.raw");
    private CalmeTraAbstractReader _reader;

    @Before
    public void setUp()
    {
        System.setProperty(KEY, "stubs/msconvert");
        // Runs after the property is set, so every test starts from a reader whose converter
        // location is the stub.
        _reader = ImportImageModuleManager.getDescriptor(_sample).getReader();
    }

    @Test
    public void readsHeaderAndData() throws Exception
    {
        assertTrue(_reader.read(_sample));
        assertEquals(5, _reader.getDataLength());
        assertEquals(0.5, _reader._dStartTime, 0);
        assertEquals(2.0, _reader._dRunTime, 0);
        // 2.5 scans/s is the 5 scans of getDataLength over the 2.0 s run.
        assertEquals(2.5, _reader._dSamplingRate, 0);
        assertEquals(3, _reader._massSpectrumArray.length);
        assertArrayEquals(new float[] {102, 152, 252}, _reader._massSpectrumArray[2][0], 0);
        assertArrayEquals(new float[] {10, 900, 450}, _reader._massSpectrumArray[2][1], 0);
        assertArrayEquals(new double[] {0.5, 1.5, 2.0}, _reader._scan_acquisition_time, 0);
        assertArrayEquals(new double[] {1250, 1100, 1360}, _reader._totalIntensity, 0);
        assertArrayEquals(new float[] {150.25f, 75.5f}, _reader._ms2MassSpectrumArray[0][0], 0);
        assertArrayEquals(new float[] {400, 20}, _reader._ms2MassSpectrumArray[0][1], 0);
        assertArrayEquals(new double[] {1.0, 2.5}, _reader._ms2ScanAcquisitionTime, 0);
        // The MS2 scan at 1.0 s follows MS1 scan 0 (0.5 s), and the one at 2.5 s follows MS1 scan
        // 2 (2.0 s).
        assertArrayEquals(new int[] {0, 2}, _reader._ms2GroupData);
    }

    @Test
    public void unsetLocationIsRefused()
    {
        // Undoes the property from setUp, so the read finds no location.
        System.clearProperty(KEY);
        IOException e = assertThrows(IOException.class, () -> _reader.read(_sample));
        assertEquals("Location of MS Convert Program has not been provided", e.getMessage());
    }

    @Test
    public void cancelReturnsFalse() throws Exception
    {
        // Set before the read, so the cancel is expected as a false result, not an exception.
        _reader._progressBar.stopRequested = true;
        assertFalse(_reader.readData(_sample, 5));
    }

    @Test
    public void stopsAfterLength() throws Exception
    {
        // A limit of 2 stops after the MS1 scan at 0.5 s and the MS2 scan at 1.0 s.
        assertTrue(_reader.readData(_sample, 2));
        assertEquals(1, _reader._massSpectrumArray.length);
        assertEquals(1, _reader._ms2MassSpectrumArray.length);
    }

    @Test
    public void peakRulesDropWhatTheyShould() throws Exception
    {
        _reader._roughStart = 1.2;
        _reader.readData(_sample, 5);
        assertArrayEquals(new double[] {1.5, 2.0}, _reader._scan_acquisition_time, 0);
        // With the 0.5 s MS1 scan dropped, the MS2 scan at 2.5 s now follows MS1 index 1.
        assertArrayEquals(new int[] {1}, _reader._ms2GroupData);
        // Each rule is reset to zero before the next is set, so only one rule applies per read.
        _reader._roughStart = 0;
        _reader._thresholdIntensityValue = 100;
        _reader.readData(_sample, 5);
        assertArrayEquals(new float[] {100.5f, 150.25f}, _reader._massSpectrumArray[0][0], 0);
        _reader._thresholdIntensityValue = 0;
        _reader._rangeIntensityValue = 0.5;
        _reader.readData(_sample, 5);
        // Scan 2 has intensities 10, 900 and 450; half of 900 is 450, so m/z 102 is dropped.
        assertArrayEquals(new float[] {152, 252}, _reader._massSpectrumArray[2][0], 0);
        _reader._rangeIntensityValue = 0;
        _reader._ordinalIntensityValue = 1;
        _reader.readData(_sample, 5);
        assertArrayEquals(new float[] {152}, _reader._massSpectrumArray[2][0], 0);
    }

    @Test
    public void findsModuleByEnding()
    {
        assertNull(ImportImageModuleManager.getDescriptor(new File("sample.txt")));
        assertTrue(ImportImageModuleManager.getDescriptor(new File("SAMPLE.RAW")).getReader() instanceof CalmeTraThermoReader);
    }

    @Test
    public void outputThatIsNotMzXMLFails()
    {
        assertThrows(IOException.class, () -> _reader.read(new File("stubs/missing.raw")));
    }
}
