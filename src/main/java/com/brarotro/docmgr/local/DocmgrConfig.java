package com.brarotro.docmgr.local;

import com.brarotro.docmgr.fulltext.DocumentParser;
import com.brarotro.docmgr.fulltext.OcrEventHandler;
import com.brarotro.docmgr.fulltext.TextAnalyzer;
import com.brarotro.docmgr.importdaemon.startup.ImportStartupMain;
import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.security.AclFactory;
import com.brarotro.docmgr.security.CheckAccess;
import com.brarotro.docmgr.startup.DocmgrStartupMain;
import com.brarotro.docmgr.util.DocmgrException;
import com.brarotro.docmgr.util.EntityType;
import com.brarotro.docmgr.validation.ValidationLibrary;
import com.brarotro.tools.dom.AbstractDomParserObject;
import com.brarotro.tools.log4j.Configurator;
import com.brarotro.tools.remote.ConfigFileTool;
import com.brarotro.tools.remote.OutputLogger;
import com.brarotro.tools.util.CheckConfig;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.SessionContext;

import org.apache.log4j.Category;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DocmgrConfig
 * This is a singleton.  
 */
public class DocmgrConfig {

	/** The library name for this authority */
	private String libname;
	/**  Indicates whether entity types are being used */
	private boolean useEntityTypes = false;
	/** is docmgr migration on fast? */
	private boolean useFastMigration = false;
	/**  The name of the class that implements security */
	private String securityFactoryName;
	/**
	 * Built lazily by getAclFactory; it stays null while loading the factory fails.
	 */
	private CheckAccess aclFactory;
	/** docmgr's super user */
	private String superUser = "admin";
	/**  This is the name of the data base being accessed */
	private String dbase;
	/**  Root  of docmgr's file system */
	private String fileSystemRoot;
	/**  Indicates whether docmgr export functionality is being used */
	private String exportFunctionality;
	/**  This is the root of the filesystem that Scrittura maps */
	private String scritturaFileSystemRoot;
	/**  this is where the doc is placed in the filesystem for ResourceType=Document */
	private String docmgrFileSystemRoot;
	/**  may be: index0, entity, or id */
	private String docmgrFileSystemMapping;

	private static Category log = Category.getInstance(DocmgrConfig.class.getName());
	/**
	 * Shared by all callers. It is cleared only by reload and set by getInstance.
	 */
	static volatile DocmgrConfig _inst;
	private boolean securityOff = false;
	private boolean allowVersionUpdates = false;
	/**  contains the roles configured for use with docmgr */
	private ArrayList roleList = new ArrayList();
	private boolean isLicensed = false; // default

	/**  the inbound tag file */
	private String inboundTagFile = ""; // no default (optional)
	/**  date format used by docmgr */
	private String dateFormat = "MM/dd/yyyy"; // default

	/**  This is the max number of indices defined in the config */
	private int numberOfIndices;
	/**  This is the max number of indices defined in the DB */
	private int numOfIndicesFromDB;
	/**  name of the fax class */
	private String faxClass;
	/**  true if the clients want faxing enabled */
	private boolean isFaxEnabled = false;

	/**  name of the email class */
	private String emailClass;
	/**  true if clients want docmgr email enabled */
	private boolean isEmailEnabled = false;

	/**  true if the clients want full text search enabled */
	private boolean isFullTextEnabled = false;
	/**  true if the full-text case sensitive is enabled */
	private boolean isFullTextExtensionCaseSensitive = false;
	/**  full-text parser map, keyed by document extension */
	private HashMap fullTextParsers = new HashMap();
	/**  maximum content length in bytes. the default is 100K */
	private int maxContentLength = 100 * 1024;
	/**  stub barcode format */
	private String stubBarcodeFormat = "code39";
	/**  document version prefix */
	private String versionPrefix = "V";
	/**  max file upload size, in MB */
	private int maxFileUploadSize;
	/**  qualified name of the OCR event handler class */
	private String ocrEventClass;
	/**  qualified name of the text analyzer class */
	private String textAnalyzerClass;
	private TextAnalyzer textAnalyzer;
	private OcrEventHandler ocrHandler;
	
