/*
 * Writes event log rows to the EVENT_LOG table over a JDBC connection that the caller supplies and
 * keeps open. persist inserts a row and copies the database-generated key back into the EventLog.
 * updateEventById later rewrites the status and error text of the row found by that key. Both
 * methods let the database stamp last_updated, wrap any SQLException in a RuntimeException that
 * carries the SQL text, and close their own statement and result set through release. The
 * connection is never committed or closed here.
 */
package my.com.dravelix.ws.client.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import my.com.dravelix.ws.client.data.EventLog;

public class BasicEventLogDao implements EventLogDao {
	private static final String TABLE_NAME = "EVENT_LOG";
	
	/**
	 * Borrowed from the caller, and every statement is prepared on it, so commit and close remain
	 * the caller's job.
	 */
	private Connection connection;
	public BasicEventLogDao(Connection connection) {
		this.connection = connection;
	}
	

	public EventLog persist(EventLog eventLog) {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		// The database fills last_updated, so the ten columns take only nine placeholders, and
		// http_method, listed last, binds to index 9.
		StringBuilder sql = new StringBuilder()
			.append("insert into ").append(TABLE_NAME)
			.append(" (request_url, request_body, mall_ind").append(" , trx_type, client_trx_id, status")
			.append(" , error_msg, callback_url, last_updated").append(" , http_method)")
			.append(" values(?, ?, ?")
			.append(" , ?, ?, ?")
			.append(" , ?, ?, current timestamp").append(" , ?)");
		
		try {
			statement = connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			
			int count = 1;
			statement.setString(count++, eventLog.getRequestUrl());
			statement.setString(count++, eventLog.getRequestBody());
			statement.setString(count++, eventLog.getMallIndicator()); 
			statement.setString(count++, eventLog.getTrxType()); 
			statement.setString(count++, eventLog.getClientTrxId()); 
			statement.setString(count++, eventLog.getStatus());
			statement.setString(count++, eventLog.getErrorMsg()); 
			statement.setString(count++, eventLog.getCallbackUrl());
			statement.setString(count++, eventLog.getHttpMethod());
			
			statement.executeUpdate();
			
			resultSet = statement.getGeneratedKeys();
			// Only the first generated key is read. A driver that returns none ends in
			// IllegalStateException, which the catch below does not handle, though finally still
			// releases the resources.
			if(resultSet.next()) {
				eventLog.setId(resultSet.getInt(1));
			} else {
				throw new IllegalStateException("No ID was generated for " + TABLE_NAME);
			}
			
		} catch (SQLException ex) {
			throw new RuntimeException(new StringBuilder()
				.append("Error in executing sql ")
				.append(sql.toString()).toString(), ex);
		} finally {
			release(resultSet, statement);
		}
		
		return eventLog;
	}

	
	public int updateEventById(int id, String eventStatus, String errorMsg) {
		int affectedRow = 0;
		PreparedStatement statement = null;

		StringBuilder sql = new StringBuilder()
			.append("update ").append(TABLE_NAME)
			.append(" set status = ?").append(" , error_msg = ?") 
			.append(" , last_updated = current timestamp")
			.append(" where id = ?");

		try {
			statement = connection.prepareStatement(sql.toString());

			int count = 1;
			statement.setString(count++, eventStatus);
			statement.setString(count++, errorMsg);
			statement.setInt(count++, id); 

			// The count is zero when no row has this id, and status and error_msg are overwritten
			// even when the arguments are null.
			affectedRow = statement.executeUpdate();

		} catch (SQLException ex) {
			throw new RuntimeException(new StringBuilder()
				.append("Error in executing sql ")
				.append(sql.toString()).toString(), ex);
		} finally {
			release(null, statement);
		}

		return affectedRow;
	}

		
	private void release(ResultSet resultSet, PreparedStatement statement) {
		try {
			if(resultSet != null) {
				resultSet.close();
			}
			
			if(statement != null) {
				statement.close();
			}
		} catch (SQLException ex) {
			throw new RuntimeException("Error in releasing sql resources", ex);
		}
	}
}
