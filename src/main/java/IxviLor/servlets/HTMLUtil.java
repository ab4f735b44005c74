/*
 * Static helpers that return HTML fragments as strings, which the servlets concatenate into whole
 * pages. Arguments are inserted verbatim, so any text passed in must already be valid HTML.
 */
package IxviLor.servlets;

public class HTMLUtil
{
    public static String beginHtmlPage(String s)
    {
	// The same string serves as the title and the h1 heading. The body opens a center element that
	// endHtmlPage closes, so the two calls must be paired.
	return "<html><head><title>"+s+"</title></head><body bgcolor=\"ffe87c\"><center><h1>"+s+"</h1>\n";
    }

    public static String endHtmlPage()
    {
	return "</center></body></html>";
    }

    public static String beginOutputTable()
    {
	return "<table border=1 bgcolor=\"white\" cellpadding=2 cellspacing=2>";
    }

    public static String endOutputTable()
    {
	return "</table>";
    }

    public static String formatAsHTMLCell(String s, boolean h)
    {
	if (!h)
	    return "<td>"+s+"</td>\n";
	else
	    return "<th>"+s+"</th>\n";
    }

    public static String formatAsHTMLCell(String s)
    {
	return formatAsHTMLCell(s,false);
    }

    /**
     * Only the first numCells entries of s are used, and s must hold at least that many or the
     * loop throws ArrayIndexOutOfBoundsException. head set to true makes every cell a th.
     */
    public static String formatAsHTMLRow(String[] s, int numCells, boolean head)
    {
	StringBuffer sb = new StringBuffer("");
	sb.append("<tr>");
	for (int i =0; i < numCells; i++)
	    {
		sb.append(formatAsHTMLCell(s[i],head));
	    }
	sb.append("</tr>");
	return sb.toString();
    }

    /**
     * Same as the three-argument form with head fixed to false, so all cells are td.
     */
    public static String formatAsHTMLRow(String[] s, int numCells)
    {
	boolean head = false;
	StringBuffer sb = new StringBuffer("");
	sb.append("<tr>");
	for (int i =0; i < numCells; i++)
	    {
		sb.append(formatAsHTMLCell(s[i],head));
	    }
	sb.append("</tr>");
	return sb.toString();
    }

    public static String formatAsHtmlOptionList(String name, String[] display)
    {
	StringBuffer sb = new StringBuffer("");
	sb.append("<SELECT NAME="+name+">\n");

	for (int i=0; i< display.length; i++)
	    {
		sb.append("<OPTION>"+display[i]+"\n");
	    }

	sb.append("</SELECT>\n");
	return sb.toString();
    }

    /**
     * value and display are read at the same index, so display must be at least as long as value.
     * An option without a VALUE would instead submit its display text.
     */
    public static String formatAsHtmlOptionList(String name, String[] value, String[] display)
    {
	StringBuffer sb = new StringBuffer("");
	sb.append("<SELECT NAME="+name+">\n");

	for (int i=0; i< value.length; i++)
	    {
		sb.append("<OPTION VALUE="+value[i]+">" + display[i]+"\n");
	    }

	sb.append("</SELECT>\n");
	return sb.toString();
    }

    public static String formatAsParagraph(String s)
    {
	return "<p>"+s+"<p>";
    }

    public static String formatAsLink(String s, String t)
    {
	return "<a href=\""+s+"\">"+t+"</a>";
    }

    public static String formatAs2Head(String s)
    {
	return "<h2>"+s+"</h2>";
    }
}
