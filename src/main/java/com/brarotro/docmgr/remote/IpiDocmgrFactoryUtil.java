/*
 * Finds the local and remote IpiDocmgrFactory homes through JNDI and caches each in a static
 * field, so later calls skip the lookup and only call create(). A cached home is first tested with
 * one getter, and a failed test clears IpiDocmgrFactoryBean's cache. Each method tries two JNDI
 * names, closes every InitialContext it opens, and wraps a final failure in FactoryException.
 */
package com.brarotro.docmgr.remote;

import com.brarotro.docmgr.ejb.IpiDocmgrFactoryBean;
import com.brarotro.tools.remote.FactoryException;
import com.brarotro.tools.remote.OutputLogger;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Tools to get the local and remote IpiDocmgrFactory.
 */
public final class IpiDocmgrFactoryUtil
{
//Create instances.
	// local
  private static LocalIpiDocmgrFactoryHome home = null;

  static public LocalIpiDocmgrFactory getFactory()
    throws FactoryException 
  {
    InitialContext ic = null;

    try 
    {
      if ( home != null )
      {
        try
        {
          // A cached home counts as usable only if its factory can also return the DaemonHelper
          // home; otherwise control falls through to a fresh lookup.
          LocalIpiDocmgrFactory c = home.create();
          c.getDaemonHelperHome();
        	return c;
        }
        catch ( Exception e )
        {
          //See if cache needs to be forgotten.
          IpiDocmgrFactoryBean.clearCache();
        }
      }
      ic = new InitialContext();
      Object obj = null;
      try
      {
        // The short name is tried first; the environment-scoped name is used, and logged, only if
        // that lookup throws.
        obj = ic.lookup( "ejb/IpiDocmgrFactory" );
      }
      catch ( Exception e )
      {
        obj = ic.lookup( "java:comp/env/ejb/IpiDocmgrFactory" );
        OutputLogger.println( "Found: java:comp/env/ejb/IpiDocmgrFactory" );
      }
			home = (LocalIpiDocmgrFactoryHome) PortableRemoteObject.narrow
				( obj, LocalIpiDocmgrFactoryHome.class );
      return home.create();
    }
    catch ( Exception e ) 
    {
      throw new FactoryException( e );
    }
    finally 
    {
      if ( ic != null ) 
      {
        try 
        { 
          ic.close(); 
        }
        catch ( Exception e ) { };
      }
    }
  }

  // remote
  private static IpiDocmgrFactoryHome rhome = null;

  static public IpiDocmgrFactory getRemoteFactory()
    throws FactoryException
  {
    InitialContext ic = null;

    try 
    {

      if ( rhome == null )
      {
        ic = new InitialContext();
        Object obj = ic.lookup( "java:comp/env/ejb/IpiDocmgrFactoryRemote" );
        rhome = (IpiDocmgrFactoryHome) PortableRemoteObject.narrow(
          obj, IpiDocmgrFactoryHome.class );
				return rhome.create();
      }
      IpiDocmgrFactory c;
      try
      {
        c = rhome.create();
        // If this probe fails, create is retried once on the same cached home without a new
        // lookup.
        c.getResourceHome();
      }
      catch ( Exception e )
      {
        //See if cache needs to be forgotten.
        IpiDocmgrFactoryBean.clearCache();
        return rhome.create();
      }
      return c;
    }
    catch( Exception e )
    {
      // Reached by any failure above, including the first lookup; on a second failure the first
      // exception e is wrapped, not e2.
      InitialContext ic2 = null;
      try
      {
        ic2 = new InitialContext();
        Object obj = ic2.lookup( "ejb/IpiDocmgrFactoryRemote" );
        rhome = (IpiDocmgrFactoryHome) PortableRemoteObject.narrow(
          obj, IpiDocmgrFactoryHome.class );
        return rhome.create();
			}
      catch ( Exception e2 )
      {
        throw new FactoryException( e );
      }
      finally
      {
        if ( ic2 != null )
        {
          try 
          { 
            ic2.close(); 
          }
          catch( Exception e2 ) { };
        }
      }
    }
    finally 
    {
      if ( ic != null ) 
      {
        try 
        { 
          ic.close(); 
        }
        catch ( Exception e ) { };
      }
    }
  }
}
