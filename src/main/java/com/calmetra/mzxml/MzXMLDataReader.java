package com.calmetra.mzxml;

import com.calmetra.util.InterruptedSAXException;
import com.calmetra.util.ProgressBar;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.swing.SwingUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the scans of an mzXML document, keeping the peaks that pass the intensity rules.
 */
public class MzXMLDataReader extends DefaultHandler
{
    private final int _length;
    private final double _roughStart;
    private final double _thresholdIntensity;
    private final double _rangeIntensity;
    private final int _ordinalIntensity;
    private ProgressBar _progressBar;
    private final List<float[][]> _ms1 = new ArrayList<>();
    private final List<float[][]> _ms2 = new ArrayList<>();
    private final List<Double> _ms1Times = new ArrayList<>();
    private final List<Double> _ms2Times = new ArrayList<>();
    private final List<Double> _totalIntensities = new ArrayList<>();
    private final List<Integer> _ms2Groups = new ArrayList<>();
    private int _scansRead;
    // The present scan
    private int _msLevel;
    private double _time;
    private double _totIonCurrent;
    private boolean _double;
    private StringBuilder _peaks;

    /**
     * Creates a reader that stops after length scans and keeps peaks by the given rules; zero
     * keeps every peak.
     */
    public MzXMLDataReader(int length, double roughStart, double thresholdIntensity, double rangeIntensity,
            int ordinalIntensity)
    {
        _length = length;
        _roughStart = roughStart;
        _thresholdIntensity = thresholdIntensity;
        _rangeIntensity = rangeIntensity;
        _ordinalIntensity = ordinalIntensity;
    }

    /**
     * Sets the bar that shows the progress and can cancel the read.
     */
    public void setProgressDialog(ProgressBar progressBar)
    {
        _progressBar = progressBar;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        if (qName.equals("scan"))
        {
            _msLevel = Integer.parseInt(atts.getValue("msLevel"));
            _time = MzXMLHeaderReader.seconds(atts.getValue("retentionTime"));
            _totIonCurrent = Double.parseDouble(atts.getValue("totIonCurrent"));
        } else if (qName.equals("peaks"))
        {
            _double = "64".equals(atts.getValue("precision"));
            _peaks = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (_peaks != null)
        {
            _peaks.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (qName.equals("peaks"))
        {
            if (_time >= _roughStart)
            {
                addScan(filter(decode()));
            }
            _peaks = null;
        } else if (qName.equals("scan"))
        {
            if (_progressBar.stopRequested)
            {
                throw new InterruptedSAXException(true);
            }
            int oldProgress = (int) _progressBar._progress;
            _progressBar._progress = 100f * ++_scansRead / _length;
            if (oldProgress != (int) _progressBar._progress)
            {
                SwingUtilities.invokeLater(_progressBar);
            }
            if (_scansRead >= _length)
            {
                throw new InterruptedSAXException(false);
            }
        }
    }

    // Base64 m/z-intensity pairs in network byte order
    private float[][] decode()
    {
        ByteBuffer buffer = ByteBuffer.wrap(Base64.getMimeDecoder().decode(_peaks.toString()));
        int count = buffer.remaining() / (_double ? 16 : 8);
        float[][] peaks = new float[2][count];
        for (int i = 0; i < count; i++)
        {
            for (int j = 0; j < 2; j++)
            {
                peaks[j][i] = _double ? (float) buffer.getDouble() : buffer.getFloat();
            }
        }
        return peaks;
    }

    // Keeps the peaks at or above the threshold, the range share of the highest and, when ordinal
    // is set, among the most intense.
    private float[][] filter(float[][] peaks)
    {
        float[] sorted = peaks[1].clone();
        Arrays.sort(sorted);
        int count = sorted.length;
        double min = _thresholdIntensity;
        if (count > 0)
        {
            min = Math.max(min, _rangeIntensity * sorted[count - 1]);
        }
        if (_ordinalIntensity > 0 && _ordinalIntensity < count)
        {
            min = Math.max(min, sorted[count - _ordinalIntensity]);
        }
        float[][] kept = new float[2][count];
        int k = 0;
        for (int i = 0; i < count; i++)
        {
            if (peaks[1][i] >= min)
            {
                kept[0][k] = peaks[0][i];
                kept[1][k++] = peaks[1][i];
            }
        }
        return new float[][] {Arrays.copyOf(kept[0], k), Arrays.copyOf(kept[1], k)};
    }

    private void addScan(float[][] peaks)
    {
        if (_msLevel == 1)
        {
            _ms1.add(peaks);
            _ms1Times.add(_time);
            _totalIntensities.add(_totIonCurrent);
        } else
        {
            _ms2.add(peaks);
            _ms2Times.add(_time);
            _ms2Groups.add(_ms1.size() - 1);
        }
    }

    /**
     * Returns the MS1 spectra, [scan][0 = m/z, 1 = intensity][peak].
     */
    public float[][][] getMS1Array()
    {
        return _ms1.toArray(new float[0][][]);
    }

    /**
     * Returns the MS2 spectra, [scan][0 = m/z, 1 = intensity][peak].
     */
    public float[][][] getMS2Array()
    {
        return _ms2.toArray(new float[0][][]);
    }

    /**
     * Returns the MS1 scan times in seconds.
     */
    public double[] getMS1ScanAcquisitionTime()
    {
        return _ms1Times.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Returns the MS2 scan times in seconds.
     */
    public double[] getMS2ScanAcquisitionTime()
    {
        return _ms2Times.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Returns the total ion current of each MS1 scan.
     */
    public double[] getTotalIntensities()
    {
        return _totalIntensities.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Returns for each MS2 scan the index of the MS1 scan read before it, -1 when none.
     */
    public int[] getMS2GroupData()
    {
        return _ms2Groups.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Returns 0 when MS1 and MS2 scans were read, 2 when only MS2, else 1.
     */
    public int getMSLevel()
    {
        return _ms2.isEmpty() ? 1 : _ms1.isEmpty() ? 2 : 0;
    }
}