	/**
	 * Null until loadConfig runs, and empty when mime.icons is missing.
	 */
	private HashMap mimeIcons = null;
	
	/**
	 * Order matters: _inst is cleared first so the final getInstance() builds a fresh config
	 * instead of returning the old one. Entity types are reloaded before it because loadConfig
	 * reads them. The new instance starts with an empty role list and parser map.
	 */
	public void reload() {
		_inst = null;
		EntityTypesFromXML.getInstance().reload();
		EntityTypesFromXML.getInstance();
		getInstance();
	}

	private DocmgrConfig() {
		loadConfig();
	}

	private void configLog() {
		Configurator.setLog();
	}

	/**
	 * Builds the access checker lazily from the class named by the security-factory attribute.
	 * That class must have a public static no-argument getInstance() returning an AclFactory;
	 * invoking it with a null target only works for a static method. On any failure the error is
	 * logged and null is returned, and the next call tries again.
	 */
	public CheckAccess getAclFactory() {
		if (aclFactory == null) {
			try {
				Class clazz = Class.forName(securityFactoryName);
				Method getInstanceMethod = clazz.getMethod("getInstance", (Class[]) null);
				AclFactory acl = (AclFactory) getInstanceMethod.invoke(null, (Object[]) null);
				log.info("Using AclFactory: " + acl.getClass().getName());
				aclFactory = CheckAccess.getInstance();
				aclFactory.setFactory(acl);
			} catch (Exception e) {
				log.error("Error load AclFactory: " + securityFactoryName + ": " + e.getMessage(), e);
			}
		}
		return aclFactory;
	}

	public static DocmgrConfig getInstance() {
		return getInstance(null);
	}

	/**
	 * With no session context and no instance yet, this runs the docmgr and import startup classes
	 * and returns whatever _inst holds after them, without constructing one here. Only a call with
	 * a session context reaches the direct construction below.
	 */
	public static DocmgrConfig getInstance(SessionContext sc) {
		if (_inst == null) {
			synchronized (DocmgrConfig.class) {
				if (_inst == null && sc == null) {
					// without a session context, run the startup classes
					DocmgrStartupMain.internalStartup();
					ImportStartupMain.internalStartup();
					return _inst;
				}
			}
		} else {
			return _inst;
		}
		if (_inst == null) {
			synchronized (DocmgrConfig.class) {
				if (_inst == null) {
					_inst = new DocmgrConfig();
				}
			}
		}
		return _inst;
	}
	
	/**  Return the library name */
	public String getLibname() {
		return libname;
	}

	/**  Return the security factory name */
	public String getSecurityFactoryName() {
		return securityFactoryName;
	}

	/**  Are version updates allowed? */
	public boolean getAllowVersionUpdates() {
		return allowVersionUpdates;
	}

	/**  is docmgr migration on fast? */
	public boolean getUseFastMigration() {
		return useFastMigration;
	}

	/**  Is security turned off? */
	public boolean getSecurityOff() {
		return securityOff;
	}

	/**  Get the super user */
	public String getSuperUser() {
		return superUser;
	}

	/**  Get the database name */
	public String getDataBase() {
		return dbase;
	}

	/**  Get the inbound tag file */
	public String getInboundTagFile() {
		return inboundTagFile;
	}

	/**  Get a list of role names from the config xml */
	public ArrayList getRoleList() {
		return roleList;
	}

	/**  Return the value of useEntityType */
	public boolean isUseEntityTypes() {
		return useEntityTypes;
	}

	public String getExportFunctionality() {
		return exportFunctionality;
	}

	public String getFileSystemRoot() {
		return fileSystemRoot;
	}

	public String getScritturaFileSystemRoot() {
		return scritturaFileSystemRoot;
	}

	public String getDocmgrFileSystemRoot() {
		return docmgrFileSystemRoot;
	}

