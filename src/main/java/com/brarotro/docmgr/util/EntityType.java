package com.brarotro.docmgr.util;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * A Container Object for entity_type Table.
 *
 */

public final class EntityType implements
                                    Serializable
{

    public ArrayList children = new ArrayList();

    public String name, titleIndex, docTitleIndex, parentName, docForm,
            folderForm;

    /**
     * ExportUtilities reads this as follows: -2 means no folder level, -1 means the document id,
     * and 0 or more selects that zero-based index value.
     */
    public int fileStorageIndex;

    public EntityType etParent; // reference to the (optional)parent
                                // EntityType

    /**
     * A ArrayList to Hold Indexes of the entity type
     */
    public ArrayList indexType, indexLabel, indexIndexType,
            indexRequired;

    /**
     * A ArrayList to hold Fields of the entity type
     */
    public ArrayList fieldType, fieldLabel, fieldFieldType,
            fieldRequired;

    public boolean inheritParent;

    /**
     * Constructs an EntityType object
     */
    public EntityType()
    {
        // The four index lists and the four field lists are parallel. Position i in each describes
        // the same index or field, so entries must be added to all four together.
        indexType = new ArrayList();
        indexLabel = new ArrayList();
        indexIndexType = new ArrayList();
        indexRequired = new ArrayList();

        fieldType = new ArrayList();
        fieldLabel = new ArrayList();
        fieldFieldType = new ArrayList();
        fieldRequired = new ArrayList();
    }

    /*
     * Returns a fields's data as a string.
     *
     * @param i Field Index
     *
     * @return String Field Data String
     */
    public String fieldToString(int i)
    {
        // Throws IndexOutOfBoundsException if i is outside the field lists. Null entries print as
        // "null".
        return "Field[" + i + "]: " + fieldLabel.get(i)
                + " " + fieldFieldType.get(i) + " "
                + fieldType.get(i) + " "
                + fieldRequired.get(i);
    }

    /**
     * Gets the children attribute of the EntityType object
     *
     * @return The children value
     */
    public ArrayList getChildren()
    {
        return children;
    }


    /**
     * Gets the docTitleIndex attribute of the EntityType object
     *
     * @return The docTitleIndex value
     */
    public String getDocTitleIndex()
    {
        return docTitleIndex;
    }

    /**
     * return the etParent
     */

    public EntityType getEtParent()
    {

        return etParent;

    }

    /**
     * Get ArrayList of FieldFieldTypes
     */
    public ArrayList getFieldFieldType()
    {

        return fieldFieldType;

    }

    /**
     * Gets the fieldLabel
     */

    public ArrayList getFieldLabel()
    {

        return fieldLabel;

    }

    /**
     * Gets the fieldType
     */


    public ArrayList getFieldType()
    {

        return fieldType;

    }

    /**
     * Get ArrayList of IndexIndexTypes
     */

    public ArrayList getIndexIndexType()
    {

        return indexIndexType;

    }

    /**
     * Gets the indexLabel
     */

    public ArrayList getIndexLabel()
    {

        return indexLabel;

    }

    /**
     * Gets the indexType
     */
    public ArrayList getIndexType()
    {

        return indexType;

    }

    /**
     * Returns the inheritParent flag of this entity type.
     */
    public boolean getInheritParent()
    {
        return inheritParent;
    }

    /**
     * Gets the name attribute of the EntityType object
     *
     * @return The name value
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the parentName attribute of the EntityType object
     *
     * @return The parentName value
     */
    public String getParentName()
    {
        return parentName;
    }

    /**
     * Gets the titleIndex attribute of the EntityType object
     *
     * @return The titleIndex value
     */
    public String getTitleIndex()
    {
        return titleIndex;
    }

    /**
     * Return the document form for this resource type
     */
    public String getDocForm()
    {
        return docForm;
    }

    /**
     * Return the folder form for this resource type
     */
    public String getFolderForm()
    {
        return folderForm;
    }

    /**
     * Returns the fileStorageIndex value.
     */
    public int getFileStorageIndex()
    {
        return fileStorageIndex;
    }

    /**
     * Returns a indexes data as a string.
     *
     * @param i Index number
     *
     * @return String Index Data String
     */
    public String indexToString(int i)
    {
        // Same bounds rule as fieldToString, applied to the index lists.
        return "Index[" + i + "]: "
                + indexLabel.get(i) + " "
                + indexIndexType.get(i) + " "
                + indexType.get(i) + " "
                + indexRequired.get(i);

    }

    /**
     * Answer whether field is required.
     * @param idx Field Index
     * @return boolean Is Field required
     */
    public boolean isFieldRequired(int idx)
    {
        // The entry must be a Boolean. A null entry throws NullPointerException and any other type
        // throws ClassCastException.
        return ((Boolean)fieldRequired.get(idx)).booleanValue();
    }

    /**
     * Answer whether field is a folder field.
     * @param idx Field Index
     * @return boolean Is folder field
     */
    public boolean isFolderField(int idx)
    {
        // Any error, including a bad index or a non-String entry, is reported as false rather than
        // thrown.
        try
        {
            String val = (String)fieldFieldType.get(idx);
            if (val != null)
            {
                // The match is case-insensitive, so "Folder" and "FOLDER" also count.
                if (val.equalsIgnoreCase("folder"))
                    return true;
            }

            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Answer whether this is a folder index.
     *
     * @param idx Index Index ;)
     * @return boolean is folder index
     */
    public boolean isFolderIndex(int idx)
    {
        try
        {
            // Same rule as isFolderField, applied to the index type list.
            String val = (String)indexIndexType.get(idx);
            if (val != null)
            {
                if (val.equalsIgnoreCase("folder"))
                    return true;
            }

            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /**
     * Answer whether index is required.
     * @param idx Index Index ;)
     * @return boolean Is index required
     */
    public boolean isIndexRequired(int idx)
    {
        // Same Boolean rule as isFieldRequired, applied to indexRequired.
        return ((Boolean)indexRequired.get(idx)).booleanValue();
    }


    /**
     * Returns the name of this resource type as a string.
     *
     * @return String EntityType name
     */
    public String toString()
    {
        return "EntityType: " + name;
    }
}
