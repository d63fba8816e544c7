package com.calmetra.mzxml;

import com.calmetra.util.InterruptedSAXException;

import java.time.Duration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the header of an mzXML document from its msRun element, then stops the parse.
 */
public class MzXMLHeaderReader extends DefaultHandler
{
    private int _numberDataPoints;
    private double _dStartTime;
    private double _dRunTime;
    private double _dSamplingRate;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        if (qName.equals("msRun"))
        {
            _numberDataPoints = Integer.parseInt(atts.getValue("scanCount"));
            _dStartTime = seconds(atts.getValue("startTime"));
            _dRunTime = seconds(atts.getValue("endTime")) - _dStartTime;
            _dSamplingRate = _numberDataPoints / _dRunTime;
            throw new InterruptedSAXException(false);
        }
    }

    /**
     * Returns the seconds of an xs:duration such as PT12.5S.
     */
    static double seconds(String duration)
    {
        return Duration.parse(duration).toNanos() / 1e9;
    }

    /**
     * Returns the number of scans.
     */
    public int getnumberDataPoints()
    {
        return _numberDataPoints;
    }

    /**
     * Returns the start time in seconds.
     */
    public double getdStartTime()
    {
        return _dStartTime;
    }

    /**
     * Returns the end time less the start time, in seconds.
     */
    public double getdRunTime()
    {
        return _dRunTime;
    }

    /**
     * Returns the scans per second.
     */
    public double getdSamplingRate()
    {
        return _dSamplingRate;
    }
}