	public String getDocmgrFileSystemMapping() {
		return docmgrFileSystemMapping;
	}

	public int getNumberOfIndices() {
		return numberOfIndices;
	}

	public int getNumOfIndicesFromDB() {
		return numOfIndicesFromDB;
	}

	/**
	 * Set from outside, since loadConfig reads only the config-file count into numberOfIndices.
	 */
	public void setNumOfIndicesFromDB(int num) {
		numOfIndicesFromDB = num;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	/**  get the fax class name */
	public String getFaxClass() {
		return faxClass;
	}

	/**  set the fax class name */
	public void setFaxClass(String faxClass) {
		this.faxClass = faxClass;
	}

	/**  return true if faxing is enabled */
	public boolean isFaxEnabled() {
		return isFaxEnabled;
	}

	/**  set is faxing enabled? */
	public void setIsFaxEnabled(boolean isFaxEnabled) {
		this.isFaxEnabled = isFaxEnabled;
	}

	/**  get the email class name */
	public final String getEmailClass() {
		return emailClass;
	}

	/**  set the email class name */
	public final void setEmailClass(String emailClass) {
		this.emailClass = emailClass;
	}

	/**  return true if docmgr email is enabled */
	public final boolean isEmailEnabled() {
		return isEmailEnabled;
	}

	/**  set docmgr email enabled value */
	public final void setEmailEnabled(boolean isEmailEnabled) {
		this.isEmailEnabled = isEmailEnabled;
	}

	/**  return true if full-text search is enabled */
	public boolean isFullTextEnabled() {
		return isFullTextEnabled;
	}

	/**  set true if full-text search is enabled */
	public void setFullTextEnabled(boolean isFullTextEnabled) {
		this.isFullTextEnabled = isFullTextEnabled;
	}

	/**  set true if full-text case sensitive is enabled */
	public void setFullTextExtensionCaseSensitive(boolean isFullTextExtensionCaseSensitive) {
		this.isFullTextExtensionCaseSensitive = isFullTextExtensionCaseSensitive;
	}
	
	/**
	 * getFullTextParser
	 * Returns the document parser based on the document extension key passed in
	 * @param   extension document extension
	 * @return  document parser
	 */
	public DocumentParser getFullTextParser( String extension )
	{
		// the extension is lower-cased unless the case-sensitive flag is set
		if ( !isFullTextExtensionCaseSensitive )
			extension = extension.toLowerCase();
		
		// Keys are stored as written in the config, lower-cased unless the case-sensitive flag is
		// set. An unknown extension and a parser class that failed to load both return null.
		return (DocumentParser)fullTextParsers.get( extension );
	}
 
	/**  get the maximum number of bytes for content extracted from documents */
	public int getMaxContentLength() {
		return maxContentLength;
	}

	public String getVersionPrefix() {
		return versionPrefix;
	}


	private synchronized void loadConfig() {
		try {
			configLog();
			CheckConfig.resetConfigLog(CheckConfig.APP_DOCMGR);
			log.info("Loading docmgr config");
			ConfigFileTool cftool = new ConfigFileTool();
			
			// load up any mime-type icon overrides
			String value = "";
			try {
				value = cftool.getConfigFile("mime.icons");
			} catch (Exception exc) {
				log.warn("Could not load config file: mime.icons");
			}
			// If mime.icons can't be read, value stays empty and the map ends up empty rather than
			// null.
			mimeIcons = convertToMap(value);
			
			
			//
			// GET CONFIG FROM XML FILE
			//
			String data = cftool.getConfigFile("docmgr-config.xml");
			// A failure to read docmgr-config.xml goes to the outer catch. checkConfig still runs
			// after that catch.
			StringReader reader = new StringReader(data);
			DOMParser parser = new DOMParser();

			// Nodes are built at parse time, and no validation runs. No external DTD or external
			// entities are read, so parsing depends only on the string that was loaded.
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			parser.setFeature("http://xml.org/sax/features/validation", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(reader));

			Document doc = parser.getDocument();
			if (doc == null) {
				log.error("Doc is null! Parsing failed!");
				// Returning here also skips checkConfig below, so no docmgr check is registered
				// for this load.
				return;
			}
			//get the top element
			Element top = doc.getDocumentElement();

			//
			// read the attributes of the top element
			//

			libname = top.getAttribute("libname");
			// A missing DOM attribute comes back as an empty string. So flags like this are on
			// only for the exact lowercase text "true", and the null checks below never fire for
			// missing attributes.
			useEntityTypes = top.getAttribute("use-entity-types").equals("true");
			securityFactoryName = top.getAttribute("security-factory");
			// This replaces the "admin" default on every load; a missing attribute leaves an empty
			// string.
			superUser = top.getAttribute("superuser");
			securityOff = top.getAttribute("disable-security").equals("true");
			dbase = top.getAttribute("database");
			allowVersionUpdates = top.getAttribute("allow-Version-Updates").equals("true");
			fileSystemRoot = top.getAttribute("filesystem-root");
			exportFunctionality = top.getAttribute("exportFunctionality");
			scritturaFileSystemRoot = top.getAttribute("scrittura-filesystem-root");
			docmgrFileSystemRoot = top.getAttribute("docmgr-filesystem-root");

			inboundTagFile = top.getAttribute("inbound-tag-file");

			dateFormat = top.getAttribute("date-format");

			stubBarcodeFormat = top.getAttribute("stub-barcode-format");

			String maxFileUploadSizeAttribute = top.getAttribute("max-file-upload-size");
			if ( (null == maxFileUploadSizeAttribute) || maxFileUploadSizeAttribute.trim().equals("")) {
				log.debug("max-file-upload-size is blank or null, using default value: 100 MB");
				maxFileUploadSize = 100;
			} else {
				// Unlike max-content-length, this is not guarded. A non-numeric value throws to
				// the outer catch, and every setting after this point keeps its default.
				maxFileUploadSize = Integer.parseInt(maxFileUploadSizeAttribute);			
			}
			
			if ( (null == stubBarcodeFormat) || stubBarcodeFormat.trim().equals("")) {
				log.debug("stub-barcode-format is blank or null, using default value: code39");
				setStubBarcodeFormat("code39");
			}
			
			if ((null == dateFormat)||(dateFormat.trim().equalsIgnoreCase(""))) {
				log.debug("dateFormat is blank or null, using default format: MM/dd/yyyy");
				dateFormat = "MM/dd/yyyy";
			}
			String fastMigrationAttribute = top.getAttribute("use-fast-migration");
			// Unlike the other boolean attributes, this one accepts "true" in any case.
			if (null != fastMigrationAttribute 
			    && 
			    fastMigrationAttribute.equalsIgnoreCase("true")) {
			    useFastMigration = true;
			} else {
		        useFastMigration = false;			    
			}
			
			String maxContentLengthAttribute = top.getAttribute("max-content-length");
			if (null == maxContentLengthAttribute || 0 == maxContentLengthAttribute.trim().length()) {
				// 100 * 1024 = 102400 bytes, used for a blank value and for a non-numeric one.
				maxContentLength = 100 * 1024;
			} else {
				try {
					this.maxContentLength = Integer.parseInt(maxContentLengthAttribute);
				} catch (Exception e) {
					log.error("max-content-length invalid using default (102400) ", e);
					maxContentLength = 100 * 1024;
				}
			}
			
			String versionPrefixAttribute = top.getAttribute("version-prefix");
			if ((null == versionPrefixAttribute) || (0 == versionPrefixAttribute.trim().length()) ) {
				versionPrefix = "V";
			} else {
				if (versionPrefixAttribute.trim().length()==0) {
					log.error("version-prefix invalid, using default!");
					versionPrefix = "V";
				} else {
					// The prefix is kept untrimmed; only an all-blank value falls back to "V".
					versionPrefix = versionPrefixAttribute;
				}
				
			}

			docmgrFileSystemMapping = top.getAttribute("docmgr-filesystem-mapping");
			if (null == docmgrFileSystemMapping || 0 == docmgrFileSystemMapping.trim().length()) {
				docmgrFileSystemMapping = "index0";
			} else {
				// Only index0, id and entity are accepted, compared case-sensitively. "ID", for
				// example, falls back to index0.
				if ( "index0".equals(docmgrFileSystemMapping) || "id".equals(docmgrFileSystemMapping) || "entity".equals(docmgrFileSystemMapping) ) {
					// no-op, we're good
				} else {
					log.error("docmgr-filesystem-mapping invalid, using default!");
					docmgrFileSystemMapping = "index0";
				}
			}

			log.info("filesystem-root: " + fileSystemRoot);
			log.info("scrittura-filesystem-root: " + scritturaFileSystemRoot);
			log.info("docmgr-filesystem-root: " + docmgrFileSystemRoot);
			log.info("docmgr-filesystem-mapping: " + docmgrFileSystemMapping);

			//
			// read the number of indices from the config
			//
			String numberOfIndicesAttribute = top.getAttribute("number-of-indices");
			if ((null != numberOfIndicesAttribute) && (numberOfIndicesAttribute.trim().length() > 0)) {
				try {
					// A non-numeric value falls back to 10 indices.
					numberOfIndices = Integer.parseInt(numberOfIndicesAttribute);
				} catch (NumberFormatException e) {
					log.warn("Couldn't retrieve the number of indices from the docmgr-config.xml.  Assuming 10 indices.");
					numberOfIndices = 10;
				}
			} else {
				log.warn("Unable to retrieve number of Indices from config file.  Using default # of 10.");
				numberOfIndices = 10;
			}

			//docmgr licensing code
			String lic = top.getAttribute("license-key");
			if (lic != null && lic.equals("2002")) {
				isLicensed = true;
			} else {
				isLicensed = false;
			}

			if (securityOff) {
				log.warn("docmgr " + libname + " SECURITY IS DISABLED");
			}

			//
			// Add the field types
			//
			log.info("Loading Field Types");
			// getElementsByTagName searches all descendants of the root, so nested field-type
			// elements are registered too.
			NodeList ftypes = top.getElementsByTagName("field-type");
			ValidationLibrary lib = ValidationLibrary.getInstance();
			for (int ft = 0; ft < ftypes.getLength(); ft++) {
				Element el = (Element) ftypes.item(ft);
				log.debug("Adding field type: " + el.getAttribute("type-name") + " - " + el.getAttribute("validation-class"));
				lib.add(el.getAttribute("type-name"), el.getAttribute("validation-class"));
			}

			//
			// Load the role list
			//
			log.info("Loading list of roles");
			NodeList configuredRoles = top.getElementsByTagName("configured-roles");
			// Only the first configured-roles element is read. Roles are appended in document
			// order, and duplicates are kept. Without the element the role list stays empty.
			Element rolesParent = (Element) configuredRoles.item(0);
			NodeList roles = rolesParent == null ? configuredRoles : rolesParent.getElementsByTagName("role");
			for (int r = 0; r < roles.getLength(); r++) {
				Node child = roles.item(r);
				log.debug("role # " + r + " = " + AbstractDomParserObject.getNodeText(child));
				roleList.add(AbstractDomParserObject.getNodeText(child));
			}

			//
			// Note:  this static method will load the entity type stuff
			//
			if (EntityTypesFromXML.getInstance() != null) {
				log.debug("Loading entity types");
				ArrayList etypes = EntityTypesFromXML.getInstance().getTopTypes();
				log.debug("Entity Types Loaded");
				log.debug("Dumping Entity Types");

				//
				// Dump the list of Entity Types loaded into the system
				//
				for (int i = 0; i < etypes.size(); i++) {
					dumpEtype((EntityType) etypes.get(i), 0);
				}
			}
			/************
			 * FAX      *
			 ************/
			NodeList faxNodeList = top.getElementsByTagName("fax");
			// Only the first fax element is used, and its child names must match exactly. Boolean
			// parsing treats any text other than "true" (ignoring case) as false.
			if (null != faxNodeList && faxNodeList.getLength() > 0) {
				Node faxNode = faxNodeList.item(0);
				if (faxNode != null) {
					NodeList children = faxNode.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						Node childNode = children.item(i);
						if (childNode.getNodeName().equals("fax-enabled")) {
							setIsFaxEnabled(new Boolean(AbstractDomParserObject.getNodeText(childNode)).booleanValue());
						} else if (childNode.getNodeName().equals("fax-class")) {
							setFaxClass(AbstractDomParserObject.getNodeText(childNode));
						}
					}
				}
			}

			if (isFaxEnabled()) {
				log.info("DocManager faxing is enabled with fax class: " + getFaxClass());
				System.out.println("DocManager faxing is enabled with fax class: " + getFaxClass());
			} else {
				log.info("DocManager faxin is disabled.");
				System.out.println("DocManager faxing is disabled.");
			}

			/************
			 * EMAIL    *
			 ************/
			//need to find out if the email module is enabled or not
			log.debug("ready to get DocManager Email properties");
			NodeList emailNodeList = top.getElementsByTagName("email");

			if (null != emailNodeList && emailNodeList.getLength() > 0) {
				log.debug("retrieving DocManager email properties");
				Node emailNode = emailNodeList.item(0);
				// Unlike the fax block, child names here are matched ignoring case.
				NodeList emailChildren = emailNode.getChildNodes();
				for (int i = 0; i < emailChildren.getLength(); i++) {
					Node emailNodeChildren = emailChildren.item(i);
					if (emailNodeChildren.getNodeName().equalsIgnoreCase("email-enabled")) {
						setEmailEnabled(new Boolean(AbstractDomParserObject.getNodeText(emailNodeChildren)).booleanValue());
					}

					if (emailNodeChildren.getNodeName().equalsIgnoreCase("email-class")) {
						setEmailClass(AbstractDomParserObject.getNodeText(emailNodeChildren));
					}
				}
			}

			if (isEmailEnabled()) {
				log.info("DocManager Email is Enabled with Email class  " + getEmailClass());
				System.out.println("DocManager Email is Enabled with Email class " + getEmailClass());
			} else {
				log.debug("DocManager Email is Disabled");
				System.out.println("DocManager Email is disabled");

			}

			/************
			 * FULL-TEXT *
			 ************/
			NodeList fullTextNodeList = top.getElementsByTagName("full-text-search");

			if ((null != fullTextNodeList) && (fullTextNodeList.getLength()>0))
			{
				log.debug("retrieving DocManager full-text search properties");
				Element fullTextNode = (Element)fullTextNodeList.item(0);
				// Only the first full-text-search element is read. Parsers are loaded only when
				// its enabled attribute is "true" in any case.
				setFullTextEnabled(fullTextNode.getAttribute("enabled").equalsIgnoreCase("true"));
				
				log.debug("Full-text Search enabled value is  "+isFullTextEnabled);
				
				if ( isFullTextEnabled() )
				{
					log.info("DocManager Full-text Search is Enabled");
					
					// set default handler classes
					this.setOcrEventClass("com.brarotro.docmgr.fulltext.OcrEventHandler");
					this.setTextAnalyzerClass("com.brarotro.docmgr.fulltext.TextAnalyzer");
					
					NodeList fullTextParsersList = fullTextNode.getElementsByTagName("full-text-parsers");
					if ((null != fullTextParsersList) && (fullTextParsersList.getLength()>0))
					{
						log.debug("retrieving DocManager full-text search parsers");
						Element fullTextParsersNode = (Element)fullTextParsersList.item(0);
						isFullTextExtensionCaseSensitive = fullTextParsersNode.getAttribute("case-sensitive").equalsIgnoreCase("true");
						setFullTextExtensionCaseSensitive( isFullTextExtensionCaseSensitive );
						
						log.debug("Full-text Search case-sensitive value is  "+isFullTextExtensionCaseSensitive);
						
						NodeList fullTextParserList = fullTextParsersNode.getElementsByTagName("full-text-parser");
						if ((null != fullTextParserList) && (fullTextParserList.getLength()>0))
						{
							log.debug("retrieving DocManager full-text search parser properties");
							log.debug("Total # of parsers defined is "+fullTextParserList.getLength());
							
							for (int i=0; i<fullTextParserList.getLength(); i++ )
							{
								Node fullTextParserNode = fullTextParserList.item(i);
								NodeList fullTextParserChildren = fullTextParserNode.getChildNodes();
								if ( fullTextParserChildren != null )
								{
									String extensionKey = "";
									log.debug("Total # of full text parser children is "+fullTextParserChildren.getLength());
									for (int j=0; j<fullTextParserChildren.getLength(); j++ )
									{
										Node fullTextParserNodeChildren = fullTextParserChildren.item(j);
										if (fullTextParserNodeChildren.getNodeName().equalsIgnoreCase("document-extension"))
										{
											extensionKey = AbstractDomParserObject.getNodeText(fullTextParserNodeChildren);
											log.debug(extensionKey);
										}
										if (fullTextParserNodeChildren.getNodeName().equalsIgnoreCase("document-parser"))
										{
											DocumentParser documentParser;
											
											String parserClass = AbstractDomParserObject.getNodeText(fullTextParserNodeChildren);
											log.debug(parserClass);
										
											try
											{
												documentParser = (DocumentParser) Class.forName(parserClass).newInstance();
											}
											catch ( Exception e )
											{
												log.error("Error loading the parser class:" + parserClass+": "+e.getMessage(),e );
												documentParser = null;
											}
										
											// A later parser with the same extension replaces the
											// earlier one. If the class failed to load, null is
											// stored under the key. extensionKey is reset for each
											// parser, so a document-parser listed before its
											// document-extension is stored under the empty key.
											fullTextParsers.put( isFullTextExtensionCaseSensitive ? extensionKey : extensionKey.toLowerCase(), documentParser );
										}
									}	//	end of children loop for each parser	
								}						
							}	//	end of parsers loop
							
							// The analyzer and OCR handler are only created when at least one
							// full-text-parser element exists. A failure here goes to the outer
							// catch and abandons the rest of loading.
							textAnalyzer = (TextAnalyzer) Class.forName(getTextAnalyzerClass()).newInstance();
							ocrHandler = (OcrEventHandler) Class.forName(getOcrEventClass()).newInstance();
						
						}	//	end of parser
					}	//	end of parsers
				}
				else
				{
					log.info("DocManager Full-text Search is not Enabled");					
				}
			}	//	end of full text node
			
			
			log.info("docmgr-config loaded for library: " + libname);
		} catch (Exception e) {
			// Any failure while reading the config is logged and recorded as a docmgr config-check
			// error. Fields not yet assigned keep their defaults.
			log.error("Exception in loadConfig: " + e.getClass() + ": " + e.getMessage(), e);
			CheckConfig.configLog(
					CheckConfig.APP_DOCMGR,
					"parse-docmgr-config",
					0,
					"Error found while parsing:docmgr-config.xml. Please look at scrittura.log("
							+ e.getMessage()
							+ ")");
		}

		try {
			// Check configs
			checkConfig();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}

	}
	/**
	 * Registers a callback that the config checker runs later. Any exception, including a null
	 * access checker, reports an error.
	 */
	private void checkConfig() {
		CheckConfig.setDocmgr(new CheckConfig.DocmgrCheck() {
			// test login.
			public int login() {
				int status = CheckConfig.STATUS_NO_TEST;
				try {
					// A fixed probe address is used only to see whether the security factory
					// answers.
					getAclFactory().getUserHashKey("checkuser@docmgr.example");
					status = CheckConfig.STATUS_SUCCESS;
				} catch (Exception e) {
					status = CheckConfig.STATUS_ERROR;
				}
				return status;
			}
		});

	}

