package com.brarotro.docmgr.importdaemon.startup;

import javax.ejb.EJBLocalHome;

/**
 * Local home of the import daemon's startup bean. The import daemon is not part of this code, so
 * the factory answers null for it.
 */
public interface ImportStartupHome extends EJBLocalHome
{
}
