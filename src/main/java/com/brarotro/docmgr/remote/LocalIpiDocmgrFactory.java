/*
 * Local factory returned by IpiDocmgrFactoryUtil.getFactory, with one getter per home, covering
 * resource, file, file part, text, access, field, startup, daemon and configuration homes.
 */
package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.importdaemon.startup.ImportStartupHome;
import com.brarotro.docmgr.local.ResourceAccessHome;
import com.brarotro.docmgr.local.ResourceFieldsHome;
import com.brarotro.docmgr.local.ResourceFileHome;
import com.brarotro.docmgr.local.ResourceFilePartHome;
import com.brarotro.docmgr.local.ResourceFileTextHome;
import com.brarotro.docmgr.startup.DocmgrStartupHome;

import javax.ejb.EJBLocalObject;

public interface LocalIpiDocmgrFactory extends EJBLocalObject {

	public SystemConfigHome getSystemConfigHome();

	/**
	 * getFactory calls this getter on a freshly created factory to check that its cached home
	 * still works.
	 */
	public DaemonHelperHome getDaemonHelperHome();

	public ResourceHelperSessionHome getResourceHelperSessionHome();

	public DocmgrStartupHome getDocmgrStartupHome();

	public ImportStartupHome getImportStartupHome();

	public ResourceFileHome getResourceFileHome();

	public ResourceFilePartHome getResourceFilePartHome();

	public ResourceFileTextHome getResourceFileTextHome();


	/**
	 * Both the remote ResourceHome and the local ResourceLocalHome are offered, so callers choose
	 * the view.
	 */
	public ResourceHome getResourceHome();

	public ResourceLocalHome getResourceLocalHome();

	public ResourceAccessHome getResourceAccessHome();

	public ResourceFieldsHome getResourceFieldsHome();

}
