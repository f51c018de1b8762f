/*
 * Appends events to a file as XML elements produced by an XmlManager for event XML, encoded as
 * UTF-16. The file is opened in append mode, so existing content is kept, and written text stays
 * in the buffer until flush or close.
 */
package com.jalvelio.platform.core.runtime.event;

import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class EventFileWriter {
	
	private File file;
	private XmlManager xmlManager;
	private FileOutputStream outputFileStream;
	private BufferedWriter bufferedWriter;
	
	public EventFileWriter(File file) throws IOException {
		
		this.file = file;
		this.xmlManager = new XmlManager(new EventXmlProvider());
		
		this.outputFileStream = new FileOutputStream(file, true);
		this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(this.outputFileStream, Charset.forName("UTF-16")));

	}
	
	public File getFile() { return this.file; }
	
	public void writeEvent(EventInfo eventInfo) throws XmlException, IOException {
		
		// Each call writes one element with no separator or enclosing root, so the file holds a
		// plain sequence of elements.
		String xmlString = xmlManager.toXmlElementString(eventInfo);
		bufferedWriter.append(xmlString);
		
	}
	
	public void flush() throws IOException {
		
		bufferedWriter.flush();
		
	}
	
	public void close() throws IOException {
		
		// Closing the buffered writer first flushes pending text and also closes the underlying
		// stream it wraps.
		bufferedWriter.close();
		outputFileStream.close();
		
	}
	
}
