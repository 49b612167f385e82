package com.brarotro.docmgr.ejb;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The life-cycle methods that the stateless session beans here leave empty.
 */
public abstract class SessionBeanSupport implements SessionBean
{
	protected SessionContext sessionContext;

	public void ejbCreate()
	{
	}

	public void setSessionContext(SessionContext ctx)
	{
		sessionContext = ctx;
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}
}
