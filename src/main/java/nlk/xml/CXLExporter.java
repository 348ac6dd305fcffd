/*
 * Serializes a ConceptMap as CXL XML by driving a SAX ContentHandler. Every public entry point
 * (byte array, String, file or Writer) ends in the six-argument doEncode. That method opens the
 * cmap root, writes res-meta through writeMetaData, then hands the map body to writeContentData.
 * writeContentData builds one shared Hashtable, conceptCollection. The entity-list writers fill it
 * with graphical reps, resource groups, stylesheets, images and extra properties, and the
 * graphical writers later read it back, so appearance lists, style sheets and images must be
 * written after the entity lists. Style attributes come from the add*Styles helpers, which emit
 * only keys that are set on the given stylesheet itself.
 */
package nlk.xml;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.ExtDate;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LocalStyleInfo;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.SimpleCMapComp;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.util.Base64;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/** This class allows to transform a ConceptMap in the real CDT Maps XML format
 *  (CXL).
 */
public class CXLExporter{

    /**
     * Namespace URIs bound to the dc, dcterms and vcard prefixes (and the default prefix) in
     * doEncode and doEncodeMetadata; elements are emitted with the prefix inside the qualified
     * name and an empty namespace URI.
     */
    public static final String DUBLIN_CORE_ELEMENTS_URI = 
    		"http://purl.org/dc/elements/1.1/";
    public static final String DUBLIN_CORE_TERMS_URI = "http://purl.org/dc/terms/";
    public static final String CMAP_URI = "http://cmap.quadenia.us/xml/cmap/";
    public static final String VCARD_URI = "http://www.w3.org/2001/vcard-rdf/3.0#";

    /**
     * Returns the specified ConceptMap as CXL in an encoded
     * byte[] array.
     * @param  cmap  the ConceptMap to write out as CXL.
     * @return       the newly encoded byte[] array containing the CXL
     *               for the specified ConceptMap.
     */
    
    public static byte[] getEncodedMapBytes(ConceptMap cmap){
	// Keeps the graphical sections and writes unindented output; a null result from doEncode means
	// the encoder could not be created or a SAXException was raised.
	boolean skipGraph=false;
	boolean doIndent=false;
	return doEncode(cmap,skipGraph,doIndent);
    }

    /**
     * Returns the specified ConceptMap as CXL in an encoded
     * byte[] array.
     * <br> If skipGraph is true, only the entity information is written out
     * (concepts, linking phrases, connections, and their metadata).  It is
     * usefull if you wish to export only the Semantic model of a Cmap.
     * @param  cmap       the ConceptMap to write out as CXL.
     * @param  skipGraph  specifies if all the graphical information should
     *                    be skipped.
     * @param  doIndent   specifies if the output should be indented.
     * @return            the newly encoded byte[] array containing the CXL
     *                    for the specified ConceptMap.
     */
    
    public static byte[] getEncodedMapBytes(ConceptMap cmap, boolean skipGraph,
    	    	    	    	    	    	    boolean doIndent){
			    	    	    	    	    	    	
	// Passes straight through, so a null return has the same meaning as in the three-argument
	// doEncode.
	return doEncode(cmap,skipGraph,doIndent);
    }


    /**
     * Returns the specified ConceptMap as CXL in an encoded String.
     * @param  cmap       the ConceptMap to write out as CXL.
     * @return            the newly encoded String containing the CXL
     *                    for the specified ConceptMap.
     *                    If the encoding failed, null is returned.
     */
    
    public static String getEncodedMap(ConceptMap cmap){
	// Same defaults as the one-argument getEncodedMapBytes: graphics kept, no indentation.
	boolean skipGraph=false;
	boolean doIndent=false;
	byte buff[]=doEncode(cmap,skipGraph,doIndent);
	if( buff==null) return null;

	String retStr=null;
	try{
	    // Decodes with UTF-8, the charset the byte-array doEncode wraps its output in; any
	    // decoding error is printed and null is returned.
	    retStr= new String(buff,"UTF-8");
	}
	catch(Exception e){
	    e.printStackTrace();
	}
	return retStr;
    }


    /**
     * Returns the specified ConceptMap as CXL in an encoded String.
     * <br>If skipGraph is true, only the entity information is written out
     * (concepts, linking phrases, connections, and their metadata).  It is
     * usefull if you wish to export only the Semantic model of a Cmap.
     * @param  cmap       the ConceptMap to write out as CXL.
     * @param  skipGraph  specifies if all the graphical information should
     *                    be skipped.
     * @param  doIndent   specifies if the output should be indented.
     * @return            the newly encoded String containing the CXL
     *                    for the specified ConceptMap.
     *                    If the encoding failed, null is returned.
     */
    
    public static String getEncodedMap(ConceptMap cmap, boolean skipGraph,
    	    	    	    	    	    	    boolean doIndent){
	byte buff[]=doEncode(cmap,skipGraph,doIndent);
	if( buff==null) return null;

	String retStr=null;
	try{
	    retStr= new String(buff,"UTF-8");

	}
	catch(Exception e){
	    e.printStackTrace();
	}
	return retStr;
    }

    /**
     * Calls the three-argument overload with writeImageFiles false, so background images are
     * embedded as Base64 and the returned file-name array is discarded.
     */
    public static void writeEncodedMap(ConceptMap cmap,String outXMLFileName)
    	    throws org.xml.sax.SAXException, FileNotFoundException, IOException {
	writeEncodedMap(cmap, outXMLFileName, false);

    }

    /*
     * Rewrites the encoding named in the XML declaration as UTF-8.
     */
    public class MyUTF8OutputStream extends Writer{
    	/**
    	 * Filter Writer that passes every char through write(int) and rewrites the encoding name
    	 * in the XML declaration. currentPos counts how many chars of this prefix have matched in
    	 * sequence. When the whole prefix has matched, "UTF-8" is written and bLookingForEndQuote
    	 * is set; the old name is then dropped up to its closing double quote, after which
    	 * bWroteEncoding switches to plain pass-through. For example, `<?xml version="1.0"
    	 * encoding="us-ascii"?>` comes out as `<?xml version="1.0" encoding="UTF-8"?>`.
    	 */
    	protected final byte[] declaration = "<?xml version=\"1.0\" encoding=\"".getBytes();
    	protected boolean bWroteEncoding =false;
    	protected boolean bLookingForEndQuote =false;
    	protected int currentPos=0;
    	protected Writer _wr=null;

    	public MyUTF8OutputStream(Writer wr){
    		_wr = wr;
    	}

		/**
		 * After bWroteEncoding is set, every char goes to the wrapped writer unchanged with no
		 * further checks.
		 */
		public void write (int b) throws IOException {
			if( bWroteEncoding )
				_wr.write(b);
			else{
				// Packs the char value into four big-endian bytes and takes the last one, so the
				// match uses only the low 8 bits of each char.
				ByteBuffer buffer = ByteBuffer.wrap(new byte[Integer.SIZE/Byte.SIZE]);
				buffer.putInt(b);
				byte bToTest=buffer.get(Integer.SIZE/Byte.SIZE-1);
				// The prefix has to match from the first char onward. If the output starts with
				// anything else, such as whitespace or a declaration using single quotes, the
				// first mismatch drops to the final branch and the declaration is left as written.
				if( currentPos < declaration.length && bToTest == declaration[currentPos]){
					currentPos++;
					_wr.write(b);
					// Triggered by the closing quote after encoding=, so "UTF-8" lands right where
					// the original name started.
					if(currentPos >= declaration.length ){
						bLookingForEndQuote =true;
						_wr.write("UTF-8");
					}
				}else if (bLookingForEndQuote ){
					//skip the original encoding name up to its closing quote
					if( bToTest == (byte)0x22){
						// The closing quote of the original name is kept, which closes the quoted
						// "UTF-8" written earlier.
						bWroteEncoding  =true;
						_wr.write(b);
					}
				}else{
					// A mismatch before the prefix is complete ends the rewrite for good; this
					// char and all later ones pass through.
					bWroteEncoding =true;
					_wr.write(b);
				}
			}
		}

		/**
		 * Both calls go to the wrapped writer; closing this filter closes the writer it wraps.
		 */
		public void close() throws IOException {_wr.close();}
		public void flush() throws IOException {_wr.flush();}

		/**
		 * Array writes are split into single chars so the declaration check in write(int) also
		 * sees text written in bulk, including strings, which Writer routes through this method.
		 */
		public void	write(char[] cbuf, int off, int len) throws IOException {
			for( int i = off; i < off + len ; ++i) write(cbuf[i]);
		}

    }

    /**
     * Returns the bare name of the XML file first, followed by the names of any image files
     * written next to it.
     */
    public static String[] writeEncodedMap(ConceptMap cmap,String outXMLFileName,
    	    	    	    	    	    	    boolean writeImageFiles)
    	    throws org.xml.sax.SAXException, FileNotFoundException, IOException{
		File outXMLFile=null;

		outXMLFile=new File(outXMLFileName);
	
		//if the outputXMLfile is a directory, then add "/cmap.cxl" to the
		//end of the output dir.
		if( outXMLFile.isDirectory() ){
		    // A directory target gets the fixed file name cmap.cxl inside it, and that name is
		    // what the returned array reports.
		    outXMLFile=new File(outXMLFile,"cmap.cxl");
		}
	
		OutputStream outStream=new FileOutputStream(outXMLFile);
		OutputStream bufferedStream = new BufferedOutputStream(outStream);
		OutputStreamWriter writer = null;
		Vector<String> outImages=null;

		try{
			// The file is written through a us-ascii writer, although MyUTF8OutputStream rewrites
			// the declaration in the stream to name UTF-8.
			writer = new OutputStreamWriter(bufferedStream, "us-ascii");			
			// A non-null File tells writeImages to put each background image into its own file
			// beside the XML; null keeps the images inline as Base64.
			outImages=doEncode(cmap,false,false,writer,(writeImageFiles ? outXMLFile : null), "us-ascii");
		}
		catch(UnsupportedEncodingException uee){
			// An unsupported charset is reported as a SAXException, matching the exception type
			// the encoder itself throws.
			throw new org.xml.sax.SAXException("us-ascii is not supported.");
		}
		finally{
			// Closing the writer also flushes and closes the buffered and file streams under it;
			// an IOException on close is ignored.
			if( writer != null){
				try{writer.close();}catch(IOException e){}
			}
		}
	
		String[] retArray=null;
	
		// With two images for "map.cxl", the result is {"map.cxl", "relbkimg_map_0.jpg",
		// "relbkimg_map_1.jpg"}. Without images, or when they were embedded, the result holds only
		// the XML name.
		if ( outImages != null && !outImages.isEmpty() ){
		    retArray=new String[1+outImages.size()];
		    retArray[0]=outXMLFile.getName();
		    for( int i =0 ; i < outImages.size() ; ++i )
		    	retArray[i+1] = outImages.elementAt(i);
		}
		else{
			retArray=new String[1];
			retArray[0]=outXMLFile.getName();
		}
	
		return retArray;
    	    	    	    	    	    	 
    }

    /**
     * Writes the full map, graphics included and unindented, to a Writer the caller supplies. No
     * output file is given, so images are embedded as Base64.
     */
    public static void writeEncodedMap(ConceptMap cmap,Writer writer)
    	    throws org.xml.sax.SAXException{
    	doEncode(cmap,false,false,writer);
    }
    
    //################# Helper methods ##################
    
    protected static byte[] doEncode(ConceptMap cmap,boolean skipGraph,
    	    	    	    	    	    	    	    boolean doIndent){
		// Builds the CXL in memory. The 1024-byte starting capacity grows as needed, and the
		// writer puts the output into the buffer as UTF-8.
		ByteArrayOutputStream outByteStr=new ByteArrayOutputStream(1024);
	
		OutputStreamWriter wr=null;
		try{
			wr=new OutputStreamWriter(outByteStr,"UTF-8");
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
			// Returns null rather than throwing, and the public byte and String methods pass that
			// null on unchanged.
			return null;
		}
		try{
			doEncode(cmap,skipGraph,doIndent,wr);
		}
		catch(org.xml.sax.SAXException e){
			e.printStackTrace();
			// A SAXException from encoding also yields null, after its stack trace has been
			// printed.
			return null;
		}
	
		return outByteStr.toByteArray();
    }
    
    /**
     * Passes null for the output file, which means any image ends up as inline Base64 rather than
     * a separate file.
     */
    protected static void doEncode(ConceptMap cmap,boolean skipGraph,boolean doIndent,Writer writer) 
    	throws org.xml.sax.SAXException{
    	doEncode(cmap, skipGraph, doIndent, writer,null);
    }
    
    /**
     * Uses UTF-8 as the default encoding argument for the core overload.
     */
    protected static Vector<String> doEncode(ConceptMap cmap,boolean skipGraph,
    		boolean doIndent,Writer writer,File outputCXMLFile) 
    	    throws org.xml.sax.SAXException{
    	return doEncode(cmap,skipGraph,doIndent,writer, outputCXMLFile,"UTF-8");
    }

