/*
 * Servlet that answers with an HTML page of the hotels in the city given by cityId, priced for the
 * range YEAR1/MONTH1/DATE1 to YEAR2/MONTH2/DATE2. init loads the JDBC driver. service serializes
 * requests on singleAccess and calls processInput, which opens the one shared connection lazily
 * and runs a hotel query and a city-name query. It builds the whole page in memory through
 * createResultTable and HTMLUtil, then writes it to the response. Any failure goes to
 * handleException, which sends an "-ERROR" text instead.
 */
package IxviLor.servlets;

import IxviLor.Hotel;
import IxviLor.serializabletypes.Tour;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Gets a city id and returns a formatted HTML table of hotels and availability
public class GetHotelsForCity extends HttpServlet {

    private static final boolean verboseMode = true;
    /**
     * Opened once by connectToDB2j and reused by every request; the locking in service keeps
     * requests from using it at the same moment.
     */
    private Connection singleConnection = null;
    /**
     * Only used as the lock object in service.
     */
    private Boolean singleAccess = new Boolean(true);
    
    String initialConnectionURL ="jdbc:db2j:toursDB";
    
    public void init(ServletConfig conf)
	throws ServletException
    {   
	super.init(conf);
	logIt("GetHotelsForCity.initialize: enter");
	
	try {
	    logIt("starting the driver  ...\n");
	    // Loading the class lets DriverManager resolve jdbc:db2j URLs. A failure here is only
	    // printed to System.err, so init still succeeds and the first request fails when it
	    // connects.
	    Class.forName("com.ibm.db2j.jdbc.DB2jDriver").newInstance();
	    
	} catch (Throwable ex) {
	    handleException(ex, null/*pout*/);
	}
    }
    
    public void service(HttpServletRequest req, HttpServletResponse res) throws
	ServletException, IOException
	{
	    synchronized (singleAccess)
	    {
		try {
		    processInput(req, res); 		
		}
		catch (Throwable ex)
		    {
			handleException(ex, res);
		    }
	    }
	}

    public String getServletInfo()
    {
	return "This is GetHotelsForCity!";
    }

    private Connection connectToDB2j() throws Exception
    {
	// After the first call the cached connection is returned and DriverManager is not asked again.
	if (singleConnection != null) {
	    logIt("there's already a connection!");
	    return singleConnection;
	}
	
	logIt("Connecting to Cloudscape (first time) using url ["+initialConnectionURL+"]\n");
	singleConnection = DriverManager.getConnection(initialConnectionURL);
	if (singleConnection == null) {
	    throw new Exception("ERROR: Failed to connect to Cloudscape ...\n");
	}
	
	logIt("Connected to Cloudscape ... Yeeha! \n");

	return singleConnection;
    }

    private synchronized void processInput(HttpServletRequest req,HttpServletResponse res)
	throws Exception
    {
	connectToDB2j();

	String hotelQuery =
	    "SELECT NEW Hotel(hotel_id, hotel_name, city_id, tour_level, normal_rate, high_season_rate, number_rooms_in_block, high_season_begin, high_season_end)"+
	    " FROM hotels"+
	    " where city_id = ?";
	String cityNameQuery =
	    "SELECT city.getName() from Cities where city_id = ?";

	logIt("Retrieving Value of cityId paramters...");

	// These defaults are always overwritten. A missing or non-numeric parameter makes new Integer
	// throw NumberFormatException, so the client gets the non-SQL error text.
	int cityId = 84;
	String idstring = req.getParameter("cityId");
	logIt("id = ["+idstring+"]\n");
	cityId = (new Integer(idstring)).intValue();

	// Retrieve date info
	int year1 = 1998;
	String yearstring = req.getParameter("YEAR1");
	logIt("year = ["+yearstring+"]\n");
	year1 = (new Integer(yearstring)).intValue();
	// The deprecated java.sql.Date constructor below takes years since 1900 and a zero-based
	// month, so the four-digit year from the form is reduced here. The MONTH values sent by
	// OpeningServlet are already zero-based.
	year1 -= 1900;
	int month1 = 0; //jan
	String monthstring = req.getParameter("MONTH1");
	logIt("month1 = ["+monthstring+"]\n");
	month1 = (new Integer(monthstring)).intValue();
	int date1 = 1;
	String datestring = req.getParameter("DATE1");
	logIt("date1 = ["+datestring+"]\n");
	date1 = (new Integer(datestring)).intValue();
	
	int year2 = 1998;
	yearstring = req.getParameter("YEAR2");
	logIt("year2 = ["+yearstring+"]\n");
	year2 = (new Integer(yearstring)).intValue();
	year2 -= 1900;
	int month2 = 0; //jan
	monthstring = req.getParameter("MONTH2");
	logIt("month2 = ["+monthstring+"]\n");
	month2 = (new Integer(monthstring)).intValue();
	int date2 = 1;
	datestring = req.getParameter("DATE2");
	logIt("date2 = ["+datestring+"]\n");
	date2 = (new Integer(datestring)).intValue();

	// The constructor is lenient, so a day past the end of the month rolls forward: day 31 of a
	// 30-day month becomes day 1 of the next month.
	Date d1 = new Date(year1,month1,date1);
	Date d2 = new Date(year2,month2,date2);
	
	//
	// Prepare the queries...
	//
	PreparedStatement stmt1 = singleConnection.prepareStatement(hotelQuery);
	stmt1.setInt(1,cityId);
	PreparedStatement stmt2 = singleConnection.prepareStatement(cityNameQuery);
	stmt2.setInt(1,cityId);

	// With autocommit off, both queries and the isAvailable checks made while rows are formatted
	// share one transaction, which the finally block ends.
	singleConnection.setAutoCommit(false);
	try {

	//
	// Create table of results
	ResultSet rs1 = stmt1.executeQuery();
	ResultSet rs2 = stmt2.executeQuery();
	logIt("Processing results...\n");
	
	ByteArrayOutputStream aByteOutStream = new ByteArrayOutputStream();
	PrintWriter		thePrintWriter	   = new PrintWriter(aByteOutStream);
	aByteOutStream.reset();


	// The page is built in a buffer before anything reaches the response. A SQLException during
	// formatting therefore leaves the error text as the only output.
	createResultTable(thePrintWriter,rs1,rs2,d1,d2);

	thePrintWriter.flush();

	logIt("Sending results back...\n");
	PrintWriter pout = new PrintWriter(res.getOutputStream());
	pout.println(aByteOutStream.toString());
	pout.flush();
	} finally {
	stmt1.close();
	stmt2.close();
	
	// Also after an exception, so the shared connection is left with no open transaction.
	singleConnection.commit();
	singleConnection.setAutoCommit(true);
	}
    }

