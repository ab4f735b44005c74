package IxviLor.serializabletypes;

import IxviLor.PictureFrame;

import java.io.Serializable;

/**
 * An image with a name, stored in maps.map.
 */
public class Picture implements Serializable
{
	static final long serialVersionUID = 5032196548021446257L;

	protected String resourceName;
	/**
	 * Protected so that subclasses can fill the bytes themselves.
	 */
	protected byte[] content;
	protected int contentLength;
	private String pictureName;

	public String getPictureName()
	{
		return pictureName;
	}

	/** Opens a window showing the image. */
	public void display() throws Exception
	{
		new PictureFrame(pictureName, content);
	}

	public Picture(byte[] content, String name)
	{
		this.content = content;
		// With null content, contentLength stays 0.
		if (content != null)
		{
			contentLength = content.length;
		}
		pictureName = name;
	}
}
