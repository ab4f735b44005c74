/*
 * Keeps a picture named by a URL and, at construction, downloads its bytes when the server reports
 * a length below MAXSIZE; otherwise only the URL is kept. The constructor sets resourceName and
 * then calls setContent, which fills contentLength, contentType, content and isLocal. getContent
 * fetches the bytes on demand when none are held, and display builds the frame from the bytes or
 * from the URL.
 */
package IxviLor.serializabletypes;

import IxviLor.PictureFrame;
import IxviLor.Util;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLPicture extends Picture
{
    public static final int MAXSIZE = 62000;
    static final long serialVersionUID = -6828384716257835220L;

    public String contentType;
    public boolean isLocal = false;

    protected void setContent() throws Exception
    {
	URL url = new URL(resourceName);
	URLConnection conn = url.openConnection();
	contentLength = conn.getContentLength();
	contentType = conn.getContentType();

	// An unknown content length (-1) keeps only the URL.
	if ((contentLength > -1) && (contentLength < MAXSIZE))
	{
	    int count = 0;
	    int totalbytesread=0;
	    int bytesread=0;
	    int bytelength=0;

	    InputStream in = conn.getInputStream();

	    content = new byte[contentLength];
	    
	    // The loop reads whatever is available, up to 20 passes with a half-second pause after
	    // each, so a download gets roughly ten seconds at most.
	    while ((totalbytesread < contentLength) && (bytesread > -1) && (count < 20))
	    {
		bytelength = in.available();
		bytesread = in.read(content, totalbytesread, bytelength);
		count ++;
		totalbytesread += bytesread;
		Thread.sleep(500); //0.5 sec
	    }

	    Util.println("Read " + totalbytesread + " of " + contentLength + " bytes");
	    in.close();
	    
	    isLocal = true;
	    // A partial download discards the bytes, so the picture falls back to the URL reference.
	    if (totalbytesread < contentLength)
	    {
		isLocal = false;
		content = null;
	    }
	}
	else isLocal =false;

	if (isLocal)
	    Util.println("Image stored in db.");
	else 
	    Util.println("Image not stored in db, only a URL reference.");
    }

    public String getURLName() { return resourceName; }

    public byte[] getContent()
    {
	// Bytes are fetched only when none are held. On failure null is returned, and the next call
	// tries again.
	if (content == null)
	{
	    try
	    {
		URL url = new URL(resourceName);
		URLConnection conn = url.openConnection();
		InputStream in = conn.getInputStream();
		content = in.readAllBytes();
		in.close();
	    }
	    catch (Exception e)
	    {
		content = null;
	    }
	}
	return content;
    }

    public void display() throws Exception
    {
	if (isLocal)
	    new PictureFrame(getPictureName(), getContent());
	else
	    new PictureFrame(getPictureName(), getURLName());
    }

    public URLPicture(String URLName, String name) throws Exception
    {
	super(null,name);
	resourceName = URLName;	
	setContent();
    }
}
