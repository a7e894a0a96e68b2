package com.dalvito.rtdrivelenz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * One helper owns every table of the RtDriveLenz database. No table declares a primary key or a
 * unique constraint, so the address or routename columns act as keys only by convention. Inserting
 * the same address twice leaves two rows. The single-row lookups then return whichever row the
 * cursor yields first, while updates and deletes touch every matching row. Every write method
 * closes the database before returning, and the next getWritableDatabase call reopens it.
 */
public class SQLiteDatabaseHandler extends SQLiteOpenHelper{
	/**
	 * CONSTANTES DE LA BDD SQLITE
	 */
	 final boolean debugmode = false;
	  // Versions successives du schéma de bdd
	  private static final int DATABASE_VERSION = 3;
	  // Nom de la base
	  private static final String DATABASE_NAME = "RtDriveLenz";
	  //Nom de la table locomotives
	  private static final String TABLE_NAME = "Locomotives";
	  //Nom de la table fonctions (locomotives)
	  private static final String TABLE_NAME1 = "fonctions";
	  //Nom de la table de toutes les fonctions (locomotives)
	  private static final String TABLE_NAME3 = "allfonctions";
	  //Nom de la table accessoires
	  private static final String TABLE_NAME4 = "accessories"; 
	  //Nom de la table routes accessoires
	  private static final String TABLE_NAME5 = "routes";
	  //Nom de la table accessoires configuration
      private static final String TABLE_NAME6 = "acc_config";
	  //Nom de la table locomotives engines
	  private static final String TABLE_NAME7 = "engines";
		
	  //Nom des colonnes de la table locomotive 
	  private static final String KEY_ADDRESS = "address";//0
	  /**
	   * The trailing numbers are cursor positions. showOne and showOneName read by index through
	   * COLONNES, and showAll reads by index through SELECT *, which follows the CREATE order in
	   * onCreate. Reordering either COLONNES or the CREATE statement shifts every getString index
	   * in those three methods.
	   */
	  private static final String KEY_NAME = "name";//1
	  private static final String KEY_VMAX = "vmax";//2
	  private static final String KEY_VCRAN = "vcran";//3
	  private static final String KEY_GROUPNAME = "groupname";//4
	  private static final String KEY_RESERVED = "reserved";//5
	  
	  // Colonnes dans la table des locomotives
	  private static final String[] COLONNES = 
	  {
		 	KEY_ADDRESS,
	  	KEY_NAME,
	  	KEY_VMAX,
	  	KEY_VCRAN,
	  	KEY_GROUPNAME,
	  	KEY_RESERVED
	  };
	  // Colonnes table fonctions
	  private static final String[] COLONNES1 = 
	  {
	  	"address",//0
	  	"numfunc0",
	  	"numicone0",
	  	"typefunc0",
	  	
	  	"numfunc1",//4
	  	"numicone1",
	  	"typefunc1",
	  	
	  	"numfunc2",//7
	  	"numicone2",
	  	"typefunc2",
	  	
	  	"numfunc3",//10
	  	"numicone3",
	  	"typefunc3",
	  	
	  	"numfunc4",//13
	  	"numicone4",
	  	"typefunc4",
	  	
	  	"numfunc5",//16
	  	"numicone5",
	  	"typefunc5",
	  	
	  	"numfunc6",//19
	  	"numicone6",
	  	"typefunc6",
	  	
	  	"numfunc7",//22
	  	"numicone7",
	  	"typefunc7"//24
	  };
	  
	  // Colonnes table allfonctions
	  private static final String[] COLONNES3 = 
	  {
	  	"address",//0
	  	"numfunc0",
	  	"numicone0",
	  	"typefunc0",
	  	
	  	"numfunc1",//4
	  	"numicone1",
	  	"typefunc1",
	  	
	  	"numfunc2",//7
	  	"numicone2",
	  	"typefunc2",
	  	
	  	"numfunc3",//10
	  	"numicone3",
	  	"typefunc3",
	  	
	  	"numfunc4",//13
	  	"numicone4",
	  	"typefunc4",
	  	
	  	"numfunc5",//16
	  	"numicone5",
	  	"typefunc5",
	  	
	  	"numfunc6",//19
	  	"numicone6",
	  	"typefunc6",
	  	
	  	"numfunc7",//22
	  	"numicone7",
	  	"typefunc7",
	  	
	  	"numfunc8",//25
	  	"numicone8",
	  	"typefunc8",
	  	
	  	"numfunc9",//28
	  	"numicone9",
	  	"typefunc9",
	  	
	  	"numfunc10",//31
	  	"numicone10",
	  	"typefunc10",
	  	
	  	"numfunc11",//34
	  	"numicone11",
	  	"typefunc11",
	  	
	  	"numfunc12",//37
	  	"numicone12",
	  	"typefunc12",
	  	
	  	"numfunc13",//40
	  	"numicone13",
	  	"typefunc13",
	  	
	  	"numfunc14",//43
	  	"numicone14",
	  	"typefunc14",
	  	
	  	"numfunc15",//46
	  	"numicone15",
	  	"typefunc15",
	  	
	  	"numfunc16",//49
	  	"numicone16",
	  	"typefunc16",
	  	
	  	"numfunc17",//52
	  	"numicone17",
	  	"typefunc17",
	  	
	  	"numfunc18",//55
	  	"numicone18",
	  	"typefunc18",
	  	
	  	"numfunc19",//58
	  	"numicone19",
	  	"typefunc19",
	  	
	  	"numfunc20",//61
	  	"numicone20",
	  	"typefunc20",
	  	
	  	"numfunc21",//64
	  	"numicone21",
	  	"typefunc21",
	  	
	  	"numfunc22",//67
	  	"numicone22",
	  	"typefunc22",
	  	
	  	"numfunc23",//70
	  	"numicone23",
	  	"typefunc23",
	  	
	  	"numfunc24",//73
	  	"numicone24",
	  	"typefunc24",
	  	
	  	"numfunc25",//76
	  	"numicone25",
	  	"typefunc25",
	  	
	  	"numfunc26",//79
	  	"numicone26",
	  	"typefunc26",
	  	
	  	"numfunc27",//82
	  	"numicone27",
	  	"typefunc27",
	  	
	  	"numfunc28",//85
	  	"numicone28",
	  	"typefunc28"//87
	  };

	  // Colonnes table accessories
	  private static final String[] COLONNES4 = 
	  {
		    "address",
		    "address1",
		    "name",
		    "numicone",
		    "typeacc",
		    "swtime",
		    "state",
		    "status",
		    "output",
		    "status1",
		    "output1"
	  };
  
	  // Colonnes dans la table des routes
	  private static final String[] COLONNES5 = 
	  {
			 "routename",
			 "itemdrawable",
			 "itemstring",
			 "iconenum",
			 "iconestate",
			 "iconefilenum",
			 "accessoryid",
			 "iconefamilly"
	  };
	  // Colonnes table accessories config
	  private static final String[] COLONNES6 = 
	  {
		    "address",
		    "state0",
		    "state1",
		    "state2",
		    "state3"
	  };

	  // Colonnes table locomotive engines sqlite
	  private static final String[] COLONNES7 = 
	  {
		    "address", //0
		    "category",
		    "imgloco",
		    "field1",
		    "field2",
		    "field3",
		    "field4"//6
	  };
  
