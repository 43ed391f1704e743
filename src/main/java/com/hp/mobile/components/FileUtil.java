package com.hp.mobile.components;

import com.hp.mobile.components.exception.FileException;
import com.hp.mobile.components.image.ImageFrame;
import com.hp.mobile.components.image.JpegExifReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Provides utility methods to perform file manipulation.
 * 
 */
public final class FileUtil {

    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11.
     */
    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    /*
     * Supported image suffixes; the list is built but not kept.
     */
    static {
        new Vector() {
            {
                addElement(".jpeg");
                addElement(".jpg");
                addElement(".jpe");
            }
        };
    }

    /**
     * Opens a file input stream.
     * 
     * @param filename
     *            The file URI
     * @return The input stream
     * @throws FileException
     *             Thrown when an error is encountered opening the stream
     */
    public static InputStream openFileStream(final String filename) throws FileException {
        FileConnection fc = null;
        try {
            // The connection is closed in finally before the caller reads the returned stream.
            fc = (FileConnection) Connector.open(filename, Connector.READ);
            if (fc.exists() && !fc.isDirectory()) {
                return fc.openInputStream();
            } else {
                throw new FileException("");
            }
        } catch (final Exception e) {
            // Every failure, including a missing file or a directory, surfaces as FileException.
            throw new FileException(e.toString());
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Creates a new file with the specified data.
     * 
     * @throws FileException
     *             Thrown when the file cannot be written
     */
    public static boolean writeFile(final byte[] data, final String filename) throws FileException {
        boolean result = false;
        FileConnection fc = null;
        OutputStream os = null;
        try {
            fc = (FileConnection) Connector.open(filename, Connector.READ_WRITE);
            // Creates the file only if absent; an existing file is cut to nothing before the new
            // data is written.
            if (!fc.exists()) {
                fc.create();
            }

            // A directory target returns false without writing anything.
            if (!fc.isDirectory()) {
                fc.setHidden(true);
                fc.setReadable(true);
                fc.truncate(0);
                os = fc.openOutputStream();
                os.write(data, 0, data.length);
                os.flush();
                result = true;
            }
        } catch (final Exception e) {
            throw new FileException(e.toString());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    // ignored
                }
            }

            if (fc != null) {
                try {
                    fc.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
        }

        return result;
    }

    /**
     * Deletes the specified file.
     * 
     * @param file
     *            The file to delete
     * @return True if the file was deleted
     */
    public static boolean deleteFile(final String file) {
        FileConnection fc = null;
        boolean result = false;
        try {
            fc = (FileConnection) Connector.open(file, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
                result = true;
            }
        } catch (final Exception e) {
            // ignored
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Deletes the specified directory and any sub content.
     * 
     * @param dirname
     *            The directory to delete
     * @return True if the directory was deleted
     */
    public static boolean deleteDirectory(final String dirname) {
        FileConnection fc = null;
        Enumeration sublist = null;
        boolean result = false;
        try {
            fc = (FileConnection) Connector.open(dirname, Connector.READ_WRITE);
            if (fc.exists() && fc.isDirectory()) {
                // Lists every entry, including hidden ones, and closes the connection before each
                // child is opened.
                sublist = fc.list("*", true);
                fc.close();
                while (sublist.hasMoreElements()) {
                    final String filename = (String) sublist.nextElement();
                    // Entry names are appended directly, so dirname must end with a separator, and
                    // listed subdirectory names end with one too.
                    fc = (FileConnection) Connector.open(dirname + filename);
                    if (fc.exists() && !fc.isDirectory()) {
                        fc.close();
                        deleteFile(dirname + filename);
                    } else {
                        fc.close();
                        deleteDirectory(dirname + filename);
                    }
                }
            }
            // Runs even when dirname is missing or is a plain file, so the result is false for a
            // missing path and true for a plain file.
            result = deleteFile(dirname);
        } catch (final Exception e) {
            // ignored
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Creates a new directory.
     * 
     * @param dirname
     *            The directory name
     * @param hidden
     *            True to hide the directory
     * @return True if the directory was created
     */
    public static boolean createDirectory(final String dirname, final boolean hidden) {
        FileConnection fc = null;
        boolean result = false;
        try {
            fc = (FileConnection) Connector.open(dirname, Connector.READ_WRITE);
            if (!fc.exists()) {
                // Only a new directory returns true; an existing one returns false without
                // changes.
                fc.mkdir();

                if (hidden) {
                    fc.setHidden(true);
                }
                fc.setReadable(true);
                fc.setWritable(true);
                result = true;
            }
        } catch (final Exception e) {
            // ignored
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Checks for the existence of a file.
     * 
     * @param filename
     *            The file name
     * @return True if the file exists
     */
    public static boolean fileExists(final String filename) {
        boolean result = false;
        Connection connection = null;

        try {
            connection = (FileConnection) Connector.open(filename, Connector.READ);
            if (((FileConnection) connection).exists()) {
                result = true;
            }
        } catch (final Exception e) {
            // ignore
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
        }
        return result;
    }

    /**
     * Returns the size of a file in bytes.
     * 
     * @param filename
     *            The file name
     * @return The size in bytes
     * @throws FileException
     *             The exception
     */
    public static long getFileSize(final String filename) throws FileException {
        FileConnection fc = null;
        long result = 0L;
        try {
            fc = (FileConnection) Connector.open(filename, Connector.READ);
            if (fc.exists() && !fc.isDirectory()) {
                result = fc.fileSize();
                // An empty file is reported as an error rather than as size zero.
                if (result <= 0) {
                    throw new FileException("");
                }
            } else {
                throw new FileException("");
            }
        } catch (final Exception e) {
            throw new FileException(e.toString());
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
        }

        return result;
    }

    /**
     * Returns the modified date as a formatted string.
     * 
     * @param file
     *            The file
     * @return The modified date
     */
    public static String getFormattedModifiedDate(final String file) {
        FileConnection fc = null;
        String result = "";

        try {
            fc = (FileConnection) Connector.open(file, Connector.READ);
            if (fc.exists()) {
                final long lastModified = fc.lastModified();
                result = formatDate(lastModified);
            }
        } catch (final Exception e) {
            // ignored
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
        }

        return result;
    }

    public static boolean isValidEmail(final String email) {
        if (null == email) {
            return false;
        }

        final int length = email.length();
        final int atIdx = email.indexOf('@');
        // Needs an '@' that is neither the first nor the last character and at most 79 characters
        // in all; only the first '@' is checked.
        if (length > 79 || atIdx <= 0 || atIdx >= length - 1) {
            return false;
        }

        return isValidDomain(email.substring(atIdx + 1));
    }

    private static boolean isValidDomain(final String domain) {
        boolean result = false;
        if (null != domain && !domain.startsWith(".") && !domain.endsWith(".")) {
            // Requires a dot after the first character and rejects consecutive dots, so "a.b"
            // passes but "ab" and "a..b" fail.
            result = domain.indexOf('.') > 0 && domain.indexOf("..") < 0;
        }
        return result;
    }

    public static boolean isValidLength(final String str) {
        boolean result = false;
        if (null != str) {
            final int length = str.length();
            return length >= 5 && length <= 79;
        }
        return result;
    }

    /**
     * Splits a string into tokens.
     * 
     * @param str
     *            The string
     * @param separator
     *            The separating character
     * @return The set of tokens
     */
    public static Vector tokenize(final String str, final char separator) {

        final Tokenizer tokenizer = new Tokenizer(separator);
        // Uses the platform default encoding, so a character encoding to several bytes may split
        // wrongly or break the token count.
        tokenizer.setData(str.getBytes());

        final Vector result = new Vector();
        while (tokenizer.hasMore()) {
            result.addElement(tokenizer.nextToken());
        }

        return result;
    }

    /**
     * Splits a string into tokens.
     * 
     * @param c
     *            The string
     * @param delimiter
     *            The delimiting/separating character
     * @return The set of tokens
     */
    public static Vector split(final String c, final char delimiter) {

        int start = 0;
        final Vector v = new Vector();
        int pos = 0;
        if (c == null || c.equals("")) {
            return v;
        }
        pos = c.indexOf(delimiter);
        // A leading delimiter yields an empty first element, and the scan resumes after it.
        if (0 == pos) {
            v.addElement(new String(""));
            start = 1;
            pos = c.indexOf(delimiter, 1);
        }
        // Each delimiter ends one element, so "a,,b" gives "a", "", "b"; a trailing delimiter adds
        // a final "".
        while (pos > 0) {
            if (pos == start + 1 && c.charAt(start) == delimiter) {
                v.addElement(new String(""));
            } else {
                v.addElement(c.substring(start, pos));
            }
            start = pos + 1;
            pos = c.indexOf(delimiter, start);
        }
        // add the last substring
        if (start == c.length() - 1 && c.charAt(start) == delimiter) {
            v.addElement(new String(""));
        } else {
            v.addElement(c.substring(start));
        }

        return v;
    }

    /**
     * Resizes a JPEG image.
     * 
     * @param src
     *            The image source URI
     * @param width
     *            The target width
     * @param height
     *            The target height
     * @return The resulting image frame
     */
    public static ImageFrame resizeJpeg(final String src, final int width, final int height) {
        boolean useOriginal = false;
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        ImageFrame result = null;
        JpegExifReader exifRdr = null;
        try {
            // check if we have a media processor
            final String jpegMimeType = "image/jpeg";
            final MediaProcessor mpr = GlobalManager.createMediaProcessor(jpegMimeType);
            if (mpr == null) {
                throw new Exception("Media processor");
            }

            baos = new ByteArrayOutputStream();
            is = openFileStream(src);
            // -1 means the stream length is unknown.
            mpr.setInput(is, -1);
            mpr.setOutput(baos);

            final ImageTransformControl itc = (ImageTransformControl) mpr
                    .getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
            if (itc != null) {
                final int srcWidth = itc.getSourceWidth();
                final int srcHeight = itc.getSourceHeight();

                // ensure that the image is big enough to warrant resizing...
                if (srcWidth > width && srcHeight > height) {
                    itc.setSourceRect(0, 0, srcWidth, srcHeight);
                    // no rotation
                    itc.setTargetSize(width, height, 0);
                    itc.setEnabled(true); // needed to run effect, actually
                    itc.setEnforced(true);
                    mpr.start();
                    mpr.complete();
                    byte[] ba = null;

                    // now build a thumbnail
                    exifRdr = new JpegExifReader();
                    exifRdr.open(src);
                    // The thumbnail is built from the resized JPEG bytes in baos, and EXIF data is
                    // read from the source file.
                    ba = exifRdr.buildThumbnail(baos);
                    exifRdr.closeStream();
                    exifRdr.closeConnection();
                    // Cleared so the finally block does not close the reader a second time.
                    exifRdr = null;

                    result = new ImageFrame(width, height, ba);
                } else {
                    useOriginal = true;
                }
            }
        } catch (final Exception be) {
            // Any failure, including a missing processor or control, falls back to the placeholder
            // frame.
            useOriginal = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (final IOException e) {
                    // ignored
                }
            }

            if (exifRdr != null) {
                try {
                    exifRdr.closeStream();
                    exifRdr.closeConnection();
                } catch (final IOException e) {
                }
            }
        }

        try {
            // If the transform control is null, no frame is built and the result stays null.
            if (useOriginal) {
                result = new ImageFrame(width, height, true);
            }
        } catch (final Exception e) {
            // ignore
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
        }

        return result;
    }

    /**
     * Formats a date in the format "MMM DD, YY hh:mmAM/PM", the year taken
     * modulo 1000.
     * 
     * @param time
     *            The time
     * @return The formatted string
     */
    public static String formatDate(final long time) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        StringBuffer result = new StringBuffer();
        result.append(MONTHS[cal.get(Calendar.MONTH)]);
        result.append(' ');
        result.append(padTwoDigits(cal.get(Calendar.DATE)));
        result.append(", ");
        // The year is taken modulo 1000, so 2009 becomes "09" and 2010 becomes "10".
        result.append(padTwoDigits(cal.get(Calendar.YEAR) % 1000));
        result.append(' ');
        // Calendar.HOUR is 0 to 11, so noon prints as "00" followed by PM.
        result.append(padTwoDigits(cal.get(Calendar.HOUR)));
        result.append(':');
        result.append(padTwoDigits(cal.get(Calendar.MINUTE)));
        result.append(cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");

        return result.toString();
    }

    private static String padTwoDigits(final int value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Pads to at least two decimals: ".5" becomes "0.50" and "3" becomes "3.00"; longer fractions
     * are left as they are.
     */
    public static String formatPrice(String price) {
        int indexOfDecimal = price.indexOf(".");
        if (indexOfDecimal == 0) {
            price = "0" + price;
        }
        indexOfDecimal = price.indexOf(".");
        if (indexOfDecimal == -1) {
            price += ".00";
        } else {
            final String after = price.substring(indexOfDecimal + 1);

            if (after.length() == 1) {
                price += "0";
            }
        }

        return price;
    }
}
