package com.calmetra.importfile;

import com.calmetra.CalmeTra;
import com.calmetra.mzxml.MzXMLDataReader;
import com.calmetra.mzxml.MzXMLHeaderReader;
import com.calmetra.plugin.PluginDescriptor;
import com.calmetra.res.Preferences;
import com.calmetra.util.InterruptedSAXException;
import com.calmetra.util.OutOfMemoryException;
import com.calmetra.util.SystemUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Abstract class to be used with ProteoWizard based modules.
 * The data file is converted by MSConvert to mzXML and the output is parsed.
 */
public abstract class AbstractProteoWizardReader extends CalmeTraAbstractReader
{
    /**
     * Joined with the plugin descriptor to build the preference key, so each import module stores
     * its own MSConvert path.
     */
    protected static final String MSCONVERT_LOCATION = "MSConvertLocation";

    /**
     * Number of data points
     */
    private int numberDataPoints;
    /**
     * Precision of the present scan
     */
    private int precisionCurrentScan;
    /**
     * Location of ProteoWizard
     */
    private String _locationOfProgram;
    private int _dataLength;
    private int _msLevel;
    private boolean _ms2Available;

    /**
     * Returns the number of data points read from the header.
     */
    protected int getDataLength()
    {
        // This is set only by readHeader and stays zero until a header has been read.
        return numberDataPoints;
    }

    /**
     * Converts the specified data file with MSConvert and reads the mass spectra.
     * Throws an exception if the location of MSConvert has not been provided.
     */
    protected boolean readData(File file, int length) throws IOException, OutOfMemoryException
    {
        //create temp ms input file list and delete it when done             
        File inputList = SystemUtil.createTempFile(".txt");
        // MSConvert takes its inputs as a list file passed with -f, so the single data file path
        // is written to a temporary list.
        try
        {
            // Create file 
            FileWriter fstream = new FileWriter(inputList);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(file.getAbsolutePath());
            //Close the output stream
            out.close();
            fstream.close();
        } catch (IOException e1)
        {
            inputList.delete();
            throw new IOException("Unable to create import list");
        }

        //read the preferences to find the desired location for the ms convert        
        ImportImageModuleDescriptor desc = ImportImageModuleManager.getDescriptor(file);
        String key = PluginDescriptor.createResourceKey(desc.getPluginDescriptor(), MSCONVERT_LOCATION);
        _locationOfProgram = Preferences.getSystemStore().get(key);



        // A null or empty setting both count as not configured, and no process is started in that
        // case.
        if ((_locationOfProgram == null) || (_locationOfProgram.equals("")))
        {
            inputList.delete();
            throw new IOException("Location of MS Convert Program has not been provided");
        }

        //open up the process
        String cmds[] = new String[5];
        // Passing the arguments as an array keeps a path with spaces as one argument. -o- sends
        // the mzXML to the process output stream, which is parsed below without an intermediate
        // file.
        cmds[0] = _locationOfProgram;
        cmds[1] = "-f";
        cmds[2] = inputList.getAbsolutePath();
        cmds[3] = "-o-"; // write reader output to the screen instead of a file.
        cmds[4] = "--mzXML"; // write in the mzXML format, no matter what extension is given.
        Process p = Runtime.getRuntime().exec(cmds);

        //define the XMLreader to parse the output
        XMLReader xr = null;
        try
        {
            xr = XMLReaderFactory.createXMLReader();
        } catch (SAXException e1)
        {
            inputList.delete();
            throw new IOException("Problem with creating SAX Reader");
        }

        // Create the mzXML parser
        MzXMLDataReader reader = new MzXMLDataReader(length, _roughStart, _thresholdIntensityValue,_rangeIntensityValue,_ordinalIntensityValue)
        {
            // Warnings and recoverable errors are only logged and parsing goes on. Only fatal
            // errors stop the parse, by rethrowing.
            @Override
            public void warning(SAXParseException exception)
            {
                CalmeTra.log(3, "MzXMLReader: SAX Exception while parsing file.", exception);
            }

            @Override
            public void error(SAXParseException exception)
            {
                CalmeTra.log(4, "MzXMLReader: SAX Exception while parsing file.", exception);
            }

            @Override
            public void fatalError(SAXParseException exception) throws SAXException
            {
                CalmeTra.log(5, "MzXMLReader: SAX Exception while parsing file.", exception);
                throw exception;
            }
        };
        reader.setProgressDialog(_progressBar);
        xr.setContentHandler(reader);
        xr.setErrorHandler(reader);

        // Parse the file and grab info
        try
        {
            // The parse runs until the MSConvert output ends or until the handler throws to stop
            // early.
            xr.parse(new InputSource(new BufferedInputStream(p.getInputStream())));
        } catch (SAXException e)
        {
            // request cleanup
            p.destroy();
            // if parsing was cancelled...            
            if (InterruptedSAXException.isCanceled(e))
            {
                // On a cancel the process is destroyed and false is returned before any reader
                // results are copied into the fields.
                inputList.delete();
                return false;
            }
            // An early stop after enough data counts as success. The process is already destroyed,
            // and the partial results are copied below.
            if (InterruptedSAXException.isEnoughDataRead(e))
            {
                //read in enough data
            } else
            {
                //Error reading data from MSConvert
                inputList.delete();
                throw new IOException("Error parsing data from MSConvert:" + e.getMessage());
            }

        } catch (Exception e)
        {
            // Other failures, such as I/O errors on the pipe, are wrapped so callers only see
            // IOException.
            p.destroy();
            inputList.delete();
            throw new IOException(e);
        }



        //retrieve mass spectrum array
        _massSpectrumArray = reader.getMS1Array();
        _ms2MassSpectrumArray = reader.getMS2Array();
        _scan_acquisition_time = reader.getMS1ScanAcquisitionTime();

        _ms2ScanAcquisitionTime = reader.getMS2ScanAcquisitionTime();
        _ms2GroupData = reader.getMS2GroupData();

        //also get the total intensities and use them for the vector data
        _totalIntensity = reader.getTotalIntensities();


        _msLevel = reader.getMSLevel();

        // Only level 0 sets _ms2Available to true. Every other level leaves it false.
        switch (_msLevel)
        {
            case 0:
                _ms2Available = true;
                break;
            case 1:
                _ms2Available = false;
                break;
            case 2:
                _ms2Available = false;
            default:
                _ms2Available = false;
        }


        //delete the file input list
        inputList.delete();
        // True also covers a parse that was stopped early after enough data was read.
        return true;

    }