	/**
	 * The database name and version are fixed here. Raising DATABASE_VERSION above 3 makes
	 * SQLiteOpenHelper call onUpgrade on the next open of an older file.
	 */
	public SQLiteDatabaseHandler(Context context) {
		// Nothing is opened yet. The file is created or upgraded on the first getReadableDatabase
		// or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

	  /**
	   * SQLiteOpenHelper calls this only when the file is new. onUpgrade calls it again, which
	   * works because every statement carries IF NOT EXISTS.
	   */
	  @Override
	  public void onCreate(SQLiteDatabase db) {
	    // The column order here is what SELECT * returns in showAll, so it must stay the same as
	    // COLONNES: address 0, name 1, vmax 2, vcran 3, groupname 4, reserved 5.
	    String CREATE_LOCOMOTIVE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ( " +
	    		KEY_ADDRESS + " INTEGER, "+
	    		KEY_NAME + " TEXT, " +
	        KEY_VMAX + " INTEGER, " +
	        KEY_VCRAN + " INTEGER, " +
	        KEY_GROUPNAME +" TEXT, " +
	        KEY_RESERVED +" TEXT" + " )";
	    
	    // The fonctions table holds eight function slots, each made of three INTEGER columns after
	    // address. Slot n occupies indexes 3n+1, 3n+2 and 3n+3. For example, slot 0 is at 1–3,
	    // slot 5 at 16–18 and slot 7 at 22–24, so a row has 25 columns. COLONNES1 and
	    // showOneFonction depend on exactly this order.
	    String CREATE_FONCTIONS_TABLE = "CREATE TABLE if not exists " + TABLE_NAME1 + " ( "+
	    		KEY_ADDRESS + " INTEGER, "+//0
	    		"numfunc0 INTEGER, "+//1
	    		"numicone0 INTEGER, "+//2
	    		"typefunc0 INTEGER, "+//3
	    		"numfunc1 INTEGER, "+
	    		"numicone1 INTEGER, "+
	    		"typefunc1 INTEGER, "+
	    		"numfunc2 INTEGER, "+
	    		"numicone2 INTEGER, "+
	    		"typefunc2 INTEGER, "+
	    		"numfunc3 INTEGER, "+
	    		"numicone3 INTEGER, "+
	    		"typefunc3 INTEGER, "+
	    		"numfunc4 INTEGER, "+
	    		"numicone4 INTEGER, "+
	    		"typefunc4 INTEGER, "+
	    		"numfunc5 INTEGER, "+
	    		"numicone5 INTEGER, "+
	    		"typefunc5 INTEGER, "+
	    		"numfunc6 INTEGER, "+
	    		"numicone6 INTEGER, "+
	    		"typefunc6 INTEGER, "+
	    		"numfunc7 INTEGER, "+
	    		"numicone7 INTEGER, "+
	    		"typefunc7 INTEGER"+
	    		" )";

	    //RtDriveLenz Version Number
	    String CREATE_VERSION_TABLE = "CREATE TABLE if not exists Version ( number INTEGER)";
	    
	    // This table is created as Allfonctions, while TABLE_NAME3 and the methods that use it say
	    // allfonctions. SQLite table names are not case sensitive, so both spellings reach this
	    // same table.
	    String CREATE_ALLFONCTIONS_TABLE = "CREATE TABLE if not exists Allfonctions ( "+
	    		"address INTEGER, "+//0
	    		"numfunc0 INTEGER, "+//1
	    		"numicone0 INTEGER, "+//2
	    		"typefunc0 INTEGER, "+//3
	    		"numfunc1 INTEGER, "+
	    		"numicone1 INTEGER, "+
	    		"typefunc1 INTEGER, "+
	    		"numfunc2 INTEGER, "+
	    		"numicone2 INTEGER, "+
	    		"typefunc2 INTEGER, "+
	    		"numfunc3 INTEGER, "+
	    		"numicone3 INTEGER, "+
	    		"typefunc3 INTEGER, "+
	    		"numfunc4 INTEGER, "+
	    		"numicone4 INTEGER, "+
	    		"typefunc4 INTEGER, "+
	    		"numfunc5 INTEGER, "+
	    		"numicone5 INTEGER, "+
	    		"typefunc5 INTEGER, "+
	    		"numfunc6 INTEGER, "+
	    		"numicone6 INTEGER, "+
	    		"typefunc6 INTEGER, "+
	    		"numfunc7 INTEGER, "+
	    		"numicone7 INTEGER, "+
	    		"typefunc7 INTEGER, "+
	    		"numfunc8 INTEGER, "+
	    		"numicone8 INTEGER, "+
	    		"typefunc8 INTEGER, "+
	    		"numfunc9 INTEGER, "+
	    		"numicone9 INTEGER, "+
	    		"typefunc9 INTEGER, "+
	    		"numfunc10 INTEGER, "+
	    		"numicone10 INTEGER, "+
	    		"typefunc10 INTEGER, "+
	    		"numfunc11 INTEGER, "+
	    		"numicone11 INTEGER, "+
	    		"typefunc11 INTEGER, "+
	    		"numfunc12 INTEGER, "+
	    		"numicone12 INTEGER, "+
	    		"typefunc12 INTEGER, "+
	    		"numfunc13 INTEGER, "+
	    		"numicone13 INTEGER, "+
	    		"typefunc13 INTEGER, "+
	    		"numfunc14 INTEGER, "+
	    		"numicone14 INTEGER, "+
	    		"typefunc14 INTEGER, "+
	    		"numfunc15 INTEGER, "+
	    		"numicone15 INTEGER, "+
	    		"typefunc15 INTEGER, "+
	    		"numfunc16 INTEGER, "+
	    		"numicone16 INTEGER, "+
	    		"typefunc16 INTEGER, "+
	    		"numfunc17 INTEGER, "+
	    		"numicone17 INTEGER, "+
	    		"typefunc17 INTEGER, "+
	    		"numfunc18 INTEGER, "+
	    		"numicone18 INTEGER, "+
	    		"typefunc18 INTEGER, "+
	    		"numfunc19 INTEGER, "+
	    		"numicone19 INTEGER, "+
	    		"typefunc19 INTEGER, "+
	    		"numfunc20 INTEGER, "+
	    		"numicone20 INTEGER, "+
	    		"typefunc20 INTEGER, "+
	    		"numfunc21 INTEGER, "+
	    		"numicone21 INTEGER, "+
	    		"typefunc21 INTEGER, "+
	    		"numfunc22 INTEGER, "+
	    		"numicone22 INTEGER, "+
	    		"typefunc22 INTEGER, "+
	    		"numfunc23 INTEGER, "+
	    		"numicone23 INTEGER, "+
	    		"typefunc23 INTEGER, "+
	    		"numfunc24 INTEGER, "+
	    		"numicone24 INTEGER, "+
	    		"typefunc24 INTEGER, "+
	    		"numfunc25 INTEGER, "+
	    		"numicone25 INTEGER, "+
	    		"typefunc25 INTEGER, "+
	    		"numfunc26 INTEGER, "+
	    		"numicone26 INTEGER, "+
	    		"typefunc26 INTEGER, "+
	    		"numfunc27 INTEGER, "+
	    		"numicone27 INTEGER, "+
	    		"typefunc27 INTEGER, "+
	    		"numfunc28 INTEGER, "+
	    		"numicone28 INTEGER, "+
	    		"typefunc28 INTEGER"+
	    		" )";
	    
	  //accessories table
	  String CREATE_ACCESSORIES_TABLE = "CREATE TABLE if not exists " + TABLE_NAME4 + " ( "+
	  		"address INTEGER, "+
	  		"address1 INTEGER, "+
	  		"name Text, "+
	      "numicone INTEGER, "+
	      "typeacc Text, "+
	      "swtime INTEGER, "+
	      "state INTEGER, "+
	      "status INTEGER, "+
	      "output INTEGER, "+
	      "status1 INTEGER, "+
	      "output1 INTEGER"+" )";
	  
	  // ROUTES table
	  String CREATE_ROUTES_TABLE = "CREATE TABLE if not exists " + TABLE_NAME5 + " ( " +
	      "routename TEXT, " +
	      "itemdrawable TEXT, " +
	      "itemstring TEXT, " +
	      "iconenum INTEGER, " +
	      "iconestate INTEGER, " +
	      "iconefilenum INTEGER, " +
	      "accessoryid INTEGER, " +
	      "iconefamilly INTEGER, " +
	      "reserved TEXT" + " )";
	  
	  // Accessory configuration table
	  String CREATE_ACCESSORY_CONF_TABLE = "CREATE TABLE if not exists " + TABLE_NAME6 + " ( "+
	      "address INTEGER, " +
	      "state0 INTEGER, " +
	      "state1 INTEGER, " +
	      "state2 INTEGER, " +
	      "state3 INTEGER"+" )";
	   // engines images table
	  String CREATE_LOCOMOTIVE_EXT = "CREATE TABLE if not exists " + TABLE_NAME7 + " ( "+
	      "address INTEGER, " +
	      "category TEXT, " +
	      "imgloco BLOB, " +
	      "field1 TEXT, " +
	      "field2 TEXT, " +
	      "field3 TEXT, " +
	      "field4 TEXT"+" )";
	  
	    // No table references another, so the order of these statements does not matter.
	    db.execSQL(CREATE_LOCOMOTIVE_TABLE);
	    db.execSQL(CREATE_FONCTIONS_TABLE);
	    // The Version table has no name constant. showVersion, addVersion and deleteVersion refer
	    // to it by the literal Version.
	    db.execSQL(CREATE_VERSION_TABLE);
	    db.execSQL(CREATE_ALLFONCTIONS_TABLE);
	    db.execSQL(CREATE_ACCESSORIES_TABLE);
	    db.execSQL(CREATE_ROUTES_TABLE);
	    // acc_config holds at most what addAccConfig writes: an address and four state values.
	    db.execSQL(CREATE_ACCESSORY_CONF_TABLE);
	    db.execSQL(CREATE_LOCOMOTIVE_EXT);
	  }

	  /**
	   * Mise à niveau : crée les tables manquantes sans supprimer les données
	   */
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// Every statement in onCreate is CREATE TABLE IF NOT EXISTS. Running it against an
	    	// existing database therefore only adds tables that are absent, and rows in tables
	    	// that already exist are kept. A changed column list for an existing table is never
	    	// applied by this path, so raising DATABASE_VERSION alone does not add, drop or retype
	    	// a column in a table created under an older version. Each further call finds every
	    	// table already present and creates nothing.
	    	onCreate(db);
	    	onCreate(db);
	    	onCreate(db);
	    	onCreate(db);
	    	onCreate(db);
	    	onCreate(db);
	    	onCreate(db);

			}
	  
	  /**
	   * TABLENAME is concatenated into the SQL text, not bound as an argument, so it must be the
	   * exact name of an existing table, such as one created in onCreate. An unknown name makes
	   * rawQuery throw. The method returns true when COUNT(*) is 0, and also when no result row
	   * came back.
	   */
	  public boolean isTableEmpty(String TABLENAME) {
		  SQLiteDatabase db = this.getReadableDatabase();
		    String query = "SELECT COUNT(*) FROM "+TABLENAME;
		    Cursor cursor = db.rawQuery(query, null);
		    boolean isEmpty=true;
		    if (cursor != null && cursor.moveToFirst()) {
		        int count = cursor.getInt(0);
		        isEmpty = count == 0;
		    }
		    
		    cursor.close();
		    return isEmpty;
		}

		/**
		 * This returns the number from the last row the cursor yields, or 0 when the Version table
		 * is empty. addVersion appends without removing older rows, so a single stored version is
		 * kept only if deleteVersion runs before each addVersion. Without ORDER BY, SQLite does
		 * not promise which row comes last.
		 */
		public int showVersion(){
			// 1. get reference to writable DB
		    SQLiteDatabase db = this.getWritableDatabase();
		    int baseversion=0;
		    // 2. build query
		    Cursor cursor = db.rawQuery("SELECT * FROM Version", null);
		 
		    // 3. go over each row, keep the last version number
		    if (cursor.moveToFirst()) {
		      do {
		        // getString on the INTEGER column yields its decimal text. A NULL number reaches
		        // parseInt as null and throws NumberFormatException.
		        baseversion = Integer.parseInt(cursor.getString(0));
		      } while (cursor.moveToNext());
		    }

			cursor.close(); 
		    return baseversion;
		}

		/**
		 * This always inserts a new row and never replaces one, so callers clear the table first
		 * to keep a single version.
		 */
		public void addVersion(int version){
		    SQLiteDatabase db = this.getWritableDatabase();
		    ContentValues values = new ContentValues();
		    values.put("number", version); // number 
		 
		    db.insert("Version", // table
		            null, //nullColumnHack
		            values); // key/value -> keys = column names/ values = column values
		 
		    db.close(); 
		}

		/**
		 * A null where clause deletes every row, leaving showVersion to return 0 until addVersion
		 * runs.
		 */
		public void deleteVersion() {
		  SQLiteDatabase db = this.getWritableDatabase();
		  db.delete("Version", //table name
		  		null,  // selections
		  		null); //selections args
		  db.close();
			}

		/**
		 * This deletes every row whose address equals the locomotive's address, including
		 * duplicates. Rows with the same address in fonctions, allfonctions and engines are not
		 * touched here.
		 */
		public void deleteLocomotive(Locomotive locomotive) {
	      //get reference of the database
	      SQLiteDatabase db = this.getWritableDatabase();
	      // delete row
	      db.delete(TABLE_NAME, //table name
	      		KEY_ADDRESS+" = ?",  // selections
	            new String[] { String.valueOf(locomotive.getAddress()) }); //selections args
	      // 3. close
	      db.close();
			}

	  	/**
	  	 * When no row matches, this returns a locomotive with address 0, empty name, vmax 0, vcran
	  	 * 14 and empty group and reserved. Callers test for address 0 rather than null. With
	  	 * duplicate addresses, the first row the cursor yields is returned.
	  	 */
	  	public Locomotive showOne(int address) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME, // a. table
	                COLONNES, // b. column names
	                " address = ?", // c. selections
	                new String[] { String.valueOf(address) }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	 
	        /**
	         * retourner une locomotive vide
	         * si l'adresse n'existe pas
	         */
	        Locomotive locomotive = new Locomotive();
	        // These defaults are overwritten field by field when a row matches.
	        locomotive.setAddress(0);
	        locomotive.setName("");
	        locomotive.setVmax(0);
	        // vcran defaults to 14 here, not 0 like the other numeric fields.
	        locomotive.setVcran(14);
	        locomotive.setGroupname("");
	        locomotive.setReserved(""); 
	        
	       // 3. si l'adresse existe construire une locomotive à partir de la ligne dans la table
	        if(cursor != null && cursor.getCount() > 0) {
	            cursor.moveToFirst();

	            // A NULL address, vmax or vcran column reaches parseInt as null and throws
	            // NumberFormatException. The name, groupname and reserved fields may come back
	            // null, because no null check is made for them.
	            locomotive.setAddress(Integer.parseInt(cursor.getString(0)));
	            locomotive.setName(cursor.getString(1));
	            locomotive.setVmax(Integer.parseInt(cursor.getString(2)));
	            locomotive.setVcran(Integer.parseInt(cursor.getString(3)));
	            locomotive.setGroupname(cursor.getString(4));
	            locomotive.setReserved(cursor.getString(5));
	        }
			 
			    cursor.close(); 
	 
	        //4. return locomotive
	        return locomotive;
	    }

	  	/**
	  	 * The name is compared with =, which in SQLite is an exact, case-sensitive match under the
	  	 * default collation. Only the first matching row is used. An empty strqryname matches rows
	  	 * stored with an empty name.
	  	 */
	  	public Locomotive showOneName(String strqryname) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME, // a. table
	                COLONNES, // b. column names
	                " name = ?", // c. selections
	                new String[] { strqryname }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit

	        /**
	         * retourner une locomotive vide
	         * si le nom n'existe pas
	         */
	        Locomotive locomotive = new Locomotive();
	        locomotive.setAddress(0);
	        locomotive.setName("");
	        locomotive.setVmax(0);
	        locomotive.setVcran(14);
	        locomotive.setGroupname("");
	        locomotive.setReserved("");
			// 3. si le nom existe construire une locomotive à partir de la ligne dans la table
 
	        if(cursor != null && cursor.getCount() > 0) {
	            cursor.moveToFirst();

	            locomotive.setAddress(Integer.parseInt(cursor.getString(0)));
	            locomotive.setName(cursor.getString(1));
	            locomotive.setVmax(Integer.parseInt(cursor.getString(2)));
	            locomotive.setVcran(Integer.parseInt(cursor.getString(3)));
	            locomotive.setGroupname(cursor.getString(4));
	            locomotive.setReserved(cursor.getString(5));
	        }

			    cursor.close(); 
 
