package com.brarotro.docmgr.local;

import javax.ejb.EJBLocalHome;

/**
 * Local home of a bean that this code does not hold; the factory answers null for it.
 */
public interface ResourceFileTextHome extends EJBLocalHome
{
}