    /**
     * Reads the header information for the data file. If there is no header
     * information, then this method should do nothing and return true or false.
     */
    public boolean readHeader(File file) throws IOException
    {

        //create input file list and delete it when done ,
        File inputList = SystemUtil.createTempFile(".txt");
        // This is the same list-file setup as readData, because MSConvert is run again here for
        // the header alone.
        try
        {
            // Create file 
            FileWriter fstream = new FileWriter(inputList);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(file.getAbsolutePath());
            //Close the output stream
            out.close();
            fstream.close();
        } catch (IOException e1)
        {
            inputList.delete();
            throw new IOException("Error creating input file list");
        }

        //read the preferences to find the desired location for the ms convert        
        ImportImageModuleDescriptor desc = ImportImageModuleManager.getDescriptor(file);
        String key = PluginDescriptor.createResourceKey(desc.getPluginDescriptor(), MSCONVERT_LOCATION);
        _locationOfProgram = Preferences.getSystemStore().get(key);

        if ((_locationOfProgram == null) || (_locationOfProgram.equals("")))
        {
            inputList.delete();
            throw new IOException("Location of MS Convert Program has not been provided");
        }

        //open up the process
        String cmds[] = new String[5];
        cmds[0] = _locationOfProgram;
        cmds[1] = "-f";
        cmds[2] = inputList.getAbsolutePath();
        cmds[3] = "-o-"; // write reader output to the screen instead of a file.
        cmds[4] = "--mzXML"; // write in the mzXML format, no matter what extension is given.
        Process p = Runtime.getRuntime().exec(cmds);

        //define the XMLreader to parse the output
        XMLReader xr = null;
        try
        {
            xr = XMLReaderFactory.createXMLReader();
        } catch (SAXException e1)
        {
            // The process has already been started, so it is destroyed before the failure is
            // reported.
            p.destroy();
            inputList.delete();
            throw new IOException(e1);
        }

        // Create the mzXML parser
        MzXMLHeaderReader reader = new MzXMLHeaderReader()
        {
            @Override
            public void warning(SAXParseException exception)
            {
                CalmeTra.log(3, "AbstractProteoReader: SAX Exception while parsing file.", exception);
            }

            @Override
            public void error(SAXParseException exception)
            {
                CalmeTra.log(4, "AbstractProteoReader: SAX Exception while parsing file.", exception);
            }

            @Override
            public void fatalError(SAXParseException exception) throws SAXException
            {
                CalmeTra.log(5, "AbstractProteoReader: SAX Exception while parsing file.", exception);
                throw exception;
            }
        };
        xr.setContentHandler(reader);
        xr.setErrorHandler(reader);

        // Parse the file and extract necessary header information
        try
        {
            xr.parse(new InputSource(new BufferedInputStream(p.getInputStream())));
        } catch (SAXException e)
        {
            // Stopping once the header is read is the expected path here. Any other SAX failure,
            // including a cancel, becomes an IOException.
            if (InterruptedSAXException.isEnoughDataRead(e))
            {
                //read in enough data
            } else
            {
                //throw back the exception as an IOException
                p.destroy();
                inputList.delete();
                throw new IOException(e);
            }
            // close the process (don't continue reading the file)
            p.destroy();

        } catch (Exception e)
        {
            p.destroy();
            inputList.delete();
            throw new IOException(e);
        }



        // Save header information
        numberDataPoints = reader.getnumberDataPoints();
        // These fields are copied only after a parse that finished or stopped after reading
        // enough.
        _dStartTime = reader.getdStartTime();
        _dRunTime = reader.getdRunTime();
        _dSamplingRate = reader.getdSamplingRate();



        //delete the file input list
        inputList.delete();

        return true;
    }

    /**
     * Helper function for updating the progress bar.
     *
     * @return true if reading should continue, false if it should stop
     */
    boolean updateProgress(int i, int total)
    {
        // A stop request is checked first and leaves the progress value untouched.
        if (_progressBar.stopRequested)
        {
            return false;
        }
        int oldProgress = (int) _progressBar._progress;
        // Header is 1% of the work
        _progressBar._progress = (float) (i * 99.0 / total) + 1f;
        // The bar is repainted only when the whole percentage changes, which limits event-thread
        // posts to about 100.
        if (oldProgress != (int) _progressBar._progress)
        {
            SwingUtilities.invokeLater(_progressBar);
        }
        return true;
    }

    /**
     * Get the datatype of the Intensity data as the Class Name of the primitive
     * type.
     *
     * @return datatype as string
     */
    public String getIntensityDataType()
    {
        // A precision of 64 maps to double. Any other value, including the initial 0, maps to
        // float.
        return (precisionCurrentScan == 64) ? "double" : "float";
    }

    /**
     * Get the datatype of the MZ data as the Class Name of the primitive type.
     *
     * @return datatype as string
     */
    public String getMZDataType()
    {
        return (precisionCurrentScan == 64) ? "double" : "float";
    }

    public String getTimeDataType()
    {
        return null;
    }
}
