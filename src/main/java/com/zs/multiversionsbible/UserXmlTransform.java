package com.zs.multiversionsbible;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * XSLT helpers that turn XML into HTML, either from cdcatalog files in a folder or from streams.
 */
public class UserXmlTransform {
	
	/**
	 * transform cdcatalog.xml in the given folder with cdcatalog.xsl
	 * @param path The folder containing cdcatalog.xml and cdcatalog.xsl
	 * @return the transformed html
	 * @throws TransformerException
	 */
	public static String getTransformedHtml(String path) throws TransformerException{
		// The path is taken without a trailing separator, because "/" is added here.
		File xsltFileF = new File(path+"/cdcatalog.xsl");
		File xmlFileF = new File(path+"/cdcatalog.xml");
		
	    Source srcXml = new StreamSource(xmlFileF);
	    Source srcXsl = new StreamSource(xsltFileF);
	    StringWriter sw = new StringWriter();
	    Result result = new StreamResult(sw);
	    TransformerFactory tFactory = TransformerFactory.newInstance();
		// Unlike the stream versions below, the source here is read straight from the file without
		// the entity-limited parser.
		Transformer transformer = tFactory.newTransformer(srcXsl);

		transformer.transform(srcXml, result); 
		return sw.toString();
		
	}

	// keep the parser from resolving external entities where supported
	private static DocumentBuilderFactory newSafeDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
		return factory;
	}

	/**
	 * transfer xml file into html by xslt
	 * @param inputXmlfile
	 * @param xsltFile
	 * @param outputStream
	 * @throws Exception
	 */
	public static void transferXmlByXslt(InputStream inputXmlfile, InputStream xsltFile,
			OutputStream outputStream)
	throws Exception {
		// Start transformation process
		DocumentBuilderFactory docBuildFactory = newSafeDocumentBuilderFactory();
		DocumentBuilder parser = docBuildFactory.newDocumentBuilder();
		Document document = parser.parse(inputXmlfile);
		TransformerFactory xformFactory = TransformerFactory.newInstance();
		Transformer transformer = xformFactory.newTransformer(new StreamSource(xsltFile));
		// Indented output makes the html easier to read; the document is parsed into a DOM first
		// so that the parser settings apply before the XSLT runs.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(document);
		Result result = new StreamResult(outputStream);
		transformer.transform(source, result);
	}

	/**
	 * transfer xml file into html by xslt
	 * @param inputXmlfile
	 * @param xsltFile
	 * @param writer
	 * @throws Exception
	 */
	protected static void transferXmlByXslt(InputStream inputXmlfile, InputStream xsltFile,
			Writer writer)
	throws Exception {
		// Start transformation process
		DocumentBuilderFactory docBuildFactory = newSafeDocumentBuilderFactory();
		DocumentBuilder parser = docBuildFactory.newDocumentBuilder();
		Document document = parser.parse(inputXmlfile);
		TransformerFactory xformFactory = TransformerFactory.newInstance();
		StreamSource xsltStreamSource = new StreamSource(xsltFile);
		Transformer transformer = xformFactory.newTransformer(xsltStreamSource);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(document);
		Result result = new StreamResult(writer);
		transformer.transform(source, result);
	}
	
	/**
	 * transfer xml file into html by xslt
	 * @param inputXmlfile
	 * @param xsltFile
	 * @return the transformed html
	 * @throws Exception
	 */
	public static String transferXmlByXslt(InputStream inputXmlfile, InputStream xsltFile)
	throws Exception {
		// Collects the output in memory, so the whole result is held as one string.
		StringWriter writer = new StringWriter();

		transferXmlByXslt(inputXmlfile,xsltFile ,writer);
		return writer.toString();
	}
}