    protected static Vector<String> doEncode(ConceptMap cmap,boolean skipGraph,
    	    	    	    	    	    	    	    	    boolean doIndent,
    	    	    	    	    	    	    	    	    Writer writer, File outputCXMLFile, String encoding) 
    	    throws org.xml.sax.SAXException{
		// A null map is refused up front with a SAXException, so nothing is written for it.
		if( cmap==null )
		    throw new org.xml.sax.SAXException("cmap is NULL");
		
		ContentHandler ch=
		    XMLHelper.createContentHandler((new CXLExporter()).new MyUTF8OutputStream(writer),doIndent,"us-ascii");
		if( ch==null )
		    throw new org.xml.sax.SAXException("unable to create ContentHandler with the Writer.");
	
		// One MyAttribImpl is shared by every element writer below; each writer clears it before
		// adding attributes, so leftovers from one element must not be relied on.
		XMLHelper helper=new XMLHelper();
		XMLHelper.MyAttribImpl attrImp=helper.new MyAttribImpl();
	
		//start processing
		ch.startDocument();
		// Each prefix mapping is opened and closed again before the root element starts; the
		// element names below carry these prefixes in their qualified names.
		ch.startPrefixMapping("", CMAP_URI);
		ch.endPrefixMapping("");
		ch.startPrefixMapping("dc", DUBLIN_CORE_ELEMENTS_URI);
		ch.endPrefixMapping("dc");
		ch.startPrefixMapping("dcterms",DUBLIN_CORE_TERMS_URI );
		ch.endPrefixMapping("dcterms");
		ch.startPrefixMapping("vcard", VCARD_URI);
		ch.endPrefixMapping("vcard");
		// attrImp is still empty here, so the cmap root element carries no attributes.
		ch.startElement("","","cmap",attrImp);
		// Metadata is written before the map body; a null ResourceInfo makes writeMetaData return
		// at once, so no res-meta element appears.
		writeMetaData(ch,attrImp,cmap.getResourceInfoRef());
	
		// The result is null when skipGraph is set or the map has no images. When images exist it
		// is a list of image file names, which stays empty unless image files were actually
		// written.
		Vector<String> outImages = writeContentData(ch,attrImp,cmap,skipGraph, outputCXMLFile);
		ch.endElement("","","cmap");
	
		ch.endDocument();

		return outImages;
    }
    
    /**
     * Writes a single res-meta element into a handler owned by the caller. It does not call
     * startDocument or endDocument, so the caller has to frame the document around it.
     */
    public static void doEncodeMetadata(ContentHandler ch, ResourceInfo resInfo) throws org.xml.sax.SAXException {
    	XMLHelper	helper = new XMLHelper();
    	XMLHelper.MyAttribImpl attrImp=helper.new MyAttribImpl();

    	ch.startPrefixMapping("dc", DUBLIN_CORE_ELEMENTS_URI);
    	ch.endPrefixMapping("dc");
    	ch.startPrefixMapping("dcterms",DUBLIN_CORE_TERMS_URI );
    	ch.endPrefixMapping("dcterms");
    	ch.startPrefixMapping("vcard", VCARD_URI);
    	ch.endPrefixMapping("vcard");

    	writeMetaData(ch,attrImp,resInfo);
    }

    public static String doEncodeMetadata(ResourceInfo resInfo){
    	// Includes both the XML declaration and the namespace prefix mappings.
    	return doEncodeMetadata(resInfo, true, true);
    }
    
    public static String doEncodeMetadata(ResourceInfo resInfo, boolean writeDeclaration, 
    		boolean writeNamespaceBindings) {
		// A null ResourceInfo returns null at once, before any serializer is created.
		if( resInfo == null){
			return null;
		}
	
		// Indented us-ascii XML with a one-space indent, CRLF line ends and a 256-column line
		// width, collected into a string.
		OutputFormat format = new OutputFormat( "XML","us-ascii", true );
		format.setIndent( 1 );
		format.setIndenting( true );
		format.setLineSeparator("\r\n");
		format.setLineWidth(256);
		// Setting writeDeclaration to false drops the <?xml ...?> line, which is useful when the
		// fragment is embedded in another document.
		format.setOmitXMLDeclaration(! writeDeclaration);
		StringWriter xhtmlWriter = new StringWriter();
		
		XMLSerializer serializer = new XMLSerializer( xhtmlWriter, format );
		serializer.setNamespaces(false);
	
		XMLHelper helper = new XMLHelper();
		XMLHelper.MyAttribImpl attrImp=helper.new MyAttribImpl();

		ContentHandler ch = null;

		try{
			// asContentHandler can throw an IOException; it is printed and the method returns
			// null.
			ch = serializer.asContentHandler();
		}catch(IOException  ioX){
			System.out.println("Error creating content handler");
			ioX.printStackTrace( );
			return null;
		}

		try{
			ch.startDocument();
			// The prefix mappings are announced only when asked for; otherwise dc:, dcterms: and
			// vcard: appear as plain qualified names.
			if( writeNamespaceBindings ){
				ch.startPrefixMapping("dc", DUBLIN_CORE_ELEMENTS_URI);
				ch.endPrefixMapping("dc");
				ch.startPrefixMapping("dcterms",DUBLIN_CORE_TERMS_URI );
				ch.endPrefixMapping("dcterms");
				ch.startPrefixMapping("vcard", VCARD_URI);
				ch.endPrefixMapping("vcard");
			}
			// The metadata goes directly under the document, with no cmap wrapper around it.
			writeMetaData(ch,attrImp,resInfo);
			ch.endDocument();
		}
		catch(org.xml.sax.SAXException e){
			e.printStackTrace();
			return null;
		}
		
		
		return xhtmlWriter.toString();
    }

    
    /**
     * Writes a res-meta element whose children appear in a fixed order: title, description,
     * subject, creator, contributor, rightsHolder, created, modified, language, format, type,
     * publisher, extent, source. Each child is written only when its source value is present,
     * except for publisher.
     */
    protected static void writeMetaData(ContentHandler ch,
    	    	    	    	    	    	AttributesImpl atts,
    	    	    	    	    	    	ResourceInfo resInfo)
    	    	    	    	    	    	
    	    	    	    	    	    	    throws SAXException{
		// A null ResourceInfo writes nothing at all, not even an empty res-meta element.
		if(resInfo==null) return;
	
		//start processing
		atts.clear();
		ch.startElement("","","res-meta",atts);
		//write data for the title field
		String tmpStr=null;
		String tmpStr2=null;
		String tmpStr3=null;
		// Pattern Z gives the zone as a sign and four digits with no colon; the created and
		// modified branches insert the colon afterwards.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
		tmpStr=resInfo.getResourceName();
		// Null and empty names are both skipped, so no empty dc:title element is written.
		if( tmpStr !=null && tmpStr.length() >0){
		    writeOneElement(ch , atts, "dc:title" , tmpStr);
		}
	
		tmpStr=resInfo.getResourceDescription();
		if( tmpStr !=null && tmpStr.length() >0){
		    writeOneElement(ch , atts, "dc:description" , tmpStr);
		}
	
		// getKeywords is used without a null check, so it has to return a Vector; an empty one
		// writes no dc:subject.
		Vector v=resInfo.getKeywords();
		if( !v.isEmpty() ){
		    StringBuffer strBuff=new StringBuffer();
	
		    Object[] arr=v.toArray();
		    // Keywords are joined with bare commas: ["maps","science"] becomes "maps,science".
		    // Each element is cast to String, so a keyword of another type throws
		    // ClassCastException.
		    strBuff.append((String)arr[0] );

		    for( int i=1; i<arr.length; ++i){
			strBuff.append(",");
			strBuff.append((String)arr[i] );
		    }
	
		    ch.startElement("","","dc:subject",atts);
		    char[] keywords=strBuff.toString().toCharArray();
		    ch.characters(keywords,0, keywords.length);
		    ch.endElement("","","dc:subject");
		}
	
		//write data for res-creator fields
	
		tmpStr=resInfo.getResourceCreator();
		tmpStr2=resInfo.getResourceCreatorEmail();
		tmpStr3=resInfo.getResourceCreatorOrganization();
	
		// dc:creator is written when at least one of the creator's name, email or organization is
		// non-empty; each child is then written only for its own non-empty value.
		if( (tmpStr != null && tmpStr.length()>0 )||
		    (tmpStr2 != null && tmpStr2.length() > 0) ||
		    (tmpStr3 != null && tmpStr3.length() > 0) ){
	
		    ch.startElement("","","dc:creator",atts);
		    if( tmpStr != null && tmpStr.length()>0 ){
			writeOneElement(ch, atts, "vcard:FN", tmpStr);
		    }
	
		    if( tmpStr2 != null && tmpStr2.length() > 0) {
			writeOneElement(ch, atts, "vcard:EMAIL", tmpStr2);
		    }
	
		    if( tmpStr3 != null && tmpStr3.length() > 0) {
			// The organization is nested one level deeper than name and email, as vcard:ORG
			// wrapping vcard:Orgname.
			ch.startElement("","","vcard:ORG",atts);
			writeOneElement(ch, atts, "vcard:Orgname", tmpStr3);
			ch.endElement("","","vcard:ORG");
		    }
	
		    ch.endElement("","","dc:creator");
		}
	
		//write data for res-author fields
		tmpStr=resInfo.getResourceAuthor();
		// The author fields go under dc:contributor, with the same three-part vcard layout as the
		// creator.
		tmpStr2=resInfo.getResourceAuthorEmail();
		tmpStr3=resInfo.getResourceAuthorOrganization();
	
		if( (tmpStr != null && tmpStr.length()>0 )||
		    (tmpStr2 != null && tmpStr2.length() > 0) ||
		    (tmpStr3 != null && tmpStr3.length() > 0) ){
	
		    ch.startElement("","","dc:contributor",atts);
		    if( tmpStr != null && tmpStr.length()>0 ){
			writeOneElement(ch, atts, "vcard:FN", tmpStr);
		    }
	
		    if( tmpStr2 != null && tmpStr2.length() > 0) {
			writeOneElement(ch, atts, "vcard:EMAIL", tmpStr2);
		    }
	
		    if( tmpStr3 != null && tmpStr3.length() > 0) {
			ch.startElement("","","vcard:ORG",atts);
			writeOneElement(ch, atts, "vcard:Orgname", tmpStr3);
			ch.endElement("","","vcard:ORG");
		    }
	
		    ch.endElement("","","dc:contributor");
		}
	
		//write data for res-owner fields
		tmpStr=resInfo.getResourceOwner();
		// The owner fields go under dcterms:rightsHolder, again with the same vcard layout.
		tmpStr2=resInfo.getResourceOwnerEmail();
		tmpStr3=resInfo.getResourceOwnerOrganization();
	
		if( (tmpStr != null && tmpStr.length()>0 )||
		    (tmpStr2 != null && tmpStr2.length() > 0) ||
		    (tmpStr3 != null && tmpStr3.length() > 0) ){
	
		    ch.startElement("","","dcterms:rightsHolder",atts);
		    if( tmpStr != null && tmpStr.length()>0 ){
			writeOneElement(ch, atts, "vcard:FN", tmpStr);
		    }
	
		    if( tmpStr2 != null && tmpStr2.length() > 0) {
			writeOneElement(ch, atts, "vcard:EMAIL", tmpStr2);
		    }
	
		    if( tmpStr3 != null && tmpStr3.length() > 0) {
			ch.startElement("","","vcard:ORG",atts);
			writeOneElement(ch, atts, "vcard:Orgname", tmpStr3);
			ch.endElement("","","vcard:ORG");
		    }
	
		    ch.endElement("","","dcterms:rightsHolder");
		}
	
		//write date data
		ExtDate eDate=resInfo.getTimeResourceAddedRef();
		if( eDate != null ){
		    tmpStr=formatter.format(eDate);
		    // Splits off the last two digits of the zone offset and joins the parts with a colon,
		    // so a formatted value ending in +0100 is written ending in +01:00.
		    tmpStr2=tmpStr.substring(0,tmpStr.length()-2);
		    tmpStr3=tmpStr.substring(tmpStr.length()-2,tmpStr.length());
		    writeOneElement(ch, atts, "dcterms:created", tmpStr2+":"+tmpStr3);
		}
	
		eDate=resInfo.getTimeResourceModifiedRef();
		if( eDate != null ){
		    tmpStr=formatter.format(eDate);
		    // Same zone-offset conversion as for the added time, applied to the modified time.
		    tmpStr2=tmpStr.substring(0,tmpStr.length()-2);
		    tmpStr3=tmpStr.substring(tmpStr.length()-2,tmpStr.length());
		    writeOneElement(ch, atts, "dcterms:modified", tmpStr2+":"+tmpStr3);
		}
	
		//write lang
		if( resInfo.getLocale() != null &&
		    resInfo.getLocale().getLanguage().length() >0){
	
		    // The language comes first, and the country is added with a hyphen when present:
		    // language "en" with country "US" gives "en-US". A locale with an empty language
		    // writes no dc:language.
		    tmpStr=resInfo.getLocale().getLanguage();
		    tmpStr2=resInfo.getLocale().getCountry();
	
		    if( tmpStr2 !=null && tmpStr2.length() >0 )
			tmpStr += "-" + tmpStr2;
	
		    writeOneElement(ch, atts, "dc:language", tmpStr);
		}
	
		//write mimetype data
		MIMEType mType=resInfo.getResourceMIMETypeRef();
		// The MIME type is written through its toString form.
		if( mType!=null )
		    writeOneElement(ch,atts,"dc:format",mType.toString());
	
		tmpStr=resInfo.getResourceOtherTypeInfo();
		// Only null is filtered here, so an empty other-type string still writes an empty dc:type
		// element.
		if( tmpStr !=null )
		    writeOneElement(ch,atts,"dc:type",tmpStr);
	
		// dc:publisher is always written; it holds a fixed application name followed by the
		// version SysUtils reports.
		writeOneElement(ch,atts,"dc:publisher","FIHMC CmapTools " + SysUtils.getApplicationVersion());
	
		//write out extent info.
		if( resInfo.getResourceSize() >=0 ){
		    tmpStr=Long.toString(resInfo.getResourceSize());
		    writeOneElement(ch,atts,"dc:extent",tmpStr+" bytes");
		}
	
		// The source is built as "cmap:" plus server, folder and resource ids joined by colons.
		// Each missing id is replaced by the placeholder ?SID?, ?FID? or ?RID?, so a map with only
		// a resource id gives "cmap:?SID?:?FID?:<rid>".
		StringBuffer strBuff = new StringBuffer();
		tmpStr="cmap:";
		ObjectId ownerId= resInfo.getCachedServerId();
		if( ownerId!=null )
		    strBuff.append(tmpStr + ownerId.toString());
		else
		    strBuff.append(tmpStr + "?SID?");
	
		ownerId = resInfo.getCachedProjectId();
		if( ownerId !=null)
		    strBuff.append(":" + ownerId.toString());
		else
		    strBuff.append(":?FID?");

		ownerId =resInfo.getResourceId();
		if( ownerId !=null)
		    strBuff.append(":" + ownerId.toString());
		else
		    strBuff.append(":?RID?");

		tmpStr=strBuff.toString();
	
		// dc:source is left out only when all three ids are missing; a partly known source is
		// still written with its placeholders.
		if( ! tmpStr.equalsIgnoreCase( "cmap:?SID?:?FID?:?RID?") )
		    writeOneElement(ch,atts,"dc:source",tmpStr);
	
		ch.endElement("","","res-meta");
    }
    
