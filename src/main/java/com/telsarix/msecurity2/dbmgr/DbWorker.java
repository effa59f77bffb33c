/*
 * Builds a statement from a numbered template in V3MCommon.SQL_STRING and a parameter array, then
 * hands it to DbManagerSingleton. makeSQL fills each "%s" in order with a parameter whose single
 * quotes escapedString has doubled. DbProcess runs one statement and keeps a SELECT's rows for
 * getResultTable. DbProcessBulk builds one statement per parameter array and runs the list in a
 * single executeSQL call.
 */
package com.telsarix.msecurity2.dbmgr;

import android.content.Context;
import android.database.DatabaseUtils;

import com.telsarix.msecurity2.main.V3MCommon;

import java.util.ArrayList;

public class DbWorker {
    private static final String DELIMETER = "%s";
    private static final String STR_SELECT = "SELECT";

    /**
     * Rows of the last SELECT run through this object; an empty or failed SELECT sets it to null,
     * and other statements leave it unchanged.
     */
    private String[][] queryTable = null;

    public boolean DbProcess(Context context, int sqlId, String[] Parameter) {
        String sql = null;
        DbManagerSingleton dbm;
        boolean result = false;
        int retQuery[] = new int[1];

        dbm = DbManagerSingleton.getInstance(context);
        sql = makeSQL(sqlId, Parameter);

        if (sql != null) {
            // The first six characters, compared without case, choose between query and update, so
            // a template must be at least six characters long.
            if (sql.substring(0, 6).equalsIgnoreCase(STR_SELECT)) {
                queryTable = dbm.executeQuerySQL(sql, retQuery);
                result = (retQuery[0] == 0) ? true : false;
            } else {
                result = dbm.executeSQL(sql);
            }
        }
        return result;
    }

    public boolean DbProcessBulk(Context context, int sqlId, ArrayList<String[]> Parameters) {
        ArrayList<String> sqls = new ArrayList<String>();
        DbManagerSingleton dbm;
        boolean result = false;

        dbm = DbManagerSingleton.getInstance(context);
        // Every statement is built before any runs, so one null from makeSQL returns false with
        // nothing executed.
        for (String[] parameter : Parameters) {
            String sql = makeSQL(sqlId, parameter);
            if (sql == null) {
                return false;
            }
            sqls.add(sql);
        }
        result = dbm.executeSQL(sqls);

        return result;
    }

    public String[][] getResultTable() {
        return queryTable;
    }

    private String makeSQL(int sqlId, String[] Parameter) {
        int argc = 0;
        int i = 0;
        String[] src_string = V3MCommon.SQL_STRING;

        if (sqlId < 0 || sqlId > src_string.length - 1) {
            return null;
        }

        String sql = src_string[sqlId];
        String sql_ret = sql;
        String buf;
        int from = 0;

        if (Parameter != null) {
            argc = Parameter.length;
        }

        for (i = 0; i < argc; i++) {
            buf = escapedString(Parameter[i]);
            if (buf == null) {    // Parameter is null
                break;
            }

            // The next placeholder is looked for after the values already put in, never inside them.
            int at = sql.indexOf(DELIMETER, from);
            if (at >= 0) {
                sql = sql.substring(0, at) + buf + sql.substring(at + DELIMETER.length());
                from = at + buf.length();
            }
            sql_ret = sql;
        }
        // The loop ends early only on a null parameter, which makes the whole result null.
        // Parameters beyond the last placeholder are ignored, and missing ones leave "%s" in the
        // text.
        if (i != argc) {
            sql_ret = null;
        }
        return sql_ret;
    }

    private String escapedString(String Parameter) {
        final char escape_ch = '\'';

        if (Parameter == null || Parameter.indexOf(escape_ch) < 0) {
            return Parameter;
        }

        // sqlEscapeString wraps the text in quotes and doubles inner ones: "it's" becomes
        // "'it''s'", and the substring keeps it''s.
        String buf = DatabaseUtils.sqlEscapeString(Parameter);
        return buf.substring(1, buf.length() - 1);
    }
}
