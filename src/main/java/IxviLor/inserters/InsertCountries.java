/*
 * Loads a fixed list of countries, each with a two-letter code and a region, into the Countries
 * table through one prepared INSERT with three placeholders. It also offers helpers that read the
 * table back. insert must prepare the statement before any makeEntry call; it sums each
 * executeUpdate count and reports success only when the total matches the expected country count.
 * confirmInsert prints the stored rows, while extractDataForReInsert and createSQLScript turn the
 * current table contents into Java makeEntry calls or standard SQL INSERT statements.
 */
package IxviLor.inserters;

import IxviLor.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Insert values into the Country table.
 */
public class InsertCountries implements Inserters
{
    /**
     * Expected number of rows, equal to the number of makeEntry calls in insert. Adding or
     * removing a country without changing this count makes insert report failure.
     */
    private static int NUMCOUNTRIES = 114;
    private PreparedStatement insert;
    private String insertString;
    /**
     * Running total of rows reported by executeUpdate. Only the constructor zeroes it, so a second
     * insert call on the same instance starts from the first call's total and cannot reach
     * NUMCOUNTRIES.
     */
    private int rowsInserted;
    /**
     * Never changed after initialization, so createSQLScript always reports true.
     */
    private boolean insertableAsSQL=true;
	
    /** Insert values into the Country table. */
    public boolean insert(Connection conn) throws SQLException
    {
	// prepareStatements must run first because makeEntry binds to the insert field it sets.
	if (prepareStatements(conn)) {
	    //INSERT INTO countries
	    rowsInserted +=makeEntry("Afghanistan", "AF", "Asia");
	    rowsInserted +=makeEntry("Albania", "AL", "Europe");

	    rowsInserted +=makeEntry("Algeria", "DZ", "North Africa");
	    rowsInserted +=makeEntry("American Samoa","AS","Pacific Islands");
	    rowsInserted +=makeEntry("Angola", "AO",  "Africa");
	    rowsInserted +=makeEntry("Argentina",  "AR",  "South America");
	    rowsInserted +=makeEntry("Armenia", "AM", "Europe");
	    rowsInserted +=makeEntry("Australia",  "AU",  "Australia and New Zealand");
	    rowsInserted +=makeEntry("Austria", "AT",  "Europe");
	    rowsInserted +=makeEntry("Azerbaijan", "AZ" , "Central Asia");
	    rowsInserted +=makeEntry("Bahamas", "BS",  "Caribbean");
	    rowsInserted +=makeEntry("Bangladesh",   "BD",  "Asia");
	    rowsInserted +=makeEntry("Barbados",   "BB",  "Caribbean");
	    rowsInserted +=makeEntry("Belgium", "BE",  "Europe");
	    rowsInserted +=makeEntry("Belize",  "BZ",  "Central America");
	    rowsInserted +=makeEntry("Bermuda",  "BM",  "Caribbean");
	    rowsInserted +=makeEntry("Bolivia", "BO",  "South America");
	    rowsInserted +=makeEntry("Botswana",   "BW",  "Africa");
	    rowsInserted +=makeEntry("Brazil",  "BR",  "South America");
	    rowsInserted +=makeEntry("Bulgaria", "BG",  "Europe");
	    rowsInserted +=makeEntry("Cambodia",  "KH",  "Asia");
	    rowsInserted +=makeEntry("Cameroon", "CM",  "Africa");
	    rowsInserted +=makeEntry("Canada",  "CA",  "North America");
	    rowsInserted +=makeEntry("Cape Verde", "CV",  "Africa");
	    rowsInserted +=makeEntry("Chile",  "CL",  "South America");
	    rowsInserted +=makeEntry("China", "CN",  "Asia");
	    rowsInserted +=makeEntry("Colombia",  "CO",  "South America");
	    rowsInserted +=makeEntry("Congo",  "CG",  "Africa");
	    rowsInserted +=makeEntry("Costa Rica", "CR",  "Central America");
	    rowsInserted +=makeEntry("Cote d'Ivoire", "CI",  "Africa");
	    rowsInserted +=makeEntry("Cuba",  "CU",  "Caribbean");
	    rowsInserted +=makeEntry("Czech Republic", "CZ",   "Europe");
	    rowsInserted +=makeEntry("Denmark",  "DK",  "Europe");
	    rowsInserted +=makeEntry("Dominical Republic", "DO",   "Caribbean");
	    rowsInserted +=makeEntry("Ecuador",   "EC",  "South America");
	    rowsInserted +=makeEntry("Egypt", "EG",  "North Africa");
	    rowsInserted +=makeEntry("El Salvador", "SV",  "Central America");
	    rowsInserted +=makeEntry("Ethiopia",   "ET",  "North Africa");
	    rowsInserted +=makeEntry("Falkland Islands",   "FK",  "South America");
	    rowsInserted +=makeEntry("Fiji",  "FJ",  "Pacific Islands");
	    rowsInserted +=makeEntry("Finland", "FI",  "Europe");
	    rowsInserted +=makeEntry("France",   "FR",  "Europe");
	    rowsInserted +=makeEntry("Georgia",  "GE",  "Europe");
	    rowsInserted +=makeEntry("Germany",  "DE",  "Europe");
	    rowsInserted +=makeEntry("Ghana", "GH",  "Africa");
	    rowsInserted +=makeEntry("Greece",  "GR",  "Europe");
	    rowsInserted +=makeEntry("Guadeloupe",  "GP",  "Caribbean");
	    rowsInserted +=makeEntry("Guatemala",  "GT",  "Central America");
	    rowsInserted +=makeEntry("Honduras", "HN",  "Central America");
	    rowsInserted +=makeEntry("Hungary", "HU",  "Europe");
	    rowsInserted +=makeEntry("Iceland",   "IS",  "Europe");
	    rowsInserted +=makeEntry("India",  "IN",  "Asia");
	    rowsInserted +=makeEntry("Indonesia",  "ID",  "Asia");
	    rowsInserted +=makeEntry("Iran",  "IR",  "Middle East");
	    rowsInserted +=makeEntry("Iraq",  "IQ",  "Middle East");
	    rowsInserted +=makeEntry("Ireland", "IE",  "Europe");
	    rowsInserted +=makeEntry("Israel",   "IL",  "Middle East");
	    rowsInserted +=makeEntry("Italy",  "IT",  "Europe");
	    rowsInserted +=makeEntry("Jamaica", "JM",  "Caribbean");
	    rowsInserted +=makeEntry("Japan", "JP",  "Asia");
	    rowsInserted +=makeEntry("Jordan", "JO",  "Middle East");
	    rowsInserted +=makeEntry("Kenya", "KE", "Africa");
	    rowsInserted +=makeEntry("Korea, Republic of", "KR",  "Asia");
	    rowsInserted +=makeEntry("Lebanon", "LB",  "Middle East");
	    rowsInserted +=makeEntry("Lithuania", "LT",  "Europe");
	    rowsInserted +=makeEntry("Madagascar", "MG",   "Africa");
	    rowsInserted +=makeEntry("Malaysia",   "MY",  "Asia");
	    rowsInserted +=makeEntry("Mali",  "ML", "Africa");
	    rowsInserted +=makeEntry("Mexico", "MX",  "North America");
	    rowsInserted +=makeEntry("Morocco", "MA",  "North Africa");
	    rowsInserted +=makeEntry("Mozambique", "MZ",  "Africa");
	    rowsInserted +=makeEntry("Nepal",   "NP",  "Asia");
	    rowsInserted +=makeEntry("Netherlands",  "NL",  "Europe");
	    rowsInserted +=makeEntry("New Zealand",  "NZ",  "Australia and New Zealand");
	    rowsInserted +=makeEntry("Nicaragua",  "NI",  "Central America");
	    rowsInserted +=makeEntry("Nigeria",  "NG",  "Africa");
	    rowsInserted +=makeEntry("Norway",  "NO",  "Europe");
	    rowsInserted +=makeEntry("Pakistan",   "PK",  "Central Asia");
	    rowsInserted +=makeEntry("Paraguay",  "PY",  "South America");
	    rowsInserted +=makeEntry("Peru", "PE",  "South America");
	    rowsInserted +=makeEntry("Philippines",  "PH",  "Asia");
	    rowsInserted +=makeEntry("Poland", "PL",  "Europe");
	    rowsInserted +=makeEntry("Portugal", "PT",  "Europe");
	    rowsInserted +=makeEntry("Russia", "RU",  "Europe");
	    rowsInserted +=makeEntry("Samoa", "WS",  "Pacific Islands");
	    rowsInserted +=makeEntry("Senegal",  "SN",  "Africa");
	    rowsInserted +=makeEntry("Sierra Leone",  "SL",  "Africa");
	    rowsInserted +=makeEntry("Singapore", "SG",  "Asia");
	    rowsInserted +=makeEntry("Slovakia", "SK",  "Europe");
	    rowsInserted +=makeEntry("South Africa",   "ZA",  "Africa");
	    rowsInserted +=makeEntry("Spain",  "ES",  "Europe");
	    rowsInserted +=makeEntry("Sri Lanka",  "LK",  "Asia");
	    rowsInserted +=makeEntry("Sudan",  "SD",  "Africa");
	    rowsInserted +=makeEntry("Sweden",  "SE",  "Europe");
	    rowsInserted +=makeEntry("Switzerland",   "CH",  "Europe");
	    rowsInserted +=makeEntry("Syrian Arab Republic", "SY",   "Middle East");
	    rowsInserted +=makeEntry("Tajikistan", "TJ",   "Central Asia");
	    rowsInserted +=makeEntry("Tanzania", "TZ",  "Africa");
	    rowsInserted +=makeEntry("Thailand",  "TH",  "Asia");
	    rowsInserted +=makeEntry("Trinidad and Tobago",  "TT",  "Caribbean");
	    rowsInserted +=makeEntry("Tunisia",  "TN",  "North Africa");
	    rowsInserted +=makeEntry("Turkey",  "TR",  "Middle East");
	    rowsInserted +=makeEntry("Ukraine", "UA",  "Europe");
	    rowsInserted +=makeEntry("United Kingdom",  "GB",  "Europe");
	    rowsInserted +=makeEntry("United States",  "US",  "North America");
	    rowsInserted +=makeEntry("Uruguay",  "UY",  "South America");
	    rowsInserted +=makeEntry("Uzbekistan",  "UZ",   "Central Asia");
	    rowsInserted +=makeEntry("Venezuela",   "VE",  "South America");
	    rowsInserted +=makeEntry("Viet Nam",   "VN",  "Asia");
	    rowsInserted +=makeEntry("Virgin Islands (British)", "VG",   "Caribbean");
	    rowsInserted +=makeEntry("Virgin Islands (U.S.)", "VI",   "Caribbean");
	    rowsInserted +=makeEntry("Yugoslavia",  "YU",  "Europe");
	    rowsInserted +=makeEntry("Zaire", "ZR",  "Africa");
	    rowsInserted +=makeEntry("Zimbabwe",  "ZW",  "Africa");
	    // The count is printed before the check below, so a shortfall still shows in the output.
	    Util.println("");
	    Util.println(rowsInserted + " rows inserted into COUNTRY table");
	    Util.println("");
	    
	    // Closed here, so the statement cannot be reused; another insert call prepares a fresh
	    // one.
	    insert.close();
	    
	    // For example, 114 successful single-row inserts give true. If one returns 0, the total is
	    // 113 and the method falls through to false.
	    if (rowsInserted == NUMCOUNTRIES)
		return true;
	}
	return false;
    }
	
