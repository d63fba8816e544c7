package com.calmetra.util;

/**
 * Thrown when the data of a file does not fit in memory.
 */
public class OutOfMemoryException extends Exception
{
}
