package com.brarotro.tools.dom;

import org.w3c.dom.Node;

/**
 * Helpers for reading DOM trees.
 */
public abstract class AbstractDomParserObject
{
	/**
	 * Returns the text and CDATA children of the node joined and trimmed, or "" when it has none.
	 */
	public static String getNodeText(Node node)
	{
		StringBuffer text = new StringBuffer();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}
}
