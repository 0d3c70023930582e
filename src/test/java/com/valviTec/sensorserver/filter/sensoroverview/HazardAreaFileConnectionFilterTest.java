/*
 * Runs HazardAreaFileConnectionFilter on a temporary folder. Each test copies the hazard report
 * into the folder, configures the filter's FileSetup with the test's attributes, and then reads
 * what reaches a ChainEnd. The ChainEnd is never started, so documents wait in its queue for take.
 */
package com.valviTec.sensorserver.filter.sensoroverview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valviTec.commons.util.XMLUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class HazardAreaFileConnectionFilterTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	private ChainEnd		end		= new ChainEnd();

	/**
	 * Drops the hazard report into the folder, then configures and starts a filter on it.
	 */
	private File startFilter( String fileSetupAttributes ) throws Exception
	{
		// The report is in the folder before the filter starts, so the first scan can already find
		// it.
		File report = new File( folder.getRoot(), "report.xml" );
		Files.copy( Paths.get( getClass().getResource( "/hazard-report.xml" ).toURI() ), report.toPath() );

		HazardAreaFileConnectionFilter filter = new HazardAreaFileConnectionFilter();
		filter.setNext( end );
		// The FileSetup path is the temporary folder and the extension is xml. Each test adds its
		// own scan interval and delete flag.
		String config = "<Config><FileSetup path='" + folder.getRoot() + "' extension='xml' " + fileSetupAttributes + "/></Config>";
		filter.configure( "hazardfiles", XMLUtil.parseDocument( config ).getDocumentElement() );
		filter.start();
		return report;
	}

	@Test
	public void reportFileReachesNextFilterAndIsDeleted() throws Exception
	{
		File report = startFilter( "scaninterval='1' deletefile='true'" );

		Document doc = end.take( 10 );
		assertNotNull( "No document reached the next filter", doc );
		assertNotNull( XMLUtil.getFirstElementByTagName( doc, "NWTNONPERSISTENTSET" ) );
		// The file is deleted only after the document is handed on, so this polls up to 100 times
		// 50 ms, five seconds in all, before the check.
		for (int idx = 0; idx < 100 && report.exists(); idx++)
		{
			Thread.sleep( 50 );
		}
		assertFalse( report.exists() );
	}

	@Test
	public void fileWithoutXmlDeclarationReachesNextFilter() throws Exception
	{
		// Together with report.xml, two documents are expected, one per file, in no fixed order.
		Files.writeString( new File( folder.getRoot(), "plain.xml" ).toPath(), "<PlainReport/>" );
		startFilter( "scaninterval='1' deletefile='true'" );

		assertNotNull( end.take( 10 ) );
		assertNotNull( "Only one of the two files reached the next filter", end.take( 10 ) );
	}

	@Test
	public void fileSetupMissingAttributeStartsNoScan() throws Exception
	{
		// Without deletefile, no document is expected within two seconds and the report is
		// expected to stay in the folder.
		File report = startFilter( "scaninterval='1'" );

		assertNull( end.take( 2 ) );
		assertTrue( report.exists() );
	}
}