	/**
	 * Looks up the resource with key 0 as the library root. Any lookup failure is treated as
	 * "missing", and a root folder is created. Failing to get the home or to create the root
	 * throws DocmgrException.
	 */
	public Resource checkForRoot()
		throws DocmgrException {
		ResourceHome home;
		try {
			home = IpiDocmgrFactoryUtil.getFactory().getResourceHome();
			log.debug("Got Resource Home.");
		} catch (Exception e) {
			log.error("Unable to get resource home! Cannot check for library root.");
			throw new DocmgrException(
				"Unable to get resource home! Cannot check for library root.");
		}

		Resource res;
		try {
			res = home.findByPrimaryKey(new Integer(0));
			log.debug("Got resource 0!");
		} catch (Exception e) {
			log.info("Trying to create resource 0");
			try {
				res = home.createRootFolder("root", "Library Root");
			} catch (Exception e2) {
				log.error("Failed to create resource 0!: " + e2.getMessage(), e2);
				throw new DocmgrException(
					"Failed to create resource 0!: " + e2.getMessage());
			}
			log.info("Created resource 0!");
		}

		return res;
	}

	/**  Dump the entity type info  */
	public static void dumpEtype(EntityType e, int level) {
		// Indents two spaces per level and then recurses into the children. For example, a
		// grandchild at level 2 gets four spaces.
		int i;
		for (i = 0; i < level; i++) {
			System.out.print("  ");
		}
		OutputLogger.println(e.name);
		for (i = 0; i < e.children.size(); i++) {
			dumpEtype((EntityType) e.children.get(i), level + 1);
		}
	}

