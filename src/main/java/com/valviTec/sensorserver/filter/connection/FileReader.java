package com.valviTec.sensorserver.filter.connection;

import com.valviTec.commons.logging.BNLogger;
import com.valviTec.commons.logging.BNLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Scans a folder at a fixed interval and hands the text of each new or changed file with the
 * given extension to its listener. A file left in place is handed on again only when it changes.
 */
public class FileReader
{
	private FileUpdateListener		listener;

	private File					scanFolder			= null;

	private String					fileSuffix			= "";

	private String					filePrefix			= null;

	private boolean					deleteFileAfterRead	= false;

	/** Last modification time of each file already handed on and left in place */
	private HashMap<String, Long>	readFiles			= new HashMap<String, Long>();

	private BNLogger				logger				= BNLoggerFactory.getLogger( FileReader.class );

	public FileReader( FileUpdateListener listener )
	{
		this.listener = listener;
	}

	/**
	 * @param prefix
	 *            the start that file names must also have; null for any name
	 */
	public void setScanPath( String path, String extension, String prefix )
	{
		scanFolder = new File( path );
		fileSuffix = "." + extension;
		filePrefix = prefix;
	}

	public void setDeleteFileAfterRead( boolean deleteFile )
	{
		deleteFileAfterRead = deleteFile;
	}

	/**
	 * Makes the folder if it is missing, then scans it now and every interval.
	 */
	public void startScanScheduler( int seconds )
	{
		scanFolder.mkdirs();
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay( this::scan, 0, seconds, TimeUnit.SECONDS );
	}

	private void scan()
	{
		File[] files = scanFolder.listFiles();
		if (null == files)
		{
			return;
		}
		for (File file : files)
		{
			String name = file.getName();
			Long lastModified = file.lastModified();
			if (name.endsWith( fileSuffix ) && (null == filePrefix || name.startsWith( filePrefix ))
					&& !lastModified.equals( readFiles.get( name ) ))
			{
				// A file that fails is logged and, unless deleted, not read again until it changes.
				readFiles.put( name, lastModified );
				try
				{
					listener.filePayloadReceived( new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) );
				}
				catch (IOException | RuntimeException e)
				{
					logger.fatal( "Failed reading " + file + ": " + e );
				}
				if (deleteFileAfterRead && file.delete())
				{
					readFiles.remove( name );
				}
			}
		}
	}
}
