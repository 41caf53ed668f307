/*
 * Opens the named resource from the jar's root, skips to the offset and decodes the
 * length-prefixed bytes into an Image, closing the stream whether or not that succeeds.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads one image out of a pack resource: at the given offset stands a 4-byte big-endian length,
 * then that many bytes of PNG.
 */
final class ResourceLoader
{
  public final Image loadImage(String fileName, int offset)
    throws IOException
  {
    InputStream in = getClass().getResourceAsStream("/" + fileName);
    if (in == null) {
      throw new IOException("no resource " + fileName);
    }
    DataInputStream data = new DataInputStream(in);
    try
    {
      data.skipBytes(offset);
      // A resource shorter than the stated length makes readFully throw rather than return a
      // partial image.
      int length = data.readInt();
      byte[] bytes = new byte[length];
      data.readFully(bytes);
      return Image.createImage(bytes, 0, length);
    }
    finally
    {
      data.close();
    }
  }
}
