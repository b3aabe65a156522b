/*
 * Caches the platform line separator, falling back to CRLF when the property is missing or empty,
 * and offers exception handlers that currently discard what they receive.
 */
package net.valdelio.doyou.android.utility;

public final class SystemUtil
{	
	private static String _lineSeparator = null;
    
	public static String lineSeparator()
	{
		if (_lineSeparator == null)
		{
			_lineSeparator = System.getProperty("line.separator");
			if (_lineSeparator == null || _lineSeparator.length() == 0)
			{
				_lineSeparator = "\r\n";
			}
		}
		
		return _lineSeparator;
	}
	
	public static void handleException(Throwable t)
	{
		handleException(null, t);	
	}
	
	public static void handleException(Object sender, Throwable t)
	{
		// Exceptions are currently ignored.
	}
}
