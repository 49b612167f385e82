/*
 * Command-line check that connects to the remote resource home, fetches the resource with primary
 * key 0 and prints a detailed report of it. main first logs the JNDI system properties, masking
 * the credentials, then builds two instances. Each constructor performs the lookup and calls
 * display, returning early with a log line when the lookup throws. display prints the record's
 * type, parentage, creation and lock details, indices and fields. It then prints the parts for its
 * type: document versions, a link's URL, or a folder's children sorted by title.
 */
package com.brarotro.docmgr.cmdline;

import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.docmgr.util.ResourceTitleSorter;
import com.brarotro.docmgr.util.ResourceTypes;
import com.brarotro.tools.remote.OutputLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.naming.Context;

public final class MultiTest {
    int id;
    Context ic;
    /**
     * Looked up from the remote factory as each instance is created, before the constructor body
     * runs, so a failure here reaches main's catch.
     */
    ResourceHome home = IpiDocmgrFactoryUtil.getRemoteFactory().getResourceHome();
    
    private MultiTest(String lib) throws Exception {
        OutputLogger.println("Trying to get resource 0");
        
        Resource res;
       
        // Any exception from the lookup, not just a missing resource, is logged and ends the
        // constructor without displaying anything.
        try {
        	res = home.findByPrimaryKey(new Integer(0));
        } catch (Exception e) {
        	OutputLogger.println("Not found, Not trying to create resource 0");
        	
            OutputLogger.println(e.getMessage());
            
            return;
        }
        
        OutputLogger.println("Got resource 0!");
        display(res);
        
        
        id = 0;
    }
    
    private void display(Resource res) throws Exception {
        ArrayList list = new ArrayList();
        ResourceData data = res.getData();

        OutputLogger.println("----------------------------------------------------");

        // The resource type decides the label, and unknown types print their numeric code.
        switch (data.resourceType) {
        case ResourceTypes.RT_DOCUMENT:
            OutputLogger.println("Document (" + data.id + "): " + data.index[0]);

            break;

        case ResourceTypes.RT_FOLDER:
            OutputLogger.println("Folder (" + data.id + "): " + data.index[0]);

            break;

        case ResourceTypes.RT_LINK:
            OutputLogger.println("Link (" + data.id + "): " + data.index[0]);

            break;

        default:
            OutputLogger.println("Resource Type: " + data.resourceType + " (" + data.id + "): " +
                data.index[0]);
        }

        OutputLogger.println("Entity Type: " + data.entityType);

        // A negative parentId is reported as having no parent; zero or above is printed as the
        // parent's id.
        if (data.parentId >= 0) {
            OutputLogger.println("Parent Id: " + data.parentId);
        } else {
            OutputLogger.println("No Parent");
        }

        OutputLogger.println("Created: " + data.createdOn + " by '" + data.createdBy + "'");

        // Lock details appear only when lockedBy holds something other than whitespace.
        if (!data.lockedBy.trim().equals("")) {
            OutputLogger.println("Locked: " + data.lockedOn + " by '" + data.lockedBy + "'");
        }

        OutputLogger.println("Indices:");

        for (int i = 0; i < data.index.length; i++) {
            OutputLogger.println("\tIndex" + i + ": " + data.index[i]);
        }

        OutputLogger.println("Fields: (" + data.fields.length + ")");

        for (int i = 0; i < data.fields.length; i++) {
            OutputLogger.println("\tField" + i + ": " + data.fields[i]);
        }

        if (data.resourceType == ResourceTypes.RT_DOCUMENT) {
            OutputLogger.println("Versions: " + data.numVersions);

            // Versions are numbered from 1 through numVersions inclusive, and each is fetched
            // separately from the resource.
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

        // Children are listed in three groups: folders, documents and links. Each group is fetched
        // by parent id and type, sorted with ResourceTitleSorter and printed as its position in
        // the sorted list, then its first index and id. An empty group prints no header.
        if (data.resourceType == ResourceTypes.RT_FOLDER) {
            OutputLogger.println("");
            list.addAll(home.findByParentIdandTypeNS(data.id, ResourceTypes.RT_FOLDER));
            Collections.sort(list, new ResourceTitleSorter(false));

            if (list.size() > 0) {
                OutputLogger.println("Subfolders:");

                for (int i = 0; i < list.size(); i++) {
                    Resource child = (Resource) list.get(i);

                    OutputLogger.println("[" + i + "] " + child.getIndex(0) + "(" +
                        child.getId() + ")");
                }

                OutputLogger.println("");
            }

            // The shared list is cleared before each query so the groups do not mix.
            list.clear();
            list.addAll(home.findByParentIdandTypeNS(data.id, ResourceTypes.RT_DOCUMENT));
            Collections.sort(list, new ResourceTitleSorter(false));

            if (list.size() > 0) {
                OutputLogger.println("Documents:");

                for (int i = 0; i < list.size(); i++) {
                    Resource child = (Resource) list.get(i);

                    OutputLogger.println("[" + i + "] " + child.getIndex(0) + "(" +
                        child.getId() + ")");
                }

                OutputLogger.println("");
            }

            list.clear();
            list.addAll(home.findByParentIdandTypeNS(data.id, ResourceTypes.RT_LINK));
            Collections.sort(list, new ResourceTitleSorter(false));

            if (list.size() > 0) {
                OutputLogger.println("Links:");

                for (int i = 0; i < list.size(); i++) {
                    Resource child = (Resource) list.get(i);

                    OutputLogger.println("[" + i + "] " + child.getIndex(0) + "(" +
                        child.getId() + ")");
                }

                OutputLogger.println("");
            }
        }

        OutputLogger.println("----------------------------------------------------");
    }

    public static void main(String[] args) {
        try {
        		Properties prop = System.getProperties();
        		
        		OutputLogger.println("java.naming.factory.initial=" + prop.getProperty("java.naming.factory.initial"));
        		OutputLogger.println("java.naming.provider.url=" + prop.getProperty("java.naming.provider.url"));
        		OutputLogger.println("java.naming.security.principal=" + prop.getProperty("java.naming.security.principal"));
        		// Never print the actual credentials
        		OutputLogger.println("java.naming.security.credentials=" +
        			(prop.getProperty("java.naming.security.credentials") != null ? "****" : null));
            // Each construction does its own lookup and display, and an exception thrown from the
            // first skips the second.
            new MultiTest("docmgr");
            new MultiTest("docmgr2");
        } catch (Exception e) {
            OutputLogger.println(e.getMessage());
        }
    }
}
