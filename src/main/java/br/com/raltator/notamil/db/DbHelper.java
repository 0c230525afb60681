package br.com.raltator.notamil.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.raltator.notamil.rest.model.User;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Database of the stored session. User has no _id field, so Cupboard gives its table an
 * autoincrement _id column of its own and every put inserts a new row.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notamil.db";
    private static final int DATABASE_VERSION = 1;

    static {
        // Annotations on, so User's @Ignore fields are not stored.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        cupboard().register(User.class);
    }

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the tables and columns that are missing; existing data stays.
        cupboard().withDatabase(db).upgradeTables();
    }
}
