/*
 * Servlet that returns the entry form. The form has a city dropdown filled from the Cities table
 * and year, month and day dropdowns for a start and an end date, and it is submitted by GET to
 * GetHotelsForCity. init loads the driver, and service serializes requests on singleAccess and
 * calls processQuery. processQuery uses one lazily opened connection, builds the page in a memory
 * buffer and then writes it out. The field names cityId, YEAR1, MONTH1, DATE1, YEAR2, MONTH2 and
 * DATE2 are the parameters GetHotelsForCity reads, so renaming one here breaks that servlet.
 */
package IxviLor.servlets;

import IxviLor.JCalendar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormatSymbols;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpeningServlet extends HttpServlet {

    private static final boolean verboseMode = true;
    private Connection singleConnection = null;
    private Boolean singleAccess = new Boolean(true);

	    String initialConnectionURL ="jdbc:db2j:toursDB";

    public void init(ServletConfig conf)
	throws ServletException
    {   
	super.init(conf);
	logIt("OpeningServlet.initialize: enter");

	try {
	    logIt("starting the driver  ...\n");

            // Prints the db2j.system.home property, or the working directory when it is unset,
            // before the driver loads.
            System.out.println(System.getProperty("db2j.system.home", System.getProperty("user.dir")));

            Class.forName("com.ibm.db2j.jdbc.DB2jDriver").newInstance();

	} catch (Throwable ex) {
	    // With a null response the error is only printed to System.err, and init still completes.
	    handleException(ex, null/*pout*/);
	}
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws
	ServletException, IOException
	{
	    synchronized (singleAccess)
	    {
		try {
		    processQuery(req, res); 		
		}
		catch (Throwable ex)
		    {
			handleException(ex, res);
		    }
	    }
	}

    public String getServletInfo()
    {
	return "This is OpeningServlet!";
    }

    private Connection connectToDB2j() throws Exception
    {
	logIt("Making Cloudscape connection request...\n");

	// Later calls reuse the connection opened by the first request.
	if (singleConnection != null)
            return singleConnection;

	logIt("Connecting to Cloudscape (first time) using url ["+initialConnectionURL+"]\n");
	singleConnection = DriverManager.getConnection(initialConnectionURL);
	if (singleConnection == null) {
	    throw new Exception("ERROR: Failed to connect to Cloudscape ...\n");
	}
	
	logIt("Connected to Cloudscape! \n");
	return singleConnection;
    }


    private synchronized void processQuery(HttpServletRequest req,HttpServletResponse res)
	throws Exception
    {
	// Return an html page with a list of available cities and dropdown boxes
	// for start and end dates
	String query = "SELECT city_id, city.getName() FROM Cities";

	// Connect with the database...
	Connection conn = connectToDB2j();
	// Autocommit stays on here because only one read query runs.
	Statement stmt = conn.createStatement();
	try {

	//
	// Retrieve the cities
	//

	ResultSet rs = stmt.executeQuery(query);

	logIt("Querying database for cities ...\n");

	ByteArrayOutputStream aByteOutStream = new ByteArrayOutputStream();
	PrintWriter		thePrintWriter	   = new PrintWriter(aByteOutStream);
	aByteOutStream.reset();

	// The page is complete in the buffer before the response is touched, so a SQLException while
	// reading cities sends only the error text.
	formatCitiesAsHTMLTable(thePrintWriter,rs,conn);

	thePrintWriter.flush();

	logIt("Sending results back...\n");

	PrintWriter pout = new PrintWriter(res.getOutputStream());

	pout.println(aByteOutStream.toString());

	pout.flush();
	} finally {
	// The statement is closed even when building fails. The result set itself is closed inside
	// populateCityOptionList.
	stmt.close();
	}
    }

    protected void handleException(Throwable ex, HttpServletResponse res)
    {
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
	    System.out.println(new Date().toString()+": [CS] " + msgToLog);
    }

    private void formatCitiesAsHTMLTable(PrintWriter out, ResultSet rs, Connection conn)
	throws SQLException
    {
	StringBuffer buf = new StringBuffer(HTMLUtil.beginHtmlPage("Select a City and Range of Dates"));
	buf.append(HTMLUtil.formatAsParagraph(
					      "Select a city and a range of dates for a potential visit. " +
					      "The servlet will return information about hotels in the city you specify " +
					      "and their availability for that time period"));
	// GET makes the dropdown selections arrive as query parameters at the relative URL
	// GetHotelsForCity.
	buf.append("<FORM METHOD=GET ACTION=\"GetHotelsForCity\">");
	buf.append(HTMLUtil.beginOutputTable());

	String s[] = new String[2];
	// Create options for city list.
	s[0] = "Select a City";
	s[1] = populateCityOptionList(rs);
	buf.append(HTMLUtil.formatAsHTMLRow(s,2));

	s = new String[2];
	s[0] = "Select a Start Date";
	StringBuffer miniBuf = new StringBuffer("");
	miniBuf.append(populateYearOptionList("YEAR1"));
	miniBuf.append(populateMonthOptionList("MONTH1"));
	miniBuf.append(populateDateOptionList("DATE1"));
	s[1] = miniBuf.toString();
	buf.append(HTMLUtil.formatAsHTMLRow(s,2));

	// Reusing s is harmless because the start-date row was already copied into buf as a string.
	s[0] = "Select an End Date";
	miniBuf = new StringBuffer("");
	miniBuf.append(populateYearOptionList("YEAR2"));
	miniBuf.append(populateMonthOptionList("MONTH2"));
	miniBuf.append(populateDateOptionList("DATE2"));
	s[1] = miniBuf.toString();

	buf.append(HTMLUtil.formatAsHTMLRow(s,2));

	buf.append(HTMLUtil.endOutputTable());
	buf.append("<INPUT TYPE=\"submit\"> <INPUT TYPE=\"reset\" VALUE=\"Clear Form\">");
	buf.append("</FORM>");

	buf.append(HTMLUtil.endHtmlPage());
	out.println(buf);

    }

    // Offers this year and next year
    private static String populateYearOptionList(String name)
    {
	// The options carry no VALUE, so the four-digit year shown is what is submitted;
	// GetHotelsForCity subtracts 1900 from it.
	int thisyear = JCalendar.getYear(JCalendar.getToday());
	int nextyear = thisyear + 1;

	StringBuffer buf = new StringBuffer("");
	buf.append("<SELECT NAME=")
	    .append(name)
	    .append(">");
	buf.append("<OPTION>"+thisyear+"\r\n");
	buf.append("<OPTION>"+nextyear+"\r\n");
	buf.append("</SELECT>\r\n");
	return buf.toString();
    }

    private static String populateMonthOptionList(String name)
    {
	int thismonth = JCalendar.getMonth(JCalendar.getToday());

	DateFormatSymbols d = new DateFormatSymbols();

	String months[] = d.getMonths();
	String show[] = new String[12];
	String value[] = new String[12];

	// Each value is the zero-based index into getMonths, the form the Date constructor in
	// GetHotelsForCity expects. The list starts at thismonth and wraps at 12, so a start of 10
	// gives the values 10, 11, 0, 1, up to 9.
	int j=thismonth;
	for (int i=0;i< 12; i++)
	    {
		value[i] = (new Integer(j)).toString();
		show[i] = months[j];
		j++;
		if (j>=12) j=0; 
	    }

	return HTMLUtil.formatAsHtmlOptionList(name,value,show);
    }

    private static String populateDateOptionList(String name)
    {
	// Always 31 days whatever the month, starting at today's day and wrapping after 31, so a start
	// of 29 gives 29, 30, 31, 1, up to 28. Days past a month's end roll forward when
	// GetHotelsForCity builds its Date.
	String show[] = new String[31];
	int thisday = JCalendar.getDate(JCalendar.getToday());

	int j=thisday;
	for (int i=0;i<31; i++)
	    {
		show[i] = (new Integer(j)).toString();
		j++;
		if (j>31) j=1; 
	    }

	return HTMLUtil.formatAsHtmlOptionList(name,show);
    }

    private static String populateCityOptionList(ResultSet rs)
	throws SQLException
    {
	StringBuffer buf = new StringBuffer("");
	buf.append(
		   "<SELECT NAME=cityId>");
	// Each city's id becomes the option VALUE sent as cityId, and its name is the shown text. An
	// empty table gives an empty dropdown.
	while (rs.next()) {
	    buf.append("<OPTION VALUE=\"");
	    buf.append(rs.getInt(1));
	    buf.append("\">");
	    buf.append(rs.getString(2)+"\r\n");
	}
	buf.append("\r\n</SELECT>\r\n");
	// The result set is closed here, so the caller must not read it afterwards.
	rs.close();

	return buf.toString();
    }

}