    /**
     * Writes the map element and its sections. conceptCollection is the shared state between them:
     * each list writer adds the graphical reps, resource groups, stylesheets, images and extra
     * properties it meets, and the later writers emit them. Returns the image file names from
     * writeImages, or null when the graphical part is skipped or no images exist.
     */
    protected static Vector<String> writeContentData(ContentHandler ch,
    	    	    	    	    	    	    	AttributesImpl atts,
    	    	    	    	    	    	    	ConceptMap cmap,
    	    	    	    	    	    	    	boolean skipGraph, File outXMLFile)
    	    	    	    	    	    	    	
    	    	    	    	    	    	    	    throws SAXException{
		if( cmap==null )
		    return null;
	
		// gCMap is null when the map has no selected graphical representation. In that case no
		// size, stylesheet or graphical reps are collected, and the appearance lists stay empty.
		GraphicalConceptMap gCMap=(GraphicalConceptMap)cmap.getSelectedGraphicalRepRef();
		Vector<String> outImages = null;
	
		// writeNodeList fills these two vectors with the graphical reps of concepts and linking
		// phrases, and the appearance writers later enumerate them.
		Vector conceptVector=new Vector(11);
		Vector linkVector=new Vector(11);
		
		//use this to pass around the info collected about the styleSheets
		Vector styleSheetVector=new Vector(11);

		// Both hashes map an entity id string to a Hashtable of that entity's non-default
		// properties; one holds model properties and the other graphical ones.
		Hashtable extraPropertiesHash = new Hashtable(11);
		
		Hashtable extraGraphicalPropertiesHash = new Hashtable(11);
	
		//used to pass around all the refs that are not part of the cmap entity model
		//but that are used in the graphics of the cmap (e.g., styleSheets, resourceGroups,
		//images, gCons, etc...)
		Hashtable conceptCollection = new Hashtable(6);
		
		conceptCollection.put("ResGrps", new Vector(11));
		conceptCollection.put("GCs",conceptVector);
		conceptCollection.put("GLFs",linkVector);
		conceptCollection.put("GCons",new Vector(11));
		conceptCollection.put("GResGrps", new Vector(11));
		conceptCollection.put("GResLinks", new Vector(11));
		conceptCollection.put("StyleGroups",new Vector(5));
		conceptCollection.put("StyleSheets",styleSheetVector);
		conceptCollection.put("LocalStyles",new Hashtable(11));
		conceptCollection.put("Images",new Hashtable(5));
		conceptCollection.put("ExtraProperties",extraPropertiesHash);
		conceptCollection.put("ExtraGraphicalProperties", extraGraphicalPropertiesHash);
				
		//start processing data
		atts.clear();
	
		// root-id is written only when the map has a root concept.
		if( cmap.getRootConceptRef() != null){
		    ObjectId oId= cmap.getRootConceptRef().getId();
		    atts.addAttribute("","", "root-id", "IDREF", oId.toString() );
		}
	
		String hStr=cmap.getHeaderText();
		if( hStr != null && hStr.length()>0)
		    atts.addAttribute("","","header","CDATA",hStr);
	
		String fStr=cmap.getFooterText();
		if( fStr != null && fStr.length()>0)
		    atts.addAttribute("","","footer","CDATA",fStr);
	
	
		// The print bounds are measured with the drawing context of a SimpleCMapComp, and its
		// computed data is discarded once width and height have been read.
		if( gCMap != null ){
		    SimpleCMapComp compHelper= new SimpleCMapComp(gCMap);
		    Rectangle2D vb = gCMap.getPrintBounds2D(compHelper.getDrawingContext());
		    
		    // The int cast truncates, so a width of 640.7 is written as "640"; a negative size is
		    // left out.
		    int width=(int) vb.getWidth();
		    if(width >= 0){
				atts.addAttribute("","","width","CDATA",String.valueOf(width) );
		    }
	
		    int height=(int) vb.getHeight();
		    if(height >= 0){
				atts.addAttribute("","","height","CDATA",String.valueOf(height) );
		    }
	
		    compHelper.cleanUpComputedData();
		    
		    // Renames the map's own stylesheets in place to the reserved names _Default_ and
		    // _LatestChanges_. writeStyleSheet uses these names as the element ids, and the
		    // stylesheet-id and parent-id references elsewhere skip _Default_.
		    StyleSheet ss=gCMap.getStyleSheet();
		    if( ss != null && !styleSheetVector.contains(ss) ){
		    	ss.setName("_Default_");
		    	styleSheetVector.add(ss);
		    }
		    ss=gCMap.getLatestChangesStyleSheet();
		    if( ss != null && !styleSheetVector.contains(ss) ){
		    	ss.setName("_LatestChanges_");
		    	styleSheetVector.add(ss);
		    }
	
		    //get default stylesheet info
		    StyleSheet defaultNamedStyleSheet=gCMap.getDefaultNamedStyleSheet();
	
		    if(defaultNamedStyleSheet != null && 
					(defaultNamedStyleSheet.getName() == null || 
							!defaultNamedStyleSheet.getName().equalsIgnoreCase("_Default_") ) ){
		    	// Runs checkSSid first so that a stylesheet whose id is literally _Default_ gets a
		    	// fresh id before that id is used as the default-stylesheet-id reference.
		    	checkSSid(defaultNamedStyleSheet); //make sure it's not _Default_
			atts.addAttribute("", "", "default-stylesheet-id", "IDREF", 
					defaultNamedStyleSheet.getId().toString());
			if( !styleSheetVector.contains(defaultNamedStyleSheet) )
			    styleSheetVector.add(defaultNamedStyleSheet);
		    }
		}

		//extra properties of the cmap itself
		getExtraInfo(cmap.cloneHashtable(), cmap.getDefaultKeys(),
				 cmap.getId().toString(), extraPropertiesHash);

		if( gCMap != null ){
			getExtraInfo(gCMap.cloneHashtable(), gCMap.getDefaultKeys(),
					 cmap.getId().toString(), extraGraphicalPropertiesHash);
		}
		
		// The map attributes gathered above are written here, before any child lists.
		ch.startElement("","","map",atts);

		// Writes the concept list first and then the linking-phrase list; each call also fills its
		// graphical-node vector and the ResGrps vector for the sections below.
		writeNodeList(ch, atts, "concept", gCMap, cmap.getConceptRefs(),
				conceptCollection, conceptVector);
		
		writeNodeList(ch, atts, "linking-phrase", gCMap, cmap.getLinkingPhraseRefs(),
				conceptCollection, linkVector);
		
		// The connections are written last among the entity lists, and they fill GCons for the
		// connection appearances.
		writeConnectionList(ch, atts, gCMap, cmap.getConnectionRefs(), conceptCollection);


		// With skipGraph set, everything from the resource groups onward is left out, images and
		// extra properties included, and null is returned.
		if( !skipGraph){
		    // Resource groups are written first because this call fills GResGrps and GResLinks,
		    // which the resource appearances read.
		    writeResourceGroupList(ch, atts, gCMap, conceptCollection);
	
		    writeGraphicalNodeList(ch, atts, "concept", conceptVector.elements(),
		    		conceptCollection);
		    
		    writeGraphicalNodeList(ch, atts, "linking-phrase", linkVector.elements(),
		    		conceptCollection);
		    
		    writeGraphicalConnectionList(ch, atts, conceptCollection);
	
		    //write graphical resources and Groups
		    writeGraphicalResourceGroupsAndLinksList(ch, atts, conceptCollection);
		    // writeStyleGroups writes no elements of its own. It adds stylesheets to StyleSheets
		    // and group records to the graphical extra properties, so it must run before
		    // writeStyleSheets and before the graphical properties are written.
		    writeStyleGroups(ch, atts, gCMap, conceptCollection);
		    // Writing the style sheets can register background images through addMapStyles and
		    // addNodeStyles, so writeImages has to come after it.
		    writeStyleSheets(ch, atts, conceptCollection);
	
		    //write out the extra properties info
		    writeExtraProperties(ch,atts,"extra-properties",extraPropertiesHash);
		    
		    // write out the extra graphical properties info
			writeExtraProperties(ch,atts,"extra-graphical-properties",
							 extraGraphicalPropertiesHash);

		    // Runs last, so that every image registered by the appearance and stylesheet writers
		    // is included.
		    outImages = writeImages(ch,atts, conceptCollection, outXMLFile);
		}
	
		ch.endElement("","","map");
		
		return outImages;
    }
    
    /**
     * Writes a "<prefix>-list" with one element per node, carrying id, parent, label, comments,
     * URI and state, plus any if-rule children. While doing so it collects the node's graphical
     * rep, its shortcut and resource groups, and its extra properties into the shared collections.
     * An empty enumeration writes no list at all.
     */
    public static void writeNodeList(
    	    	    	ContentHandler ch,
    	    	    	AttributesImpl atts,
    	    	    	String prefix,
    	    	    	GraphicalConceptMap gCMap,
    	    	    	Enumeration nodeRefs,
    	    	    	Hashtable conceptCollection,
    	    	    	Vector graphicalNodeRefs)
    	    	    	
