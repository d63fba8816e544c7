package com.calmetra.util;

import org.xml.sax.SAXException;

/**
 * Thrown by a SAX handler to stop a parse, either cancelled or because enough data was read.
 */
public class InterruptedSAXException extends SAXException
{
    private final boolean _canceled;

    /**
     * Creates the exception for a cancel (true) or for enough data read (false).
     */
    public InterruptedSAXException(boolean canceled)
    {
        super(canceled ? "Canceled" : "Enough data read");
        _canceled = canceled;
    }

    /**
     * Tells whether the parse stopped because it was cancelled.
     */
    public static boolean isCanceled(SAXException e)
    {
        return e instanceof InterruptedSAXException && ((InterruptedSAXException) e)._canceled;
    }

    /**
     * Tells whether the parse stopped because enough data was read.
     */
    public static boolean isEnoughDataRead(SAXException e)
    {
        return e instanceof InterruptedSAXException && !((InterruptedSAXException) e)._canceled;
    }
}
