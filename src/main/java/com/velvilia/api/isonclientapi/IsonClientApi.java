/*
 * Keeps, for each Eclipse project, a database table of config files checked out from the
 * publishing server, and joins that table with server queries to work out lock state and fetch
 * file contents. getApi caches one instance per project name in a static map. The constructor
 * creates the table and index when absent and prepares reusable statements on the database
 * connection, which live as long as the instance; deleteApi shuts the database down and drops the
 * instance. getLockState combines the local row with the server's lock flag. getConfigFromServer
 * acts on that state: it either checks the file out and inserts a row, or only downloads it, then
 * writes the text to the local path. HandleError settles the ERROR state by comparing revisions
 * and deleting the local row.
 */
package com.velvilia.api.isonclientapi;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.exception.ConfigManagerCheckoutException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsonClientApi
{
  /**
   * Checked exception that both getApi overloads declare; it has no fields or message of its own.
   */
  public static class NoServerException extends Exception
  {
    private static final long serialVersionUID = -5432268837011214288L;
  }
  
  private static final String CONFIG_TABLE_NAME = "ISON_CONFIG_FILES";
  /**
   * Column names of the config table. The INSERT has no column list, so the declaration order
   * here, in CREATE_TABLE_ISON and in setStatementByConfigFileInfo must stay the same.
   */
  private enum CONFIG_TABLE_ATTRIBUTES {
    FILE_NAME("FILE_NAME"),
    REPOSITORY_PATH("REPOSITORY_PATH"),
    REVISION("REVISION"),
    PLUGIN_NAME("PLUGIN_NAME"),
    CLIENT("CLIENT"),
    CHANGED("CHANGED");
    
    public final String columnName;
    
    CONFIG_TABLE_ATTRIBUTES(String name) {
      columnName = name;
    }
    
  }
  
  /**
   * REPOSITORY_PATH is the primary key, so there is at most one row per repository path, and
   * inserting a path that already exists raises an SQLException. CHANGED is an INT holding 0 or 1
   * and is read and written through JDBC's boolean accessors.
   */
  private static final String CREATE_TABLE_ISON =
      "CREATE TABLE " + CONFIG_TABLE_NAME + " (\n\t" +
      CONFIG_TABLE_ATTRIBUTES.FILE_NAME.columnName + " VARCHAR(255) DEFAULT '',\n\t" +
      CONFIG_TABLE_ATTRIBUTES.REPOSITORY_PATH.columnName + " VARCHAR(1023) PRIMARY KEY,\n\t" +
      CONFIG_TABLE_ATTRIBUTES.REVISION.columnName + " VARCHAR(20) DEFAULT '',\n\t" +
      CONFIG_TABLE_ATTRIBUTES.PLUGIN_NAME.columnName + " VARCHAR(255) DEFAULT '',\n\t" +
      CONFIG_TABLE_ATTRIBUTES.CLIENT.columnName + " VARCHAR(255) DEFAULT '',\n\t" +
      CONFIG_TABLE_ATTRIBUTES.CHANGED.columnName + " INT DEFAULT 0,\n" +
      ");";
  
  /**
   * Both this and the table creation are run by createTable, which ignores the "already exists"
   * state, so a repeated start leaves the existing index in place.
   */
  private static final String CREATE_INDEX_ON_REPOSITORY_PATH = "CREATE INDEX IDXID ON " +
                                                                CONFIG_TABLE_NAME + "(" +
                                                                CONFIG_TABLE_ATTRIBUTES.REPOSITORY_PATH.columnName +
                                                                ");";
  
  private static final String SELECT_ALL_CONFIGS = "SELECT * FROM " + CONFIG_TABLE_NAME + ";";
  
  private static final String SELECT_CONFIG_BY_REPOSITORY_PATH = "SELECT * FROM " + CONFIG_TABLE_NAME +
                                                                 " WHERE " +
                                                                 CONFIG_TABLE_ATTRIBUTES.REPOSITORY_PATH.columnName +
                                                                 " = ?;";
  
  /**
   * The single parameter is a LIKE pattern and the caller must supply the wildcards. For example
   * "a/%" matches every changed row whose path starts with "a/".
   */
  private static final String SELECT_CHANGED_CONFIGS = "SELECT * FROM " + CONFIG_TABLE_NAME +
                                                       " WHERE " +
                                                       CONFIG_TABLE_ATTRIBUTES.CHANGED.columnName +
                                                       "=1 AND " +
                                                       CONFIG_TABLE_ATTRIBUTES.REPOSITORY_PATH.columnName +
                                                       " LIKE ?;";
  
  /**
   * Values are positional, so setStatementByConfigFileInfo must bind them in table column order:
   * name, path, revision, plugin, client, changed.
   */
  private static final String INSERT_CONFIG = "INSERT INTO " + CONFIG_TABLE_NAME + " VALUES " + 
                                              "(?, ?, ?, ?, ?, ?);";
  
  /**
   * JDBC parameters cannot stand for a column name, so the <COLUMN_NAME> token is replaced by
   * plain text substitution before the statement is prepared.
   */
  private static final String UPDATE_CONFIG_COLUMN_BY_REPOSITORY_PATH = "UPDATE " + CONFIG_TABLE_NAME +
                                                                        " SET <COLUMN_NAME> = ?" +
                                                                        " WHERE " + 
                                                                        CONFIG_TABLE_ATTRIBUTES.REPOSITORY_PATH.columnName +
                                                                        " = ?;";
  
  private static final String DELETE_CONFIG_BY_REPOSITORY_PATH = "DELETE FROM " + CONFIG_TABLE_NAME +
                                                                 " WHERE " +
                                                                 CONFIG_TABLE_ATTRIBUTES.REPOSITORY_PATH.columnName +
                                                                 " = ?;";
  
  private static final String DELETE_ALL_CONFIGS = "DELETE FROM " + CONFIG_TABLE_NAME + ";";
  
  /**
   * One instance per Eclipse project name. Only the static synchronized getApi and deleteApi read
   * or change it, and an entry leaves the map only through deleteApi.
   */
  private final static Map<String, IsonClientApi> createdConnections = new HashMap<>();
  
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  
  /**
   * These statements are prepared once and reused, so their bound parameters are shared between
   * callers. That is why the instance methods that bind and run them are synchronized.
   */
  private final IsonDataBase dataBase;
  private final PreparedStatement selectAllConfigsStatement;
  private final PreparedStatement selectConfigByRepositoryPathStatement;
  private final PreparedStatement selectChangedConfigs;
  private final PreparedStatement insertConfigStatement;
  private final PreparedStatement deleteConfigByRepositoryPathStatement;
  private final PreparedStatement deleteAllConfigsStatement;
  private String eclipseProjectName;
  
  /**
   * createTable runs first, so the statements below are prepared against a table that already
   * exists. Any SQLException escapes, and getApi then never stores the instance.
   */
  private IsonClientApi(String eclipseProjectName, IsonDataBase dataBase) throws SQLException {
    this.dataBase = dataBase;
    this.eclipseProjectName = eclipseProjectName;
    Connection connection = dataBase.getConnection();
    createTable();
    
    selectAllConfigsStatement = connection.prepareStatement(SELECT_ALL_CONFIGS);
    selectConfigByRepositoryPathStatement = connection.prepareStatement(SELECT_CONFIG_BY_REPOSITORY_PATH);
    selectChangedConfigs = connection.prepareStatement(SELECT_CHANGED_CONFIGS);
    insertConfigStatement = connection.prepareStatement(INSERT_CONFIG);
    deleteConfigByRepositoryPathStatement = connection.prepareStatement(DELETE_CONFIG_BY_REPOSITORY_PATH);
    deleteAllConfigsStatement = connection.prepareStatement(DELETE_ALL_CONFIGS);
  }

  /**
   * Same as the two-argument form with an attempt number of 0.
   */
  public static IsonClientApi getApi(String eclipseProjectName) throws SQLException,
                                                                       NoServerException {
    return getApi(eclipseProjectName, 0);
  }
  
  /**
   * Returns the cached instance whatever the attempt number is; the number only reaches
   * IsonDataBase.getDataBase when a new instance is built. If building fails, nothing is stored,
   * so the next call tries again.
   */
  public synchronized static IsonClientApi getApi(String eclipseProjectName, int attemptingToCreateNumber) throws SQLException,
                                                                                                     NoServerException {
    if (createdConnections.containsKey(eclipseProjectName)) {
      return createdConnections.get(eclipseProjectName);
    }
    
    IsonDataBase isonDataBase = IsonDataBase.getDataBase(eclipseProjectName, attemptingToCreateNumber);
    IsonClientApi result = new IsonClientApi(eclipseProjectName, isonDataBase);
    createdConnections.put(eclipseProjectName, result);
    return result;
  }
  
  /**
   * Unknown names are ignored. The entry is removed before shutdown, so a failed SHUTDOWN is only
   * logged: close still runs, and the next getApi builds a fresh instance.
   */
  public synchronized static void deleteApi(String eclipseProjectName) {
    if (!createdConnections.containsKey(eclipseProjectName)) {
      return;
    }
    
    IsonClientApi isonClientApi = createdConnections.get(eclipseProjectName);
    createdConnections.remove(eclipseProjectName);
    
    try {
      isonClientApi.dataBase.getConnection().prepareStatement("SHUTDOWN").execute();
    } catch (SQLException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    
    isonClientApi.dataBase.close();
  }
  
  /**
   * SQL state "42504" is treated as "already exists" and swallowed, which lets this run against a
   * database that persisted from an earlier session. Every other SQLException is rethrown to the
   * constructor.
   */
  private synchronized void createTable() throws SQLException {
    Connection connection = dataBase.getConnection();
    
    try (PreparedStatement statement = connection.prepareStatement(CREATE_TABLE_ISON)) {
      statement.execute();
    } catch (SQLException e) {
      if (e.getSQLState().equals("42504")) {  // table "ISON_CONFIG_FILES" allready exists
        // do nothing
      } else {
        throw e;
      }
    }
    
    try (PreparedStatement statement = connection.prepareStatement(CREATE_INDEX_ON_REPOSITORY_PATH)) {
      statement.execute();
    } catch (SQLException e) {
      if (e.getSQLState().equals("42504")) {  // Index "IDXID" allready exists
        // do nothing
      } else {
        throw e;
      }
    }
  }
  
  /**
   * The name comes from the database object, not from the eclipseProjectName field.
   */
  public String getProjectName() {
    return dataBase.getProjectName();
  }
  
  /**
   * Reads every row through the shared statement. An empty table gives an empty list, not null.
   */
  public synchronized List<IsonFileInfo> getConfigFileInfos() throws SQLException {
    List<IsonFileInfo> isonFileInfoList = new ArrayList<>();
    
    try (ResultSet rs = selectAllConfigsStatement.executeQuery()) {
      while (rs.next()) {
        IsonFileInfo isonFileInfo = getConfigFileInfoFromResultSet(rs);
        isonFileInfoList.add(isonFileInfo);
      }
    }
    
    return isonFileInfoList;
  }
  
  /**
   * Returns null when no row matches. isLockedLocally, getLockState and HandleError treat that
   * null as "not checked out here".
   */
  public synchronized IsonFileInfo getConfigFileInfoByRepositoryPath(String repositoryPath) throws SQLException {
    selectConfigByRepositoryPathStatement.setString(1, repositoryPath);
    
    IsonFileInfo isonFileInfo = null;
    
    try (ResultSet rs = selectConfigByRepositoryPathStatement.executeQuery()) {
      if (rs.next()) {
        isonFileInfo = getConfigFileInfoFromResultSet(rs);
        isonFileInfo.setEclipseProjectName(getProjectName());
      } else {
        logger.trace("missing key {}", repositoryPath);
      }
    }
    
    return isonFileInfo;
  }
  
  /**
   * Returns false both when the row is unchanged and when there is no row at all, so a false
   * result does not prove the row exists.
   */
  public synchronized boolean isChanged(String repositoryPath) throws SQLException {
    selectConfigByRepositoryPathStatement.setString(1, repositoryPath);
    
    boolean changed = false;
    
    try (ResultSet rs = selectConfigByRepositoryPathStatement.executeQuery()) {
      if (rs.next()) {
        changed = rs.getBoolean(CONFIG_TABLE_ATTRIBUTES.CHANGED.columnName);
      } else {
        logger.trace("missing key {}", repositoryPath);
      }
    }
    
    return changed;
  }
  
  /**
   * Same query as the one-argument form, but each result gets the caller's project name rather
   * than only the one from getProjectName.
   */
  public synchronized List<IsonFileInfo> getChangedConfigs(String repositoryPathPattern, String eclipseProjectName) throws SQLException {
    selectChangedConfigs.setString(1, repositoryPathPattern);
    
    List<IsonFileInfo> isonFileInfoList = new ArrayList<>();
    
    try (ResultSet rs = selectChangedConfigs.executeQuery()) {
      while (rs.next()) {
        IsonFileInfo isonFileInfo = getConfigFileInfoFromResultSet(rs);
        isonFileInfo.setEclipseProjectName(eclipseProjectName);
        isonFileInfoList.add(isonFileInfo);
      }
    }
    
    return isonFileInfoList;
  }
  
  public synchronized List<IsonFileInfo> getChangedConfigs(String repositoryPathPattern) throws SQLException {
    selectChangedConfigs.setString(1, repositoryPathPattern);
    
    List<IsonFileInfo> isonFileInfoList = new ArrayList<>();
    
    try (ResultSet rs = selectChangedConfigs.executeQuery()) {
      while (rs.next()) {
        IsonFileInfo isonFileInfo = getConfigFileInfoFromResultSet(rs);
        isonFileInfoList.add(isonFileInfo);
      }
    }
    
    return isonFileInfoList;
  }
  
  /**
   * Columns are read by name, so their position in the result set does not matter. The object
   * comes from IsonFileInfo.getSharedInstance keyed by name, path and project, and the other four
   * columns are then written onto it with setters.
   */
  private synchronized IsonFileInfo getConfigFileInfoFromResultSet(ResultSet rs) throws SQLException {
    String name = rs.getString(CONFIG_TABLE_ATTRIBUTES.FILE_NAME.columnName);
    String repositoryPath = rs.getString(CONFIG_TABLE_ATTRIBUTES.REPOSITORY_PATH.columnName);
    IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(name, repositoryPath, getProjectName());
    
    isonFileInfo.setRevision(rs.getString(CONFIG_TABLE_ATTRIBUTES.REVISION.columnName));
    isonFileInfo.setPluginName(rs.getString(CONFIG_TABLE_ATTRIBUTES.PLUGIN_NAME.columnName));
    isonFileInfo.setClientName(rs.getString(CONFIG_TABLE_ATTRIBUTES.CLIENT.columnName));
    isonFileInfo.setChanged(rs.getBoolean(CONFIG_TABLE_ATTRIBUTES.CHANGED.columnName));
    
    return isonFileInfo;
  }
  
  /**
   * JDBC parameter indices are 1-based, and setStatementByConfigFileInfo draws each index from
   * num, so the counter starts at 1. A path that is already stored breaks the primary key and
   * throws.
   */
  public synchronized void insertConfigInfo(IsonFileInfo isonFileInfo) throws SQLException {
    IsonDataBase.Numerator num = new IsonDataBase.Numerator(1);
    
    setStatementByConfigFileInfo(insertConfigStatement, isonFileInfo, num, true);
    
    insertConfigStatement.execute();
  }
  
  /**
   * The six bindings follow the table column order, because INSERT_CONFIG lists no columns.
   */
  private void setStatementByConfigFileInfo(PreparedStatement statement, IsonFileInfo isonFileInfo, IsonDataBase.Numerator num, boolean insert) throws SQLException {
    statement.setString(num.get(), isonFileInfo.getFileName());
    statement.setString(num.get(), isonFileInfo.getRepositoryPath());
    statement.setString(num.get(), isonFileInfo.getRevision());
    statement.setString(num.get(), isonFileInfo.getPluginName());
    statement.setString(num.get(), isonFileInfo.getClientName());
    statement.setBoolean(num.get(), isonFileInfo.isChanged());
  }
  
  /**
   * Not synchronized itself; updateConfig is. If no row has this path, the UPDATE changes zero
   * rows and raises no error.
   */
  public void updateConfigChanged(String repositoryPath, boolean changed) throws SQLException {
    updateConfig(repositoryPath, CONFIG_TABLE_ATTRIBUTES.CHANGED.columnName, changed);
  }
  
  /**
   * A new statement is prepared on each call because the column name is part of the SQL text. It
   * is closed by try-with-resources, unlike the cached statements.
   */
  private synchronized void updateConfig(String repositoryPath, String attribute, boolean value) throws SQLException {
    String operation = generateColumnUpdateByRepositoryPathOperation(attribute);
    try (PreparedStatement statement = dataBase.getConnection().prepareStatement(operation)) {
      statement.setBoolean(1, value);
      statement.setString(2, repositoryPath);
      statement.execute();
    }
  }
  
  /**
   * For "CHANGED" this yields "UPDATE ISON_CONFIG_FILES SET CHANGED = ? WHERE REPOSITORY_PATH =
   * ?;". The attribute is pasted in as raw text, so only enum column names should be passed.
   */
  private static String generateColumnUpdateByRepositoryPathOperation(String attribute) {
    String result = UPDATE_CONFIG_COLUMN_BY_REPOSITORY_PATH.replace("<COLUMN_NAME>", attribute);
    return result;
  }
  
  /**
   * Deleting a path that has no row changes nothing and does not throw.
   */
  public synchronized void deleteConfigInfoByRepositoryPath(String repositoryPath) throws SQLException {
    deleteConfigByRepositoryPathStatement.setString(1, repositoryPath);
    deleteConfigByRepositoryPathStatement.execute();
  }
  
  public synchronized void deleteAllConfigs() throws SQLException {
    deleteAllConfigsStatement.execute();
  }
  
  /**
   * Turns a local path into a path relative to the project. Example with workspace "C:\ws" and
   * project "Proj": "C:\ws\Proj\cfg\a.xml" becomes "C:/ws/Proj/cfg/a.xml", then "/Proj/cfg/a.xml",
   * then "Proj/cfg/a.xml", then "/cfg/a.xml", and finally "cfg/a.xml". Input equal to the project
   * name gives "". A path outside the workspace only loses a leading slash and the project
   * segment.
   */
  public String prepareConfigFilePath(String configFilePath) {
    String workspacePath = EclipseGetters.getWorkspacePath().replace("\\", "/");
    String projectName = getProjectName();
    
    configFilePath = configFilePath.replace("\\", "/");

    if (configFilePath.startsWith(workspacePath)) {
      configFilePath = configFilePath.substring(workspacePath.length());
    }
    
    if (configFilePath.startsWith("/")) {
      configFilePath = configFilePath.substring(1);
    }
    
    // This checks the project name against the whole first path segment.
    if (configFilePath.startsWith(projectName + "/") || configFilePath.equals(projectName)) {
      configFilePath = configFilePath.substring(projectName.length());
    }
    
    if (configFilePath.startsWith("/")) {
      configFilePath = configFilePath.substring(1);
    }
    
    return configFilePath;
  }
  
  /**
   * True when the file is locked by this client or on the server. ERROR and UNLOCKED count as not
   * locked.
   */
  public boolean isLocked(String absloutePath) {
    IsonDataBase.LOCK_STATE lockState = getLockState(absloutePath);
    
    return isLocked(lockState);
  }
  
  /**
   * True when this client holds the lock or nobody does. A server lock held elsewhere and ERROR
   * both give false.
   */
  public boolean isAccessible(String absolutePath) {
    IsonDataBase.LOCK_STATE lockState = getLockState(absolutePath);
    
    return isAccessible(lockState);
  }
  
  public static boolean isLocked(IsonDataBase.LOCK_STATE lockState) {
    return (lockState == IsonDataBase.LOCK_STATE.LOCKED_LOCALLY) ||
           (lockState == IsonDataBase.LOCK_STATE.LOCKED_ON_SERVER);
  }
  
  public static boolean isAccessible(IsonDataBase.LOCK_STATE lockState) {
    return (lockState == IsonDataBase.LOCK_STATE.LOCKED_LOCALLY) ||
           (lockState == IsonDataBase.LOCK_STATE.UNLOCKED);
  }

  /**
   * Checks only the local table; the server is not asked.
   */
  public boolean isLockedLocally(String repositoryPath) throws SQLException {
    return (getConfigFileInfoByRepositoryPath(repositoryPath) != null);
  }
  
  /**
   * lockedOnServer starts as true, so a server failure that is only logged still counts as locked.
   * The file then comes out as LOCKED_LOCALLY if a local row exists and LOCKED_ON_SERVER if not. A
   * database read error, or the server reporting the file missing, returns ERROR at once.
   */
  public IsonDataBase.LOCK_STATE getLockState(String repositoryPath) {
    boolean lockedLocally = false;
    boolean lockedOnServer = true;
    
    try {
      lockedLocally = (getConfigFileInfoByRepositoryPath(repositoryPath) != null);
    } catch (SQLException e) {
      IsonDialogs.showInformation(Messages.IsonClientApi_DatabaseErrorMessageTitle,
                                  Messages.IsonClientApi_DatabaseReadErrorMessage);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return IsonDataBase.LOCK_STATE.ERROR;
    }
    
    try {
      lockedOnServer = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().isLocked(repositoryPath);
    } catch (IsonClientNotConnectedException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    catch (WebServiceFaultException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    catch (DocumentManagerException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    catch (IsonFileNotExist e) {
      IsonDialogs.showInformation(Messages.IsonClientApi_ServerErrorMessageTitle,
                                  Messages.IsonClientApi_ServerFileNotExistsErrorMessage);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return IsonDataBase.LOCK_STATE.ERROR;
    } catch (Exception e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    
    
    // Four cases: server locked with a local row gives LOCKED_LOCALLY, server locked without one
    // gives LOCKED_ON_SERVER, a local row the server no longer backs gives ERROR, and neither
    // gives UNLOCKED.
    if (lockedOnServer) {
      if (lockedLocally) {
        return IsonDataBase.LOCK_STATE.LOCKED_LOCALLY;
      } else {
        return IsonDataBase.LOCK_STATE.LOCKED_ON_SERVER;
      }
    } else {
      if (lockedLocally) {
        return IsonDataBase.LOCK_STATE.ERROR;
      } else {
        return IsonDataBase.LOCK_STATE.UNLOCKED;
      }
    }
  }
  
  /**
   * Returns true once the file content is on disk, or at once when this client already holds the
   * lock. When lock is true, the file is also checked out and recorded in the table.
   */
  public boolean getConfigFromServer(String repositoryPath, boolean lock) {
    IsonFileInfo isonFileInfo;
    IsonDataBase.LOCK_STATE lockState = getLockState(repositoryPath);
    
    // When HandleError succeeds it has deleted the local row, and lockState is still ERROR. That
    // matches neither check below, so the method falls through to a fresh download or checkout.
    if (lockState == IsonDataBase.LOCK_STATE.ERROR) {
      if (!HandleError(repositoryPath)) {
        return false;
      }
    }
    
    // Only a locking request is refused. A read-only request on a file locked elsewhere carries on
    // to the download branch.
    if ((lockState == IsonDataBase.LOCK_STATE.LOCKED_ON_SERVER) && lock ) {
      IsonDialogs.showInformation(Messages.IsonClientApi_ServerErrorMessageTitle,
                                  Messages.IsonClientApi_ServerFileIsLockedErrorMessage);
      
      ConfigStatusCache.set(makeIsonFolderInfo(repositoryPath), ConfigStatusCache.ConfigStatus.LOCKED);
      IsonTreeDecorator.refresh();
      return false;
    }
    
    // The file is already checked out here, so the local copy is kept and nothing is downloaded.
    if (lockState == IsonDataBase.LOCK_STATE.LOCKED_LOCALLY) {
      return true;
    }
    
    String config = null;
    
    // Checkout runs before the insert, so a row is only written after the server has returned the
    // content. Any checkout failure returns false before the table is touched.
    if (lock) {
      try {
        try {
          config = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().checkout(repositoryPath);
        } catch (ConfigManagerCheckoutException e) {
          IsonDialogs.showInformation(Messages.IsonClientApi_ServerErrorMessageTitle,
                                      Messages.IsonClientApi_ServerFileNotExistsErrorMessage);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          return false;
        } catch (IsonClientNotConnectedException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          return false;
        }
        catch (WebServiceFaultException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          return false;
        }
        catch (DocumentManagerException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          return false;
        }
        catch (CreateCometServer4ApiException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          return false;
        }
        catch (ProjectPropertyFileException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          IsonDialogs.showException(e);
          return false;
        }
        
        // Most failures to read properties are only logged. The row is then inserted with just the
        // path and changed=false, and its other fields keep whatever a new IsonFileInfo holds.
        ConfigFileProperties configFileProperties = null;
        
        try {
          configFileProperties = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getProperties(repositoryPath);
        } catch (IsonClientNotConnectedException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (WebServiceFaultException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (DocumentManagerException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (CreateCometServer4ApiException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (ProjectPropertyFileException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          IsonDialogs.showException(e);
          return false;
        }
        
        isonFileInfo = new IsonFileInfo();
        isonFileInfo.setRepositoryPath(repositoryPath);
        if (configFileProperties != null) {
          isonFileInfo.setRevision(configFileProperties.getRevision());
          isonFileInfo.setPluginName(configFileProperties.getPluginName());
          isonFileInfo.setClientName(configFileProperties.getClient());
        }
        isonFileInfo.setChanged(false);
        
        insertConfigInfo(isonFileInfo);
      } catch (IsonFileNotExist e) {
        IsonDialogs.showInformation(Messages.IsonClientApi_ServerErrorMessageTitle,
                                    Messages.IsonClientApi_ServerFileNotExistsErrorMessage);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      } catch (IsonFileAlreadyLocked e) {
        IsonDialogs.showInformation(Messages.IsonClientApi_ServerErrorMessageTitle,
                                    Messages.IsonClientApi_ServerFileIsLockedErrorMessage);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      } catch (SQLException e) {
        IsonDialogs.showInformation(Messages.IsonClientApi_DatabaseErrorMessageTitle,
                                    Messages.IsonClientApi_DatabaseWriteErrorMessage);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      }
      
    } else {
      // Download without locking. isRevisionOutOfSync stays true when only the API could not be
      // created. Other failures leave config null, so the method ends by returning false.
      try {
        boolean isRevisionOutOfSync = true;
        
        try {
          isRevisionOutOfSync = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().isRevisionOutOfSync(repositoryPath);
        } catch (CreateCometServer4ApiException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        
        // Any exception from isRevisionOutOfSync other than the API-creation one jumps past this
        // call to the outer catches.
        config = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getConfigFile(repositoryPath, isRevisionOutOfSync);
      } catch (IsonFileNotExist e) {
        IsonDialogs.showInformation(Messages.IsonClientApi_ServerErrorMessageTitle,
                                    Messages.IsonClientApi_ServerFileNotExistsErrorMessage);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      } catch (IsonClientNotConnectedException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch (WebServiceFaultException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch (DocumentManagerException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
      catch (CreateCometServer4ApiException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
      catch (ProjectPropertyFileException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        IsonDialogs.showException(e);
        return false;
      }
    }
    
    // The text is written to the local path computed from the repository path and project name.
    // Only a locking fetch marks the file EDITED in the status cache; a failed write returns
    // false.
    if (config != null) {
      String configFileAbsoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, getProjectName());
      
      File file = new File(configFileAbsoluteLocalPath);
      try {
        FileUtils.saveTextToFile(file, config);
      } catch (IOException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      }
      
      if (lock) {
        ConfigStatusCache.set(makeIsonFolderInfo(repositoryPath), ConfigStatusCache.ConfigStatus.EDITED);
        IsonTreeDecorator.refresh();
      }
      
      return true;
    }
    
    return false;
  }
  
  /**
   * Builds the key that ConfigStatusCache uses for this file: the project name plus the repository
   * path.
   */
  private IsonFolderInfo makeIsonFolderInfo(String repositoryPath) {
    IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
    
    isonFolderInfo.setEclipseProjectName(getProjectName());
    isonFolderInfo.setRepositoryPath(repositoryPath);
    
    return isonFolderInfo;
  }
  
  /**
   * Called when getLockState reports ERROR. If the local copy was edited and its revision differs
   * from the server's, the user picks Cancel to abort, Yes to move the local file aside first, or
   * No to go on and lose it. Whenever it does not abort, it deletes the local row and returns
   * true.
   */
  private boolean HandleError(String repositoryPath) {
    IsonFileInfo isonFileInfo = null;
    ConfigFileProperties configFileProperties = null;
    
    try {
      isonFileInfo = getConfigFileInfoByRepositoryPath(repositoryPath);
      configFileProperties = null;
    } catch (SQLException e) {
      IsonDialogs.showInformation(Messages.IsonClientApi_DatabaseErrorMessageTitle,
                                  Messages.IsonClientApi_DatabaseReadErrorMessage);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return false;
    }
    
    // Without the server's properties the conflict can't be judged, so every failure stops here
    // and the local row is kept.
    try {
      configFileProperties =
          CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getProperties(repositoryPath);
    } catch (IsonClientNotConnectedException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return false;
    } catch (IsonFileNotExist e) {
      IsonDialogs.showError(Messages.IsonClientApi_ServerErrorMessageTitle,
                            Messages.IsonClientApi_ServerFileNotExistsErrorMessage);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return false;
    } catch (WebServiceFaultException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return false;
    } catch (DocumentManagerException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return false;
    }
    catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return false;
    }
    catch (ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }
    
    // An unchanged row, or one whose revision equals the server's, skips the question and goes
    // straight to deleting the row.
    if (isonFileInfo.isChanged()) {
      if (!isonFileInfo.getRevision().equals(configFileProperties.getRevision())) {
        int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.IsonClientApi_ServerErrorMessageTitle,
                                                              Messages.IsonClientApi_ServerFileConflict + "\n" +
                                                              isonFileInfo.getFileName() + "\n\n" +
                                                              Messages.IsonClientApi_ServerCopyFileQuestion);
        
        if (dialogResult == IsonDialogs.CANCEL) {
          return false;
        } else if (dialogResult == IsonDialogs.YES) {
          String beginPath = isonFileInfo.getAbsoluteLocalPath();
          // Keeps the directory part with its trailing slash: "/ws/Proj/cfg/a.xml" becomes
          // "/ws/Proj/cfg/". With no '/' at all, lastIndexOf gives -1 and the result is "".
          beginPath = beginPath.substring(0, beginPath.lastIndexOf('/') + 1);
          
          // The suggested file name puts the local revision in braces before the file name, so the
          // saved copy shows which revision it came from.
          String filePath = IsonDialogs.showFileSelection("Save",
                                                          beginPath,
                                                          "{" + isonFileInfo.getRevision() + "} " + isonFileInfo.getFileName(),
                                                          new String[] {"*.xml"},
                                                          new String[] {"XML file"},
                                                          true);
          if (filePath == null) {
            return false;
          }
          
          File source = isonFileInfo.getFile();
          File destination = new File(filePath);
          
          // renameTo moves the edited file to the chosen place. If it fails, false is returned and
          // the local row is kept.
          if (!source.renameTo(destination)) {
            logger.error("Could not move {} to {}", source, destination);
            return false;
          }
        }
      }
    }
    // A failed delete is only logged and true is still returned, so getConfigFromServer goes on to
    // fetch the file.
    try {
      deleteConfigInfoByRepositoryPath(repositoryPath);
    } catch (SQLException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
      
    return true;
  }
}