    	    	    	    throws SAXException{
		if( !nodeRefs.hasMoreElements() ) return;
		
		Vector resourceGroupRefs = (Vector) conceptCollection.get("ResGrps");
		Hashtable nodesHash = (Hashtable) conceptCollection.get("ExtraProperties");
		// Null when there is no graphical map; in that case no graphical reps are collected and
		// shortcut groups get no graphical group.
		final ObjectId GCuniqueCmapId = 
			(gCMap == null ? 
					null : 
					gCMap.getId());
		
		String tmpProperty=null;
		Node nodeRef=null;
		
		atts.clear();
		ch.startElement("","",prefix +"-list",atts);

		while( nodeRefs.hasMoreElements()){
	
		    nodeRef=(Node)nodeRefs.nextElement();
	
		    atts.clear();

		    atts.addAttribute("","","id","ID",nodeRef.getId().toString());
		    
		    if( nodeRef.getParentBigNodeRef() != null ){
			atts.addAttribute("","","parent-id","IDREF",nodeRef.getParentBigNodeRef().getId().toString());
		    }
		    
		    String labelString = nodeRef.getLabel();
		    // The label attribute is always present; a null label is written as an empty string.
		    if(labelString == null)
		    	labelString = "";
		    atts.addAttribute("","","label","CDATA", labelString );

		    // The displayed and hidden comments are read from the node properties and written as
		    // short-comment and long-comment.
		    tmpProperty=(String)nodeRef.get("COMMENT_DISPLAY");
		    if( tmpProperty!= null )
			atts.addAttribute("","","short-comment","CDATA",tmpProperty);
	
		    tmpProperty=(String)nodeRef.get("COMMENT_NOT_DISPLAY");
		    if( tmpProperty!= null )
			atts.addAttribute("","","long-comment","CDATA",tmpProperty );
	
		    tmpProperty=nodeRef.getURI();
		    if(tmpProperty!=null)
			atts.addAttribute("","","uri","CDATA",tmpProperty);
	
		    // _weight is stored as a Double and written through its toString, so 0.5 becomes
		    // state="0.5".
		    Double tempDouble=(Double)nodeRef.get("_weight");
		    if( tempDouble != null )
			atts.addAttribute("","","state","CDATA",tempDouble.toString());
	
		    Boolean tempBool=(Boolean)nodeRef.get("_weightIsChangable");
		    if( tempBool != null )
			atts.addAttribute("","","state-is-changeable","CDATA",
				tempBool.booleanValue()?"true":"false");
		    
		    // The node element is opened before the rules because each if-rule is written as a
		    // child element inside it.
		    ch.startElement("","",prefix,atts);
		    
		    ExtVector rulesVector = (ExtVector) nodeRef.get("_rulesVector");
		    if(rulesVector != null && !rulesVector.isEmpty()){
		    	Enumeration rulesEnum = rulesVector.elements();
		    	String rule = null;
		    	String[] rulestring = null;
		    	while(rulesEnum.hasMoreElements()){
		    		rule = (String) rulesEnum.nextElement();
		    		// A rule has six colon-separated fields beginning with IfRule:
		    		// "IfRule:a:b:c:null:null" gives condition-check a, condition-value b and
		    		// result-true c, and leaves out result-false and reverse-nodes because they
		    		// are "null" in any case. A rule with any other field count is skipped.
		    		rulestring = rule.split(":");
		    		if(rulestring.length == 6 && rulestring[0].equals("IfRule")){
		    			// Clearing here discards the node's own attributes, which is fine because
		    			// the node element has already been started with them.
		    			atts.clear();
		    			atts.addAttribute("","","condition-check", "CDATA", rulestring[1]);
		    			atts.addAttribute("","","condition-value", "CDATA", rulestring[2]);
		    			atts.addAttribute("","","result-true", "CDATA", rulestring[3]);
		    			if(!rulestring[4].toLowerCase().equals("null")){
		    				atts.addAttribute("","","result-false", "CDATA", rulestring[4]);
		    			}
		    			if(!rulestring[5].toLowerCase().equals("null")){
		    				atts.addAttribute("","","reverse-nodes", "CDATA", rulestring[5]);
		    			}
		    			ch.startElement("","","if-rule", atts);
		    			ch.endElement("","","if-rule");
		    		}
		    	}
		    }
		    ch.endElement("","",prefix);

		    if (GCuniqueCmapId!=null){
			// getGraphicalRepRef throws ItemNotFoundXcp when the node has no rep in this map; the
			// node then gets no appearance element.
			try{
			    GraphicalNode scratchObj=
				(GraphicalNode)nodeRef.getGraphicalRepRef(GCuniqueCmapId);
			    graphicalNodeRefs.add(scratchObj);
			}
			catch(ItemNotFoundXcp e){
			}
		    }
		    
		    // wrap the shortcut "attached" to the node in
		    // a group with a single resource link.
		    ResourceLink rl = nodeRef.getShortcut();
		    GraphicalResourceGroup shortcutGroup = null;
		    if (rl!=null){
		    	// Each shortcut gets a new ResourceGroup that is added only to ResGrps and not to
		    	// the node. Its graphical group uses icon name "shortcut", which
		    	// getResourceGroupType turns into group-type "shortcut".
		    	ResourceGroup tempNewResourceGroup =new ResourceGroup();
			
		    	if (gCMap!=null){
		    		shortcutGroup = new GraphicalResourceGroup(new ObjectId());
		    		shortcutGroup.setIconName("shortcut");
		    		try{
		    			tempNewResourceGroup.addGraphicalRepRef(gCMap,shortcutGroup);
		    		}
		    		catch(DuplicateElementXcp e){
					//do nothing
		    		}
		    	}

		    	// Setting the node ref is what supplies the parent-id that writeResourceGroupList
		    	// reads.
		    	tempNewResourceGroup.setNodeRef( nodeRef );
				
		    	try{
		    		tempNewResourceGroup.addResourceLinkRef(rl);
		    	}
		    	catch(DuplicateElementXcp e){
		    		//do nothing
		    	}
				
		    	resourceGroupRefs.add(tempNewResourceGroup);
		    }
	
		    //grab the resources
		    Enumeration resourceGroups=nodeRef.getResourceGroupRefs();
		    
		    while( resourceGroups.hasMoreElements() ){
		    	ResourceGroup resGrp = (ResourceGroup) resourceGroups.nextElement();
		    			    	
		        // A group whose node ref is null is removed from the node and added back. A
		        // DuplicateElementXcp on the add skips the group, so it is not collected.
		        if( null == resGrp.getNodeRef() ){
		            //the group lost its node reference; re-attach it to this node
		        	
		            System.out.println("***>>> Fixing a RG's Node Ref");
		            
		            try{
		            	nodeRef.removeResourceGroup(resGrp.getId());
		            }catch(ItemNotFoundXcp ignore){}
		            
		            try{
		            	nodeRef.addResourceGroupRef(resGrp);
		            }catch (DuplicateElementXcp e){
		            	e.printStackTrace();
		            	continue;
		            }
		        }
		    	
		    	// The node's groups are collected in node order and then written together in
		    	// writeResourceGroupList.
		    	resourceGroupRefs.add(resGrp);
		    }

		    // The node's non-default properties are stored under its id in ExtraProperties.
		    getExtraInfo(nodeRef.cloneHashtable(),
		    		nodeRef.getDefaultKeys(),
		    		nodeRef.getId().toString(),
		    		nodesHash);
		}
		
		ch.endElement("","",prefix +"-list");
    }

    /**
     * Writes a connection-list with the id and from/to node ids of each connection, adding
     * isBidirectional only when it is true. It also collects each graphical rep into GCons and
     * each connection's extra properties. A null or empty enumeration writes nothing.
     */
    public static void writeConnectionList(
    	    	    	    	    	    	    	ContentHandler ch,
    	    	    	    	    	    	    	AttributesImpl atts,
    	    	    	    	    	    	    	GraphicalConceptMap gCMap,
    	    	    	    	    	    	    	Enumeration connectionRefs,
    	    	    	    	    	    	    	Hashtable conceptCollection)
    	    	    	    	    	    	    	
    	    	    	    	    	    	    	    	throws SAXException{
		if (connectionRefs != null &&
			    	connectionRefs.hasMoreElements() ){
			Vector graphicalConnectionRefs = (Vector) conceptCollection.get("GCons");
		    Hashtable connectionsHash= (Hashtable)conceptCollection.get("ExtraProperties");
		    final ObjectId GCuniqueCmapId = (gCMap == null ? null : gCMap.getId());
		    Connection tempConnection = null;
		    GraphicalConnection gConnection= null;
		    ObjectId oId = null;
			    
		    atts.clear();
		    ch.startElement("","","connection-list",atts);
			    
		    while( connectionRefs.hasMoreElements()){
		    	atts.clear();
			    
			    tempConnection= (Connection)connectionRefs.nextElement();
			    oId = tempConnection.getId();
			    atts.addAttribute("","","id","ID",oId.toString());
			    
			    //isBidirectional reflects whether the connection between
			    //the two nodes is reversible or not
			    boolean isBidirectional =tempConnection.isBidirectional();
			    if(isBidirectional) 
			    	atts.addAttribute("","","isBidirectional","CDATA", "true");
			    
			    // The first and second node refs are used without a null check, so every
			    // connection must have both ends.
			    oId= tempConnection.getFirstNodeRef().getId();
			    atts.addAttribute("","","from-id","IDREF",oId.toString());
			    
			    oId= tempConnection.getSecondNodeRef().getId();
			    atts.addAttribute("","","to-id","IDREF",oId.toString());
			    
			    ch.startElement("","","connection",atts);
			    ch.endElement("","","connection");
			    
			    // Only connections that have a rep in this graphical map get a
			    // connection-appearance later on.
			    if (GCuniqueCmapId!=null){
					try{
					    gConnection= (GraphicalConnection)
						tempConnection.getGraphicalRepRef(GCuniqueCmapId);
					    
					    graphicalConnectionRefs.add(gConnection);
					}
					catch(ItemNotFoundXcp e){
					}
			    }
			    
			    // Stores the connection's non-default properties under its id, in the same
			    // ExtraProperties hash that the nodes use.
			    getExtraInfo(tempConnection.cloneHashtable(),
					 tempConnection.getDefaultKeys(),
					 tempConnection.getId().toString(),
					 connectionsHash
					 );
		    }
		    
		    ch.endElement("","","connection-list");
		}
    }

    /*
     * Writes the resource groups collected from the nodes, with their resources,
     * and collects their graphical groups and links for later output.
     */
    protected static void writeResourceGroupList(
    	    ContentHandler ch,
    	    AttributesImpl atts,
    	    GraphicalConceptMap gCMap,
    	    Hashtable conceptCollection)
    	    	   throws SAXException{
		
		Vector resourceGroupRefs = 
			(Vector) conceptCollection.get("ResGrps");
		Vector graphicalResourceGroupRefs = 
			(Vector) conceptCollection.get("GResGrps");
		Vector graphicalResourceLinkRefs = 
			(Vector) conceptCollection.get("GResLinks");
		final Hashtable resourceGroupsHash = 
			(Hashtable) conceptCollection.get("ExtraProperties");
		
		final ObjectId GCuniqueCmapId = 
			(gCMap == null ? 
					null : 
					gCMap.getId());
		
		ResourceGroup resourceGroup;
		GraphicalResourceGroup gResourceGroup=null;		
		String tmpProperty;
		ResourceLink tempResLink=null;
		GraphicalResourceLink graphicalResourceLink=null;
		Object tempObj;
		ObjectId oId = null;

		// An empty ResGrps, as for a map without resources or shortcuts, writes no
		// resource-group-list.
		if( !resourceGroupRefs.isEmpty()){
		    atts.clear();
		    ch.startElement("","","resource-group-list",atts);
		    
		    Object[] resourceGroupArrRef = resourceGroupRefs.toArray();
		    	  
		    for (int m=0; m<resourceGroupArrRef.length; m++){
		    	atts.clear();
		    		
		    	resourceGroup=(ResourceGroup)resourceGroupArrRef[m];
		    	// A resource-group has no id of its own; it is tied to its node through parent-id,
		    	// so every collected group must have a node ref.
		    	atts.addAttribute("","","parent-id","IDREF", resourceGroup.getNodeRef().getId().toString());

		    	if( GCuniqueCmapId != null ){
		    		try{
		    			// When the group has a graphical rep in this map, the rep is queued in
		    			// GResGrps and its icon name becomes group-type; otherwise no group-type
		    			// is written.
		    			gResourceGroup = 
		    				(GraphicalResourceGroup)resourceGroup.getGraphicalRepRef(GCuniqueCmapId);
		    			graphicalResourceGroupRefs.add(gResourceGroup);
				
		    			tmpProperty=gResourceGroup.getIconName();
		    			if(tmpProperty!=null)
		    				atts.addAttribute("","","group-type","CDATA", getResourceGroupType(tmpProperty));
		    		}
		    		catch(ItemNotFoundXcp e){
		    		}
		    	}

		    	ch.startElement("","","resource-group",atts);

		    	Enumeration resourceLinks = resourceGroup.getResourceLinkRefs();
		    	while( resourceLinks.hasMoreElements() ){
		    		atts.clear();
		    		tempResLink = (ResourceLink) resourceLinks.nextElement();
		    		atts.addAttribute("","","id","ID",tempResLink.getId().toString());
		    		// label comes straight from getResourceName and is added even when null,
		    		// unlike the optional attributes below.
		    		atts.addAttribute("","","label","CDATA",tempResLink.getResourceName());

		    		tmpProperty=tempResLink.getResourceDescription();
		    		if(tmpProperty != null)
		    			atts.addAttribute("","","description","CDATA", tmpProperty ); 

		    		tmpProperty=tempResLink.getCachedResourceName();
		    		if(tmpProperty != null)
		    			atts.addAttribute("","","resource-name","CDATA", tmpProperty);

		    		MIMEType mType= tempResLink.getCachedResourceMIMEType();
		    		if( mType != null)
		    			atts.addAttribute("","","resource-mimetype","CDATA", mType.toString());

		    		ResourceReference resRef = tempResLink.getResourceReferenceRef();
		    		// The server, folder and resource ids of the reference are each written only
		    		// when non-null.
		    		if( resRef != null){
		    			oId=resRef.getServerId();
		    			if( oId != null )
		    				atts.addAttribute("","","resource-server-id","IDREF", oId.toString());

		    			oId=resRef.getProjectId();
		    			if( oId != null )
		    				atts.addAttribute("","","resource-folder-id","IDREF", oId.toString());

		    			oId=resRef.getResourceId();
		    			if( oId != null )
		    				atts.addAttribute("","","resource-id","IDREF", oId.toString());
		    		}

		    		//write out resource URL string
		    		String urlStr =tempResLink.getURLString();
		    		// resource-url is always present; the text "UNKNOWN" stands in when the link
		    		// has no URL.
		    		if( urlStr != null )
		    			atts.addAttribute("","","resource-url","CDATA", urlStr);
		    		else
		    			atts.addAttribute("","","resource-url","CDATA", "UNKNOWN");

		    		tempObj = tempResLink.get("_positionalClue");
		    		// focus-entity-id is written only when the _positionalClue property holds an
		    		// ObjectId; values of other types are ignored.
		    		if( tempObj != null && tempObj instanceof ObjectId)
		    			atts.addAttribute("", "", "focus-entity-id", "IDREF", tempObj.toString());

		    		if( GCuniqueCmapId != null ){
		    			try{
		    				// The link's graphical rep is queued for the resource appearances; if
		    				// the rep has no entity ref, it is pointed back at this link before
		    				// use.
		    				graphicalResourceLink = (GraphicalResourceLink)tempResLink.getGraphicalRepRef(GCuniqueCmapId);
		    				graphicalResourceLinkRefs.add(graphicalResourceLink);
		    				if( graphicalResourceLink.getEntityRef() == null ){
		    					System.out.println("***>>> Fixed a GraphicalResourceLink's Entity Ref!!!");
		    					graphicalResourceLink.setResourceLinkRef(tempResLink);
		    				}
		    				if( resourceGroup == null ){
		    					gResourceGroup = graphicalResourceLink.getGraphicalResourceGroupRef();
		    					if( gResourceGroup != null )
		    						resourceGroup = gResourceGroup.getResourceGroupRef();
		    				}
		    			}
		    			catch( ItemNotFoundXcp e ){
		    				//do nothing
		    			}
		    		}

		    		// getExtraInfo does not touch atts, so the attributes gathered above are still
		    		// in place for the resource element below.
		    		getExtraInfo(tempResLink.cloneHashtable(),
		    				tempResLink.getDefaultKeys(),
		    				tempResLink.getId().toString(),
		    				resourceGroupsHash);

		    		ch.startElement("","","resource",atts);
		    		ch.endElement("","","resource");
		    	}

		    	ch.endElement("","","resource-group");

		    	// The group's extra properties are recorded only after all of its resources have
		    	// been written.
		    	getExtraInfo(resourceGroup.cloneHashtable(),
		    			resourceGroup.getDefaultKeys(),
		    			resourceGroup.getId().toString(),
		    			resourceGroupsHash);
		    }
		    ch.endElement("","","resource-group-list");
		}
    }