	public boolean getIsLicensed() {
		return isLicensed;
	}

	/**  get the barcode format used for stubs */
	public String getStubBarcodeFormat() {
		return stubBarcodeFormat;
	}

	public void setStubBarcodeFormat(String stubBarcodeFormat) {
		this.stubBarcodeFormat = stubBarcodeFormat;
	}

	public int getMaxFileUploadSize() {
		return maxFileUploadSize;
	}

	/**
	 * getMimeIcons
	 * this is a HashMap of upper-cased mime types mapped to their icon file names,
	 * loaded from mime.icons. If set, these will override default icons.
	 */
	public HashMap getMimeIcons() {
		return mimeIcons;
	}

	// makes a properties based string (one key=value per line) a HashMap for easy retrieval.
	public static HashMap convertToMap(String str) throws IOException {
		// Splits each trimmed line at the first '=', so values may contain '='. Lines without '='
		// and blank lines are skipped. Keys are upper-cased, and a later duplicate key overwrites
		// an earlier one. Example: "image/png=png.gif" maps "IMAGE/PNG" to "png.gif".
		HashMap map = new HashMap();
		LineNumberReader in = new LineNumberReader(new StringReader(str));

		int ep; // end position
		String key = "";
		String val = "";
		String line;
		log.debug("in convertToMap");
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0) {
				//parse line
				ep = line.indexOf("=");
				if (ep != -1) {
					val = line.substring(ep + 1);
					key = line.substring(0, ep);
					log.debug("adding key:val " + key.toUpperCase() + ":" + val);
					map.put(key.toUpperCase(), val);

				}
			}
		}

		return map;
	}

	public String getOcrEventClass()
	{
		return this.ocrEventClass;
	}
	public void setOcrEventClass( String ocrEventClass )
	{
		this.ocrEventClass = ocrEventClass;
	}
	public String getTextAnalyzerClass()
	{
		return this.textAnalyzerClass;
	}
	public void setTextAnalyzerClass( String textAnalyzerClass )
	{
		this.textAnalyzerClass = textAnalyzerClass;
	}
	public TextAnalyzer getTextAnalyzer()
	{
		return textAnalyzer;
	}
	public OcrEventHandler getOcrHandler()
	{
		return ocrHandler;
	}
}
