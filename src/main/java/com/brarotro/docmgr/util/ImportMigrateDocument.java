/*
 * Runs as a workflow tool step that moves one document resource, with all its versions, out to the
 * file system. It reads the document resource id from the work item's "DocResId" property, looks
 * the resource up through the docmgr factory's local home, and asks ExportUtilities to migrate it
 * unless it is already migrated. A missing, mistyped or -2 id, or a null lookup, returns FALSE.
 * Lookup and migration failures are only logged and still return TRUE. Any other exception is
 * logged and turned into an AuditRollbackException.
 */
package com.brarotro.docmgr.util;

import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.AuditRollbackException;
import com.brarotro.workflow.remote.WorkflowClassTool;
import com.brarotro.workflow.remote.WorkflowException;
import com.brarotro.workflow.remote.WorkitemData;
import com.brarotro.workflow.remote.WorkitemLocal;

import java.util.Map;

import javax.ejb.FinderException;

import org.apache.log4j.Category;

public final class ImportMigrateDocument implements WorkflowClassTool {
  /**
   * One instance is created eagerly; the private constructor forces callers through getInstance.
   */
  private static ImportMigrateDocument _inst = new ImportMigrateDocument();
  private ImportMigrateDocument() { }
  public static ImportMigrateDocument getInstance() {return _inst;}

  private static Category log = Category.getInstance(ImportMigrateDocument.class);


  public Boolean runTool(ActivityItemLocal actItem, Map extendedAttributes)
    throws AuditRollbackException {
    try {
            ExportUtilities expUtil = ExportUtilities.getInstance();

      Integer docResId = null;
      WorkitemLocal witem = actItem.getWorkitemLocal();
      WorkitemData data = witem.getData();
      //Attempt to extract the Document Res Id
      try {
        // A value that is not an Integer fails the cast and returns FALSE here; an absent key
        // yields null, which is handled next.
        docResId = (Integer) data.getProperties().get("DocResId");
      } catch (Exception e) {
        log.error("Error attempting to extrace Doc Res Id for " +
          witem.getWorkitemId() + " : " + e);
        return Boolean.FALSE;
      }
      //If no doc res id is provided then exit
      if (docResId == null) {
        log.error("docResId NULL " + witem.getWorkitemId());
        return Boolean.FALSE;
      }
      //Check the doc res id
      if (docResId.intValue() == -2) {
        log.error("unable to find document resource in for " +
          witem.getWorkitemId());
        return Boolean.FALSE;
      }
      try {
        ResourceLocal document =
            IpiDocmgrFactoryUtil.getFactory().
          getResourceLocalHome().findByPrimaryKey(docResId);
        if (document == null) {
          log.error("Document not found for Document Resource " + docResId);
          return Boolean.FALSE;
        }


        if (!expUtil.isMigratedToFileSystem(document)) {
          //Export this doc and all versions to the file system
          String fsPath = expUtil.getFileSystemPath (document);
          expUtil.migrateAllVersionsToFileSystem (document);
          log.info("DocResId " + docResId + " migrated to " + fsPath);
      }
      else {
          // An already-migrated document is only warned about, and the tool still returns TRUE.
          log.warn("DocResId " + docResId + " is already migrated to FS");
        }
      }
      catch (FinderException e) {
        // Finder and resource failures are logged here and fall through to return TRUE, so the
        // workflow is not rolled back for them.
        log.error("Unable to find Document Resource: " + e.getMessage(), e);
      }
      catch (ResourceException e) {
        log.error("Error migrating document to file system: " + e.getMessage(), e);
      }
    }
    catch (WorkflowException e) { log.error(e.getMessage(), e); throw new AuditRollbackException("rollback");
  } catch (Exception e) {
      log.error(e.getMessage(), e);
      // The original exception is logged but not attached to the rollback exception, which carries
      // only the text "rollback".
      throw new AuditRollbackException("rollback");
    }
    return Boolean.TRUE;
  }
}