    /**
     * Trims and lowercases the icon name, then maps it to a CXL group-type name: " RG:Image "
     * becomes "image". Unlisted names fall back to "text-and-image", the same value as
     * rg:text/html. A null key throws, which is why callers check for null first.
     */
    public static String getResourceGroupType( String key ){
    	String retStr="text-and-image";
    	String newKey = key.trim().toLowerCase();
    	
    	if( newKey.equals("rg:x-unknown/x-unknown")) 
    		retStr="unknown";
    	else if( newKey.equals("rg:image") )
    		retStr="image";
    	else if( newKey.equals("rg:x-soup/x-storable") )
    		retStr="soup";
    	else if( newKey.equals("rg:x-compositehtml/x-storable") )
    		retStr="html";
    	else if( newKey.equals("rg:x-cmap/x-storable") )
    		retStr="cmap";
    	else if( newKey.equals("rg:text/plain") )
    		retStr="text";
    	else if( newKey.equals("rg:text/html") )
    		retStr="text-and-image";
    	else if( newKey.equals("rg:audio") )
    		retStr="audio";
    	else if( newKey.equals("rg:video") )
    		retStr="video";
    	else if( newKey.equals("rg:x-exec") )
    		retStr="executable";
    	else if( newKey.equals("rg:x-cdt/x-mbx") )
    		retStr="discussion-thread";
    	else if( newKey.equals("rg:x-org/x-storable") )
    		retStr="organizer";
    	else if( newKey.equals("rg:x-orgemail/x-storable") )
    		retStr="email";
    	else if( newKey.equals("shortcut") )
    		retStr="shortcut";
    	else if( newKey.equals("rg:text/x-url") )
    		retStr="webaddress";
    	
    	return retStr;
    }


    /**
     * Records each stylesheet group in the graphical extra properties as StyleSheetGroup_<n>,
     * holding the group name followed by the ids of its sheets. A group "G" with sheets a and b
     * becomes "G:a:b". No XML is written here; the record goes out later with the
     * extra-graphical-properties list.
     */
    protected static void writeStyleGroups(
    	    	    	    	    	    	    	    ContentHandler ch,
    	    	    	    	    	    	    	    AttributesImpl atts,
    	    	    	    	    	    	    	    GraphicalConceptMap gCMap,
    	    	    	    	    	    	    	    Hashtable conceptCollection
    	    	    	    	    	    	    	    )
    	    	    	    	    	    	    	    	    	throws SAXException{
		
		if( gCMap==null )
		    return;
	
		StyleSheetGroup ssGroup;
		StyleSheet styleSheet;
		Vector styleSheetVector=(Vector)conceptCollection.get("StyleSheets");
		Hashtable entryVector=(Hashtable)conceptCollection.get("ExtraGraphicalProperties");
		int startIndex=0;
		Hashtable myentryHash=null;
		StringBuffer strBuff=new StringBuffer();
		int wrote=0;
		
		ResourceInfo conceptMapInfoRef =
		    gCMap.getConceptMapRef().getResourceInfoRef();
	
		// The record is stored under the map's resource id when one exists, and under the map id
		// otherwise.
		ObjectId resid =gCMap.getConceptMapRef().getId();
	
		if( conceptMapInfoRef != null &&
		    conceptMapInfoRef.getResourceId() != null ){
	
		    resid=conceptMapInfoRef.getResourceId();
		}
	
		// wrote=1 marks a new hash. An existing one is updated in place, while a new one is stored
		// only if it ended up with at least one entry.
		myentryHash=(Hashtable)entryVector.get(resid.toString());
		if( myentryHash==null ){
		    wrote=1;
		    myentryHash=new Hashtable(11);
		}
	
		atts.clear();
		Enumeration enums=gCMap.getAllStyleSheetGroups();
	
		while(enums.hasMoreElements()){
		    ssGroup=(StyleSheetGroup)enums.nextElement();
		    Enumeration styleSheetEnum=ssGroup.getAllStyleSheets();
		    strBuff.delete(0, strBuff.length());
	
		    strBuff.append(ssGroup.getName());
	
		    while( styleSheetEnum.hasMoreElements() ){
			styleSheet=(StyleSheet)styleSheetEnum.nextElement();
	
			//The default stylesheet is written out elsewhere,
			//so we can't refer to it from here
			if (styleSheet.getName() == null ||
			    !styleSheet.getName().equalsIgnoreCase("_Default_") ){
			    checkSSid(styleSheet);
			    // Sheets referenced by a group are added to StyleSheets, so writeStyleSheets
			    // writes them.
			    if(!styleSheetVector.contains(styleSheet))
				styleSheetVector.add(styleSheet);
	
			    strBuff.append(":");
			    strBuff.append(styleSheet.getId().toString());
			}
		    }
	
		    if( strBuff.length() >0 ){
				// Group indexes count from 0 in the order the enumeration returns the groups.
				myentryHash.put("StyleSheetGroup_" + startIndex , strBuff.toString());
				startIndex++;
		    }
		}
	
		if( wrote== 1 && !myentryHash.isEmpty()){
		    entryVector.put(resid.toString(),myentryHash);
		}
    }
    
    
    /**
     * Replaces a stylesheet id whose text is "_Default_" (in any case) with a new ObjectId, so it
     * cannot clash with the reserved id writeStyleSheet gives the map's default sheet. A null
     * sheet or id is left as it is.
     */
    private static void checkSSid(StyleSheet ss)
    {
    	if (ss != null && ss.getId()!=null && ss.getId().toString().equalsIgnoreCase("_Default_"))
    	{
    		ss.setIdToNewId(new ObjectId());
    	}
    }


    /**
     * Writes a "<prefix>-appearance-list" with one appearance per graphical node, referring to the
     * node by its entity id. Position, size, expansion and the node's own style attributes are
     * attributes of the appearance, and its local text styles are localized-style children. Parent
     * stylesheets, extra graphical properties and background images are collected on the way.
     */
    public static void writeGraphicalNodeList(
    	    	    ContentHandler ch,
    	    	    AttributesImpl atts,
    	    	    String prefix,
    	    	    Enumeration gNodeRefs,
    	    	    Hashtable conceptCollection)
    	    	    	    throws SAXException{
		if( !gNodeRefs.hasMoreElements() ) return;
		String className;
		StyleSheet styleSheet=null;
		StyleSheet parentStyleSheet;
		GraphicalNode gNodeRef=null;
		Enumeration plist=null;
		LocalStyleInfo localStyle;
		Vector styleSheetVector=(Vector)conceptCollection.get("StyleSheets");
		Hashtable nodesHash=(Hashtable)conceptCollection.get("ExtraGraphicalProperties");
		int tmpI=-1;
	
		atts.clear();
		ch.startElement("","",prefix +"-appearance-list",atts);
	
		while(gNodeRefs.hasMoreElements()){
		    atts.clear();
		    gNodeRef=(GraphicalNode)gNodeRefs.nextElement();
		    atts.addAttribute("","","id","IDREF",gNodeRef.getNodeRef().getId().toString());
		    // x and y are written when zero or greater, width and height only when positive, so a
		    // zero-size node carries no size attributes.
		    tmpI=gNodeRef.getX();
		    if( tmpI>=0)
			atts.addAttribute("","","x","CDATA",String.valueOf(tmpI));
		    
		    tmpI=gNodeRef.getY();
		    if( tmpI>=0 )
			atts.addAttribute("","","y","CDATA",String.valueOf(tmpI));
	
		    tmpI=gNodeRef.getWidth();
		    if ( tmpI>0 )
			atts.addAttribute("","","width","CDATA",String.valueOf(tmpI));
		    tmpI=gNodeRef.getHeight();
		    if ( tmpI>0 )
			atts.addAttribute("","","height","CDATA",String.valueOf(tmpI));
	
		    if( gNodeRef.isExpanded() )
			atts.addAttribute("","","expanded","CDATA","true");
	
		    styleSheet=gNodeRef.getStyleSheet();
		    if( styleSheet != null ){
			// The style-key prefix depends on the node type: concept keys for GraphicalConcept,
			// linking-phrase keys otherwise.
			if ( gNodeRef instanceof GraphicalConcept )
			    className=GraphicalConcept.getEntityStyleType();
			else
			    className=GraphicalLinkingPhrase.getEntityStyleType();
	
			className += ".";
	
			//Use the entity's id to key any background image.
			addNodeStyles(atts,styleSheet, className, gNodeRef.getEntityRef().getId(), conceptCollection);
	
			// A parent other than _Default_ is referenced by stylesheet-id and queued for writing;
			// a parent named _Default_ gets no reference.
			parentStyleSheet=styleSheet.getParent();
			if ( parentStyleSheet !=null && 
					(parentStyleSheet.getName() == null || 
							!parentStyleSheet.getName().equalsIgnoreCase("_Default_"))){
				checkSSid(parentStyleSheet);
				atts.addAttribute("","","stylesheet-id","IDREF",parentStyleSheet.getId().toString());
			    if(!styleSheetVector.contains(parentStyleSheet))
				styleSheetVector.add(parentStyleSheet);
			}
		    }
		    
		    // The extra graphical properties are keyed by the entity id, the same id the
		    // appearance refers to.
		    getExtraInfo( gNodeRef.cloneHashtable(),
				gNodeRef.getDefaultKeys(),
				gNodeRef.getEntityRef().getId().toString(),
				nodesHash
	    		);
	    
			// atts now holds both the appearance attributes and the style attributes added by
			// addNodeStyles.
			ch.startElement("","",prefix +"-appearance",atts);
			plist =gNodeRef.getLocalStyles();
			if( plist.hasMoreElements() ){
			    while ( plist.hasMoreElements() ){
					localStyle=(LocalStyleInfo)plist.nextElement();
					// An entry needs both an attribute and a value. Begin and end are left out
					// when they hold -99. An unknown TextAttribute, or a color value that is not
					// an ExtColor, skips the entry through continue, so no empty localized-style
					// element is written.
					if( localStyle._attrib!=null && localStyle._value != null ){
					    atts.clear();
					    if(localStyle._startIndex!=-99)
					    atts.addAttribute("","","begin","CDATA","" + localStyle._startIndex);
					    if(localStyle._endIndex!=-99)
					    atts.addAttribute("","","end","CDATA","" + localStyle._endIndex);
	
						if( localStyle._attrib.equals(TextAttribute.FAMILY) ){
							atts.addAttribute("","","font-name","CDATA","" + localStyle._value);
						}
						else if( localStyle._attrib.equals(TextAttribute.SIZE)){
							atts.addAttribute("","","font-size","CDATA","" + localStyle._value);
						}
						else if( localStyle._attrib.equals(TextAttribute.WEIGHT)){
							// Weight is treated as two states: WEIGHT_BOLD gives "bold", and every
							// other weight gives "not-bold".
							if( localStyle._value.equals(TextAttribute.WEIGHT_BOLD)){
								atts.addAttribute("","","font-style","CDATA","bold");
							}
							else{
								atts.addAttribute("","","font-style","CDATA","not-bold");
							}
						}
						else if( localStyle._attrib.equals(TextAttribute.POSTURE)){
							if( localStyle._value.equals(TextAttribute.POSTURE_OBLIQUE)){
								atts.addAttribute("","","font-style","CDATA","italic");
							}
							else{
								atts.addAttribute("","","font-style","CDATA","not-italic");
							}
						}
						else if( localStyle._attrib.equals(TextAttribute.UNDERLINE)){
							// Underline is compared with GraphicalNode.UNDERLINE_OFF: that value
							// gives "not-underlined", and any other value gives "underlined".
							if( localStyle._value.equals(GraphicalNode.UNDERLINE_OFF)){
								atts.addAttribute("","","font-style","CDATA","not-underlined");
							}
							else{
								atts.addAttribute("","","font-style","CDATA","underlined");
							}
						}
						else if( localStyle._attrib.equals(TextAttribute.FOREGROUND)){
							if( localStyle._value instanceof ExtColor ){
								atts.addAttribute("","","font-color","CDATA",
										colorToRGB( (ExtColor)localStyle._value));
							}
							else{
								continue;
							}
						}
						else if( localStyle._attrib.equals(TextAttribute.BACKGROUND)){
							if( localStyle._value instanceof ExtColor ){
								atts.addAttribute("","","font-back-color","CDATA",
										colorToRGB( (ExtColor)localStyle._value));
							}
							else{
								continue;
							}
						}
						else if( localStyle._attrib.equals(TextAttribute.SUPERSCRIPT)){
							// SUPERSCRIPT_SUB gives "subscript", SUPERSCRIPT_SUPER gives
							// "superscript", and every other value gives "not-supersubscript".
							if( localStyle._value.equals(TextAttribute.SUPERSCRIPT_SUB)){
								atts.addAttribute("","","font-style","CDATA","subscript");
							}
							else if( localStyle._value.equals(TextAttribute.SUPERSCRIPT_SUPER)){
								atts.addAttribute("","","font-style","CDATA","superscript");
							}
							else{
								atts.addAttribute("","","font-style","CDATA","not-supersubscript");
							}
						}
						else continue;
					    ch.startElement("","","localized-style",atts);
					    ch.endElement("","","localized-style");
					}
			    }
			}
		    ch.endElement("","",prefix +"-appearance");
		}
	
		ch.endElement("","",prefix +"-appearance-list");
    }

