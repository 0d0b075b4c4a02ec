/*
 * Holds the database file name and, for each table, the table name and column names. The table
 * classes and cursor wrappers pass these to SQLiteDatabase calls and to getColumnIndex. The
 * strings repeat those in the create statements of CD96BaseHelper, so a rename has to be made in
 * both places, or queries will name columns the table lacks. The _id key column made by those
 * statements has no constant here.
 */
package cn.dorrerio.cd96.db;

public class CD96DbSchema {
    /**
     * File name passed to SQLiteOpenHelper. Changing it makes the helper open or create a
     * different file, and the data stays in the old one.
     */
    public static final String DATABASE_NAME="CD96.db";
    public static final class MeasPointTable{
        public static final String TABLE_NAME="t_meas_point";
        public static final class Cols{
            public static final String UUID="uuid";
            public static final String NAME="name";
            public static final String INFO="info";
            public static final String POSITION="position";
            public static final String LEVEL="level";
        }
    }

    /**
     * DepartmentTableOp lists these rows in ascending position order and sets position to the row
     * count plus one on insert.
     */
    public static final class DepartmentTable{
        public static final String TABLE_NAME="t_department";
        public static final class Cols{
            public static final String UUID="uuid";
            public static final String NAME="name";

            public static final String POSITION="position";
        }
    }

    public static final class UserTable{
        public static final String TABLE_NAME="t_user";
        public static final class Cols{
            public static final String UUID="uuid";
            public static final String NAME="name";
            public static final String DEPARTMENT_ID="department_id";
            public static final String TYPE="type";
            public static final String POSITION="position";
        }
    }

    public static final class MeasAimTable{
        public static final String TABLE_NAME="t_meas_aim";
        public static final class Cols{
            public static final String UUID="uuid";
            public static final String NAME="name";

            public static final String POSITION="position";
        }
    }

    /**
     * MeasDataCursorWrapper reads MEAS_DATE back as a long and the three MEAS_ITEM columns as
     * ints. It reads the other columns as strings.
     */
    public static final class MeasDataTable{
        public static final String TABLE_NAME="t_meas_data";
        public static final class Cols{
            public static final String UUID="uuid";
            public static final String MEAS_POINT="meas_point";
            public static final String MEAS_DATE="meas_date";
            public static final String USE_METER="use_meter";
            public static final String MEAS_AIM="meas_aim";
            public static final String MEAS_USER="meas_user";
            public static final String MEAS_DEPARTMENT="meas_department";
            public static final String MEAS_ITEM_CODE="meas_item_code";
            public static final String MEAS_ITEM_MODE="meas_item_mode";
            public static final String MEAS_ITEM_MEAS_DATA_COUNT="meas_item_meas_data_count";
            public static final String MEAS_DATA="meas_data";
        }
    }

    /**
     * LoginInfoTableOp treats this table as holding one row. It reads the first row and updates or
     * deletes all rows at once.
     */
    public static final class LoginInfoTable{
        public static final String TABLE_NAME="t_login_info";
        public static final class Cols{
            public static final String UUID="uuid";
            public static final String DEPARTMENT="department";
            public static final String USER_NAME="user_name";
            public static final String MEAS_AIM="meas_aim";
            public static final String MEAS_POINT="meas_point";
        }
    }

    public static final class PasswordTable{
        public static final String TABLE_NAME="t_password";
        public static final class Cols{
            public static final String UUID="uuid";
            public static final String PASSWORD="password";
        }
    }
}
