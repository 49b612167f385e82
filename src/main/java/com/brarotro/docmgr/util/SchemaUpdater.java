package com.brarotro.docmgr.util;

import com.brarotro.tools.dbutil.DBConnectionUtil;
import com.brarotro.tools.perf.Monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * Responsible for determining whether an update to the database schema is needed, and
 * doing the schema update if needed.  When the configuration changes to
 * require more index columns, those additional columns must be added to the schema.
 */
public final class SchemaUpdater {
  private static Category log = Category.getInstance(SchemaUpdater.class);
  private static String DB_JNDI_NAME = "java:comp/env/jdbc/docmgr";

  private String dbName;


  /**
   * jndiName replaces the default java:comp/env/jdbc/docmgr data source.
   */
  public SchemaUpdater(String jndiName) { dbName = jndiName; }
  public SchemaUpdater() { dbName = DB_JNDI_NAME; }


  /**
   * Returns the highest N among INDEXn columns, or -1 if there are none. Numbering starts at 0, so
   * INDEX0 and INDEX1 give 1. A column starting with INDEX but not followed by digits makes
   * parseInt throw.
   */
  public int getIndexNumFromSchema() throws Exception {
    Connection con = getConnection();
    int highestNum = -1;
    try {
      List columns = getColumns();
      Iterator i = columns.iterator();
      while(i.hasNext()) {
        String colName = ( (String)i.next()).toUpperCase();
        if(colName.startsWith("INDEX")) {
          // Skips the five letters of "INDEX"; "INDEX12" gives 12.
          int idxNum = Integer.parseInt(colName.substring(5));
          if(idxNum > highestNum)
            highestNum = idxNum;
        }
      }
    } finally {
      con.close();
    }
    log.debug("Database has " + highestNum + " index cols.");
    return highestNum;

  }

  /**
   * Returns true if an update is needed to the schema to correct for the def indicating
   * more indicies are needed to support the new config.xml changes.  This is a trivial
   * task to compare the max number of indexes required my the config.xml changes with the
   * number already in the schema.
   *
   * Schema already had two index cols, config.xml requires 3 index cols, so the schema needs an
   * update
   * @throws Exception
   * @return boolean
   */
  public boolean checkForUpdates(int maxIndex) throws Exception {
    // maxIndex is a count while the schema value is a zero-based number. With INDEX0..INDEX1 the
    // schema gives 1, so requiring 3 means 3 > 2 and an update is needed.
    return (maxIndex > getIndexNumFromSchema() + 1);
  }


  /**
   * Expects a Map of entity type names to EntityType value objects.
   * Adds the missing index columns to the schema and backfills each new column: rows of entity types
   * that require the index get 'Temporary_Value', all others get a blank value.  'Temporary_Value'
   * is a special signal whereby the filter code will know that a user has changed the corresponding entity def
   * to require this index.
   *
   * When a user steps in to edit a document whose db contains Temporary_Value in active index cols, a special message will appear
   * indicating that they need to fill in all required values.
   *
   * @param maxIndex integer
   * @param etypes Map
   * @throws Exception
   */
  public void updateIndexSchema(int maxIndex, Map etypes) throws Exception {
    // Pre-increment starts one past the highest existing column. With highest 1 and maxIndex 3,
    // only INDEX2 is added. With no index columns (-1), adding starts at INDEX0.
    int idxCount = getIndexNumFromSchema();
    while(++idxCount < maxIndex) {
        log.debug("adding column: " + idxCount);
        String newCol = "INDEX" + idxCount;

        // ALTER TABLE cannot bind a column name, so it is concatenated from the counter.
        String sql = "ALTER TABLE DOCMGR_RESOURCE ADD " + newCol
            + " VARCHAR(150) NULL";
        log.debug("Executing sql : " + sql);

        Connection con = getConnection();
        PreparedStatement stmt = null;
        Monitor.MonitorStop monitor = Monitor.start("SchemaUpdater.updateIndexSchema", "jdbc");
        try {
          stmt = con.prepareCall(sql);
          int changes = stmt.executeUpdate();
          if(changes == -1) {
            throw new SQLException("Schema update failed, for unknown reason.");
          }
        } finally {
          DBConnectionUtil.closeConnection(con, stmt, null, log);
          monitor.stop();
        }
        // Each column is added and backfilled before the next one. A failure leaves the earlier
        // columns added and filled.
        backfillData(idxCount, etypes);
    }
  }