    /**
     * Writes a connection-appearance-list from the GCons vector that writeConnectionList filled.
     * Each appearance gets the endpoint anchor names, the connection's own style attributes, an
     * optional parent stylesheet reference and control-point children. Nothing is written when
     * GCons is empty.
     */
    protected static void writeGraphicalConnectionList(
    	    ContentHandler ch,
    	    AttributesImpl atts,
    	    Hashtable conceptCollection)
    	    	    throws SAXException{
		
		Vector graphicalConnectionRefs =
			(Vector) conceptCollection.get("GCons");
		
		if (graphicalConnectionRefs == null ||
				graphicalConnectionRefs.isEmpty() )
		    return;
	
		StyleSheet parentStyle, styleSheet;
		Vector styleSheetVector=(Vector)conceptCollection.get("StyleSheets");
		Hashtable connectionsHash=(Hashtable)conceptCollection.get("ExtraGraphicalProperties");
		
		Object[] arr=graphicalConnectionRefs.toArray();
		String tmpMethodName=null;
		Enumeration plist=null;
		Object tempObj=null;
		GraphicalConnection gConnectionRef=null;
		int tmpI=0;
	
		atts.clear();
		ch.startElement("","","connection-appearance-list",atts);
	
		for( int i=0; i<arr.length; ++i){
		    gConnectionRef=(GraphicalConnection)arr[i];
		    atts.clear();
		    atts.addAttribute("","","id","IDREF",
			      gConnectionRef.getConnectionRef().getId().toString());
	
		    tmpI=gConnectionRef.getFirstNodeConnectionPointPos();
		    // Anchor codes run clockwise from 1 (top) to 8 (top-left); any other code, 0 included,
		    // is written as "center". For example 3 becomes "right" and 6 becomes "bottom-left".
		    switch (tmpI){
			case 1:
			    tmpMethodName="top";
			    break;
			case 2:
			    tmpMethodName = "top-right";
			    break;
			case 3:
			    tmpMethodName="right";
			    break;
			case 4:
			    tmpMethodName="bottom-right";
			    break;
			case 5:
			    tmpMethodName="bottom";
			    break;
			case 6:
			    tmpMethodName="bottom-left";
			    break;
			case 7:
			    tmpMethodName="left";
			    break;
			case 8:
			    tmpMethodName="top-left";
			    break;
			default:
			    tmpMethodName="center";
		    }
	
		    atts.addAttribute("","","from-pos","CDATA",tmpMethodName);
	
		    // The destination anchor uses the same code table as the source anchor.
		    tmpI=gConnectionRef.getSecondNodeConnectionPointPos();
		    switch (tmpI){
			case 1:
			    tmpMethodName="top";
			    break;
			case 2:
			    tmpMethodName = "top-right";
			    break;
			case 3:
			    tmpMethodName="right";
			    break;
			case 4:
			    tmpMethodName="bottom-right";
			    break;
			case 5:
			    tmpMethodName="bottom";
			    break;
			case 6:
			    tmpMethodName="bottom-left";
			    break;
			case 7:
			    tmpMethodName="left";
			    break;
			case 8:
			    tmpMethodName="top-left";
			    break;
			default:
			    tmpMethodName="center";
		    }
		    atts.addAttribute("","","to-pos","CDATA",tmpMethodName);
	
		    styleSheet=gConnectionRef.getStyleSheet();
		    if( styleSheet != null ){
			// Adds only the style keys set on the connection's own stylesheet; keys it inherits
			// are not written here.
			addConnectionStyles(atts,styleSheet);
	
			parentStyle=styleSheet.getParent();
			if(parentStyle!=null && 
					(parentStyle.getName() == null || 
							!parentStyle.getName().equalsIgnoreCase("_Default_") ) ){
				checkSSid(parentStyle);
			    atts.addAttribute("","","stylesheet-id","IDREF",parentStyle.getId().toString());
			    if(!styleSheetVector.contains(parentStyle))
				styleSheetVector.add(parentStyle);
			}
		    }
	    
		    getExtraInfo(gConnectionRef.cloneHashtable(),
				 gConnectionRef.getDefaultKeys(),
				 gConnectionRef.getEntityRef().getId().toString(),
				 connectionsHash);
	    
			ch.startElement("","","connection-appearance",atts);
	
			// Every control point must be an ExtPoint; each one becomes an x/y control-point
			// child, in the order the enumeration returns them.
			plist=gConnectionRef.getControlPointRefs();
			if( plist.hasMoreElements()){
			    while( plist.hasMoreElements() ){
				tempObj=plist.nextElement();
				ExtPoint cp = (ExtPoint) tempObj;
				atts.clear();
				atts.addAttribute("","","x","CDATA", String.valueOf(cp.x)); 
				atts.addAttribute("","","y","CDATA", String.valueOf(cp.y));
				ch.startElement("","","control-point",atts);
				ch.endElement("","","control-point");
			    }
			}
	
		    ch.endElement("","","connection-appearance");
	    
		}
	
		ch.endElement("","","connection-appearance-list");
    }

    protected static void writeGraphicalResourceGroupsAndLinksList(
    	    	    	    	    	    	    	    	    	    	    	    ContentHandler ch,
    	    	    	    	    	    	    	    	    	    	    	    AttributesImpl atts,
    	    	    	    	    	    	    	    	    	    	    	    Hashtable conceptCollection)
    	    	    	    	    	    	    	    	    	    	    	    	    	throws SAXException{
	
    	// Collects the extra graphical properties of every graphical resource group and link. It
    	// then writes a resource-appearance for each link whose own stylesheet sets at least one
    	// resource style key.
    	Vector graphicalResourceGroupRefs = (Vector) conceptCollection.get("GResGrps");
		
		Vector graphicalResourceLinkRefs =	(Vector)conceptCollection.get("GResLinks");
	
		Object[] arr;
		GraphicalResourceGroup gResourceGroupRef=null;
		GraphicalResourceLink gResourceRef=null;
		Hashtable connectionsHash = (Hashtable) conceptCollection.get("ExtraGraphicalProperties");
		StyleSheet parentStyle,styleSheet;
		Vector styleSheetVector=(Vector)conceptCollection.get("StyleSheets");
	
		//collect the extra info of the ResourceGroups
		if( !graphicalResourceGroupRefs.isEmpty() ){
			arr=graphicalResourceGroupRefs.toArray();
			for( int i=0; i <arr.length; ++i){
			    gResourceGroupRef=(GraphicalResourceGroup)arr[i];
			    
			    // The group's own id is used as the key only when it has no entity ref; otherwise
			    // the entity id is used.
			    String uniqueid= gResourceGroupRef.getId().toString();
			    if(gResourceGroupRef.getEntityRef()!=null){
				uniqueid= gResourceGroupRef.getEntityRef().getId().toString();
			    }
			    getExtraInfo(gResourceGroupRef.cloneHashtable(),
					 gResourceGroupRef.getDefaultKeys(),
					 uniqueid,
					 connectionsHash);
			}
		}
	
		//write out the resource info - styles
		if( !graphicalResourceLinkRefs.isEmpty() ){
			int styleState=0;
			arr=graphicalResourceLinkRefs.toArray();
			// A separate attribute list is used because atts is cleared when the list element is
			// opened, and that would wipe the appearance attributes being built.
			AttributesImpl innerAtts=(new XMLHelper()).new MyAttribImpl();
			
			for( int i=0; i< arr.length; ++i){
				gResourceRef=(GraphicalResourceLink)arr[i];
				
				getExtraInfo(gResourceRef.cloneHashtable(),
						gResourceRef.getDefaultKeys(),
						gResourceRef.getEntityRef().getId().toString(),
						connectionsHash);
		    
			    styleSheet=gResourceRef.getStyleSheet();
			    if( styleSheet != null ){
				innerAtts.clear();
				innerAtts.addAttribute("","","id","IDREF",gResourceRef.getResourceLinkRef().getId().toString());
				addResourceStyles(innerAtts, styleSheet);
				
				//a resource-appearance with only the id attribute is not written
				if(innerAtts.getLength() >1 ){
					// styleState opens resource-appearance-list only when the first qualifying
					// link appears, and closes it only if it was opened.
					if (styleState==0) {
						styleState=1;
						atts.clear();
				    	ch.startElement("","","resource-appearance-list",atts);
					}
					
					parentStyle = styleSheet.getParent();
					if ( parentStyle !=null && 
							(parentStyle.getName() == null || 
									!parentStyle.getName().equalsIgnoreCase("_Default_") )){						
						checkSSid(parentStyle);
						if(!styleSheetVector.contains(parentStyle))
							styleSheetVector.add(parentStyle);
						innerAtts.addAttribute("","","stylesheet-id","IDREF",parentStyle.getId().toString());
					}
					
					ch.startElement("","","resource-appearance",innerAtts);
					ch.endElement("","","resource-appearance");
				    }
			    }
			}
		
			if( styleState==1 )
			    ch.endElement("","","resource-appearance-list");
		}
    }

    // Writes out the entire stylesheet.  It calls addMapStyles and the
    // other add*Styles methods and writes an element for every kind
    // of style data that is provided.
    protected static void writeStyleSheet(
    	    	    	    	    	    	ContentHandler ch,
    	    	    	    	    	    	AttributesImpl  atts,
    	    	    	    	    	    	StyleSheet styleSheet,
    	    	    	    	    	    	Hashtable conceptCollection)
    	    	    	    	    	    	    	    throws SAXException{
		// Writes one style-sheet element. The reserved sheets use their names as ids, and other
		// sheets use their ObjectId plus a name attribute. The style-sheet element is opened only
		// when a first child section has attributes, so a sheet with no keys of its own writes
		// nothing.
		if( styleSheet==null ) return;
	
		AttributesImpl innerAtts=(new XMLHelper()).new MyAttribImpl();
		boolean wroteOutParent=false, result1=false;
		String name=styleSheet.getName();
	
		if( name !=null && ( name.equals("_Default_") || name.equals("_LatestChanges_")) ){
	
		    if( name.equals("_Default_"))
			result1=true;
		    // The reserved names _Default_ and _LatestChanges_ are used directly as element ids,
		    // which is why other sheets with an id of "_Default_" are renamed by checkSSid.
		    innerAtts.addAttribute("","","id","ID",name);
		}
		else{
		    innerAtts.addAttribute("","","id","ID",styleSheet.getId().toString());
		    if( name !=null )
			innerAtts.addAttribute("","","name","CDATA",name);
		}
	
		// parent-id is left out when the parent is the _Default_ sheet.
		if(styleSheet.getParent() != null && 
				(styleSheet.getParent().getName() == null || 
						!styleSheet.getParent().getName().equals("_Default_") ) ){
		    innerAtts.addAttribute("","","parent-id","IDREF",styleSheet.getParent().getId().toString());
		}
	
		//write the map-style first.  Should only happen when it's the default.
		if( result1 ){
	
		    atts.clear();
		    // Only the _Default_ sheet gets a map-style; any background image it sets is
		    // registered under this sheet's id.
		    addMapStyles(atts, styleSheet, styleSheet.getId(), conceptCollection);
		    if( atts.getLength()>0 ){
			if( !wroteOutParent ){
			    ch.startElement("","","style-sheet",innerAtts);
			    wroteOutParent=true;
			}
			ch.startElement("","","map-style",atts);
			ch.endElement("","","map-style");
		    }
		}
	
		//write the concept-style element.
		atts.clear();
		// atts is cleared before each section so every child element carries only its own style
		// keys.
		addNodeStyles(atts, styleSheet,
			GraphicalConcept.getEntityStyleType() + ".",
			styleSheet.getId(), conceptCollection);
	
		if( atts.getLength()>0 ){
		    if( !wroteOutParent ){
			ch.startElement("","","style-sheet",innerAtts);
			wroteOutParent=true;
		    }
		    ch.startElement("","","concept-style",atts);
		    ch.endElement("","","concept-style");
		}
	
		//write the linking-phrase-style element.
		atts.clear();
		addNodeStyles(atts , styleSheet,
			GraphicalLinkingPhrase.getEntityStyleType() + ".",
			styleSheet.getId(), conceptCollection);
	
		if( atts.getLength()>0 ){
		    if( !wroteOutParent ){
			ch.startElement("","","style-sheet",innerAtts);
			wroteOutParent=true;
		    }
		    ch.startElement("","","linking-phrase-style",atts);
		    ch.endElement("","","linking-phrase-style");
		}
	
		//write the connection-style
		atts.clear();
		addConnectionStyles(atts, styleSheet);
		if( atts.getLength()>0 ){
		    if( !wroteOutParent ){
			ch.startElement("","","style-sheet",innerAtts);
			wroteOutParent=true;
		    }
		    ch.startElement("","","connection-style",atts);
		    ch.endElement("","","connection-style");
		}
	
		//write the resource-style
		atts.clear();
		addResourceStyles(atts, styleSheet);
		if( atts.getLength()>0 ){
		    if( !wroteOutParent ){
			ch.startElement("","","style-sheet",innerAtts);
			wroteOutParent=true;
		    }
		    ch.startElement("","","resource-style",atts);
		    ch.endElement("","","resource-style");
		}
	
		if( wroteOutParent )
		    ch.endElement("","","style-sheet");
    }