    public boolean prepareStatements(Connection conn) throws SQLException {
	// Compiles insertString, set in the constructor, against conn. Placeholders 1 to 3 are
	// country, code and region.
	insert = conn.prepareStatement(insertString);
	if (insert != null)
	    return true;
	return false;
    }
	
    /**
     * Binds the three values in placeholder order and returns the update count. A failing insert
     * throws SQLException, which ends the whole insert run and skips the remaining countries.
     */
    private int makeEntry(
			  String country,
			  String code,
			  String region)
	throws SQLException
    {
	insert.setString(1, country);
	insert.setString(2, code);
	insert.setString(3, region);
	return insert.executeUpdate();
    }

    //verify that the operation worked.
    public void confirmInsert(Connection conn) throws SQLException
    {
	// Counts rows as they are printed, so the total reflects what the query returned, independent
	// of rowsInserted.
	int count=0;
	Statement s = conn.createStatement();
	    	    
	Util.println("Show all the country data inserted: ");
	ResultSet rs =
	    s.executeQuery(
			   "select country, region from countries");
	while (rs.next()) {
	    Util.println(
			 rs.getString(1)
			 + ", in "
			 + rs.getString(2));
	    count++;
	}
	rs.close();
	s.close();
	Util.println();
	Util.println(count + " records retrieved from COUNTRY table");
	Util.println();

    }
	