  private void backfillData(int index, Map etypes) throws Exception {
   Connection con = getConnection();
   PreparedStatement stmt = null;
   Monitor.MonitorStop monitor = Monitor.start("SchemaUpdater.backfillData", "jdbc");
   try {
      Iterator i = etypes.keySet().iterator();
      while(i.hasNext()) {
        String typeName = (String) i.next();
        EntityType et = (EntityType) etypes.get(typeName);
        Boolean isReq = null;
        String sql = null;
        String colName = "INDEX" + index;
        // An indexRequired list shorter than the index counts as not required.
        try {
          isReq = (Boolean) et.indexRequired.get(index);
        } catch (IndexOutOfBoundsException e) {
          isReq = Boolean.FALSE;
        }
        // Required columns get the 'Temporary_Value' marker; all others get a single space.
        if(isReq.booleanValue()) {
          sql = "UPDATE DOCMGR_RESOURCE SET DOCMGR_RESOURCE." + colName + "= 'Temporary_Value' WHERE " +
                  "ENTITYTYPE = ?";
        } else {
          sql = "UPDATE DOCMGR_RESOURCE SET DOCMGR_RESOURCE." + colName + "= ' ' WHERE " +
                  "ENTITYTYPE = ?";
        }
        log.debug("Executing sql: " + sql);
        if (stmt != null) stmt.close();
        stmt = con.prepareStatement(sql);
        stmt.setString(1, typeName);
        int changes = stmt.executeUpdate();
        if(changes == -1) {
          throw new SQLException("Schema update failed, for unknown reason.");
        }
      }
  } finally {
     DBConnectionUtil.closeConnection(con, stmt, null, log);
   monitor.stop();
      }
  }

  private List getColumns() throws Exception {
        Connection con = getConnection();
        List cols = new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;
    Monitor.MonitorStop monitor = Monitor.start("SchemaUpdater.getColumns", "jdbc");
    try {
      // Only the column metadata is needed, not the rows
      String sql = "SELECT * FROM DOCMGR_RESOURCE WHERE ID=0";
      stmt = con.prepareCall(sql);
      rs = stmt.executeQuery();
      ResultSetMetaData rsMetaData = rs.getMetaData();
      int columnCount = rsMetaData.getColumnCount();
      for (int i = 1; i <= columnCount; i++) {
        String columnName = rsMetaData.getColumnName(i);
        cols.add(columnName);
      }
    } catch(SQLException e) {
      log.warn("Exception in getColumns: " + e);
      throw new Exception(e.toString());
    } finally {
          DBConnectionUtil.closeConnection(con, stmt, rs, null);
      monitor.stop();
    }
    return cols;
  }

  /**
   * Looks up the DataSource on every call. Failures closing the InitialContext are ignored; the
   * caller must close the connection.
   */
  private Connection getConnection() throws Exception {
    InitialContext ic = null;
      Connection con = null;
    Monitor.MonitorStop monitor = Monitor.start("SchemaUpdater.getConnection", "jdbc");
    try {
        ic = new InitialContext();
        DataSource ds = (DataSource) ic.lookup(dbName);
        con = DBConnectionUtil.getConnection(ds);
    } finally {
        if (ic != null) {
            try {
            ic.close();
            } catch (Exception ignore) {}
        }
      monitor.stop();
    }
        return con;
    }

}
