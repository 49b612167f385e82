package com.brarotro.docmgr.local;

import com.brarotro.docmgr.util.EntityType;
import com.brarotro.tools.remote.ConfigFileTool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the entity types from entity-types.xml. Each entity-type element holds its index and
 * field elements, in order, and the entity types nested in it, which are its children.
 * This is a singleton; reload reads the file again.
 */
public final class EntityTypesFromXML
{
	private static Category log = Category.getInstance(EntityTypesFromXML.class.getName());
	private static EntityTypesFromXML _inst = new EntityTypesFromXML();

	private ArrayList topTypes = new ArrayList();
	private HashMap typeMap = new HashMap();
	private ArrayList pureXmlTypes = new ArrayList();

	private EntityTypesFromXML()
	{
		reload();
	}

	public static EntityTypesFromXML getInstance()
	{
		return _inst;
	}

	/**
	 * Reads entity-types.xml again. When it can't be read, the error is logged and no entity
	 * types are known.
	 */
	public synchronized void reload()
	{
		topTypes = new ArrayList();
		typeMap = new HashMap();
		pureXmlTypes = new ArrayList();
		try
		{
			DOMParser parser = new DOMParser();
			parser.parse(new InputSource(new StringReader(new ConfigFileTool().getConfigFile("entity-types.xml"))));
			addTypes(parser.getDocument().getDocumentElement(), null, topTypes);
			log.info("Loaded " + typeMap.size() + " entity types");
		}
		catch (Exception e)
		{
			log.error("Unable to load entity-types.xml: " + e.getMessage(), e);
		}
	}

	private void addTypes(Element parent, EntityType etParent, ArrayList list)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!"entity-type".equals(n.getNodeName()))
			{
				continue;
			}
			Element el = (Element) n;
			EntityType et = new EntityType();
			et.name = el.getAttribute("name");
			et.titleIndex = el.getAttribute("title-index");
			et.docTitleIndex = el.getAttribute("doc-title-index");
			et.docForm = el.getAttribute("doc-form");
			et.folderForm = el.getAttribute("folder-form");
			et.inheritParent = "true".equals(el.getAttribute("inherit-parent"));
			String storage = el.getAttribute("file-storage-index");
			et.fileStorageIndex = storage.length() == 0 ? 0 : Integer.parseInt(storage);
			if (etParent != null)
			{
				et.etParent = etParent;
				et.parentName = etParent.name;
			}
			for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling())
			{
				if ("index".equals(c.getNodeName()))
				{
					Element ix = (Element) c;
					et.indexLabel.add(ix.getAttribute("label"));
					et.indexType.add(ix.getAttribute("type"));
					et.indexIndexType.add(ix.getAttribute("index-type"));
					et.indexRequired.add(Boolean.valueOf("true".equals(ix.getAttribute("required"))));
				}
				else if ("field".equals(c.getNodeName()))
				{
					Element fd = (Element) c;
					et.fieldLabel.add(fd.getAttribute("label"));
					et.fieldType.add(fd.getAttribute("type"));
					et.fieldFieldType.add(fd.getAttribute("field-type"));
					et.fieldRequired.add(Boolean.valueOf("true".equals(fd.getAttribute("required"))));
				}
			}
			if ("true".equals(el.getAttribute("pure-xml")))
			{
				pureXmlTypes.add(et.name);
			}
			list.add(et);
			typeMap.put(et.name, et);
			addTypes(el, et, et.children);
		}
	}

	/** The entity types that have no parent type, each holding its children. */
	public synchronized ArrayList getTopTypes()
	{
		return topTypes;
	}

	/** Every entity type, by name. */
	public synchronized HashMap getEntityTypeMap()
	{
		return typeMap;
	}

	/** The names of the entity types whose documents are pure XML. */
	public synchronized ArrayList getPureXmlTypes()
	{
		return pureXmlTypes;
	}
}