    protected void handleException(Throwable ex, HttpServletResponse res)
    {
	// SQLException chains go to printSQLError. Any other throwable is sent with its toString, and
	// its stack trace is printed.
	if (ex instanceof SQLException) {
	    printSQLError((SQLException)ex, res);

	} else {
	    String errString =
		"Got Non SQL Exception: \n*** Exception: "+ex.toString();

	    sendError(res, errString);

	    ex.printStackTrace();
	}
    }

    protected void printSQLError(SQLException ex, HttpServletResponse res)
    {
	StringBuffer errString = new StringBuffer();
	// Walks the getNextException chain so that every chained error is reported, each on its own
	// line.
	while (ex != null) {
	    errString.append("\n"+ex.toString()+"\n");
	    ex = ex.getNextException();
	}

	sendError(res, errString.toString());
    }

    protected void sendError(HttpServletResponse res, String error)
    {
	try {
	    PrintWriter pout = null;

	    // A null response, as passed from init, sends the text to System.err and leaves that
	    // stream open; only the response stream is closed.
	    if (res != null) {
		pout = new PrintWriter(res.getOutputStream());
	    } else {
		pout = new PrintWriter(System.err);
	    }
	    pout.println("-ERROR "+error+"\n");
	    pout.flush();
	    if (res != null) pout.close();
	    logIt(error);
	}
	catch (IOException e)
	    {
	    }
    }

    protected void sendResp(HttpServletResponse res, String resp)
    {
	try {
	    PrintWriter pout = new PrintWriter(res.getOutputStream());
	    pout.println(resp);
	    pout.flush();
	    pout.close();
	}
	catch (IOException e)
	    {
	    }
    }

    private void logIt(String msgToLog)
    {
	if (verboseMode)
	    System.out.println(new java.util.Date().toString()+ ": [CS] " + msgToLog);
    }

    private void createResultTable(PrintWriter out, ResultSet rs1,
				   ResultSet rs2, Date d1, Date d2)
	throws SQLException
    {
	boolean hd = true;
	String cityName = "Unknown City";
	// The city name is read from the first row. An unknown cityId gives no row, so getString
	// throws SQLException and no table is produced.
	rs2.next();
	cityName = rs2.getString(1);
	rs2.close();
	StringBuffer buf = new StringBuffer(HTMLUtil.beginHtmlPage("Hotels and Availability for "+cityName));
	buf.append(HTMLUtil.beginOutputTable());

	String s[] = new String[4];
	s[0] = "Hotel";
	s[1] = "Level";
	SimpleDateFormat formatter = new SimpleDateFormat ("MMMM d, yyyy");
	s[2] = "Cost from " +formatter.format(d1) + " to " + formatter.format(d2);
	s[3] = "Available?";
	// hd is true, so the header row uses th cells.
	buf.append(HTMLUtil.formatAsHTMLRow(s,4,hd));

	while (rs1.next())
	    {
		// The single column holds the Hotel object built by the query's NEW Hotel(...) expression.
		Hotel h = (Hotel) rs1.getObject(1);
		buf.append(formatHotelAsHTMLRow(h,d1,d2));
	    }

	rs1.close();
	buf.append(HTMLUtil.endOutputTable());
	buf.append(HTMLUtil.formatAsParagraph(HTMLUtil.formatAsLink("OpeningServlet","Choose another city or date.")));
	buf.append(HTMLUtil.endHtmlPage());
	out.println(buf);
    }

    private String formatHotelAsHTMLRow(Hotel h, Date d1, Date d2) throws SQLException
    {
	String s[] = new String[4];
	s[0] = h.getName();
	s[1] = Tour.getStringForLevel(h.getLevel());
	BigDecimal rate;
	// One per-day rate is shown for the whole range: the high rate when h.isHigh reports true for
	// d1 to d2, otherwise the normal rate.
	if (h.isHigh(d1,d2))
	    rate = h.getHighRate();
	else
	    rate = h.getNormalRate();
	s[2] = rate.toString()+" per day";
	// isAvailable receives the shared connection, so its work runs inside the transaction opened
	// in processInput.
	s[3] = (new Boolean(h.isAvailable(singleConnection,d1,d2,2))).toString();

	return HTMLUtil.formatAsHTMLRow(s,4);
    }
}
