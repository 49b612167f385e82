package com.brarotro.tools.dbutil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * Gets connections from a DataSource and closes JDBC objects quietly.
 */
public final class DBConnectionUtil
{
	private DBConnectionUtil()
	{
	}

	public static Connection getConnection(DataSource ds) throws SQLException
	{
		return ds.getConnection();
	}

	/**
	 * Closes the result set, the statement and the connection, each when not null. A failure is
	 * logged to log when it is given, and does not stop the others from closing.
	 */
	public static void closeConnection(Connection con, Statement stmt, ResultSet rs, Category log)
	{
		try
		{
			if (rs != null) rs.close();
		}
		catch (SQLException e)
		{
			if (log != null) log.warn("Unable to close result set: " + e.getMessage());
		}
		try
		{
			if (stmt != null) stmt.close();
		}
		catch (SQLException e)
		{
			if (log != null) log.warn("Unable to close statement: " + e.getMessage());
		}
		try
		{
			if (con != null) con.close();
		}
		catch (SQLException e)
		{
			if (log != null) log.warn("Unable to close connection: " + e.getMessage());
		}
	}
}
