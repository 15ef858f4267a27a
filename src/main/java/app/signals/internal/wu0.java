/*
 * Callback that takes an SQLiteDatabase, passes it with the stored table name to zu0.c, and
 * returns null because it has no result.
 */
package app.signals.internal;

import android.database.sqlite.SQLiteDatabase;

public final class wu0 implements kj1 {

  @Override
  public final Object a(Object sqLiteDatabase) {
    String tableName = this.a;
    zu0.c((SQLiteDatabase) sqLiteDatabase, tableName);

    return null;
  }

  public final String a;

  public wu0(zu0 helper, String tableName) {
    this.a = tableName;
  }
}
