/*
 * Each call looks up the DataSource at java:comp/env/jdbc/docmgr through a new InitialContext and
 * returns the connection that DBConnectionUtil obtains from it.
 */
package com.brarotro.docmgr.ejb;

import com.brarotro.tools.dbutil.DBConnectionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The docmgr database, as the resource-ref jdbc/docmgr of the calling bean names it.
 */
public final class DocmgrDataSource
{
	private DocmgrDataSource()
	{
	}

	public static Connection getConnection() throws SQLException
	{
		try
		{
			return DBConnectionUtil.getConnection(
				(DataSource) new InitialContext().lookup("java:comp/env/jdbc/docmgr"));
		}
		catch (NamingException e)
		{
			// A failed lookup surfaces as SQLException that carries only the naming error's
			// message, not the cause itself.
			throw new SQLException("Unable to find jdbc/docmgr: " + e.getMessage());
		}
	}
}