    /**
     * Completes StyleSheets with the parents it refers to, other than _Default_, and then writes
     * the sheets in order. Nothing is written when no stylesheet was collected.
     */
    protected static void writeStyleSheets(
    	    ContentHandler ch,
    	    AttributesImpl atts,
    	    Hashtable conceptCollection)
    	    	    	    	    	    	    throws SAXException{
		Vector styleSheetVector=(Vector)conceptCollection.get("StyleSheets");
		if( styleSheetVector.isEmpty() ) return;
	
		int i=0;
		StyleSheet tempStyleSheet;
		StyleSheet parentStyleSheet;
		Object[] arr;
	
		//get the parents which have to be written as well
		if (!styleSheetVector.isEmpty() ){
			// The loop reads size() on every pass, so parents added during the loop are checked as
			// well and whole ancestor chains are pulled in. If C has parent B and B has parent A,
			// C adds B and then B adds A.
			for( i=0; i< styleSheetVector.size(); ++i ){
		    tempStyleSheet =(StyleSheet)styleSheetVector.elementAt(i);
			    parentStyleSheet=tempStyleSheet.getParent();
			    // checkSSid accepts null, so it can run before the null check on the parent.
			    checkSSid(parentStyleSheet);
			    if( parentStyleSheet !=null && 
			    	(parentStyleSheet.getName() == null || 
			    		!parentStyleSheet.getName().equalsIgnoreCase("_Default_")) ){
					if( !styleSheetVector.contains(parentStyleSheet) )
					    styleSheetVector.add(parentStyleSheet);
			    }
			}
	    
		    	ch.startElement("","","style-sheet-list",atts);	
	    	// The array is taken after the parent pass, so each queued sheet, parents included, is
	    	// written exactly once.
	    	arr=styleSheetVector.toArray();
		    
		    for( i=0; i< arr.length; ++i )
		    	writeStyleSheet(ch, atts, (StyleSheet)arr[i], conceptCollection);
		    
			ch.endElement("","","style-sheet-list");
		}
    }

    /**
     * Writes an image-list entry for every registered image that has data. With a target file,
     * each image's bytes are written to a JPEG-named file beside it; otherwise they are inlined.
     * Returns null when nothing is registered; otherwise it returns the names of the files written
     * successfully.
     */
    protected static Vector<String> writeImages(ContentHandler ch,
    	    AttributesImpl atts,
    	    Hashtable conceptCollection, File outXMLFile)
    	    throws SAXException{

    	Hashtable images=(Hashtable)conceptCollection.get("Images");

		if( images.isEmpty() ) return null;
	
		Enumeration keys=null;
		String key=null;
		ImageInfo imageWrapper=null;
		int imgCtr=0;

		// Hashtable key order is not defined, so image numbering follows whatever order keys()
		// returns.
		Vector<String> retVec = new Vector<String>(images.size());
		
		atts.clear();
		ch.startElement("","","image-list",atts);
	
		keys=images.keys();
		while( keys.hasMoreElements() ){
		    key=(String)keys.nextElement();
	
		    imageWrapper=(ImageInfo)images.get(key);
		    // Entries whose ImageInfo or icon is null are skipped without a number being used.
		    if( imageWrapper==null || imageWrapper.image==null ) continue;
	
		    atts.clear();
		    atts.addAttribute("","","id","ID",key);

		    if( imageWrapper.serverId != null ) {
		    	atts.addAttribute("","","resource-server-id","IDREF",
							  imageWrapper.serverId);
			}

		    if( imageWrapper.folderId != null )
		    	atts.addAttribute("","","resource-folder-id","IDREF",
							  imageWrapper.folderId);
	
		    if( imageWrapper.resourceId != null )
		    	atts.addAttribute("","","resource-id","IDREF",
							  imageWrapper.resourceId);
		    
		    if( imageWrapper.resourceURL != null )
		    	atts.addAttribute("","","resource-url","CDATA",
							  imageWrapper.resourceURL);
		    int lastdot;
		    // With a target file, each image goes to its own file beside it and bytes holds that
		    // file name. Without one, or when the file cannot be written, the bytes are
		    // Base64-encoded inline.
		    if (outXMLFile!=null){
		    	String imgFileName, outXMLFileShortName;
		    	outXMLFileShortName = outXMLFile.getName();
		    	//see if its of the form "filename.dotextension"
		    	lastdot = outXMLFileShortName.lastIndexOf('.');
		    	if (lastdot > 1){
		    		outXMLFileShortName = outXMLFileShortName.substring(0, lastdot);
		    	}
		    	
		    	// The file name is built from the XML base name and a running counter, so
		    	// "map.cxl" gives relbkimg_map_0.jpg, relbkimg_map_1.jpg and so on.
		    	imgFileName = "relbkimg_"+ outXMLFileShortName+"_"+imgCtr+".jpg";
		    	imgCtr++;
		    	
		    	//Now write out imagefile.
				File imgFile = new File(outXMLFile.getParentFile(),imgFileName  );
				OutputStream outputStream=null;
				FileOutputStream fos=null;
				try{
					fos = new FileOutputStream( imgFile );
					outputStream = new BufferedOutputStream(fos);
					outputStream.write(imageWrapper.image.getBytes());
					outputStream.flush();
					// The file name is recorded only after the bytes were written. After a failure
					// the image is embedded as Base64 instead, and each image still gets its own number.
					retVec.add(imgFileName);
					atts.addAttribute("","","bytes","CDATA",
							imgFileName);
				}
				catch(Exception e){
					// On failure the file stream is closed here, and the bytes attribute falls
					// back to inline Base64.
					if( fos !=null) try{ fos.close();}catch(IOException ioe){}
					e.printStackTrace();
					atts.addAttribute("","","bytes","CDATA",
							  Base64.encode(imageWrapper.image.getBytes()));
				}
				finally{
					// The buffered stream is closed in every case, which also closes the file
					// stream it wraps.
					if( outputStream != null ) try{ outputStream.close();}catch(IOException ignore){}
				}	
		    }
		    else
		    	atts.addAttribute("","","bytes","CDATA",
							  	  Base64.encode(imageWrapper.image.getBytes()));

		    ch.startElement("","","image",atts);
		    ch.endElement("","","image");
		}
		ch.endElement("","","image-list");
	
	
		return retVec;
    }

    /**
     * Holder for one registered background image; the image must be non-null to be written, and
     * each id or URL field becomes an attribute only when it is non-null.
     */
    protected static class ImageInfo{
        ExtIcon image;
        String serverId;
        String folderId;
        String resourceId;
        String resourceURL;
        
        protected ImageInfo(){
            image=null;
            serverId=null;
            folderId=null;
            resourceId=null;
            resourceURL=null;
        }
    }

    /**
     * Writes "<prefix>-list" with one properties-list per entity id and one property per key.
     * String values are written verbatim; any other value is turned into XML text by
     * java.beans.XMLEncoder and stored in the value attribute. Null values and an empty hash write
     * nothing.
     */
    protected static void writeExtraProperties( ContentHandler ch,
    	    	    	    	    	    AttributesImpl atts,
    	    	    	    	    	    String prefix,
    	    	    	    	    	    Hashtable propertiesHash)
    	    	    	    	    	    throws SAXException{
		
		//write out the set of extra properties, if there is any.
		if( propertiesHash.isEmpty() ) return;
	
		Hashtable ht=null;
		Enumeration enums=null;
		Enumeration enums2=null;
		String key, internalKey;
		Object internalObj;
	
		atts.clear();
		ch.startElement("","",prefix+"-list",atts);
		enums=propertiesHash.keys();
		while(enums.hasMoreElements()){
	
		    key=(String)enums.nextElement();
		    // Every value in propertiesHash must be a Hashtable with String keys, which is how
		    // getExtraInfo stores them.
		    ht=(Hashtable)propertiesHash.get(key);
		    atts.clear();
		    atts.addAttribute("", "", "id", "IDREF", key);
		    ch.startElement("","","properties-list", atts);
		    enums2=ht.keys();
		    while( enums2.hasMoreElements()){
				internalKey=(String)enums2.nextElement();
				internalObj=ht.get(internalKey);
				if( internalObj==null) continue;
				
				atts.clear();
				atts.addAttribute("","","key","CDATA",internalKey);
				if( internalObj instanceof String){
					atts.addAttribute("","","value","CDATA",
							  internalObj.toString());
				}
				else{
					//use the XMLEncoder to wrap up the data
					ByteArrayOutputStream bOut=new ByteArrayOutputStream();
					// XMLEncoder writes UTF-8 by default, so the bytes are decoded with the same
					// charset to give the attribute text.
					XMLEncoder encoder=new XMLEncoder(bOut);
					encoder.writeObject(internalObj);
					encoder.close();
					atts.addAttribute("","","value","CDATA",
							  new String(bOut.toByteArray(), Charset.forName("UTF-8")));
				}
				
				ch.startElement("","","property",atts);
		    	ch.endElement("","","property");
		    }
	
		    ch.endElement("","","properties-list");
		}
	
		ch.endElement("","",prefix + "-list");
    }

    /**
     * Removes the default keys from handleHash in place and stores what is left under nodeId,
     * replacing any earlier entry for that id. With properties {a,b,c} and defaults [a,b], {c} is
     * stored; with defaults [a,b,c], nothing is stored. Callers pass the result of cloneHashtable.
     */
    protected static void getExtraInfo( Hashtable handleHash,
				Vector defaultKeys,
					String nodeId, Hashtable conceptCollection){
		
		//store the non-default properties of an entity under its id
		
		if (handleHash ==null || handleHash.isEmpty())
		    return;
	
		// With no default keys, the whole hash is stored as it is.
		if (defaultKeys!=null && !defaultKeys.isEmpty()){
		    Enumeration enums=defaultKeys.elements();
		    while( enums.hasMoreElements() )
		    	handleHash.remove(enums.nextElement());
	
	    	if( handleHash.isEmpty() )
	    	    return;
		}
	
		// A null id or target hash drops the properties without any error.
		if( nodeId!=null && conceptCollection!=null ){
		    conceptCollection.put(nodeId,handleHash);
		}
    }

    /**
     * Writes an element with text content and the given attributes, which are passed as they are,
     * so callers must clear them first. A null string writes nothing; an empty string writes an
     * empty element.
     */
    protected static void writeOneElement( ContentHandler ch,
    	    	    	    	    AttributesImpl atts,
    	    	    	    	    String elementName,
    	    	    	    	    String str)
    	    	    	    	    
    	    	    	    	    	    throws SAXException{
		if( str !=null ){
		    ch.startElement("","",elementName,atts);
		    ch.characters(str.toCharArray(),0,str.length());
		    ch.endElement("","",elementName);
		}
    }

    /**
     * Formats a color as "r,g,b,a", with alpha 0 when transparent and 255 otherwise; opaque red
     * gives "255,0,0,255".
     */
    protected static String colorToRGB(final ExtColor color){
    	final StringBuffer sb = new StringBuffer();
    	sb.append(color.getRed());
    	sb.append(",");
    	sb.append(color.getGreen());
    	sb.append(",");
    	sb.append(color.getBlue());
    	sb.append(",");
    	sb.append(color.isTransparent() ? "0" : "255");
    	return sb.toString();
    }
    
    /**
     * Adds map-style attributes from keys set on this sheet itself; the check
     * getStyleSheetContainingKey(key)==styleSheet skips inherited values. Width and height need
     * positive Integers. An ExtIcon background is registered in Images under
     * "<id>:map:background-image", and that key becomes the IDREF.
     */
    protected static void addMapStyles( AttributesImpl atts,
    	    	    	StyleSheet styleSheet, ObjectId uniqueId,
    	    	    	Hashtable conceptCollection ){
		String keyPrefix=GraphicalConceptMap.getEntityStyleType() + ".";
		
		String key = null;
		Object obj = null;
	
		Hashtable imagesHash = (Hashtable) conceptCollection.get("Images");
		
		Integer posX1=null,posX2=null,posY1=null,posY2=null;
	
		key=keyPrefix+"width";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && 
		    obj instanceof Integer &&
		    ((Integer)obj).intValue()>0)
		    	atts.addAttribute("","","width","CDATA",obj.toString());
		
