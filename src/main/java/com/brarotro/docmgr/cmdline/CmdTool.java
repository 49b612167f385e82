/*
 * An interactive console for a remote document store. main turns its three arguments into JNDI
 * connection properties, the constructor gets the resource home and starts at resource 0, and
 * parser reads standard input line by line, dispatching on the first word to one handler method.
 * Each handler reads its own arguments from the shared StreamTokenizer, makes the remote calls and
 * usually ends by printing a resource through display. The state the handlers share is home and
 * id, the id of the current resource. Handlers that act on the current resource fetch it again by
 * id instead of keeping a Resource object.
 */
package com.brarotro.docmgr.cmdline;

import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHelperSession;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.util.DocMgrSettingsUtil;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.ResourceException;
import com.brarotro.docmgr.util.ResourceTitleSorter;
import com.brarotro.docmgr.util.ResourceTypes;
import com.brarotro.tools.remote.OutputLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CmdTool {

	// Resource home
	ResourceHome home;
	/**
	 * Primary key of the current resource, shown in the prompt. Navigation and creation commands
	 * replace it, and the other commands use it to look up the resource they work on.
	 */
	Integer id;

	// Make Cmd
	private CmdTool(String[] argv) throws Exception {

		// Get the Home
		home = IpiDocmgrFactoryUtil.getRemoteFactory().getResourceHome();

		// Get top folder
		OutputLogger.println("Trying to get resource 0");
		Resource res;
		// If resource 0 cannot be found, the constructor logs the error and returns normally, so
		// id stays null while main still enters the command loop.
		try {
			res = home.findByPrimaryKey(new Integer(0));
		} catch (Exception e) {
			OutputLogger.println("Resource 0" + "Not found");
			OutputLogger.println(e.getMessage());
			return;
		}
		OutputLogger.println("Got resource 0!");
		display(res);
		id = new Integer(0);
	}

	// Display a given resource info
	private void display(Resource res) throws Exception {

		// One list is reused for the three kinds of children and cleared between them, so each
		// section shows only its own kind.
		ArrayList list = new ArrayList();
		ResourceData data = res.getData();
		OutputLogger
				.println("----------------------------------------------------");
		// Every branch prints index[0] as the title, so data.index must have at least one entry.
		switch (data.resourceType) {

		// Folder
		case ResourceTypes.RT_FOLDER:
			OutputLogger.println("Folder (" + data.id + "): " + data.index[0]);
			break;

		// Document
		case ResourceTypes.RT_DOCUMENT:
			OutputLogger.println("Document (" + data.id + "): " + data.index[0]);
			break;

		// Link
		case ResourceTypes.RT_LINK:
			OutputLogger.println("Link (" + data.id + "): " + data.index[0]);
			break;

		default:
			OutputLogger.println("Resource Type: " + data.resourceType + " ("
					+ data.id + "): " + data.index[0]);
			break;
		}

		// Entity and parent type
		OutputLogger.println("Entity Type: " + data.entityType);
		// A negative parentId is shown as "No Parent"; doDel checks specifically for -1.
		if (data.parentId >= 0) {
			OutputLogger.println("Parent Id: " + data.parentId);
		} else {
			OutputLogger.println("No Parent");
		}

		// Date and owner etc
		OutputLogger.println("Created: " + data.createdOn + " by '"
				+ data.createdBy + "'");
		// Lock details are printed only when lockedBy is not blank after trimming, and trim
		// requires lockedBy to be non-null.
		if (!data.lockedBy.trim().equals("")) {
			OutputLogger.println("Locked: " + data.lockedOn + " by '"
					+ data.lockedBy + "'");
		}

		// Display indexes
		OutputLogger.println("Indices:");
		for (int i = 0; i < data.index.length; i++) {
			OutputLogger.println("\tIndex" + i + ": " + data.index[i]);
		}

		// Display fields
		OutputLogger.println("Fields: (" + data.fields.length + ")");
		for (int i = 0; i < data.fields.length; i++) {
			OutputLogger.println("\tField" + i + ": " + data.fields[i]);
		}

		// Display all the versions
		if (data.resourceType == ResourceTypes.RT_DOCUMENT) {
			OutputLogger.println("Versions: " + data.numVersions);
			// Versions are numbered from 1 to numVersions inclusive, and each one is fetched only
			// to print its description and MIME type.
			for (int j = 1; j <= data.numVersions; j++) {
				FileData fdata = res.getFileVersion(j, true);
				OutputLogger.println("   " + fdata.toString());
				OutputLogger.println("   Mime-type: " + fdata.mimeType);
			}
			OutputLogger.println("");
		}

		if (data.resourceType == ResourceTypes.RT_LINK) {
			OutputLogger.println("Hyperlink: " + res.getLinkUrl());
			OutputLogger.println("");
		}

		// Subfolders, documents and links
		if (data.resourceType == ResourceTypes.RT_FOLDER) {
			OutputLogger.println("");

			// Folders
			list.addAll(home.findByParentIdandTypeNS(data.id, ResourceTypes.RT_FOLDER));
			// The children are sorted with ResourceTitleSorter(false), the same order doOpen uses,
			// so the printed [n] is the position that openf, opend and openl accept. For example,
			// a line "[2] Reports(57)" under Subfolders means that "openf 2" opens resource 57.
			Collections.sort(list, new ResourceTitleSorter(false));
			if (list.size() > 0) {
				OutputLogger.println("Subfolders:");
				for (int i = 0; i < list.size(); i++) {
					Resource child = (Resource) list.get(i);
					OutputLogger.println("[" + i + "] " + child.getIndex(0)
							+ "(" + child.getId() + ")");
				}
				OutputLogger.println("");
			}
			list.clear();

			// Documents
			list.addAll(home.findByParentIdandTypeNS(data.id, ResourceTypes.RT_DOCUMENT));
			Collections.sort(list, new ResourceTitleSorter(false));
			if (list.size() > 0) {
				OutputLogger.println("Documents:");
				for (int i = 0; i < list.size(); i++) {
					Resource child = (Resource) list.get(i);
					OutputLogger.println("[" + i + "] " + child.getIndex(0)
							+ "(" + child.getId() + ")");
				}
				OutputLogger.println("");
			}
			list.clear();

			// Links
			list.addAll(home.findByParentIdandTypeNS(data.id, ResourceTypes.RT_LINK));
			Collections.sort(list, new ResourceTitleSorter(false));
			if (list.size() > 0) {
				OutputLogger.println("Links:");
				for (int i = 0; i < list.size(); i++) {
					Resource child = (Resource) list.get(i);
					OutputLogger.println("[" + i + "] " + child.getIndex(0)
							+ "(" + child.getId() + ")");
				}
				OutputLogger.println("");
			}
		}

		OutputLogger
				.println("----------------------------------------------------");
	}

	// Do a del command
	private void doDel() throws Exception {

		// The parent id is saved before remove(), so the session can move to a resource that still
		// exists.
		Resource res = home.findByPrimaryKey(id);

		ResourceData pdata = res.getData();
		int parId = pdata.parentId;
		res.remove();

		// Move to the parent, or to the top folder if there is none
		if (parId != -1) {
			res = home.findByPrimaryKey(new Integer(parId));
		} else {
			res = home.findByPrimaryKey(new Integer(0));
		}
		id = res.getId();

		// Display
		display(res);
	}

	// Do a set field cmd
	private void doField(StreamTokenizer tokens) throws Exception {

		// Get Field
		tokens.nextToken();
		// Syntax: field <number> <string>.
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new Exception("Expected field # \"string\"");
		}
		// nval is a double, and the cast truncates it, so "field 2.7 x" sets field 2.
		int idx = (int) tokens.nval;

		// Get String
		tokens.nextToken();
		// sval holds the text of both bare words and double-quoted strings, so quoting lets a
		// value contain spaces.
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expected field # \"string\"");
		}
		String newVal = tokens.sval;

		// Set the field
		Resource res = home.findByPrimaryKey(id);
		ResourceData data = res.getData();
		// The fields array grows to idx+1 when it is too short. For example, with 3 fields and idx
		// 5, a 6-slot copy is made and slots 3 and 4 stay null.
		if (data.fields.length <= idx) {
			// Need to allocate
			String[] newFields = new String[idx + 1];
			System.arraycopy(data.fields, 0, newFields, 0, data.fields.length);
			data.fields = newFields;
		}
		data.fields[idx] = newVal;
		// The whole ResourceData, with only the one field changed, is passed back in a single
		// setData call.
		res.setData(data);
		display(res);
	}

	// Do a Full text search
	private void doFullSearch(StreamTokenizer tokens) throws Exception {

		ArrayList list = new ArrayList();

		// Get the query text
		tokens.nextToken();
		// The query is a single token, so a query with spaces must be quoted.
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expected search \"i0\" [\"i1\" ..]");
		}
		String query = tokens.sval.trim();

		// remote interf
		ResourceHelperSession helper = IpiDocmgrFactoryUtil.getRemoteFactory()
				.getResourceHelperSessionHome().create();

		// query
		list.addAll(helper.fullTextSearch(true, query));
		OutputLogger.println(list.size() + " items found");

		// list
		for (int i = 0; i < list.size(); i++) {
			String str = i + ": ";
			Resource res = (Resource) list.get(i);
			ResourceData data = res.getData();
			if (data.resourceType == ResourceTypes.RT_FOLDER) {
				str += "Folder [";
			} else if (data.resourceType == ResourceTypes.RT_DOCUMENT) {
				str += "Document [";
			} else if (data.resourceType == ResourceTypes.RT_LINK) {
				str += "Link [";
			}
			str += data.id + "]: ";

			for (int j = 0; j < data.index.length; j++) {
				str += "'" + data.index[j] + "' ";
			}
			OutputLogger.println(str);
		}
	}

	// Do a getfile
	private void doGetFile(StreamTokenizer tokens) throws Exception {

		// Get other arg
		tokens.nextToken();
		// Syntax: getfile <filename>. Either a bare word or a quoted string is accepted as the
		// path.
		if (tokens.ttype != '"'
				&& tokens.ttype != StreamTokenizer.TT_WORD) {
			throw new Exception("getfile expected filename");
		}
		String fName = tokens.sval;

		// Get the resource
		Resource res = home.findByPrimaryKey(id);

		// Get the file
		FileData data = res.getFileVersion(res.getCurrentVersion(), true);

		// Write it out
		File fil = new File(fName);
		// FileOutputStream creates or overwrites the file, and the finally block closes it even
		// when write throws.
		FileOutputStream outFile = new FileOutputStream(fil);
		try {
			outFile.write(data.data);
		} finally {
			outFile.close();
		}
		display(res);
	}

	// Do a getver
	private void doGetVersion(StreamTokenizer tokens) throws Exception {

		// Get integer number
		tokens.nextToken();
		// Syntax: getver <version> <filename>.
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new Exception(
					"getver expected getver version filename");
		}
		int version = (int) tokens.nval;

		// Get other arg
		tokens.nextToken();
		if (tokens.ttype != '"'
				&& tokens.ttype != StreamTokenizer.TT_WORD) {
			throw new Exception(
					"getver expected getver version filename");
		}
		String fName = tokens.sval;

		// Get the resource
		Resource res = home.findByPrimaryKey(id);

		// Get the file
		FileData data = res.getFileVersion(version, true);

		// Write it out
		File fil = new File(fName);
		FileOutputStream outFile = new FileOutputStream(fil);
		try {
			outFile.write(data.data);
		} finally {
			outFile.close();
		}
		display(res);
	}

	// Do a set index cmd
	private void doIndex(StreamTokenizer tokens) throws Exception {

		// Get index number
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new Exception("Expected index # \"string\"");
		}
		// Unlike doField, the index array is never grown, so idx must be below data.index.length.
		// A larger value throws ArrayIndexOutOfBoundsException, which the parser loop catches and
		// prints with a stack trace.
		int idx = (int) tokens.nval;

		// Get String
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expected index # \"string\"");
		}
		String newVal = tokens.sval;

		// Set the index
		Resource res = home.findByPrimaryKey(id);
		ResourceData data = res.getData();
		data.index[idx] = newVal;
		res.setData(data);
		display(res);
	}

	// Do a ins version command
	private void doInsVersion(StreamTokenizer tokens) throws Exception {

		// Get integer number
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new Exception(
					"addver expected addver version filename");
		}
		// Syntax: addver <version> <filename>; the version number is passed straight to
		// insertVersion.
		int newVer = (int) tokens.nval;

		// Get other arg
		tokens.nextToken();
		if (tokens.ttype != '"'
				&& tokens.ttype != StreamTokenizer.TT_WORD) {
			throw new Exception(
					"addver expected addver version filename");
		}
		String fName = tokens.sval;

		// Get the resource
		Resource res = home.findByPrimaryKey(id);

		// Read in the file
		File fil = new File(fName);
		// The buffer is sized from the file's length and filled with one read call.
		FileInputStream inFile = new FileInputStream(fil);
		FileData df = new FileData();
		df.data = new byte[(int) fil.length()];
		inFile.read(df.data);
		inFile.close();

		// Set the extension
		df.extension = fName.substring(fName.lastIndexOf('.') + 1, fName
				.length());

		// Write it in
		res.insertVersion(newVer, df, null);
		display(res);
	}

	// Do a lock
	private void doLock() throws Exception {

		Resource res = home.findByPrimaryKey(id);
		res.lockCurrentVersion();

		// Display
		display(res);
	}

	// New resource
	private void doNew(StreamTokenizer tokens) throws Exception {

		// Get the kind of resource
		tokens.nextToken();
		// The kind keyword is matched case-insensitively, and "doc" is accepted for document.
		if (tokens.ttype != StreamTokenizer.TT_WORD) {
			throw new Exception("New Expected document, link, folder or top");
		}
		if (tokens.sval.toLowerCase().equals("folder")) {
			newFolder(tokens);
		} else if (tokens.sval.toLowerCase().equals("top")) {
			newTopFolder(tokens);
		} else if (tokens.sval.toLowerCase().equals("link")) {
			newLink(tokens);
		} else if (tokens.sval.toLowerCase().equals("document")
				|| tokens.sval.toLowerCase().equals("doc")) {
			newDocument(tokens);
		} else {
			throw new Exception("New Expected document, link, folder or top");
		}
	}

	// Add a new version
	private void doNewVersion() throws Exception {

		Resource res = home.findByPrimaryKey(id);
		res.addNewVersion();
		display(res);
	}

	// Open a resource by id or by position in the current folder
	private void doOpen(StreamTokenizer tokens, String openType)
			throws Exception {

		// OPENID COMMAND
		if (openType.equals("openid")) {

			// Get the id
			tokens.nextToken();
			if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
				throw new Exception("Expected number");
			}
			int child = (int) tokens.nval;

			// openid can jump to any resource by primary key, not only to a child of the current
			// one.
			Resource res = home.findByPrimaryKey(new Integer(child));
			id = res.getId();
			display(res);
		} else

		// Folders
		if (openType.equals("openf")) {

			// Get the position
			tokens.nextToken();
			if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
				throw new Exception("Expected number");
			}
			int child = (int) tokens.nval;

			ArrayList list = new ArrayList();
			// Positions index into the same sorted child list that display prints, so they match
			// the [n] numbers shown.
			list.addAll(home.findByParentIdandTypeNS(id.intValue(), ResourceTypes.RT_FOLDER));
			Collections.sort(list, new ResourceTitleSorter(false));
			// An out-of-range position throws before id changes, so the session stays where it
			// was.
			if (child < 0 || child >= list.size()) {
				throw new Exception("Folder doesn't exist");
			}
			Resource res = (Resource) list.get(child);
			id = res.getId();
			display(res);
		}

		else

		// Documents
		if (openType.equals("opend")) {

			// Get the position
			tokens.nextToken();
			if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
				throw new Exception("Expected number");
			}
			int child = (int) tokens.nval;

			ArrayList list = new ArrayList();
			list.addAll(home.findByParentIdandTypeNS(id.intValue(), ResourceTypes.RT_DOCUMENT));
			Collections.sort(list, new ResourceTitleSorter(false));
			if (child < 0 || child >= list.size()) {
				throw new Exception("Document doesn't exist");
			}
			Resource res = (Resource) list.get(child);
			id = res.getId();
			display(res);
		} else

		// Links
		if (openType.equals("openl")) {

			// Get the position
			tokens.nextToken();
			if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
				throw new Exception("Expected number");
			}
			int child = (int) tokens.nval;

			ArrayList list = new ArrayList();
			list.addAll(home.findByParentIdandTypeNS(id.intValue(), ResourceTypes.RT_LINK));
			Collections.sort(list, new ResourceTitleSorter(false));
			if (child < 0 || child >= list.size()) {
				throw new Exception("Link doesn't exist");
			}
			Resource res = (Resource) list.get(child);
			id = res.getId();
			display(res);
		} else {
			// Reached only if a caller passes another type; parser calls this method with just the
			// four names above.
			throw new Exception("Open Expected openf, opend, openl");
		}
	}

	// Move to the parent
	private void doParent(StreamTokenizer tokens) throws Exception {

		Resource res = home.findByPrimaryKey(id);
		// Moves up one level through getParent on the current resource and makes the parent
		// current.
		Resource par = res.getParent();
		id = par.getId();
		display(par);
	}

	// Search by indices
	private void doSearch(StreamTokenizer tokens) throws Exception {

		ArrayList list = new ArrayList();

		// There are ten pattern slots, all starting empty; only non-empty patterns go into the
		// query map.
		String[] index = new String[10];
		for (int i = 0; i < 10; i++) {
			index[i] = "";
		}

		// Read up to ten index patterns
		Map map = new HashMap();
		// Reads up to ten tokens and stops at end of line. The i-th token fills slot i, so an
		// empty quoted "" skips a position: search "" "Smith*" queries only index1. After ten
		// tokens the rest of the line is left for parser to skip.
		for (int i = 0; i < 10; i++) {
			tokens.nextToken();
			if (tokens.ttype == StreamTokenizer.TT_EOL) {
				break;
			}
			if (tokens.ttype != StreamTokenizer.TT_WORD
					&& tokens.ttype != '"') {
				throw new Exception(
						"Expected search \"i0\" [\"i1\" ..]");
			}
			index[i] = tokens.sval.trim();

			// Add to map
			if (index[i].length() > 0) {
				// Map keys are "index0" to "index9", and "*" becomes "%", so "Rep*" is sent as
				// "Rep%".
				map.put("index" + i, index[i].replace('*', '%'));
			}
		}

		// Do the query!
		list.addAll(home.queryIndices(map, 0, DocMgrSettingsUtil.DEFAULT_ITEMS_PER_PAGE));
		OutputLogger.println(list.size() + " items found");
		for (int i = 0; i < list.size(); i++) {
			// A ResourceException on one result prints its message, and listing continues with the
			// next result.
			try {
				String str = i + ": ";
				Resource res = (Resource) list.get(i);
				ResourceData data = res.getData();
				if (data.resourceType == ResourceTypes.RT_FOLDER) {
					str += "Folder [";
				} else if (data.resourceType == ResourceTypes.RT_DOCUMENT) {
					str += "Document [";
				} else if (data.resourceType == ResourceTypes.RT_LINK) {
					str += "Link [";
				}
				str += data.id + "]: ";

				for (int j = 0; j < data.index.length; j++) {
					str += "'" + data.index[j] + "' ";
				}
				OutputLogger.println(str);
			} catch (ResourceException e) {
				OutputLogger.println(e.getMessage());
			}
		}
	}

	// Do a set cmd
	private void doSet(StreamTokenizer tokens) throws Exception {

		// Syntax: set i0 i1 ... -- f0 f1 ...; a "-" token leaves that slot unchanged.
		Resource res = home.findByPrimaryKey(id);
		ResourceData data = res.getData();

		// Indices, up to "--"
		for (int i = 0; i < data.index.length; i++) {
			tokens.nextToken();
			if (tokens.ttype == StreamTokenizer.TT_EOL) {
				break;
			}
			if (tokens.ttype != StreamTokenizer.TT_WORD
					&& tokens.ttype != '"') {
				throw new Exception(
						"Expected set \"string\" ... -- ...");
			}
			if (tokens.sval.equals("--")) {
				break;
			}
			if (!tokens.sval.equals("-")) {
				data.index[i] = tokens.sval;
			}
		}

		// Up to 50 fields
		for (int i = 0; i < 50; i++) {

			// This check comes before reading because the index loop may have stopped on end of
			// line, and reading on would consume the next command's line.
			if (tokens.ttype == StreamTokenizer.TT_EOL) {
				break;
			}

			tokens.nextToken();
			if (tokens.ttype == StreamTokenizer.TT_EOL) {
				break;
			}
			if (tokens.ttype != StreamTokenizer.TT_WORD
					&& tokens.ttype != '"') {
				throw new Exception(
						"Expected set \"string\" ... -- ...");
			}
			// Fields grow to i+1 as in doField, and at most 50 field tokens are read.
			if (!tokens.sval.equals("-")) {
				if (data.fields.length <= i) {
					// Need to allocate
					String[] newFields = new String[i + 1];
					System.arraycopy(data.fields, 0, newFields, 0,
							data.fields.length);
					data.fields = newFields;
				}
				data.fields[i] = tokens.sval;
			}
		}

		// Save
		res.setData(data);
		display(res);
	}

	// Do a setfile
	private void doSetFile(StreamTokenizer tokens) throws Exception {

		// Get filename
		tokens.nextToken();
		// Syntax: setfile <filename>.
		if (tokens.ttype != '"'
				&& tokens.ttype != StreamTokenizer.TT_WORD) {
			throw new Exception("setfile expected filename");
		}
		String fName = tokens.sval;

		// Get the resource
		Resource res = home.findByPrimaryKey(id);

		// Read in the file
		File fil = new File(fName);
		FileInputStream inFile = new FileInputStream(fil);
		FileData df = new FileData();
		df.data = new byte[(int) fil.length()];
		inFile.read(df.data);
		inFile.close();

		// Set the extension
		df.extension = fName.substring(fName.lastIndexOf('.') + 1, fName
				.length());

		// Write it in
		res.putFile(df);
		display(res);
	}

	// Do an unlock
	private void doUnlock() throws Exception {

		Resource res = home.findByPrimaryKey(id);
		res.unlockCurrentVersion();

		// Display
		display(res);
	}

	// Write the resource out as XML
	private void doXml(StreamTokenizer tokens) throws Exception {

		// Get the output file
		tokens.nextToken();
		String fname;
		if (tokens.ttype != '"'
				&& tokens.ttype != StreamTokenizer.TT_WORD) {
			throw new Exception("Expected xml file.out depth");
		}
		fname = tokens.sval;

		// Get the depth
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new Exception("Expected xml file.out depth");
		}
		int depth = (int) tokens.nval;

		File fil = new File(fname);
		Resource res = home.findByPrimaryKey(id);
		// depth is passed unchanged to generateXml together with a fixed DTD reference string.
		String xml = res.generateXml(depth, "file://c:/docmgr/xml/dms1_0.dtd");

		// FileWriter writes the text in the platform default encoding, and finally closes it even
		// if write throws.
		Writer out = new FileWriter(fil);
		try {
			out.write(xml);
		} finally {
			out.close();
		}

		// Display
		display(res);
	}

	public static void main(String[] args) {
		// Exactly three arguments are required: host:port, user and password.
		if (args.length != 3) {
			System.err.println("Usage: dmscmd host:port user pass");
			return;
		}

		// To allow logon
		System.setProperty("java.naming.provider.url", "t3://" + args[0]);
		System.setProperty("java.naming.factory.initial",
				"weblogic.jndi.WLInitialContextFactory");
		System.setProperty("java.naming.security.principal", args[1]);
		System.setProperty("java.naming.security.credentials", args[2]);

		try {
			CmdTool cmd = new CmdTool(args);
			// Commands are read from standard input until quit or end of input.
			cmd.parser(System.in);
		} catch (Exception e) {
			// Errors from the constructor or from failed recovery in parser end up here.
			OutputLogger.println(e.getMessage());
			e.printStackTrace();
		}
	}

	// New document
	private void newDocument(StreamTokenizer tokens) throws Exception {

		// Get title and file name
		String title = "";
		String fName = "";

		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new document name file");
		}
		// The title comes first, then the path of the local file to upload.
		title = tokens.sval;
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new document name file");
		}
		fName = tokens.sval;

		// Get the parent
		Resource par = home.findByPrimaryKey(id);

		// Create
		Resource res = home.createDocument(par.getId(), title);

		// Read in the file
		File fil = new File(fName);
		FileInputStream inFile = new FileInputStream(fil);
		FileData df = new FileData();
		df.data = new byte[(int) fil.length()];
		inFile.read(df.data);
		inFile.close();

		// Set the extension
		df.extension = fName.substring(fName.lastIndexOf('.') + 1, fName
				.length());

		// Write it in
		res.putFile(df);
		// After the file is stored, the current version is unlocked. The parent stays current and
		// is displayed, so the new document appears in its list.
		res.unlockCurrentVersion();
		display(par);
		id = par.getId();
	}

	// New folder
	private void newFolder(StreamTokenizer tokens) throws Exception {

		// Get entity type and title
		String etype = "";
		String title = "";
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new folder entity name");
		}
		etype = tokens.sval;
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new folder entity name");
		}
		title = tokens.sval;

		// Get the parent
		Resource par = home.findByPrimaryKey(id);

		// Create
		Resource res = home.createChildFolder(title, par.getId(), etype);
		display(res);
		// Unlike new document and new link, this moves the session into the newly created folder.
		id = res.getId();
	}

	// New hyperlink
	private void newLink(StreamTokenizer tokens) throws Exception {

		// Get title and url
		String title = "";
		String url = "";
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new link name url");
		}
		title = tokens.sval;
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new link name url");
		}
		url = tokens.sval;

		// Get the parent
		Resource par = home.findByPrimaryKey(id);

		// Create
		Resource res = home.createLink(par.getId(), title, url);
		res.putLinkUrl(url);

		// Display the parent
		display(par);
		id = par.getId();
	}

	// New top folder
	private void newTopFolder(StreamTokenizer tokens) throws Exception {

		// Get entity type and title
		String etype = "";
		String title = "";
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new top entity name");
		}
		etype = tokens.sval;
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_WORD
				&& tokens.ttype != '"') {
			throw new Exception("Expecting new top entity name");
		}
		title = tokens.sval;

		// Create
		Resource res = home.createRootFolder(etype, title);
		display(res);
		id = res.getId();
	}

	// Parse all the commands
	private void parser(InputStream in) throws Exception {

		// ";" starts a comment to end of line, numbers are parsed into nval, double quotes delimit
		// strings whose ttype is '"', and end-of-line tokens are returned so each command ends
		// with its line. Case is kept so titles and values stay as typed, while command words are
		// compared in lower case.
		StreamTokenizer tokens = new StreamTokenizer(new BufferedReader(
				new InputStreamReader(in)));
		tokens.commentChar(';');
		tokens.lowerCaseMode(false);
		tokens.parseNumbers();
		tokens.quoteChar('\"');
		tokens.eolIsSignificant(true);

		// Main loop
		while (true) {
			try {

				// Prompt and read the command
				OutputLogger
						.println("Next Command ["
								+ id
								+ "]: (new, open[fdl], openId, up, index, field, lock, ulock, newv, setFile, getFile, getVer, "
								+ "addVer, search, del, xml ) ");
				// The command word may be a bare word or a quoted string; both give sval.
				tokens.nextToken();

				if (tokens.ttype == StreamTokenizer.TT_WORD
						|| tokens.ttype == '"') {
					if (tokens.sval.toLowerCase().equals("quit")) {
						return;
					} else if (tokens.sval.toLowerCase().equals("new")) {
						doNew(tokens);
					} else if (tokens.sval.toLowerCase().equals("openf")) {
						doOpen(tokens, tokens.sval.toLowerCase());
					} else if (tokens.sval.toLowerCase().equals("opend")) {
						doOpen(tokens, tokens.sval.toLowerCase());
					} else if (tokens.sval.toLowerCase().equals("openl")) {
						doOpen(tokens, tokens.sval.toLowerCase());
					} else if (tokens.sval.toLowerCase().equals("up")) {
						doParent(tokens);
					} else if (tokens.sval.toLowerCase().equals("index")) {
						doIndex(tokens);
					} else if (tokens.sval.toLowerCase().equals("field")) {
						doField(tokens);
					} else if (tokens.sval.toLowerCase().equals("lock")) {
						doLock();
					} else if (tokens.sval.toLowerCase().equals("ulock")) {
						doUnlock();
					} else if (tokens.sval.toLowerCase().equals("newv")) {
						doNewVersion();
					} else if (tokens.sval.toLowerCase().equals("setfile")) {
						doSetFile(tokens);
					} else if (tokens.sval.toLowerCase().equals("getfile")) {
						doGetFile(tokens);
					} else if (tokens.sval.toLowerCase().equals("getver")) {
						doGetVersion(tokens);
					} else if (tokens.sval.toLowerCase().equals("search")) {
						doSearch(tokens);
					} else if (tokens.sval.toLowerCase().equals("del")) {
						doDel();
					} else if (tokens.sval.toLowerCase().equals("openid")) {
						doOpen(tokens, tokens.sval.toLowerCase());
					} else if (tokens.sval.toLowerCase().equals("addver")) {
						doInsVersion(tokens);
					} else if (tokens.sval.toLowerCase().equals("xml")) {
						doXml(tokens);
					} else if (tokens.sval.toLowerCase().equals("set")) {
						doSet(tokens);
					} else if (tokens.sval.toLowerCase().equals("fulltext")) {
						doFullSearch(tokens);
					} else {
						throw new Exception(
								"Token unknown: Expected new, openf, opend, openl");
					}
				} else if (tokens.ttype == StreamTokenizer.TT_NUMBER) {
					throw new Exception(
							"Number Read: Expected new, openf, opend, openl");
				} else if (tokens.ttype == StreamTokenizer.TT_EOF) {
					// End of input ends the session like quit
					return;
				} else if (tokens.ttype == StreamTokenizer.TT_EOL) {
					/* do nothing */} else {
					// Any other single character, such as punctuation, is printed with its ttype
					// and then rejected.
					OutputLogger.println("???: " + tokens.ttype + ": "
							+ tokens.nval);
					throw new Exception(
							"Expected new, openf, opend, openl");
				}

				// Go to end of line
				while (tokens.ttype != StreamTokenizer.TT_EOL
						&& tokens.ttype != StreamTokenizer.TT_EOF) {
					tokens.nextToken();
				}
			} catch (Exception e) {
				OutputLogger.println("=================");
				OutputLogger.println(e.getMessage());

				// Resource errors are expected; show the trace for anything else
				if (e.getClass() != ResourceException.class) {
					e.printStackTrace();
				}
				OutputLogger.println("=================");

				// The rest of the mistaken line is dropped, not read as commands
				while (tokens.ttype != StreamTokenizer.TT_EOL
						&& tokens.ttype != StreamTokenizer.TT_EOF) {
					tokens.nextToken();
				}

				// Redisplay the current resource
				try {
					// After an error the current resource is shown again. If even that fails, the
					// exception leaves the loop and main reports it.
					Resource res = home.findByPrimaryKey(id);
					display(res);
				} catch (Exception e2) {
					OutputLogger.println("Unable to recover!");
					e2.printStackTrace();
					// Only the message is carried into the new exception, and main prints it
					// together with the new exception's trace.
					throw new Exception(e2.getMessage());
				}
			}
		}
	}
}
