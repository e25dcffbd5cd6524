/*
 * Writes a small config to a temporary file and checks XMLReader against it: one row of attribute
 * values per tag, in document order, and the first row or null.
 */
package belmebex.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class XMLReaderTest {
	@Test
	public void matrixAndLine() throws Exception {
		File f = File.createTempFile("config", ".xml");
		Files.write(f.toPath(), ("<config><engines><class name=\"A\" command=\"X,Y\" maxThread=\"5\"/><class name=\"B\" command=\"Z\"/></engines>"
				+ "<sockets><smsgw name=\"g\" host=\"h\" port=\"1\"/><smsgw name=\"g2\" host=\"h2\" port=\"2\"/></sockets></config>").getBytes());
		XMLReader reader = new XMLReader(f.getPath());
		Vector m = reader.getMatrix("engines", "class", "name,command,maxThread");
		// Only the attribute list is split on commas, so the value "X,Y" stays whole; the missing
		// maxThread attribute on B comes back as an empty string.
		assertEquals(Arrays.asList(Arrays.asList("A", "X,Y", "5"), Arrays.asList("B", "Z", "")), m);
		assertEquals(Arrays.asList("h", "1"), reader.getLine("sockets", "smsgw", "host,port"));
		assertNull(reader.getLine("sockets", "smtp", "host"));
		assertTrue(reader.getMatrix("services", "class", "name").isEmpty());
	}
}
