package com.calmetra.util;

import javax.swing.JProgressBar;

/**
 * Progress bar of a read, from 0 to 100; run on the event thread to show _progress.
 */
public class ProgressBar extends JProgressBar implements Runnable
{
    /**
     * Set by the host's Cancel to stop the read.
     */
    public volatile boolean stopRequested;
    /**
     * Progress in percent.
     */
    public volatile float _progress;

    /**
     * Creates a bar from 0 to 100.
     */
    public ProgressBar()
    {
        super(0, 100);
    }

    /**
     * Shows the present progress on the bar.
     */
    public void run()
    {
        setValue((int) _progress);
    }
}
