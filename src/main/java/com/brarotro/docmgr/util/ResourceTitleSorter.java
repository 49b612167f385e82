/*
 * Orders docmgr resources by the string at title index 0, comparing either remote Resource stubs
 * or ResourceLocal objects, as chosen at construction.
 */
package com.brarotro.docmgr.util;

import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceLocal;

import java.util.Comparator;

import javax.rmi.PortableRemoteObject;

/**
 * This class provides a <i>Comparator</i> used to sort a collection of
 * resources according to their title index (index 0).
 */
public final class ResourceTitleSorter implements Comparator
{
  boolean bLocal;

  public ResourceTitleSorter(boolean local)
  {
    bLocal = local;
  }

  public int compare(Object a, Object b)
  {
    try
    {
      // Remote objects must be narrowed rather than cast.
      if (!bLocal)
      {
        Resource f1 =  (Resource) PortableRemoteObject.narrow(a, Resource.class);
        Resource f2 =  (Resource) PortableRemoteObject.narrow(b, Resource.class);
        return f1.getIndex(0).compareTo(f2.getIndex(0));
      }
      else
      {
        ResourceLocal f1 = (ResourceLocal) a;
        ResourceLocal f2 = (ResourceLocal) b;
        return f1.getIndex(0).compareTo(f2.getIndex(0));
      }
    }
    catch(Exception e)
    {
      // Comparator cannot throw checked exceptions, so any failure, including a null title,
      // becomes a RuntimeException carrying only the message.
      throw new RuntimeException("Exception in compare: " + e.getMessage());
    }
  }
}