    //generate code strings for inserting data back into the table
    public void extractDataForReInsert(Connection conn) throws SQLException{
	java.sql.Statement stmt = conn.createStatement();
	// SELECT * is read by position, so columns 1 to 3 must be country, code and region in that
	// order for the printed calls to match makeEntry's parameters.
	java.sql.ResultSet rs= stmt.executeQuery("SELECT * from Countries");
	while(rs.next()){
	    // Prints each row as a source line in the same form as the calls in insert, with the Util
	    // helpers wrapping each value. Nothing is written to the database.
	    Util.println("rowsInserted +=makeEntry("+
			       Util.wrapAsStringWithComma(rs.getString(1))+
			       Util.wrapAsStringWithComma(rs.getString(2))+
			       Util.wrapAsString(rs.getString(3))+");");
	}  	    
	stmt.close();
    }
    /** Create SQL INSERT statements in standard SQL rather than DB2j 
	syntax */
    public boolean createSQLScript(Connection conn) throws SQLException{
	java.sql.Statement stmt = conn.createStatement();
	// Same positional SELECT * as extractDataForReInsert, with the SQ variants of the Util helpers
	// wrapping the values for plain SQL.
	java.sql.ResultSet rs= stmt.executeQuery("SELECT * from Countries");
	while(rs.next()){
	    // Each row becomes an INSERT INTO COUNTRIES VALUES statement that is printed through Util
	    // but not executed.
	    Util.println("INSERT INTO COUNTRIES VALUES ("+
			       Util.wrapAsStringWithCommaSQ(rs.getString(1))+
			       Util.wrapAsStringWithCommaSQ(rs.getString(2))+
			       Util.wrapAsStringSQ(rs.getString(3))+");");
	}  	    
	stmt.close();
	// The return value comes from the field, not from the loop, so it is true even when the table
	// is empty.
	return insertableAsSQL;
    }

    public InsertCountries() {
	super();
	// Three unnamed placeholders with no column list rely on the Countries table having exactly
	// three columns in country, code, region order.
	insertString = "INSERT INTO Countries values(?, ?, ?)";
	rowsInserted =0;
    }
}
