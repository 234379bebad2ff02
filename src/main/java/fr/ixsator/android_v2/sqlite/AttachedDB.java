/*
 * Creates a scratch SmartmovesDB named from a given id, the current thread and the clock, and runs
 * caller work against it beside a main database. runInTx wraps the work in a transaction on the
 * scratch database only. runInAttachedMode attaches the scratch file to the main database, runs
 * the work, detaches, and by default closes and deletes the file. Both report failures through
 * RunStatus instead of throwing.
 */
package fr.ixsator.android_v2.sqlite;

import android.content.Context;

import fr.ixsator.android_v2.log.Logger;

import java.io.File;

public class AttachedDB
{
	private static final String TAG = AttachedDB.class.getSimpleName();

	/**
	 * success is set only after run returns; on failure, exception holds the caught exception and
	 * result stays null.
	 */
	public static class RunStatus
	{
		public boolean		success;
		public Exception	exception;
		public Object		result;

		public RunStatus()
		{
			success = false;
			exception = null;
			result = null;
		}
	}

	public static abstract class TxRunner
	{
		public abstract Object run( SmartmovesDB main, SmartmovesDB attachedDB ) throws Exception;

		public void onError( Exception e )
		{
			Logger.getLogger().e( TAG, "Failure in transaction", e );
		}
	}

	public static abstract class AttachedModeRunner
	{
		public abstract Object run( SmartmovesDB main, SmartmovesDB attachedDB, String attachedName ) throws Exception;

		public void onError( Exception e )
		{
			Logger.getLogger().e( TAG, "Failure in attached mode", e );
		}

		public boolean closeDatabaseOnExit()
		{
			return true;
		}
	}

	private SmartmovesDB	mainDB, secondaryDB;
	private String			secondaryDBid;

	public AttachedDB( Context context, SmartmovesDB mainDB, String databaseId )
	{
		this.mainDB = mainDB;
		// For id "net" on thread 7 at 12345 ms this gives "net_7_12345"; the same string names the
		// scratch database and is reused as the attach alias.
		this.secondaryDBid = databaseId + "_" + Thread.currentThread().getId() + "_" + System.currentTimeMillis();

		secondaryDB = new SmartmovesDB( context, secondaryDBid );
		secondaryDB.openToCreateOrUpdate();

		Logger.getLogger().d( TAG, "Secondary db sucessfully opened" );
	}

	public SmartmovesDB getMainDB()
	{
		return mainDB;
	}

	public RunStatus runInTx( TxRunner runner )
	{
		RunStatus rs = new RunStatus();

		secondaryDB.beginTransaction();
		try
		{
			rs.result = runner.run( mainDB, secondaryDB );
			secondaryDB.setTransactionSuccessful();
			rs.success = true;
		}
		catch( Exception e )
		{
			runner.onError( e );
			rs.exception = e;
		}
		finally
		{
			secondaryDB.endTransaction();
		}

		return rs;
	}

	public RunStatus runInAttachedMode( AttachedModeRunner runner )
	{
		RunStatus rs = new RunStatus();

		// Called outside the try, so a failure here reaches the caller directly, with no detach or
		// close.
		attach();
		try
		{
			rs.result = runner.run( mainDB, secondaryDB, secondaryDBid );
			rs.success = true;
		}
		catch( Exception e )
		{
			runner.onError( e );
			rs.exception = e;
		}
		finally
		{
			// Detach runs before close, so the file is no longer attached when close deletes it.
			detach();

			if( runner.closeDatabaseOnExit() )
				close();
		}

		return rs;
	}

	private void attach()
	{
		mainDB.attachAnotherDatabase( secondaryDB.getDB().getPath(), secondaryDBid );
		Logger.getLogger().d( TAG, "Attached to main DB" );
	}

	private void detach()
	{
		mainDB.detachAnotherDatabase( secondaryDBid );
		Logger.getLogger().d( TAG, "Detached from main DB" );
	}

	private void close()
	{
		String dbPath = secondaryDB.getDB().getPath();
		secondaryDB.close();

		boolean deleted = ( new File( dbPath ).delete() );
		Logger.getLogger().d( TAG, "Secondary DB closed: " + deleted );
	}
}
