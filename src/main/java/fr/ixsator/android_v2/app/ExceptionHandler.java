/*
 * Installs a process-wide uncaught exception handler that opens DBFailureActivity for SQLite
 * failures and hands every other throwable to the handler that was installed before it.
 * registerAsHandler must run first: it saves that earlier handler in a static field and installs
 * only once.
 */
package fr.ixsator.android_v2.app;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.sqlite.DBFailureActivity;
import fr.ixsator.android_v2.tool.Tools;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler 
{

    private static final String TAG = ExceptionHandler.class.getSimpleName();

    private Context context;
    private static Thread.UncaughtExceptionHandler wrappedHandler;


    public ExceptionHandler(final Context context) 
    {
        this.context = context;
    }

    public static void registerAsHandler(final Context context) 
    {
        // A saved handler means registration already happened; without this check a second call
        // would save this handler as its own delegate, and delegation would recurse.
        if (wrappedHandler != null) return;
        wrappedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Logger.getLogger().d(TAG, "Successfully registered");
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context));
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) 
    {
        // Only the throwable and its direct cause are checked, so an SQLiteException nested deeper
        // goes to the saved handler.
        if (SQLiteException.class.isInstance(ex) || SQLiteException.class.isInstance(ex.getCause())) 
        {
            Logger.getLogger().d(TAG, "uncaughtException(Sqlite') " + thread + " " + ex + " " + wrappedHandler);
            final Intent intent = Tools.createIntentByPackage(this.context.getApplicationContext(), DBFailureActivity.class);
            // The extra carries this process's id under a key named after DBFailureActivity.
            intent.putExtra("fr.ixsator.android_v2.sqlite.DBFailureActivity.PID", android.os.Process.myPid());
            this.context.startActivity(intent);
        } 
        else 
        {
            wrappedHandler.uncaughtException(thread, ex);
        }
    }
}