		key=keyPrefix+"height";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && 
		    obj instanceof Integer &&
		    ((Integer)obj).intValue()>0)
		    	atts.addAttribute("","","height","CDATA",obj.toString());
		
		//back ground color
		key=keyPrefix+"background.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtColor)
		    	atts.addAttribute("","","background-color","CDATA",colorToRGB((ExtColor)obj));
		
		//write background-image
		key=keyPrefix+"background.bitmap";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null){

		    // A background value that is not an ExtIcon is written through its toString as the
		    // image reference.
		    if (obj instanceof ExtIcon){
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.image=(ExtIcon)obj;
	    
			key=uniqueId.toString()+":map:background-image";
			imagesHash.put(key,imageInfo);
			obj=key;
		    }
		    atts.addAttribute("","","background-image","IDREF",obj.toString());
		}
	
		//write out image-style
		key=keyPrefix+"background.bitmap.draw_mode";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && 
		    obj instanceof Integer ){
		    // Draw mode 1 gives "not-drawn" and 2 gives "tiled"; every other value gives "full".
		    switch ( ( (Integer)obj).intValue()){
			case 1:
			    key="not-drawn";
			    break;
			case 2:
			    key="tiled";
			    break;
			default:
			    key="full";
		    }
		    atts.addAttribute("","","image-style","CDATA",key);	
		}
	
		//handle the image location/size storage
		key=keyPrefix+"background.bitmap.x1";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer )
		    posX1=(Integer)obj;
	
		key=keyPrefix+"background.bitmap.y1";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer )
		    posY1=(Integer)obj;
	
		key=keyPrefix+"background.bitmap.x2";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer )
		    posX2=(Integer)obj;
	
		key=keyPrefix+"background.bitmap.y2";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer )
		    posY2=(Integer)obj;
	
		// image-top-left needs both x1 and y1, for example 10 and 20 give "10,20".
		// image-bottom-right also needs x2 and y2, and is written only after top-left.
		if( posX1==null || posY1==null )
		    return;
	
		atts.addAttribute("","","image-top-left","CDATA","" +posX1.intValue() + "," + posY1.intValue());
	
		if(posX2==null || posY2==null )
		    return;
		
		atts.addAttribute("","","image-bottom-right","CDATA","" + posX2.intValue() + "," + posY2.intValue());
    }

    /**
     * Adds node style attributes for a concept or linking-phrase key prefix, again taking only
     * keys set on this sheet itself. Font style, draw mode, line type, border shape, text
     * alignment and shadow are turned from codes into CXL names, and an ExtIcon background is
     * registered as an image.
     */
    protected static void addNodeStyles( AttributesImpl atts , StyleSheet styleSheet, String keyPrefix,
    	    ObjectId uniqueId, Hashtable conceptCollection ){
		Object obj;
		String key;
		
		final Hashtable imagesHash = (Hashtable) conceptCollection.get("Images");
		
		Integer hAlign=null,vAlign=null;
		Boolean hasShadow=null;
		ExtColor shadowColor=null;
	
		key=keyPrefix+"text.font.name";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null)
		    	atts.addAttribute("","","font-name","CDATA",obj.toString());
		
		key=keyPrefix+"text.font.size";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null)
		    	atts.addAttribute("","","font-size","CDATA",obj.toString());
		
		key=keyPrefix+"text.font.style";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer ){
		    int value=((Integer)obj).intValue();
		    // Font.PLAIN (0) gives "plain". Otherwise the ITALIC, BOLD and 4 bits are listed in
		    // that order and joined by "|": ITALIC|BOLD (3) gives "italic|bold". A value with none
		    // of these bits, such as 8, also gives "plain".
		    if( value==Font.PLAIN)
				key="plain";
		    else{
				StringBuffer strBuff=new StringBuffer();
				if( (value&Font.ITALIC) !=0)
				    strBuff.append("italic|");
				
				if( (value & Font.BOLD) !=0 )
				    strBuff.append("bold|");
				
				if( (value & 4) !=0 )
				    strBuff.append("underlined|");
		
				if ( strBuff.length() >0 )
				    strBuff.setLength(strBuff.length()-1);
				else
				    strBuff.append("plain");
		
				key=strBuff.toString();
		    }
		    	atts.addAttribute("","","font-style","CDATA",key);
		}
	
		key=keyPrefix+"text.font.leading";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null)
		    	atts.addAttribute("","","font-leading","CDATA",obj.toString());
		
		key=keyPrefix+"text.blank.line.height";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null)
		    	atts.addAttribute("","","blank-line-height","CDATA",obj.toString());
		
		key=keyPrefix+"text.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtColor)
		    	atts.addAttribute("","","font-color","CDATA",colorToRGB((ExtColor)obj));
		
		// Only the bottom inset is written, as text-margin.
		key=keyPrefix+"insets";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtInsets )
		    	atts.addAttribute("","","text-margin","CDATA",""+((ExtInsets)obj).bottom);
		
		key=keyPrefix+"background.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtColor)
		    	atts.addAttribute("","","background-color","CDATA",colorToRGB((ExtColor)obj));
		
		key=keyPrefix+"background.bitmap";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null){
		
		    if (obj instanceof ExtIcon){
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.image=(ExtIcon)obj;
	    
			// Whether the key prefix contains "concept" chooses the concept or linking-phrase
			// image key, so both node types can have their own image on the same sheet.
			if( keyPrefix.indexOf("concept") != -1 )
			    key=uniqueId.toString()+":concept:background-image";
			else
			    key=uniqueId.toString()+":linking-phrase:background-image";
			    
			imagesHash.put(key,imageInfo);
			obj=key;
		    }
		    atts.addAttribute("","","background-image","IDREF",obj.toString());
		}
	
		key=keyPrefix+"background.bitmap.draw_mode";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer ){
			key=null;
		    // Mode 1 is written as background-image "none" and gets no background-image-style; 2
		    // gives tiled, 3 scaled, 4 cropped, and any other value gives full.
		    switch ( ( (Integer)obj).intValue() ){
			case 1:
			    atts.addAttribute("","","background-image","IDREF","none");
			    break;
			case 2:
			    key="tiled";
			    break;
			case 3:
			    key="scaled";
			    break;
			case 4:
			    key="cropped";
			    break;
			default:
			    key="full";
		    }
		    if (key !=null)
		    	atts.addAttribute("","","background-image-style","CDATA",key);	
		}
	
		key=keyPrefix+"line.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtColor)
		    	atts.addAttribute("","","border-color","CDATA",colorToRGB((ExtColor)obj));
	
		key=keyPrefix+"line.type";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer ){
		    // Line type 1 gives none, 3 dotted, 4 dashed, 5 dash-dot, 6 dash-dot-dot; every other
		    // value, 2 included, gives solid.
		    switch ( ( (Integer)obj).intValue() ){
			case 1:
			    key="none";
			    break;
			case 3:
			    key="dotted";
			    break;
			case 4:
			    key="dashed";
			    break;
			case 5:
			    key="dash-dot";
			    break;
			case 6:
			    key="dash-dot-dot";
			    break;
			default:
			    key="solid";
		    }
		    	atts.addAttribute("","","border-style","CDATA",key);	
		}
	
		key=keyPrefix+"line.thickness";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null) 
		    	atts.addAttribute("","","border-thickness","CDATA",obj.toString());
		
		key=keyPrefix+"border.shape";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer ){
		    // Border shape 1 gives rectangle and 3 gives oval; every other value gives
		    // rounded-rectangle.
		    switch ( ( (Integer)obj).intValue() ){
			case 1:
			    key="rectangle";
			    break;
			case 3:
			    key="oval";
			    break;
			default:
			    key="rounded-rectangle";
		    }
		    	atts.addAttribute("","","border-shape","CDATA",key);	
		}
	
		key=keyPrefix+"border.shape.rrarc";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null)
		    	atts.addAttribute("","","border-shape-rrarc","CDATA",obj.toString());
		
		//handle the text-alignment case
		key=keyPrefix+"text.horizontal_alignment";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null && obj instanceof Integer)
		    hAlign=(Integer)obj;
		
		key=keyPrefix+"text.vertical_alignment";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet && 
		    (obj=styleSheet.get(key))!=null && obj instanceof Integer)
		    vAlign=(Integer)obj;
		
		// When only one alignment is set locally, the other is read through styleSheet.get and
		// defaults to 1. Vertical 4 gives top, 5 bottom, anything else center; horizontal 2 adds
		// left and 3 adds right. So v=4,h=2 gives "top-left", v=1,h=3 gives "right", and v=5,h=1
		// gives "bottom".
		if( hAlign !=null || vAlign !=null ){
	
		    if( hAlign==null ){
				hAlign=(Integer)styleSheet.get(keyPrefix+"text.horizontal_alignment");
				if( hAlign==null )
				    hAlign=new Integer(1);
		    }
		    else if (vAlign == null ){
		    vAlign=(Integer)styleSheet.get(keyPrefix+"text.vertical_alignment");
				if( vAlign==null )
				    vAlign=new Integer(1);
		    }
	
		    key="";
		    switch( vAlign.intValue() ){
			case 4:
			    key="top";
			    break;
			case 5:
			    key="bottom";
			    break;
			default:
			    key="center";
		    }
	
		    switch( hAlign.intValue() ){
			case 2:
			    if( key.equals("center"))
				key="left";
			    else
				key=key + "-left";
			    break;
			case 3:
			    if( key.equals("center"))
				key="right";
			    else
				key=key + "-right";
			    break;
			default:
			    break;
		    }
	
		    atts.addAttribute("","","text-alignment","CDATA",key);
		}

		//A custom shadow color and the border.has.shadow flag are combined
		//into a single shadow-color attribute.
	
		key=keyPrefix + "border.shadow.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null && obj instanceof ExtColor)
		    shadowColor=(ExtColor)obj;
		
		key=keyPrefix + "border.has.shadow";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null && obj instanceof Boolean)
		    hasShadow=(Boolean)obj;
	
	
		// A has-shadow flag with no color gives "stylesheet-shadow-color" or "none". A flag with a
		// color gives the RGB text when true and "none" when false. A color with no flag gives
		// "if-stylesheet-has-shadow " followed by the RGB text.
		if( hasShadow!=null){
		    if( shadowColor==null)
				atts.addAttribute("","","shadow-color","CDATA", hasShadow.booleanValue() ?
							  "stylesheet-shadow-color" : "none" );
		    else if ( hasShadow.booleanValue() )
				atts.addAttribute("","","shadow-color","CDATA",colorToRGB(shadowColor));
		    else
				atts.addAttribute("","","shadow-color","CDATA","none");
		}
		else if( shadowColor !=null)
		    atts.addAttribute("","","shadow-color","CDATA",
				      "if-stylesheet-has-shadow " + colorToRGB(shadowColor));
	
		
		// The width and height keys become min-width and min-height, while text.max.width becomes
		// max-width.
		key=keyPrefix + "width";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null)
		    	atts.addAttribute("","","min-width","CDATA",obj.toString());
		
		key=keyPrefix + "height";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null)
		    	atts.addAttribute("","","min-height","CDATA",obj.toString());
	
		key=keyPrefix + "text.max.width";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null )
		    atts.addAttribute("","","max-width","CDATA",obj.toString());
    }

    /**
     * Adds connection style attributes from keys set on this sheet itself: color, line style,
     * thickness, curve type and arrowhead.
     */
    protected static void addConnectionStyles( AttributesImpl atts, StyleSheet styleSheet){
		String keyPrefix=GraphicalConnection.getEntityStyleType() + ".";
		Object obj = null;
		String key = null;
	
		key=keyPrefix+"line.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtColor)
		    	atts.addAttribute("","","color","CDATA",colorToRGB((ExtColor)obj));
	
		key=keyPrefix+"line.type";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer ){
		    switch ( ( (Integer)obj).intValue() ){
			case 1:
			    key="none";
			    break;
			case 3:
			    key="dotted";
			    break;
			case 4:
			    key="dashed";
			    break;
			case 5:
			    key="dash-dot";
			    break;
			case 6:
			    key="dash-dot-dot";
			    break;
			default:
			    key="solid";
		    }
		    atts.addAttribute("","","style","CDATA",key);	
		}

		key=keyPrefix+"line.thickness";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null) 
			atts.addAttribute("","","thickness","CDATA",obj.toString());
		
		key=keyPrefix+"line.style";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null ){
		
		    // Curve codes 2 to 5 give bezier-3pt, bezier-4pt, vector and spline; any other Integer
		    // gives straight, and a value that is not an Integer writes no type.
		    if( obj instanceof Integer ){
				switch ( ( (Integer)obj).intValue() ){
				    case 2:
				    	key="bezier-3pt";
				    	break;
				    case 3:
				    	key="bezier-4pt";
				    	break;
				    case 4:
						key="vector";
						break;
				    case 5:
				    	key="spline";
				    	break;
				    default:
				    	key="straight";
				    	break;
				}
				atts.addAttribute("", "", "type", "CDATA", key);
		    }
		}

		key=keyPrefix+"direction";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer ){
		    // Direction 1 gives "yes", 4 gives "no" and 5 gives "if-to-concept"; every other value
		    // gives "if-to-concept-and-slopes-up".
		    switch((Integer)obj){
		    	case 1:
					key = "yes";
					break;
		    	case 4:
					key = "no";
					break;
		    	case 5:
					key = "if-to-concept";
					break;
		    	default:
					key = "if-to-concept-and-slopes-up";
		    }
		    atts.addAttribute("","","arrowhead","CDATA",key);
		}
    }

    /**
     * Adds resource-appearance attributes from keys set on this sheet itself: font name, size,
     * style and color, and background color. Font style uses the same bit encoding as
     * addNodeStyles.
     */
    protected static void addResourceStyles( AttributesImpl atts, StyleSheet styleSheet){
		String keyPrefix=GraphicalResourceLink.getEntityStyleType() + ".";
		String newKey="";
		Object obj = null;
		String key = null;
	
		key=keyPrefix+"text.font.name";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null){
		    	// The font name is cast to String rather than converted, so a value of another
		    	// type throws ClassCastException.
		    	atts.addAttribute("","","font-name","CDATA",(String)obj);
		}
		
		key=keyPrefix+"text.font.size";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key))!=null)
		    	atts.addAttribute("","","font-size","CDATA",obj.toString());
		
		//handle the styling
		key=keyPrefix+"text.font.style";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof Integer ){
		    int value=((Integer)obj).intValue();
		    if( value==Font.PLAIN)
			newKey="plain";
		    else{
				StringBuffer strBuff=new StringBuffer();
				if( (value&Font.ITALIC) !=0)
				    strBuff.append("italic|");
	
				if( (value & Font.BOLD) !=0 )
				    strBuff.append("bold|");
	
				if( (value & 4) !=0 )
				    strBuff.append("underlined|");
		
				if ( strBuff.length() >0 )
				    strBuff.setLength(strBuff.length()-1);
				else
				    strBuff.append("plain");
	
				newKey=strBuff.toString();
		    }
		    	atts.addAttribute("","","font-style","CDATA",newKey);
		}
		
		key=keyPrefix+"text.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtColor)
		    	atts.addAttribute("","","font-color","CDATA",colorToRGB((ExtColor)obj));
		
		key=keyPrefix+"background.color";
		if( styleSheet.getStyleSheetContainingKey(key)==styleSheet &&
		    (obj=styleSheet.get(key)) !=null && obj instanceof ExtColor)
		    	atts.addAttribute("","","background-color","CDATA",colorToRGB((ExtColor)obj));
    }

}
