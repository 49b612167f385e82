/*
 * Recreates DOCMGR_RESOURCE with a single index column and three rows, then runs SchemaUpdater on
 * the same data source. It reports the highest INDEXn number, says whether a requested count needs
 * new columns, and adds those columns.
 */
package com.brarotro.docmgr.util;

import static org.junit.Assert.*;

import com.brarotro.docmgr.TestServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Test;

/** Index columns added past the highest INDEXn, each backfilled by its entity type's required flag. */
public class SchemaUpdaterTest
{
	@Test
	public void addsMissingIndexColumnsWithBackfill() throws Exception
	{
		TestServer.boot();
		String ds = "openejb:Resource/schemaTest";
		Connection con = ((DataSource) new InitialContext().lookup(ds)).getConnection();
		try
		{
			Statement st = con.createStatement();
			// The table is dropped first, so each run starts from the same one-column table.
			st.execute("DROP TABLE DOCMGR_RESOURCE IF EXISTS");
			st.execute("CREATE TABLE DOCMGR_RESOURCE (ID INTEGER, ENTITYTYPE VARCHAR(100), INDEX0 VARCHAR(150))");
			st.execute("INSERT INTO DOCMGR_RESOURCE VALUES (1, 'A', 'k'), (2, 'B', 'k'), (3, 'C', 'k')");
			SchemaUpdater su = new SchemaUpdater(ds);
			// Only INDEX0 exists, so the highest number is 0; a count of 1 is already met and a
			// count of 2 needs INDEX1.
			assertEquals(0, su.getIndexNumFromSchema());
			assertFalse(su.checkForUpdates(1));
			assertTrue(su.checkForUpdates(2));

			EntityType a = new EntityType();
			a.indexRequired.addAll(Arrays.asList(Boolean.TRUE, Boolean.FALSE));
			EntityType b = new EntityType();
			b.indexRequired.addAll(Arrays.asList(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE));
			HashMap types = new HashMap();
			types.put("A", a);
			types.put("B", b);
			// A count of 3 adds INDEX1 and INDEX2, after which the highest number is 2 and a count
			// of 3 needs nothing.
			su.updateIndexSchema(3, types);
			assertEquals(2, su.getIndexNumFromSchema());
			assertFalse(su.checkForUpdates(3));

			ResultSet rs = st.executeQuery("SELECT INDEX0, INDEX1, INDEX2 FROM DOCMGR_RESOURCE ORDER BY ID");
			String rows = "";
			while (rs.next())
			{
				rows += rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3) + ";";
			}
			// Row A: index 1 is FALSE and index 2 has no flag, so both get a space. Row B: both
			// are TRUE and get Temporary_Value. Row C's type is not in the map, so both stay null.
			assertEquals("k, , ;k,Temporary_Value,Temporary_Value;k,null,null;", rows);
		}
		finally
		{
			// Closed in finally, so a failed assertion does not leave the connection open.
			con.close();
		}
	}
}