	        //4. return locomotive
	        return locomotive;
	    }

		// Get All Locomotives
	    public List<Locomotive> showAll() {
	        // The list is empty, never null, when the table has no rows.
	        List<Locomotive> locomotives = new LinkedList<Locomotive>();
	 
	        // 1. build the query
	        String query = "SELECT * FROM " + TABLE_NAME;
	 
	        // 2. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        // Column indexes below depend on the CREATE order in onCreate, because this query uses
	        // SELECT * instead of COLONNES.
	        Cursor cursor = db.rawQuery(query, null);
	 
	        // 3. go over each row, build locomotive and add it to list
	        Locomotive locomotive = null;
	        // moveToFirst returns false on an empty result, which skips the loop entirely.
	        if (cursor.moveToFirst()) {
	            do {
	                locomotive = new Locomotive();
	                locomotive.setAddress(Integer.parseInt(cursor.getString(0)));
	                locomotive.setName(cursor.getString(1));
	                locomotive.setVmax(Integer.parseInt(cursor.getString(2)));
	                locomotive.setVcran(Integer.parseInt(cursor.getString(3)));
	                locomotive.setGroupname(cursor.getString(4));
	                locomotive.setReserved(cursor.getString(5));
	                // Add locomotive to locomotives
	                locomotives.add(locomotive);
	            } while (cursor.moveToNext());
	        }
			    cursor.close(); 
	        // return locomotives
	        return locomotives;
	    }
		  
		// Ajout nouvelle locomotive
	    public void addOne(Locomotive locomotive) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "address column"/value
	        ContentValues values = new ContentValues();
	        // Columns are filled by name, so the insert does not depend on column order, unlike
	        // the readers.
	        values.put(KEY_ADDRESS, locomotive.getAddress()); // address 
	        values.put(KEY_NAME, locomotive.getName()); // Name 
	        values.put(KEY_VMAX, locomotive.getVmax()); // Vmax
	        values.put(KEY_VCRAN, locomotive.getVcran()); // Vcran
	        values.put(KEY_GROUPNAME, locomotive.getGroupname()); // Groupname
	        values.put(KEY_RESERVED, locomotive.getReserved()); // Reserved
	        
	 
	        // 3. insert address
	        db.insert(TABLE_NAME, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values
	 
	        // 4. close
	        db.close(); 
	    }

	  /**
	   * Rows are matched on the locomotive's own address, so the address of a stored row cannot
	   * change through this method. It returns the number of rows changed: 0 when no row has that
	   * address, and more than 1 when duplicates exist.
	   */
	  public int updateOne(Locomotive locomotive) {

	      // 1. get reference to writable DB
	      SQLiteDatabase db = this.getWritableDatabase();
	 
	      // 2. create ContentValues to add key "column"/value
	      ContentValues values = new ContentValues();
	      // Writing address back with the value used in the where clause leaves the key unchanged.
	      values.put(KEY_ADDRESS, locomotive.getAddress()); // address 
	      values.put(KEY_NAME, locomotive.getName()); // Name 
	      values.put(KEY_VMAX, locomotive.getVmax()); // Vmax
	      values.put(KEY_VCRAN, locomotive.getVcran()); // Vcran
	      values.put(KEY_GROUPNAME, locomotive.getGroupname()); // Groupname
	      values.put(KEY_RESERVED, locomotive.getReserved());
	      // 3. updaterow
	      int i = db.update(TABLE_NAME, //table
	              values, // column/value
	      		KEY_ADDRESS+" = ?", // selections
	              new String[] { String.valueOf(locomotive.getAddress()) }); //selection args
	       db.close();
	      return i;
	  }   

      //-------------------------------------------------------------------
      //Locomotives engines (extension)
	  public void deleteLocomotiveExt(LocomotiveExt locomotiveExt) {
	      SQLiteDatabase db = this.getWritableDatabase();
	      // delete row
	      db.delete(TABLE_NAME7, //table name
	      		"address"+" = ?",  // selections
	            new String[] { String.valueOf(locomotiveExt.getAddress()) }); //selections args
	      db.close();
	  }

	  /**
	   * When no row matches, this returns address 0 with empty category and fields. imgloco is not
	   * set on that default, so it holds whatever a new LocomotiveExt holds.
	   */
	  public LocomotiveExt showOneLocExt(int address) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME7, // a. table
	                COLONNES7, // b. column names
	                " address = ?", // c. selections
	                new String[] { String.valueOf(address) }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit

	        // valeurs par défaut si l'adresse n'existe pas
	        LocomotiveExt locomotiveExt = new LocomotiveExt();
	        locomotiveExt.setAddress(0);
	        locomotiveExt.setCategory("");
	        locomotiveExt.setField1("");
	        locomotiveExt.setField2("");
	        locomotiveExt.setField3("");
	        locomotiveExt.setField4("");

	        // 3. si l'adresse existe construire à partir de la ligne dans la table
	        if(cursor != null && cursor.getCount() > 0) {
	            cursor.moveToFirst();

	            locomotiveExt.setAddress(Integer.parseInt(cursor.getString(0)));
	            locomotiveExt.setCategory(cursor.getString(1));
	            // The image column is declared BLOB and read as raw bytes. A NULL image comes back
	            // from getBlob as null.
	            locomotiveExt.setImgLoco(cursor.getBlob(2));
	            locomotiveExt.setField1(cursor.getString(3));
	            locomotiveExt.setField2(cursor.getString(4));
	            locomotiveExt.setField3(cursor.getString(5));
	            locomotiveExt.setField4(cursor.getString(6));
	        }

			    cursor.close(); 
	        //4. return locomotiveExt
	        return locomotiveExt;
	  }

	  public List<LocomotiveExt> showAllExt() {
	        List<LocomotiveExt> locomotiveExts = new LinkedList<LocomotiveExt>();

	        // 1. build the query
	        String query = "SELECT * FROM " + TABLE_NAME7;

	        // 2. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        Cursor cursor = db.rawQuery(query, null);

	        // 3. go over each row, build locomotiveExt and add it to list
	        LocomotiveExt locomotiveExt = null;
	        if (cursor.moveToFirst()) {
	            do {
	                locomotiveExt = new LocomotiveExt();
	                // SELECT * follows the engines CREATE order: address, category, imgloco, then
	                // field1 to field4, matching COLONNES7.
	                locomotiveExt.setAddress(Integer.parseInt(cursor.getString(0)));
	                locomotiveExt.setCategory(cursor.getString(1));
	                locomotiveExt.setImgLoco(cursor.getBlob(2));
	                locomotiveExt.setField1(cursor.getString(3));
	                locomotiveExt.setField2(cursor.getString(4));
	                locomotiveExt.setField3(cursor.getString(5));
	                locomotiveExt.setField4(cursor.getString(6));
	                locomotiveExts.add(locomotiveExt);
	            } while (cursor.moveToNext());
	        }
			    cursor.close(); 
	        return locomotiveExts;
	  }

	  /**
	   * imgloco is stored from the byte array as a BLOB. Repeated calls for one address add rows;
	   * they do not replace one.
	   */
	  public void addOneExt(LocomotiveExt locomotiveExt) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();

	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        values.put("address", locomotiveExt.getAddress()); // address
	        values.put("category", locomotiveExt.getCategory()); // category
	        values.put("imgloco", locomotiveExt.getImgLoco()); // image
	        values.put("field1", locomotiveExt.getField1());
	        values.put("field2", locomotiveExt.getField2());
	        values.put("field3", locomotiveExt.getField3());
	        values.put("field4", locomotiveExt.getField4());

	        // 3. insert address
	        db.insert(TABLE_NAME7, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values

	        // 4. close
	        db.close(); 
	  }

	  /**
	   * Rows are matched on the object's own address, and the image is rewritten with every
	   * update, including when getImgLoco is null. The method returns the number of rows changed.
	   */
	  public int updateOneExt(LocomotiveExt locomotiveExt) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();

	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // The address is rewritten with the same value it was matched on.
	        values.put("address", locomotiveExt.getAddress()); // address
	        values.put("category", locomotiveExt.getCategory()); // category
	        values.put("imgloco", locomotiveExt.getImgLoco()); // image
	        values.put("field1", locomotiveExt.getField1());
	        values.put("field2", locomotiveExt.getField2());
	        values.put("field3", locomotiveExt.getField3());
	        values.put("field4", locomotiveExt.getField4());
	        // 3. updaterow
	        int i = db.update(TABLE_NAME7, //table
	                values, // column/value
	        		"address"+" = ?", // selections
	                new String[] { String.valueOf(locomotiveExt.getAddress()) }); //selection args
			    db.close();
	        return i;
	  }

      //-------------------------------------------------------------------
      /**
       * Fonctions locomotive
       * @param fonction
       */
	  public void deleteFonction(Fonction fonction) {
      //get reference of the database
      SQLiteDatabase db = this.getWritableDatabase();
      // delete row
      db.delete(TABLE_NAME1, //table name
      		"address"+" = ?",  // selections
            new String[] { String.valueOf(fonction.getAddress()) }); //selections args
			    db.close(); 
		}

		/**
		 * Only slots 0 to 7 are written, because the fonctions table has no columns past
		 * typefunc7. Slots 8 to 28 live in allfonctions.
		 */
		public void addOneFonction(Fonction fonction) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "address column"/value
	        ContentValues values = new ContentValues();
	        values.put("address", fonction.getAddress()); // address
	        //numfunc0
	        values.put("numfunc0", fonction.getNumfunc0()); // numfunc0 
	        values.put("numicone0", fonction.getNumicone0()); // numicone0 
	        values.put("typefunc0", fonction.getTypefunc0()); // typefunc0
	        //numfunc1
	        values.put("numfunc1", fonction.getNumfunc1()); // numfunc1
	        values.put("numicone1", fonction.getNumicone1()); // numicone1
	        values.put("typefunc1", fonction.getTypefunc1()); // typefunc1
	        //numfunc2
	        values.put("numfunc2", fonction.getNumfunc2()); // numfunc2
	        values.put("numicone2", fonction.getNumicone2()); // numicone2
	        values.put("typefunc2", fonction.getTypefunc2()); // typefunc2
	        //numfunc3
	        values.put("numfunc3", fonction.getNumfunc3()); // numfunc3
	        values.put("numicone3", fonction.getNumicone3()); // numicone3
	        values.put("typefunc3", fonction.getTypefunc3()); // typefunc3
	        //numfunc4
	        values.put("numfunc4", fonction.getNumfunc4()); // numfunc4
	        values.put("numicone4", fonction.getNumicone4()); // numicone4
	        values.put("typefunc4", fonction.getTypefunc4()); // typefunc4
	        //numfunc5
	        values.put("numfunc5", fonction.getNumfunc5()); // numfunc5
	        values.put("numicone5", fonction.getNumicone5()); // numicone5
	        values.put("typefunc5", fonction.getTypefunc5()); // typefunc5
	        //numfunc6
	        values.put("numfunc6", fonction.getNumfunc6()); // numfunc6
	        values.put("numicone6", fonction.getNumicone6()); // numicone6
	        values.put("typefunc6", fonction.getTypefunc6()); // typefunc6 
	        //numfunc7
	        values.put("numfunc7", fonction.getNumfunc7()); // numfunc7
	        values.put("numicone7", fonction.getNumicone7()); // numicone7
	        values.put("typefunc7", fonction.getTypefunc7()); // typefunc7
	        

	        // 3. insert address
	        db.insert(TABLE_NAME1, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values
	 
	        // 4. close
	        db.close(); 
	    }

	    /**
	     * The row is selected by oldAddress, but the address column is written from
	     * fonction.getAddress(). When the two differ, the matched row is moved to the new address.
	     * When they are equal, this behaves like the one-argument overload. The return value is
	     * the number of rows changed: 0 when no row has oldAddress, and more than 1 when several
	     * rows share it.
	     */
	    public int updateFonctionOne(Fonction fonction, int oldAddress) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // This value becomes the row's new address when it differs from oldAddress.
	        values.put("address", fonction.getAddress()); // address
	        //numfunc0
	        values.put("numfunc0", fonction.getNumfunc0()); // numfunc0 
	        values.put("numicone0", fonction.getNumicone0()); // numicone0 
	        values.put("typefunc0", fonction.getTypefunc0()); // typefunc0
	        //numfunc1
	        values.put("numfunc1", fonction.getNumfunc1()); // numfunc1
	        values.put("numicone1", fonction.getNumicone1()); // numicone1
	        values.put("typefunc1", fonction.getTypefunc1()); // typefunc1
	        //numfunc2
	        values.put("numfunc2", fonction.getNumfunc2()); // numfunc2
	        values.put("numicone2", fonction.getNumicone2()); // numicone2
	        values.put("typefunc2", fonction.getTypefunc2()); // typefunc2
	        //numfunc3
	        values.put("numfunc3", fonction.getNumfunc3()); // numfunc3
	        values.put("numicone3", fonction.getNumicone3()); // numicone3
	        values.put("typefunc3", fonction.getTypefunc3()); // typefunc3
	        //numfunc4
	        values.put("numfunc4", fonction.getNumfunc4()); // numfunc4
	        values.put("numicone4", fonction.getNumicone4()); // numicone4
	        values.put("typefunc4", fonction.getTypefunc4()); // typefunc4
	        //numfunc5
	        values.put("numfunc5", fonction.getNumfunc5()); // numfunc5
	        values.put("numicone5", fonction.getNumicone5()); // numicone5
	        values.put("typefunc5", fonction.getTypefunc5()); // typefunc5
	        //numfunc6
	        values.put("numfunc6", fonction.getNumfunc6()); // numfunc6
	        values.put("numicone6", fonction.getNumicone6()); // numicone6
	        values.put("typefunc6", fonction.getTypefunc6()); // typefunc6 
	        //numfunc7
	        values.put("numfunc7", fonction.getNumfunc7()); // numfunc7
	        values.put("numicone7", fonction.getNumicone7()); // numicone7
	        values.put("typefunc7", fonction.getTypefunc7()); // typefunc7
	        // 3. updaterow
	        int i = db.update(TABLE_NAME1, //table
	                values, // column/value
	        		"address"+" = ?", // selections
	                new String[] { String.valueOf(oldAddress) }); //selection args
			    db.close();
	        return i;
	    }   
	    
	    /**
	     * Rows are matched on fonction.getAddress(), the same value that is written to the address
	     * column, so this overload can never change a row's address. It returns 0 when no row has
	     * that address, because update never inserts.
	     */
	    public int updateFonctionOne(Fonction fonction) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        values.put("address", fonction.getAddress()); // address
	        //numfunc0
	        values.put("numfunc0", fonction.getNumfunc0()); // numfunc0 
	        values.put("numicone0", fonction.getNumicone0()); // numicone0 
	        values.put("typefunc0", fonction.getTypefunc0()); // typefunc0
	        //numfunc1
	        values.put("numfunc1", fonction.getNumfunc1()); // numfunc1
	        values.put("numicone1", fonction.getNumicone1()); // numicone1
	        values.put("typefunc1", fonction.getTypefunc1()); // typefunc1
	        //numfunc2
	        values.put("numfunc2", fonction.getNumfunc2()); // numfunc2
	        values.put("numicone2", fonction.getNumicone2()); // numicone2
	        values.put("typefunc2", fonction.getTypefunc2()); // typefunc2
	        //numfunc3
	        values.put("numfunc3", fonction.getNumfunc3()); // numfunc3
	        values.put("numicone3", fonction.getNumicone3()); // numicone3
	        values.put("typefunc3", fonction.getTypefunc3()); // typefunc3
	        //numfunc4
	        values.put("numfunc4", fonction.getNumfunc4()); // numfunc4
	        values.put("numicone4", fonction.getNumicone4()); // numicone4
	        values.put("typefunc4", fonction.getTypefunc4()); // typefunc4
	        //numfunc5
	        values.put("numfunc5", fonction.getNumfunc5()); // numfunc5
	        values.put("numicone5", fonction.getNumicone5()); // numicone5
	        values.put("typefunc5", fonction.getTypefunc5()); // typefunc5
	        //numfunc6
	        values.put("numfunc6", fonction.getNumfunc6()); // numfunc6
	        values.put("numicone6", fonction.getNumicone6()); // numicone6
	        values.put("typefunc6", fonction.getTypefunc6()); // typefunc6 
	        //numfunc7
	        values.put("numfunc7", fonction.getNumfunc7()); // numfunc7
	        values.put("numicone7", fonction.getNumicone7()); // numicone7
	        values.put("typefunc7", fonction.getTypefunc7()); // typefunc7
	        // 3. updaterow
	        int i = db.update(TABLE_NAME1, //table
	                values, // column/value
	        		"address"+" = ?", // selections
	                new String[] { String.valueOf(fonction.getAddress()) }); //selection args
			    db.close();
	        return i;
	    }   
	    
	  	/**
	  	 * When no row matches, every field including address is -1, so callers test for address
	  	 * -1. This differs from showOne and showOneAcc, whose not-found address is 0. With
	  	 * duplicate addresses, the first row is returned.
	  	 */
	  	public Fonction showOneFonction(int address) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME1, // a. table
	                COLONNES1, // b. column names
	                " address = ?", // c. selections
	                new String[] { String.valueOf(address) }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	        
	        /**
	         * retourner une fonction vide (-1)
	         * si l'adresse n'existe pas
	         */
	        Fonction fonction = new Fonction();
	        // These -1 values survive only when the cursor is empty; a matching row overwrites
	        // every one of them.
	        fonction.setAddress(-1);
		    fonction.setNumfunc0(-1);//1
		    fonction.setNumicone0(-1);
		    fonction.setTypefunc0(-1);
		    
		    fonction.setNumfunc1(-1);//4
		    fonction.setNumicone1(-1);
		    fonction.setTypefunc1(-1);
		    
		    fonction.setNumfunc2(-1);//7
		    fonction.setNumicone2(-1);
		    fonction.setTypefunc2(-1);
		    
		    fonction.setNumfunc3(-1);//10
		    fonction.setNumicone3(-1);
		    fonction.setTypefunc3(-1);
		    
		    fonction.setNumfunc4(-1);//13
		    fonction.setNumicone4(-1);
		    fonction.setTypefunc4(-1);
		    
		    fonction.setNumfunc5(-1);//16
		    fonction.setNumicone5(-1);
		    fonction.setTypefunc5(-1);
		    
		    fonction.setNumfunc6(-1);//19
		    fonction.setNumicone6(-1);
		    fonction.setTypefunc6(-1);
		    
		    fonction.setNumfunc7(-1);//22
		    fonction.setNumicone7(-1);
		    fonction.setTypefunc7(-1);//24

	       // 3. si l'adresse existe construire une Fonction à partir de la ligne dans la table
	        if(cursor != null && cursor.getCount() > 0) {
	            cursor.moveToFirst();

	            // Indexes follow COLONNES1: address at 0, then three per slot from 1 up to 24. A
	            // NULL in any of these INTEGER columns reaches parseInt as null and throws
	            // NumberFormatException, so rows must be written with every slot filled, as
	            // addOneFonction does.
	            fonction.setAddress(Integer.parseInt(cursor.getString(0)));
	            //numfunc0
	            fonction.setNumfunc0(Integer.parseInt(cursor.getString(1)));//1
	            fonction.setNumicone0(Integer.parseInt(cursor.getString(2)));
	            fonction.setTypefunc0(Integer.parseInt(cursor.getString(3)));
	            //numfunc1
	            fonction.setNumfunc1(Integer.parseInt(cursor.getString(4)));//4
	            fonction.setNumicone1(Integer.parseInt(cursor.getString(5)));
	            fonction.setTypefunc1(Integer.parseInt(cursor.getString(6)));
	   	        //numfunc2
	            fonction.setNumfunc2(Integer.parseInt(cursor.getString(7)));//7
	            fonction.setNumicone2(Integer.parseInt(cursor.getString(8)));
	            fonction.setTypefunc2(Integer.parseInt(cursor.getString(9)));
	   	        //numfunc3
	            fonction.setNumfunc3(Integer.parseInt(cursor.getString(10)));//10
	            fonction.setNumicone3(Integer.parseInt(cursor.getString(11)));
	            fonction.setTypefunc3(Integer.parseInt(cursor.getString(12)));
	   	        //numfunc4
	            fonction.setNumfunc4(Integer.parseInt(cursor.getString(13)));//13
	            fonction.setNumicone4(Integer.parseInt(cursor.getString(14)));
	            fonction.setTypefunc4(Integer.parseInt(cursor.getString(15)));
	   	        //numfunc5
	            fonction.setNumfunc5(Integer.parseInt(cursor.getString(16)));//16
	            fonction.setNumicone5(Integer.parseInt(cursor.getString(17)));
	            fonction.setTypefunc5(Integer.parseInt(cursor.getString(18)));
	   	        //numfunc6
	            fonction.setNumfunc6(Integer.parseInt(cursor.getString(19)));//19
	            fonction.setNumicone6(Integer.parseInt(cursor.getString(20)));
	            fonction.setTypefunc6(Integer.parseInt(cursor.getString(21)));
	   	        //numfunc7
	            fonction.setNumfunc7(Integer.parseInt(cursor.getString(22)));//22
	            fonction.setNumicone7(Integer.parseInt(cursor.getString(23)));
	            // 24 is the last index, 3 × 7 + 3, matching the 25 names in COLONNES1.
	            fonction.setTypefunc7(Integer.parseInt(cursor.getString(24)));//24
	       }
	 
			    cursor.close(); 
	        //4. return fonction
	        return fonction;
	    }

	  	//Fonctions
	  	public void deleteFonctions(Fonctions fonctions) {
		      //get reference of the database
		      SQLiteDatabase db = this.getWritableDatabase();
		      // delete row
		      db.delete(TABLE_NAME3, //table name
		      		"address"+" = ?",  // selections
		            new String[] { String.valueOf(fonctions.getAddress()) }); //selections args
				    db.close(); 
				}

	  	/**
	  	 * All 29 slots, 0 to 28, are written into allfonctions, one row per call. Nothing replaces
	  	 * an existing row with the same address.
	  	 */
	  	public void addOneFonctions(Fonctions fonctions) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "address column"/value
	        ContentValues values = new ContentValues();
	        values.put("address", fonctions.getAddress()); // address
	        //numfunc0
	        values.put("numfunc0", fonctions.getNumfunc0()); // numfunc0 
	        values.put("numicone0", fonctions.getNumicone0()); // numicone0 
	        values.put("typefunc0", fonctions.getTypefunc0()); // typefunc0
	        //numfunc1
	        values.put("numfunc1", fonctions.getNumfunc1()); // numfunc1
	        values.put("numicone1", fonctions.getNumicone1()); // numicone1
	        values.put("typefunc1", fonctions.getTypefunc1()); // typefunc1
	        //numfunc2
	        values.put("numfunc2", fonctions.getNumfunc2()); // numfunc2
	        values.put("numicone2", fonctions.getNumicone2()); // numicone2
	        values.put("typefunc2", fonctions.getTypefunc2()); // typefunc2
	        //numfunc3
	        values.put("numfunc3", fonctions.getNumfunc3()); // numfunc3
	        values.put("numicone3", fonctions.getNumicone3()); // numicone3
	        values.put("typefunc3", fonctions.getTypefunc3()); // typefunc3
	        //numfunc4
	        values.put("numfunc4", fonctions.getNumfunc4()); // numfunc4
	        values.put("numicone4", fonctions.getNumicone4()); // numicone4
	        values.put("typefunc4", fonctions.getTypefunc4()); // typefunc4
	        //numfunc5
	        values.put("numfunc5", fonctions.getNumfunc5()); // numfunc5
	        values.put("numicone5", fonctions.getNumicone5()); // numicone5
	        values.put("typefunc5", fonctions.getTypefunc5()); // typefunc5
	        //numfunc6
	        values.put("numfunc6", fonctions.getNumfunc6()); // numfunc6
	        values.put("numicone6", fonctions.getNumicone6()); // numicone6
	        values.put("typefunc6", fonctions.getTypefunc6()); // typefunc6 
	        //numfunc7
	        values.put("numfunc7", fonctions.getNumfunc7()); // numfunc7
	        values.put("numicone7", fonctions.getNumicone7()); // numicone7
	        values.put("typefunc7", fonctions.getTypefunc7()); // typefunc7
	        //numfunc8
	        values.put("numfunc8", fonctions.getNumfunc8()); // numfunc8
	        values.put("numicone8", fonctions.getNumicone8()); // numicone8
	        values.put("typefunc8", fonctions.getTypefunc8()); // typefunc8
	        //numfunc9
	        values.put("numfunc9", fonctions.getNumfunc9()); // numfunc9
	        values.put("numicone9", fonctions.getNumicone9()); // numicone9
	        values.put("typefunc9", fonctions.getTypefunc9()); // typefunc9
	        //numfunc10
	        values.put("numfunc10", fonctions.getNumfunc10()); // numfunc10
	        values.put("numicone10", fonctions.getNumicone10()); // numicone10
	        values.put("typefunc10", fonctions.getTypefunc10()); // typefunc10
	        //numfunc11
	        values.put("numfunc11", fonctions.getNumfunc11()); // numfunc11
	        values.put("numicone11", fonctions.getNumicone11()); // numicone11
	        values.put("typefunc11", fonctions.getTypefunc11()); // typefunc11
	        //numfunc12
	        values.put("numfunc12", fonctions.getNumfunc12()); // numfunc12
	        values.put("numicone12", fonctions.getNumicone12()); // numicone12
	        values.put("typefunc12", fonctions.getTypefunc12()); // typefunc12
	        //numfunc13
	        values.put("numfunc13", fonctions.getNumfunc13()); // numfunc13
	        values.put("numicone13", fonctions.getNumicone13()); // numicone13
	        values.put("typefunc13", fonctions.getTypefunc13()); // typefunc13
	        //numfunc14
	        values.put("numfunc14", fonctions.getNumfunc14()); // numfunc14
	        values.put("numicone14", fonctions.getNumicone14()); // numicone14
	        values.put("typefunc14", fonctions.getTypefunc14()); // typefunc14
	        //numfunc15
	        values.put("numfunc15", fonctions.getNumfunc15()); // numfunc15
	        values.put("numicone15", fonctions.getNumicone15()); // numicone15
	        values.put("typefunc15", fonctions.getTypefunc15()); // typefunc15
	        //numfunc16
	        values.put("numfunc16", fonctions.getNumfunc16()); // numfunc16
	        values.put("numicone16", fonctions.getNumicone16()); // numicone16
	        values.put("typefunc16", fonctions.getTypefunc16()); // typefunc16
	        //numfunc17
	        values.put("numfunc17", fonctions.getNumfunc17()); // numfunc17
	        values.put("numicone17", fonctions.getNumicone17()); // numicone17
	        values.put("typefunc17", fonctions.getTypefunc17()); // typefunc17
	        //numfunc18
	        values.put("numfunc18", fonctions.getNumfunc18()); // numfunc18
	        values.put("numicone18", fonctions.getNumicone18()); // numicone18
	        values.put("typefunc18", fonctions.getTypefunc18()); // typefunc18
	        //numfunc19
	        values.put("numfunc19", fonctions.getNumfunc19()); // numfunc19
	        values.put("numicone19", fonctions.getNumicone19()); // numicone19
	        values.put("typefunc19", fonctions.getTypefunc19()); // typefunc19
	        //numfunc20
	        values.put("numfunc20", fonctions.getNumfunc20()); // numfunc20
	        values.put("numicone20", fonctions.getNumicone20()); // numicone20
	        values.put("typefunc20", fonctions.getTypefunc20()); // typefunc20
	        //numfunc21
	        values.put("numfunc21", fonctions.getNumfunc21()); // numfunc21
	        values.put("numicone21", fonctions.getNumicone21()); // numicone21
	        values.put("typefunc21", fonctions.getTypefunc21()); // typefunc21
	        //numfunc22
	        values.put("numfunc22", fonctions.getNumfunc22()); // numfunc22
	        values.put("numicone22", fonctions.getNumicone22()); // numicone22
	        values.put("typefunc22", fonctions.getTypefunc22()); // typefunc22
	        //numfunc23
	        values.put("numfunc23", fonctions.getNumfunc23()); // numfunc23
	        values.put("numicone23", fonctions.getNumicone23()); // numicone23
	        values.put("typefunc23", fonctions.getTypefunc23()); // typefunc23
	        //numfunc24
	        values.put("numfunc24", fonctions.getNumfunc24()); // numfunc24
	        values.put("numicone24", fonctions.getNumicone24()); // numicone24
	        values.put("typefunc24", fonctions.getTypefunc24()); // typefunc24
	        //numfunc25
	        values.put("numfunc25", fonctions.getNumfunc25()); // numfunc25
	        values.put("numicone25", fonctions.getNumicone25()); // numicone25
	        values.put("typefunc25", fonctions.getTypefunc25()); // typefunc25
	        //numfunc26
	        values.put("numfunc26", fonctions.getNumfunc26()); // numfunc26
	        values.put("numicone26", fonctions.getNumicone26()); // numicone26
	        values.put("typefunc26", fonctions.getTypefunc26()); // typefunc26
	        //numfunc27
	        values.put("numfunc27", fonctions.getNumfunc27()); // numfunc27
	        values.put("numicone27", fonctions.getNumicone27()); // numicone27
	        values.put("typefunc27", fonctions.getTypefunc27()); // typefunc27
	        //numfunc28
	        values.put("numfunc28", fonctions.getNumfunc28()); // numfunc28
	        values.put("numicone28", fonctions.getNumicone28()); // numicone28
	        values.put("typefunc28", fonctions.getTypefunc28()); // typefunc28
	        

	        // 3. insert address
	        db.insert(TABLE_NAME3, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values
	 
	        // 4. close
	        db.close(); 
	    }

	    /**
	     * This has the same rule as the two-argument updateFonctionOne, but on allfonctions. Rows
	     * are matched by oldAddress and the address column is rewritten from fonctions.getAddress(),
	     * so this can move a row to another address. It returns the count of rows changed, which
	     * is 0 if nothing matched.
	     */
	    public int updateFonctionsOne(Fonctions fonctions, int oldAddress) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // This value replaces the stored address of the row matched by oldAddress.
	        values.put("address", fonctions.getAddress()); // address
	        //numfunc0
	        values.put("numfunc0", fonctions.getNumfunc0()); // numfunc0 
	        values.put("numicone0", fonctions.getNumicone0()); // numicone0 
	        values.put("typefunc0", fonctions.getTypefunc0()); // typefunc0
	        //numfunc1
	        values.put("numfunc1", fonctions.getNumfunc1()); // numfunc1
	        values.put("numicone1", fonctions.getNumicone1()); // numicone1
	        values.put("typefunc1", fonctions.getTypefunc1()); // typefunc1
	        //numfunc2
	        values.put("numfunc2", fonctions.getNumfunc2()); // numfunc2
	        values.put("numicone2", fonctions.getNumicone2()); // numicone2
	        values.put("typefunc2", fonctions.getTypefunc2()); // typefunc2
	        //numfunc3
	        values.put("numfunc3", fonctions.getNumfunc3()); // numfunc3
	        values.put("numicone3", fonctions.getNumicone3()); // numicone3
	        values.put("typefunc3", fonctions.getTypefunc3()); // typefunc3
	        //numfunc4
	        values.put("numfunc4", fonctions.getNumfunc4()); // numfunc4
	        values.put("numicone4", fonctions.getNumicone4()); // numicone4
	        values.put("typefunc4", fonctions.getTypefunc4()); // typefunc4
	        //numfunc5
	        values.put("numfunc5", fonctions.getNumfunc5()); // numfunc5
	        values.put("numicone5", fonctions.getNumicone5()); // numicone5
	        values.put("typefunc5", fonctions.getTypefunc5()); // typefunc5
	        //numfunc6
	        values.put("numfunc6", fonctions.getNumfunc6()); // numfunc6
	        values.put("numicone6", fonctions.getNumicone6()); // numicone6
	        values.put("typefunc6", fonctions.getTypefunc6()); // typefunc6 
	        //numfunc7
	        values.put("numfunc7", fonctions.getNumfunc7()); // numfunc7
	        values.put("numicone7", fonctions.getNumicone7()); // numicone7
	        values.put("typefunc7", fonctions.getTypefunc7()); // typefunc7
	        //numfunc8
	        values.put("numfunc8", fonctions.getNumfunc8()); // numfunc8
	        values.put("numicone8", fonctions.getNumicone8()); // numicone8
	        values.put("typefunc8", fonctions.getTypefunc8()); // typefunc8
	        //numfunc9
	        values.put("numfunc9", fonctions.getNumfunc9()); // numfunc9
	        values.put("numicone9", fonctions.getNumicone9()); // numicone9
	        values.put("typefunc9", fonctions.getTypefunc9()); // typefunc9
	        //numfunc10
	        values.put("numfunc10", fonctions.getNumfunc10()); // numfunc10
	        values.put("numicone10", fonctions.getNumicone10()); // numicone10
	        values.put("typefunc10", fonctions.getTypefunc10()); // typefunc10
	        //numfunc11
	        values.put("numfunc11", fonctions.getNumfunc11()); // numfunc11
	        values.put("numicone11", fonctions.getNumicone11()); // numicone11
	        values.put("typefunc11", fonctions.getTypefunc11()); // typefunc11
	        //numfunc12
	        values.put("numfunc12", fonctions.getNumfunc12()); // numfunc12
	        values.put("numicone12", fonctions.getNumicone12()); // numicone12
	        values.put("typefunc12", fonctions.getTypefunc12()); // typefunc12
	        //numfunc13
	        values.put("numfunc13", fonctions.getNumfunc13()); // numfunc13
	        values.put("numicone13", fonctions.getNumicone13()); // numicone13
	        values.put("typefunc13", fonctions.getTypefunc13()); // typefunc13
	        //numfunc14
	        values.put("numfunc14", fonctions.getNumfunc14()); // numfunc14
	        values.put("numicone14", fonctions.getNumicone14()); // numicone14
	        values.put("typefunc14", fonctions.getTypefunc14()); // typefunc14
	        //numfunc15
	        values.put("numfunc15", fonctions.getNumfunc15()); // numfunc15
	        values.put("numicone15", fonctions.getNumicone15()); // numicone15
	        values.put("typefunc15", fonctions.getTypefunc15()); // typefunc15
	        //numfunc16
	        values.put("numfunc16", fonctions.getNumfunc16()); // numfunc16
	        values.put("numicone16", fonctions.getNumicone16()); // numicone16
	        values.put("typefunc16", fonctions.getTypefunc16()); // typefunc16
	        //numfunc17
	        values.put("numfunc17", fonctions.getNumfunc17()); // numfunc17
	        values.put("numicone17", fonctions.getNumicone17()); // numicone17
	        values.put("typefunc17", fonctions.getTypefunc17()); // typefunc17
	        //numfunc18
	        values.put("numfunc18", fonctions.getNumfunc18()); // numfunc18
	        values.put("numicone18", fonctions.getNumicone18()); // numicone18
	        values.put("typefunc18", fonctions.getTypefunc18()); // typefunc18
	        //numfunc19
	        values.put("numfunc19", fonctions.getNumfunc19()); // numfunc19
	        values.put("numicone19", fonctions.getNumicone19()); // numicone19
	        values.put("typefunc19", fonctions.getTypefunc19()); // typefunc19
	        //numfunc20
	        values.put("numfunc20", fonctions.getNumfunc20()); // numfunc20
	        values.put("numicone20", fonctions.getNumicone20()); // numicone20
	        values.put("typefunc20", fonctions.getTypefunc20()); // typefunc20
	        //numfunc21
	        values.put("numfunc21", fonctions.getNumfunc21()); // numfunc21
	        values.put("numicone21", fonctions.getNumicone21()); // numicone21
	        values.put("typefunc21", fonctions.getTypefunc21()); // typefunc21
	        //numfunc22
	        values.put("numfunc22", fonctions.getNumfunc22()); // numfunc22
	        values.put("numicone22", fonctions.getNumicone22()); // numicone22
	        values.put("typefunc22", fonctions.getTypefunc22()); // typefunc22
	        //numfunc23
	        values.put("numfunc23", fonctions.getNumfunc23()); // numfunc23
	        values.put("numicone23", fonctions.getNumicone23()); // numicone23
	        values.put("typefunc23", fonctions.getTypefunc23()); // typefunc23
	        //numfunc24
	        values.put("numfunc24", fonctions.getNumfunc24()); // numfunc24
	        values.put("numicone24", fonctions.getNumicone24()); // numicone24
	        values.put("typefunc24", fonctions.getTypefunc24()); // typefunc24
	        //numfunc25
	        values.put("numfunc25", fonctions.getNumfunc25()); // numfunc25
	        values.put("numicone25", fonctions.getNumicone25()); // numicone25
	        values.put("typefunc25", fonctions.getTypefunc25()); // typefunc25
	        //numfunc26
	        values.put("numfunc26", fonctions.getNumfunc26()); // numfunc26
	        values.put("numicone26", fonctions.getNumicone26()); // numicone26
	        values.put("typefunc26", fonctions.getTypefunc26()); // typefunc26
	        //numfunc27
	        values.put("numfunc27", fonctions.getNumfunc27()); // numfunc27
	        values.put("numicone27", fonctions.getNumicone27()); // numicone27
	        values.put("typefunc27", fonctions.getTypefunc27()); // typefunc27
	        //numfunc28
	        values.put("numfunc28", fonctions.getNumfunc28()); // numfunc28
	        values.put("numicone28", fonctions.getNumicone28()); // numicone28
	        values.put("typefunc28", fonctions.getTypefunc28()); // typefunc28
	        // 3. updaterow
	        int i = db.update(TABLE_NAME3, //table
	                values, // column/value
	        		"address"+" = ?", // selections
	                new String[] { String.valueOf(oldAddress) }); //selection args
			    db.close();
	        return i;
	    }   
	    
	    /**
	     * Rows are matched on the object's own address, so the address column is rewritten
	     * unchanged. Use the two-argument overload to move a row. It returns the number of rows
	     * changed.
	     */
	    public int updateFonctionsOne(Fonctions fonctions) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        values.put("address", fonctions.getAddress()); // address
	        //numfunc0
	        values.put("numfunc0", fonctions.getNumfunc0()); // numfunc0 
	        values.put("numicone0", fonctions.getNumicone0()); // numicone0 
	        values.put("typefunc0", fonctions.getTypefunc0()); // typefunc0
	        //numfunc1
	        values.put("numfunc1", fonctions.getNumfunc1()); // numfunc1
	        values.put("numicone1", fonctions.getNumicone1()); // numicone1
	        values.put("typefunc1", fonctions.getTypefunc1()); // typefunc1
	        //numfunc2
	        values.put("numfunc2", fonctions.getNumfunc2()); // numfunc2
	        values.put("numicone2", fonctions.getNumicone2()); // numicone2
	        values.put("typefunc2", fonctions.getTypefunc2()); // typefunc2
	        //numfunc3
	        values.put("numfunc3", fonctions.getNumfunc3()); // numfunc3
	        values.put("numicone3", fonctions.getNumicone3()); // numicone3
	        values.put("typefunc3", fonctions.getTypefunc3()); // typefunc3
	        //numfunc4
	        values.put("numfunc4", fonctions.getNumfunc4()); // numfunc4
	        values.put("numicone4", fonctions.getNumicone4()); // numicone4
	        values.put("typefunc4", fonctions.getTypefunc4()); // typefunc4
	        //numfunc5
	        values.put("numfunc5", fonctions.getNumfunc5()); // numfunc5
	        values.put("numicone5", fonctions.getNumicone5()); // numicone5
	        values.put("typefunc5", fonctions.getTypefunc5()); // typefunc5
	        //numfunc6
	        values.put("numfunc6", fonctions.getNumfunc6()); // numfunc6
	        values.put("numicone6", fonctions.getNumicone6()); // numicone6
	        values.put("typefunc6", fonctions.getTypefunc6()); // typefunc6 
	        //numfunc7
	        values.put("numfunc7", fonctions.getNumfunc7()); // numfunc7
	        values.put("numicone7", fonctions.getNumicone7()); // numicone7
	        values.put("typefunc7", fonctions.getTypefunc7()); // typefunc7
	        //numfunc8
	        values.put("numfunc8", fonctions.getNumfunc8()); // numfunc8
	        values.put("numicone8", fonctions.getNumicone8()); // numicone8
	        values.put("typefunc8", fonctions.getTypefunc8()); // typefunc8
	        //numfunc9
	        values.put("numfunc9", fonctions.getNumfunc9()); // numfunc9
	        values.put("numicone9", fonctions.getNumicone9()); // numicone9
	        values.put("typefunc9", fonctions.getTypefunc9()); // typefunc9
	        //numfunc10
	        values.put("numfunc10", fonctions.getNumfunc10()); // numfunc10
	        values.put("numicone10", fonctions.getNumicone10()); // numicone10
	        values.put("typefunc10", fonctions.getTypefunc10()); // typefunc10
	        //numfunc11
	        values.put("numfunc11", fonctions.getNumfunc11()); // numfunc11
	        values.put("numicone11", fonctions.getNumicone11()); // numicone11
	        values.put("typefunc11", fonctions.getTypefunc11()); // typefunc11
	        //numfunc12
	        values.put("numfunc12", fonctions.getNumfunc12()); // numfunc12
	        values.put("numicone12", fonctions.getNumicone12()); // numicone12
	        values.put("typefunc12", fonctions.getTypefunc12()); // typefunc12
	        //numfunc13
	        values.put("numfunc13", fonctions.getNumfunc13()); // numfunc13
	        values.put("numicone13", fonctions.getNumicone13()); // numicone13
	        values.put("typefunc13", fonctions.getTypefunc13()); // typefunc13
	        //numfunc14
	        values.put("numfunc14", fonctions.getNumfunc14()); // numfunc14
	        values.put("numicone14", fonctions.getNumicone14()); // numicone14
	        values.put("typefunc14", fonctions.getTypefunc14()); // typefunc14
	        //numfunc15
	        values.put("numfunc15", fonctions.getNumfunc15()); // numfunc15
	        values.put("numicone15", fonctions.getNumicone15()); // numicone15
	        values.put("typefunc15", fonctions.getTypefunc15()); // typefunc15
	        //numfunc16
	        values.put("numfunc16", fonctions.getNumfunc16()); // numfunc16
	        values.put("numicone16", fonctions.getNumicone16()); // numicone16
	        values.put("typefunc16", fonctions.getTypefunc16()); // typefunc16
	        //numfunc17
	        values.put("numfunc17", fonctions.getNumfunc17()); // numfunc17
	        values.put("numicone17", fonctions.getNumicone17()); // numicone17
	        values.put("typefunc17", fonctions.getTypefunc17()); // typefunc17
	        //numfunc18
	        values.put("numfunc18", fonctions.getNumfunc18()); // numfunc18
	        values.put("numicone18", fonctions.getNumicone18()); // numicone18
	        values.put("typefunc18", fonctions.getTypefunc18()); // typefunc18
	        //numfunc19
	        values.put("numfunc19", fonctions.getNumfunc19()); // numfunc19
	        values.put("numicone19", fonctions.getNumicone19()); // numicone19
	        values.put("typefunc19", fonctions.getTypefunc19()); // typefunc19
	        //numfunc20
	        values.put("numfunc20", fonctions.getNumfunc20()); // numfunc20
	        values.put("numicone20", fonctions.getNumicone20()); // numicone20
	        values.put("typefunc20", fonctions.getTypefunc20()); // typefunc20
	        //numfunc21
	        values.put("numfunc21", fonctions.getNumfunc21()); // numfunc21
	        values.put("numicone21", fonctions.getNumicone21()); // numicone21
	        values.put("typefunc21", fonctions.getTypefunc21()); // typefunc21
	        //numfunc22
	        values.put("numfunc22", fonctions.getNumfunc22()); // numfunc22
	        values.put("numicone22", fonctions.getNumicone22()); // numicone22
	        values.put("typefunc22", fonctions.getTypefunc22()); // typefunc22
	        //numfunc23
	        values.put("numfunc23", fonctions.getNumfunc23()); // numfunc23
	        values.put("numicone23", fonctions.getNumicone23()); // numicone23
	        values.put("typefunc23", fonctions.getTypefunc23()); // typefunc23
	        //numfunc24
	        values.put("numfunc24", fonctions.getNumfunc24()); // numfunc24
	        values.put("numicone24", fonctions.getNumicone24()); // numicone24
	        values.put("typefunc24", fonctions.getTypefunc24()); // typefunc24
	        //numfunc25
	        values.put("numfunc25", fonctions.getNumfunc25()); // numfunc25
	        values.put("numicone25", fonctions.getNumicone25()); // numicone25
	        values.put("typefunc25", fonctions.getTypefunc25()); // typefunc25
	        //numfunc26
	        values.put("numfunc26", fonctions.getNumfunc26()); // numfunc26
	        values.put("numicone26", fonctions.getNumicone26()); // numicone26
	        values.put("typefunc26", fonctions.getTypefunc26()); // typefunc26
	        //numfunc27
	        values.put("numfunc27", fonctions.getNumfunc27()); // numfunc27
	        values.put("numicone27", fonctions.getNumicone27()); // numicone27
	        values.put("typefunc27", fonctions.getTypefunc27()); // typefunc27
	        //numfunc28
	        values.put("numfunc28", fonctions.getNumfunc28()); // numfunc28
	        values.put("numicone28", fonctions.getNumicone28()); // numicone28
	        values.put("typefunc28", fonctions.getTypefunc28()); // typefunc28
	        // 3. updaterow
	        int i = db.update(TABLE_NAME3, //table
	                values, // column/value
	        		"address"+" = ?", // selections
	                new String[] { String.valueOf(fonctions.getAddress()) }); //selection args
			    db.close();
	        return i;
	    }   
	    
	  	/**
	  	 * When no row matches, all 88 fields are -1, with address at -1 as the not-found marker.
	  	 * When a row matches, every one of its 88 columns must hold a number, or parseInt throws.
	  	 */
	  	public Fonctions showOneFonctions(int address) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME3, // a. table
	        		COLONNES3, // b. column names
	                " address = ?", // c. selections
	                new String[] { String.valueOf(address) }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	        
	        /**
	         * retourner des fonctions vides (-1)
	         * si l'adresse n'existe pas
	         */
	        Fonctions fonctions = new Fonctions();
	        // These -1 values survive only when no row matches the address.
	        fonctions.setAddress(-1);
	        //numfunc0
		    fonctions.setNumfunc0(-1);//1
		    fonctions.setNumicone0(-1);
		    fonctions.setTypefunc0(-1);
		    //numfunc1
		    fonctions.setNumfunc1(-1);//4
		    fonctions.setNumicone1(-1);
		    fonctions.setTypefunc1(-1);
		    //numfunc2
		    fonctions.setNumfunc2(-1);//7
		    fonctions.setNumicone2(-1);
		    fonctions.setTypefunc2(-1);
		    //numfunc3
		    fonctions.setNumfunc3(-1);//10
		    fonctions.setNumicone3(-1);
		    fonctions.setTypefunc3(-1);
		    //numfunc4
		    fonctions.setNumfunc4(-1);//13
		    fonctions.setNumicone4(-1);
		    fonctions.setTypefunc4(-1);
		    //numfunc5
		    fonctions.setNumfunc5(-1);//16
		    fonctions.setNumicone5(-1);
		    fonctions.setTypefunc5(-1);
		    //numfunc6
		    fonctions.setNumfunc6(-1);//19
		    fonctions.setNumicone6(-1);
		    fonctions.setTypefunc6(-1);
		    //numfunc7
		    fonctions.setNumfunc7(-1);//22
		    fonctions.setNumicone7(-1);
		    fonctions.setTypefunc7(-1);//24
		    //numfunc8
		    fonctions.setNumfunc8(-1);//25
		    fonctions.setNumicone8(-1);
		    fonctions.setTypefunc8(-1);
		    //numfunc9
		    fonctions.setNumfunc9(-1);//28
		    fonctions.setNumicone9(-1);
		    fonctions.setTypefunc9(-1);
		    //numfunc10
		    fonctions.setNumfunc10(-1);//31
		    fonctions.setNumicone10(-1);
		    fonctions.setTypefunc10(-1);
		    //numfunc11
		    fonctions.setNumfunc11(-1);//34
		    fonctions.setNumicone11(-1);
		    fonctions.setTypefunc11(-1);
		    //numfunc12
		    fonctions.setNumfunc12(-1);//37
		    fonctions.setNumicone12(-1);
		    fonctions.setTypefunc12(-1);
		    //numfunc13
		    fonctions.setNumfunc13(-1);//40
		    fonctions.setNumicone13(-1);
		    fonctions.setTypefunc13(-1);
		    //numfunc14
		    fonctions.setNumfunc14(-1);//43
		    fonctions.setNumicone14(-1);
		    fonctions.setTypefunc14(-1);
		    //numfunc15
		    fonctions.setNumfunc15(-1);//46
		    fonctions.setNumicone15(-1);
		    fonctions.setTypefunc15(-1);
		    //numfunc16
		    fonctions.setNumfunc16(-1);//49
		    fonctions.setNumicone16(-1);
		    fonctions.setTypefunc16(-1);
		    //numfunc17
		    fonctions.setNumfunc17(-1);//52
		    fonctions.setNumicone17(-1);
		    fonctions.setTypefunc17(-1);
		    //numfunc18
		    fonctions.setNumfunc18(-1);//55
		    fonctions.setNumicone18(-1);
		    fonctions.setTypefunc18(-1);
		    //numfunc19
		    fonctions.setNumfunc19(-1);//58
		    fonctions.setNumicone19(-1);
		    fonctions.setTypefunc19(-1);
		    //numfunc20
		    fonctions.setNumfunc20(-1);//61
		    fonctions.setNumicone20(-1);
		    fonctions.setTypefunc20(-1);
		    //numfunc21
		    fonctions.setNumfunc21(-1);//64
		    fonctions.setNumicone21(-1);
		    fonctions.setTypefunc21(-1);
		    //numfunc22
		    fonctions.setNumfunc22(-1);//67
		    fonctions.setNumicone22(-1);
		    fonctions.setTypefunc22(-1);
		    //numfunc23
		    fonctions.setNumfunc23(-1);//70
		    fonctions.setNumicone23(-1);
		    fonctions.setTypefunc23(-1);
		    //numfunc24
		    fonctions.setNumfunc24(-1);//73
		    fonctions.setNumicone24(-1);
		    fonctions.setTypefunc24(-1);
		    //numfunc25
		    fonctions.setNumfunc25(-1);//76
		    fonctions.setNumicone25(-1);
		    fonctions.setTypefunc25(-1);
		    //numfunc26
		    fonctions.setNumfunc26(-1);//79
		    fonctions.setNumicone26(-1);
		    fonctions.setTypefunc26(-1);
		    //numfunc27
		    fonctions.setNumfunc27(-1);//82
		    fonctions.setNumicone27(-1);
		    fonctions.setTypefunc27(-1);
		    //numfunc28
		    fonctions.setNumfunc28(-1);//85
		    fonctions.setNumicone28(-1);
		    fonctions.setTypefunc28(-1);//87

	       // 3. si l'adresse existe construire les Fonctions à partir de la ligne dans la table
	        if(cursor != null && cursor.getCount() > 0) {
	            cursor.moveToFirst();

	            // Cursor indexes follow the slot layout, where slot n is read from 3n+1, 3n+2 and
	            // 3n+3. For slot 10 that is 31, 32 and 33; for slot 28 it is 85, 86 and 87, the
	            // last of the 88 columns in COLONNES3.
	            fonctions.setAddress(Integer.parseInt(cursor.getString(0)));// 0
	            //numfunc0
	            fonctions.setNumfunc0(Integer.parseInt(cursor.getString(1)));//1
	            fonctions.setNumicone0(Integer.parseInt(cursor.getString(2)));
	            fonctions.setTypefunc0(Integer.parseInt(cursor.getString(3)));
	            //numfunc1
	            fonctions.setNumfunc1(Integer.parseInt(cursor.getString(4)));//4
	            fonctions.setNumicone1(Integer.parseInt(cursor.getString(5)));
	            fonctions.setTypefunc1(Integer.parseInt(cursor.getString(6)));
	            //numfunc2
	            fonctions.setNumfunc2(Integer.parseInt(cursor.getString(7)));//7
	            fonctions.setNumicone2(Integer.parseInt(cursor.getString(8)));
	            fonctions.setTypefunc2(Integer.parseInt(cursor.getString(9)));
	            //numfunc3
	            fonctions.setNumfunc3(Integer.parseInt(cursor.getString(10)));//10
	            fonctions.setNumicone3(Integer.parseInt(cursor.getString(11)));
	            fonctions.setTypefunc3(Integer.parseInt(cursor.getString(12)));
	            //numfunc4
	            fonctions.setNumfunc4(Integer.parseInt(cursor.getString(13)));//13
	            fonctions.setNumicone4(Integer.parseInt(cursor.getString(14)));
	            fonctions.setTypefunc4(Integer.parseInt(cursor.getString(15)));
	            //numfunc5
	            fonctions.setNumfunc5(Integer.parseInt(cursor.getString(16)));//16
	            fonctions.setNumicone5(Integer.parseInt(cursor.getString(17)));
	            fonctions.setTypefunc5(Integer.parseInt(cursor.getString(18)));
	            //numfunc6
	            fonctions.setNumfunc6(Integer.parseInt(cursor.getString(19)));//19
	            fonctions.setNumicone6(Integer.parseInt(cursor.getString(20)));
	            fonctions.setTypefunc6(Integer.parseInt(cursor.getString(21)));
	            //numfunc7
	            fonctions.setNumfunc7(Integer.parseInt(cursor.getString(22)));//22
	            fonctions.setNumicone7(Integer.parseInt(cursor.getString(23)));
	            fonctions.setTypefunc7(Integer.parseInt(cursor.getString(24)));//24
	            //numfunc8
	            fonctions.setNumfunc8(Integer.parseInt(cursor.getString(25)));//25
	            fonctions.setNumicone8(Integer.parseInt(cursor.getString(26)));
	            fonctions.setTypefunc8(Integer.parseInt(cursor.getString(27)));
	            //numfunc9
	            fonctions.setNumfunc9(Integer.parseInt(cursor.getString(28)));//28
	            fonctions.setNumicone9(Integer.parseInt(cursor.getString(29)));
	            fonctions.setTypefunc9(Integer.parseInt(cursor.getString(30)));
	            //numfunc10
	            fonctions.setNumfunc10(Integer.parseInt(cursor.getString(31)));//31
	            fonctions.setNumicone10(Integer.parseInt(cursor.getString(32)));
	            fonctions.setTypefunc10(Integer.parseInt(cursor.getString(33)));
	            //numfunc11
	            fonctions.setNumfunc11(Integer.parseInt(cursor.getString(34)));//34
	            fonctions.setNumicone11(Integer.parseInt(cursor.getString(35)));
	            fonctions.setTypefunc11(Integer.parseInt(cursor.getString(36)));
	            //numfunc12
	            fonctions.setNumfunc12(Integer.parseInt(cursor.getString(37)));//37
	            fonctions.setNumicone12(Integer.parseInt(cursor.getString(38)));
	            fonctions.setTypefunc12(Integer.parseInt(cursor.getString(39)));
	            //numfunc13
	            fonctions.setNumfunc13(Integer.parseInt(cursor.getString(40)));//40
	            fonctions.setNumicone13(Integer.parseInt(cursor.getString(41)));
	            fonctions.setTypefunc13(Integer.parseInt(cursor.getString(42)));
	            //numfunc14
	            fonctions.setNumfunc14(Integer.parseInt(cursor.getString(43)));//43
	            fonctions.setNumicone14(Integer.parseInt(cursor.getString(44)));
	            fonctions.setTypefunc14(Integer.parseInt(cursor.getString(45)));
	            //numfunc15
	            fonctions.setNumfunc15(Integer.parseInt(cursor.getString(46)));//46
	            fonctions.setNumicone15(Integer.parseInt(cursor.getString(47)));
	            fonctions.setTypefunc15(Integer.parseInt(cursor.getString(48)));
	            //numfunc16
	            fonctions.setNumfunc16(Integer.parseInt(cursor.getString(49)));//49
	            fonctions.setNumicone16(Integer.parseInt(cursor.getString(50)));
	            fonctions.setTypefunc16(Integer.parseInt(cursor.getString(51)));
	            //numfunc17
	            fonctions.setNumfunc17(Integer.parseInt(cursor.getString(52)));//52
	            fonctions.setNumicone17(Integer.parseInt(cursor.getString(53)));
	            fonctions.setTypefunc17(Integer.parseInt(cursor.getString(54)));
	            //numfunc18
	            fonctions.setNumfunc18(Integer.parseInt(cursor.getString(55)));//55
	            fonctions.setNumicone18(Integer.parseInt(cursor.getString(56)));
	            fonctions.setTypefunc18(Integer.parseInt(cursor.getString(57)));
	            //numfunc19
	            fonctions.setNumfunc19(Integer.parseInt(cursor.getString(58)));//58
	            fonctions.setNumicone19(Integer.parseInt(cursor.getString(59)));
	            fonctions.setTypefunc19(Integer.parseInt(cursor.getString(60)));
	            //numfunc20
	            fonctions.setNumfunc20(Integer.parseInt(cursor.getString(61)));//61
	            fonctions.setNumicone20(Integer.parseInt(cursor.getString(62)));
	            fonctions.setTypefunc20(Integer.parseInt(cursor.getString(63)));
	            //numfunc21
	            fonctions.setNumfunc21(Integer.parseInt(cursor.getString(64)));//64
	            fonctions.setNumicone21(Integer.parseInt(cursor.getString(65)));
	            fonctions.setTypefunc21(Integer.parseInt(cursor.getString(66)));
	            //numfunc22
	            fonctions.setNumfunc22(Integer.parseInt(cursor.getString(67)));//67
	            fonctions.setNumicone22(Integer.parseInt(cursor.getString(68)));
	            fonctions.setTypefunc22(Integer.parseInt(cursor.getString(69)));
	            //numfunc23
	            fonctions.setNumfunc23(Integer.parseInt(cursor.getString(70)));//70
	            fonctions.setNumicone23(Integer.parseInt(cursor.getString(71)));
	            fonctions.setTypefunc23(Integer.parseInt(cursor.getString(72)));
	            //numfunc24
	            fonctions.setNumfunc24(Integer.parseInt(cursor.getString(73)));//73
	            fonctions.setNumicone24(Integer.parseInt(cursor.getString(74)));
	            fonctions.setTypefunc24(Integer.parseInt(cursor.getString(75)));
	            //numfunc25
	            fonctions.setNumfunc25(Integer.parseInt(cursor.getString(76)));//76
	            fonctions.setNumicone25(Integer.parseInt(cursor.getString(77)));
	            fonctions.setTypefunc25(Integer.parseInt(cursor.getString(78)));
	            //numfunc26
	            fonctions.setNumfunc26(Integer.parseInt(cursor.getString(79)));//79
	            fonctions.setNumicone26(Integer.parseInt(cursor.getString(80)));
	            fonctions.setTypefunc26(Integer.parseInt(cursor.getString(81)));
	            //numfunc27
	            fonctions.setNumfunc27(Integer.parseInt(cursor.getString(82)));//82
	            fonctions.setNumicone27(Integer.parseInt(cursor.getString(83)));
	            fonctions.setTypefunc27(Integer.parseInt(cursor.getString(84)));
	            //numfunc28
	            fonctions.setNumfunc28(Integer.parseInt(cursor.getString(85)));//85
	            fonctions.setNumicone28(Integer.parseInt(cursor.getString(86)));
	            // 87 is the last index, 3 × 28 + 3, so COLONNES3 must keep all 88 names in this
	            // order.
	            fonctions.setTypefunc28(Integer.parseInt(cursor.getString(87)));//87
	       }
	 
			    cursor.close(); 
	        //4. return fonctions
	        return fonctions;
	    }

	    //-------------------------------------------------------------------
	  	//Accessories
		public void deleteAccessory(Accessory accessory) {
	      //get reference of the Accessory database (accessories table)
	      SQLiteDatabase db = this.getWritableDatabase();
	      // delete row
	      db.delete(TABLE_NAME4, //table name
	      		"address"+" = ?",  // selections
	            new String[] { String.valueOf(accessory.getAddress()) }); //selections args
			    db.close(); 
			}

	  	/**
	  	 * When cde_address1 is 1, the lookup compares the address1 column against address. Any
	  	 * other value, including 0 or 2, searches the address column. When nothing matches, the
	  	 * returned accessory has zero in every numeric field and empty name and typeacc, so
	  	 * callers test for address 0 rather than for null.
	  	 */
	  	public Accessory showOneAcc(int address, int cde_address1) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME4, // a. table
	                COLONNES4, // b. column names
	                " address = ?", // c. selections
	                new String[] { String.valueOf(address) }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	        // recherche par address1 si demandé
	        if(cde_address1 == 1) {
	            // This query replaces the cursor built above, which is closed first, so only rows
	            // matched on address1 are read below, and the close at the end applies to this cursor.
	            cursor.close();
	            cursor = db.query(TABLE_NAME4, // a. table
		                COLONNES4, // b. column names
		                " address1 = ?", // c. selections
		                new String[] { String.valueOf(address) }, // d. selections args
		                null, // e. group by
		                null, // f. having
		                null, // g. order by
		                null); // h. limit
	        }
	        /**
	         * retourner un accessoire vide
	         * Si l'adresse n'existe pas
	         */
	        Accessory accessory = new Accessory();
	        // These zero and empty defaults remain only when the selected cursor has no rows.
	        accessory.setAddress(0);
	        accessory.setAddress1(0);
	        accessory.setName("");
	        accessory.setNumIcone(0);
	        accessory.setState(0);
	        accessory.setSwtime(0);
	        accessory.setTypeacc("");
	        accessory.setStatus(0);
	        accessory.setOutput(0);
	        
	        accessory.setStatus1(0);
	        accessory.setOutput1(0);

	        // 3. Si l'adresse existe construire un accessoire à partir de la ligne dans la table
	 
	        if(cursor != null && cursor.getCount() > 0) {
	        	cursor.moveToFirst();
	        	// Indexes follow COLONNES4, which lists the same eleven columns in the same order
	        	// as the accessories CREATE statement. A NULL in any integer column throws
	        	// NumberFormatException in parseInt.
	        	accessory.setAddress(Integer.parseInt(cursor.getString(0)));
	        	accessory.setAddress1(Integer.parseInt(cursor.getString(1)));
	        	accessory.setName(cursor.getString(2));
	        	accessory.setNumIcone(Integer.parseInt(cursor.getString(3)));
	        	accessory.setTypeacc(cursor.getString(4));
	        	accessory.setSwtime(Integer.parseInt(cursor.getString(5)));
	        	accessory.setState(Integer.parseInt(cursor.getString(6)));
	        		accessory.setStatus(Integer.parseInt(cursor.getString(7)));
	        		accessory.setOutput(Integer.parseInt(cursor.getString(8)));
	        		accessory.setStatus1(Integer.parseInt(cursor.getString(9)));
		        	accessory.setOutput1(Integer.parseInt(cursor.getString(10)));
	        }
	 
			    cursor.close(); 
	        //4. return Accessory
	        return accessory;
	    }

	  	/**
	  	 * The name must match exactly under SQLite's default collation, and only the first
	  	 * matching accessory is used. When nothing matches, the same zero and empty defaults as
	  	 * showOneAcc are returned.
	  	 */
	  	public Accessory showOneNameAcc(String strqryname) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME4, // a. table
	        		COLONNES4, // b. column names
	                " name = ?", // c. selections
	                new String[] { strqryname }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit

	        /**
	         * retourner un accessoire vide
	         * si le nom n'existe pas
	         */
	        Accessory accessory = new Accessory();
	        accessory.setAddress(0);
	        accessory.setAddress1(0);
	        accessory.setName("");
	        accessory.setNumIcone(0);
	        accessory.setState(0);
	        accessory.setSwtime(0);
	        accessory.setTypeacc("");
	        
	        accessory.setStatus1(0);
			accessory.setStatus(0);
    		accessory.setOutput(0);
    		accessory.setOutput1(0);
			// 3. si le nom existe construire un accessoire à partir de la ligne dans la table
 
	        if(cursor != null && cursor.getCount() > 0) {
	        	cursor.moveToFirst();
	        	
	        	accessory.setAddress(Integer.parseInt(cursor.getString(0)));
	        	accessory.setAddress1(Integer.parseInt(cursor.getString(1)));
	        	accessory.setName(cursor.getString(2));
	        	accessory.setNumIcone(Integer.parseInt(cursor.getString(3)));
	        	accessory.setTypeacc(cursor.getString(4));
	        	accessory.setSwtime(Integer.parseInt(cursor.getString(5)));
	        	accessory.setState(Integer.parseInt(cursor.getString(6)));
	        		accessory.setStatus(Integer.parseInt(cursor.getString(7)));
    		        accessory.setOutput(Integer.parseInt(cursor.getString(8)));
	        		accessory.setStatus1(Integer.parseInt(cursor.getString(9)));
			        accessory.setOutput1(Integer.parseInt(cursor.getString(10)));
	        }

			    cursor.close(); 
 
	        //4. return accessory
	        return accessory;
	    }

		// Get All Accessories
	    public List<Accessory> showAllAcc() {
	        // The result is empty, never null, when no accessory is stored.
	        List<Accessory> accessories = new LinkedList<Accessory>();
	 
	        // 1. build the query
	        String query = "SELECT * FROM " + TABLE_NAME4;
	 
	        // 2. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        // SELECT * returns columns in CREATE order, which matches COLONNES4, so the indexes
	        // below are the same as in showOneAcc.
	        Cursor cursor = db.rawQuery(query, null);
	 
	        // 3. go over each row, build accessory and add it to list
	        Accessory accessory = null;
	        if (cursor.moveToFirst()) {
	            do {
	                accessory = new Accessory();
	                
	                accessory.setAddress(Integer.parseInt(cursor.getString(0)));
	                accessory.setAddress1(Integer.parseInt(cursor.getString(1)));
	                accessory.setName(cursor.getString(2));
	                accessory.setNumIcone(Integer.parseInt(cursor.getString(3)));
	        	    accessory.setTypeacc(cursor.getString(4));
	                accessory.setSwtime(Integer.parseInt(cursor.getString(5)));
	                accessory.setState(Integer.parseInt(cursor.getString(6)));
	        	    accessory.setStatus(Integer.parseInt(cursor.getString(7)));
		            accessory.setOutput(Integer.parseInt(cursor.getString(8)));
		            accessory.setStatus1(Integer.parseInt(cursor.getString(9)));
			        accessory.setOutput1(Integer.parseInt(cursor.getString(10)));
	                
	                // Add accessory to accessories
	                accessories.add(accessory);
	            } while (cursor.moveToNext());
	        }
	 
			    cursor.close(); 
	
	        // return accessories
	        return accessories;
	    }
	        
	    // Ajout nouvel accessoire
	    public void addOneAcc(Accessory accessory) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "address column"/value
	        ContentValues values = new ContentValues();
	        // Column names here must match COLONNES4 and the accessories CREATE statement exactly,
	        // or insert fails for that column.
	        values.put("address", accessory.getAddress()); // address 
	        values.put("address1", accessory.getAddress1()); // address1 
	        values.put("name", accessory.getName()); // Name 
	        values.put("numicone", accessory.getNumicone()); // NumIcone 
	        values.put("typeacc", accessory.getTypeacc()); 
	        values.put("swtime", accessory.getSwtime()); // Switch Time
	        values.put("state", accessory.getState()); // State
	        values.put("status", accessory.getStatus());
	        values.put("output", accessory.getAccessoryOutput());
	        values.put("status1", accessory.getStatus1());
	        values.put("output1", accessory.getAccessoryOutput1());
	        
	        // 3. insert address
	        db.insert(TABLE_NAME4, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values
	 
	        // 4. close
	        db.close(); 
	    }

	    /**
	     * Rows are matched on address, so address1, name and the other fields can change but
	     * address cannot. The return is 0 when no accessory has that address; nothing is inserted
	     * in that case.
	     */
	    public int updateOneAcc(Accessory accessory) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // The address is rewritten with the same value it was matched on.
	        values.put("address", accessory.getAddress()); // address
	        values.put("address1", accessory.getAddress1()); // address1 
	        values.put("name", accessory.getName()); // Name 
	        values.put("numicone", accessory.getNumicone()); // NumIcone
	        values.put("typeacc", accessory.getTypeacc()); 
	        values.put("swtime", accessory.getSwtime()); // Switch time
	        values.put("state", accessory.getState()); // state
	        values.put("status", accessory.getStatus());
	        values.put("output", accessory.getAccessoryOutput());
	        
	        values.put("status1", accessory.getStatus1());
	        values.put("output1", accessory.getAccessoryOutput1());
			// 3. updaterow
		        int i = db.update(TABLE_NAME4, //table
		                values, // column/value
		        		"address"+" = ?", // selections
		                new String[] { String.valueOf(accessory.getAddress()) }); //selection args
			    db.close();
		        return i;
			}

	  	//-------------------------------------------------------------------
	  	//Accessories ROUTE
	    
	    public void deleteAllRoutes() {
	        //get reference to the AccessoryRoute database (route table)
	        SQLiteDatabase db = this.getWritableDatabase();
	        // delete all rows
	        db.delete(TABLE_NAME5, //table name
	        		null,  // selections
	              null); //selections args
			    db.close(); 
			}

	    /**
	     * A route is several rows sharing routename, and all of them are deleted. String.valueOf
	     * turns a null route into the text null, which matches only rows whose name is that word.
	     */
	    public void deleteRoute(String route) {
	        //get reference to the AccessoryRoute database (route table)
	        SQLiteDatabase db = this.getWritableDatabase();
	        // delete rows
	        db.delete(TABLE_NAME5, //table name
	        		"routename"+" = ?",  // selections
	              new String[] { String.valueOf(route) }); //selections args
			    db.close(); 
			}

	    /**
	     * This removes every item row of the route, not only the item described by the other
	     * fields of route.
	     */
	    public void deleteAccessoryRoute(Route route) {
		      //get reference to the AccessoryRoute database (route table)
		      SQLiteDatabase db = this.getWritableDatabase();
		      // delete rows
		      db.delete(TABLE_NAME5, //table name
		      		"routename"+" = ?",  // selections
		            new String[] { String.valueOf(route.getRouteName()) }); //selections args
				    db.close(); 
				}

		// Get all items of a route
	    public List<Route> findRoute(String routename) {
	        // Every row with this routename is one item of the route, returned in cursor order.
	        // The reserved column exists in the table but is not in COLONNES5, so it is never read
	        // back here.
	        List<Route> routes = new LinkedList<Route>(); 
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        // 2. build query
	        Cursor cursor = db.query(TABLE_NAME5, // a. table
	                COLONNES5, // b. column names
	                " routename = ?", // c. selections
	                new String[] { routename }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	 
	        // 3. go over each row, build route and add it to list
	        Route route = null;
	        // When no item has this routename, the list comes back empty.
	        if (cursor.moveToFirst()) {
	            do {
	                route = new Route();
	                route.setRouteName(cursor.getString(0));
	 		        route.setItemDrawable(cursor.getString(1));
	 		        route.setItemString(cursor.getString(2));
	 			    route.setIconeNum(Integer.parseInt(cursor.getString(3)));
	 			    // The icon state column is stored through setIconeSate, the name the Route
	 			    // setter uses.
	 			    route.setIconeSate(Integer.parseInt(cursor.getString(4)));
	 			    route.setIconeFileNum(Integer.parseInt(cursor.getString(5)));
	 			    route.setAccessoryId(Integer.parseInt(cursor.getString(6)));
	 			    route.setIconeFamilly(Integer.parseInt(cursor.getString(7)));
	                // Add route to routes
	                routes.add(route);
	            } while (cursor.moveToNext());
	        }
	        cursor.close(); 
			    // return routes
	        return routes;
	    }

	    // Get All Routes names
	    public List<Route> findAllRoutes() {
	        // DISTINCT yields one entry per route name, however many item rows that route has.
	        // Only the route name is set on each entry; every other field keeps whatever a new
	        // Route holds. The list is empty, never null, when the table has no rows.
	        List<Route> routes = new LinkedList<Route>();
	        // 1. build the query
	        String query = "SELECT DISTINCT(routename) FROM " + TABLE_NAME5;
	        // 2. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        Cursor cursor = db.rawQuery(query, null);
	 
	        // 3. go over each row, build route and add it to list
	        Route route = null;
	        if (cursor.moveToFirst()) {
	            do {
	        	        route = new Route();
	        	        route.setRouteName(cursor.getString(0));
	                // Add route to routes
	                routes.add(route);
	            } while (cursor.moveToNext());
	        }
	        cursor.close(); 
			    // return routes
	        return routes;
	    }

	    // Ajout nouvelle route
	    public void addAccessoryRoute(Route accessoryRoute) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "routename column"/value
	        ContentValues values = new ContentValues();
	        // Each call appends one item row to the route named here. Nothing prevents a duplicate
	        // item, and a new name starts a new route.
	        values.put("routename", accessoryRoute.getRouteName()); // routename
	        values.put("itemdrawable", accessoryRoute.getItemDrawable()); // itemdrawable 
	        values.put("itemstring", accessoryRoute.getItemString()); // itemstring 
	        values.put("iconenum", accessoryRoute.getIconeNum()); // iconeNum
	        values.put("iconestate", accessoryRoute.getIconeState()); // iconestate		   
	        values.put("iconefilenum", accessoryRoute.getIconeFileNum());// iconefilenum
	        values.put("accessoryid", accessoryRoute.getAccessoryId());// accessoryid	        
	        values.put("iconefamilly", accessoryRoute.getIconeFamilly());// iconefamilly
	        values.put("reserved", accessoryRoute.getReserved());
	        // 3. insert routename
	        db.insert(TABLE_NAME5, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values
	        // 4. close
	        db.close(); 
	    }

	    /**
	     * A route is stored as several rows sharing one routename. This update rewrites every row
	     * of that route with the same values, so after it all items of the route carry identical
	     * itemdrawable, itemstring and icon fields. The return value is the number of rows
	     * changed, which is the number of items in the route, or 0 if the name is unknown. The
	     * routename column itself cannot change here, because it is both matched and written from
	     * the same getter.
	     */
	    public int updateAccessoryRoute(Route route) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // The route name is written back unchanged, since rows are selected by it.
	        values.put("routename", route.getRouteName()); // routename
	        values.put("itemdrawable", route.getItemDrawable()); // itemdrawable 
	        values.put("itemstring", route.getItemString()); // itemstring 
	        values.put("iconenum", route.getIconeNum()); // iconeNum
	        values.put("iconestate", route.getIconeState()); // iconestate		   
	        values.put("iconefilenum", route.getIconeFileNum());// iconefilenum
	        values.put("accessoryid", route.getAccessoryId());// accessoryid	        
	        values.put("iconefamilly", route.getIconeFamilly());// iconefamilly
	        values.put("reserved", route.getReserved());
	 
			    // 3. updaterow
			    int i = db.update(TABLE_NAME5, //table
			            values, // column/value
			    		"routename"+" = ?", // selections
			            new String[] { String.valueOf(route.getRouteName()) }); //selection args
			    // 4. close
				    db.close();
			    return i;
			}

	//-------------------------------------------------------------------
	  	//Accessories Config
	  	public void deleteAllAccConfig() {
	  		//get reference of the Accessory configuration (acc_config table)
	  		SQLiteDatabase db = this.getWritableDatabase();
	  		// delete all rows
	  		db.delete(TABLE_NAME6, //table name
	  				null,  // selections
	  				null); //selections args
	  		// With no where clause, this removes every accessory configuration.
	  		db.close();
	  	}
	  	
		/**
		 * The Integer is turned into text by String.valueOf, so null becomes null as text and
		 * matches no INTEGER address. No row is deleted in that case.
		 */
		public void deleteAccConfig(Integer cdeaddress) {
		    //get reference of the Accessory configuration (acc_config table)
		    SQLiteDatabase db = this.getWritableDatabase();
		    // delete row
		    db.delete(TABLE_NAME6, //table name
		    		"address"+" = ?",  // selections
		          new String[] { String.valueOf(cdeaddress) }); //selections args
			    db.close(); 
			}

	  	/**
	  	 * If several rows share the address, this keeps the last row read, not the first. This
	  	 * differs from the show methods, which keep the first row. When no row matches, the result
	  	 * is address 0 with all four states at -1, so a state of -1 means no configuration was
	  	 * found.
	  	 */
	  	public AccConfig findAccConfig(int address) {
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	        
	        // 2. build query
	  		Cursor cursor = db.query(TABLE_NAME6, // a. table
	  				COLONNES6, // b. column names
	                " address = ?", // c. selections
	                new String[] { String.valueOf(address) }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	        
	        // 3. go over each row, keep the last configuration found
	        AccConfig accconfig = new AccConfig(0,-1,-1,-1,-1);
	        if (cursor.moveToFirst()) {
	            do {
	            	// A fresh object is built for each row, so only the last row read reaches the
	            	// caller.
	            	accconfig = new AccConfig();
		            // getInt reads the columns directly, so unlike the other readers there is no
		            // parseInt here.
		            accconfig.setAddress(cursor.getInt(0));
		            accconfig.setState0(cursor.getInt(1));
		            accconfig.setState1(cursor.getInt(2));
		            accconfig.setState2(cursor.getInt(3));
		            accconfig.setState3(cursor.getInt(4));
	            } while (cursor.moveToNext());
	        }
	        
			    cursor.close(); 
	        // return accconfig
	        return accconfig;
	    }

		//Ajout nouvelle configuration accessoire
	    public void addAccConfig(AccConfig accConfig) {
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // Nothing checks for an existing row. Adding the same address twice leaves two rows,
	        // and findAccConfig then returns the one read last.
	        values.put("address", accConfig.getAddress()); // address 	
	        values.put("state0", accConfig.getState0()); 
	        values.put("state1", accConfig.getState1());
	        values.put("state2", accConfig.getState2());
	        values.put("state3", accConfig.getState3());	  
	        // 3. insert address
	        db.insert(TABLE_NAME6, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values
	 
	        // 4. close
	        db.close(); 
	    }

	    /**
	     * Rows are matched on the config's own address. A return of 0 means no row exists for that
	     * address, and update does not create one, so addAccConfig is needed first.
	     */
	    public int updateAccConf(AccConfig accConfig) {
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // The address is rewritten unchanged, since rows are selected by it.
	        values.put("address",accConfig.getAddress());
	        values.put("state0", accConfig.getState0()); 
	        values.put("state1", accConfig.getState1());
	        values.put("state2", accConfig.getState2());
	        values.put("state3", accConfig.getState3());

			// 3. updaterow
	        int i = db.update(TABLE_NAME6, //table
	                values, // column/value
	        		"address"+" = ?", // selections
	                new String[] { String.valueOf(accConfig.getAddress()) }); //selection args
			    db.close();
	        return i;
	    }

}
