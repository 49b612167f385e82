/*
 * Checks PublisherResource's list helper and its setData. setAtGrowArrayList pads a list with a
 * filler up to the target position before it sets the value. setData copies the setter values into
 * the private rdata, fills unset index and field slots with empty strings, and falls back to admin
 * as creator.
 */
package com.brarotro.publisher;

import static org.junit.Assert.*;

import com.brarotro.docmgr.util.ResourceData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The grown index and field lists, and setData's copy into the ResourceData. */
public class PublisherResourceTest
{
	@Test
	public void setAtGrowArrayListPadsAndRefusesNegativeIndex() throws Exception
	{
		PublisherResource pr = new PublisherResource();
		ArrayList l = new ArrayList(Arrays.asList("a", "b"));
		// Size 2 and target 4: fillers go in at 2 and 3, then v at 4, and the same list comes
		// back.
		assertSame(l, pr.setAtGrowArrayList(4, "v", l, "-"));
		assertEquals(Arrays.asList("a", "b", "-", "-", "v"), l);
		// A position inside the list is replaced in place, with no growth.
		pr.setAtGrowArrayList(0, "z", l, "-");
		assertEquals(Arrays.asList("z", "b", "-", "-", "v"), l);
		try
		{
			pr.setAtGrowArrayList(-1, "n", l, "-");
			fail();
		}
		catch (PublishException e)
		{
		}
	}

	@Test
	public void setDataCopiesIntoResourceData() throws Exception
	{
		PublisherResource pr = new PublisherResource();
		pr.setIndex(2, "x");
		// Unlike setAtGrowArrayList, a negative index here is dropped, not thrown.
		pr.setIndex(-1, "dropped");
		pr.setField(1, "f");
		pr.setEntityType("Order");
		pr.setResType(2);
		pr.setResId(5);
		pr.setParId(4);
		pr.setUrl("u");
		pr.setVisible(false);
		pr.setData();
		Field f = PublisherResource.class.getDeclaredField("rdata");
		f.setAccessible(true);
		ResourceData d = (ResourceData) f.get(pr);
		// The slots before x and before f come out as empty strings.
		assertEquals(Arrays.asList("", "", "x"), Arrays.asList(d.index));
		assertEquals(Arrays.asList("", "f"), Arrays.asList(d.fields));
		// With no creator set, the creator is admin.
		assertEquals("Order 2 5 4 u false admin", d.entityType + " " + d.resourceType + " " + d.id + " "
			+ d.parentId + " " + d.url + " " + d.visible + " " + d.createdBy);
		pr.setCreatedBy("bob");
		pr.setData();
		assertEquals("bob", d.createdBy);
		// An empty creator also falls back to admin, and d is the same object rewritten each time,
		// not replaced.
		pr.setCreatedBy("");
		pr.setData();
		assertEquals("admin", d.createdBy);
	}
}
