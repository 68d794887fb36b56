package com.velvilia.api.isonclientapi;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ThreadUtils;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local HSQLDB file database of one Eclipse project. It lives in the folder
 * {@value #DATABASE_FOLDER} of the project's workspace folder and is created on the first
 * connection; IsonClientApi creates its table in it. The database is closed by sending SHUTDOWN
 * and then calling {@link #close()}.
 */
public class IsonDataBase {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * The lock state of a config file, combined from the local database row and the server lock.
	 */
	public enum LOCK_STATE {
		ERROR,
		LOCKED_LOCALLY,
		LOCKED_ON_SERVER,
		UNLOCKED
	}

	/**
	 * Hands out consecutive numbers, e.g. the parameter indices of a prepared statement: each get()
	 * returns the current number and moves on to the next one.
	 */
	public static class Numerator {
		private int next;

		public Numerator(int first) {
			next = first;
		}

		public int get() {
			return next++;
		}
	}

	private static final String DRIVER_CLASS = "org.hsqldb.jdbc.JDBCDriver";
	private static final String DATABASE_FOLDER = ".isondatabase";
	private static final String DATABASE_NAME = "ison";
	private static final String USER = "SA";
	private static final String PASSWORD = "";

	/**
	 * How often opening the database is tried before giving up, e.g. while the files are still
	 * locked by a database that is being shut down.
	 */
	private static final int MAX_ATTEMPTS = 3;
	private static final int WAIT_BETWEEN_ATTEMPTS_MS = 1000;

	private final String projectName;
	private final Connection connection;

	private IsonDataBase(String projectName, Connection connection) {
		this.projectName = projectName;
		this.connection = connection;
	}

	/**
	 * Opens (and creates, if it does not exist yet) the database of the project.
	 *
	 * @param eclipseProjectName the eclipse project whose database is opened
	 * @param attemptingToCreateNumber the number of attempts already made, 0 for the first call
	 * @return the opened database
	 * @throws IsonClientApi.NoServerException if the database cannot be opened within
	 *             {@value #MAX_ATTEMPTS} attempts
	 */
	public static IsonDataBase getDataBase(String eclipseProjectName, int attemptingToCreateNumber)
			throws IsonClientApi.NoServerException {
		File databaseFolder = new File(EclipseGetters.getWorkspacePath() + eclipseProjectName, DATABASE_FOLDER);
		String url = "jdbc:hsqldb:file:" + new File(databaseFolder, DATABASE_NAME).getAbsolutePath()
				+ ";hsqldb.write_delay=false";

		try {
			// Loading the driver registers it, also where DriverManager cannot find it by itself
			// (inside the OSGi framework).
			Class.forName(DRIVER_CLASS);
			Connection connection = DriverManager.getConnection(url, USER, PASSWORD);
			return new IsonDataBase(eclipseProjectName, connection);
		} catch (ClassNotFoundException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			throw new IsonClientApi.NoServerException();
		} catch (SQLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			if (attemptingToCreateNumber + 1 >= MAX_ATTEMPTS) {
				throw new IsonClientApi.NoServerException();
			}
			ThreadUtils.sleepQuietly(WAIT_BETWEEN_ATTEMPTS_MS);
			return getDataBase(eclipseProjectName, attemptingToCreateNumber + 1);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * Closes the connection. Errors are only logged.
	 */
	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
}
