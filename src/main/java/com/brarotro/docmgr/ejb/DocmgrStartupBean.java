/*
 * Startup works in a fixed order. It reads the configured index count and lets SchemaUpdater add
 * any missing INDEX columns. It then records how many index columns the schema really holds, calls
 * checkForRoot, and logs the root's id, its first index and the result of a login check. reload
 * only asks DocmgrConfig to reload its settings.
 */
package com.brarotro.docmgr.ejb;

import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.local.EntityTypesFromXML;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.util.SchemaUpdater;
import com.brarotro.tools.util.CheckConfig;

import javax.ejb.EJBException;

import org.apache.log4j.Category;

/**
 * Stateless session bean behind DocmgrStartup: loads the settings, brings the index columns of
 * the schema up to number-of-indices, and makes the library root when it is missing.
 */
public class DocmgrStartupBean extends SessionBeanSupport
{
	private static Category log = Category.getInstance(DocmgrStartupBean.class.getName());

	public void startup()
	{
		DocmgrConfig config = DocmgrConfig.getInstance(sessionContext);
		try
		{
			SchemaUpdater updater = new SchemaUpdater();
			int indices = config.getNumberOfIndices();
			if (updater.checkForUpdates(indices))
			{
				log.info("Adding index columns up to INDEX" + (indices - 1));
				updater.updateIndexSchema(indices, EntityTypesFromXML.getInstance().getEntityTypeMap());
			}
			// Adding one turns the schema's index number into a count, matching the log above,
			// where n columns end at INDEX(n-1).
			config.setNumOfIndicesFromDB(updater.getIndexNumFromSchema() + 1);
			log.info("The database has " + config.getNumOfIndicesFromDB() + " index columns");
			Resource root = config.checkForRoot();
			log.info("Library " + config.getLibname() + ": resource " + root.getId() + ", " + root.getIndex(0));
			log.info("Login check: " + (CheckConfig.checkDocmgrLogin() == CheckConfig.STATUS_SUCCESS ? "ok" : "failed"));
		}
		catch (Exception e)
		{
			// Any failure, including the root check, is logged with its stack trace and rethrown
			// as EJBException, so the startup call fails.
			log.error("Startup failed: " + e.getMessage(), e);
			throw new EJBException(e);
		}
	}

	public void reload()
	{
		DocmgrConfig.getInstance(sessionContext).reload();
	}
}
