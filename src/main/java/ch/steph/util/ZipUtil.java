package ch.steph.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtil {

    /**
     * One byte per char, so characters outside Latin-1 do not survive compressStringMost and
     * decompressString.
     */
    final static String ZIP_ENCODING="ISO-8859-1";

    /** compresses the data to a size optimal for a minimal runtime*/
    public static byte[] compressBytesFast(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_SPEED);
        deflater.setInput(data);
        // finish() marks the input complete, so deflate emits everything and finished() becomes
        // true.
        deflater.finish();
        // The input length only sizes the initial buffer; the stream grows as needed.
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            byteOutStream.write(buffer, 0, count);
        }
        byteOutStream.close();
        return byteOutStream.toByteArray();
    }

    /** compresses the data to a size optimal for a minimal size*/
    public static byte[] compressBytesMost(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            byteOutStream.write(buffer, 0, count);
        }
        byteOutStream.close();
        return byteOutStream.toByteArray();
    }

    /** decompresses the data */
    public static byte[] decompressBytes(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) { 
            try {
                int count = inflater.inflate(buffer);
                // When no output comes, a need for more input means truncated data, and a needed
                // dictionary cannot be supplied. Both return null, since otherwise the loop would
                // never end.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null;
                byteOutStream.write(buffer, 0, count);
            } catch (DataFormatException e) {
                e.printStackTrace();
                // Corrupt data is printed and returns null instead of throwing.
                return null;
            }
        }
        byteOutStream.close();
        return byteOutStream.toByteArray();
    }

    /** compresses the String to a size optimal for a minimal size*/
    public static byte[] compressStringMost(String input) throws IOException {
        // Deflates the Latin-1 bytes like compressBytesMost; decompressString is the inverse.
        byte[] data = input.getBytes(ZIP_ENCODING);
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            byteOutStream.write(buffer, 0, count);
        }
        byteOutStream.close();
        return byteOutStream.toByteArray();
    }

    /** decompresses thegiven data to a String */
    public static String decompressString(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            try {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null;
                byteOutStream.write(buffer, 0, count);
            } catch (DataFormatException e) {
                e.printStackTrace();
                return null;
            }
        }
        byteOutStream.close();
        return byteOutStream.toString(ZIP_ENCODING);
    }

    /** compresses the object to a size optimal for a minimal runtime*/
    public static byte[] compressObjFast(Object thisObj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Uses standard Java serialization, so the whole object graph must be Serializable.
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(thisObj);
        oos.close();
        return compressBytesFast(baos.toByteArray());
    }

    /** compresses the object to a size optimal for a minimal size*/
    public static byte[] compressObjMost(Object thisObj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(thisObj);
        oos.close();
        return compressBytesMost(baos.toByteArray());
    }

    /** decompresses thegiven data to an Object */
    public static Object decompressObj(byte[] data) throws IOException, ClassNotFoundException {
        // Accepts output from compressObjFast or compressObjMost, since both are plain deflate
        // streams.
        byte[] dataInflated = decompressBytes(data);
        ByteArrayInputStream bais = new ByteArrayInputStream(dataInflated);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();
        ois.close();
        return obj;
    }

    /**
     * converts and compresses a byte[] with the most compression method to a hex String
     * @return the resulting string
     * @throws Exception
     */
    public static String bytesToZipHex(byte[] bytes) throws Exception {
        byte[] deflatedBytes = compressBytesMost(bytes);
        StringBuilder buff = new StringBuilder();
        // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so every byte
        // gives two digits. 0x0a gives "10a" then "0a"; -1 gives "1ff" then "ff".
        for ( byte aByte : deflatedBytes )
            buff.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        return buff.toString();
    }

    /**
     * converts and decompresses a hex String back to a byte[]
     * @return the byte array or null if the compressed data is invalid
     * @throws Exception
     */
    public static byte[] bytesFromZipHex(String hexString) throws Exception {
        // Two hex digits per byte. An odd last character is ignored, and a non-hex one makes
        // parseInt throw NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];
        for ( int i = 0; i < bytes.length; i++ )
            bytes[ i ] = (byte) Integer.parseInt("" + hexString.charAt(i*2) + hexString.charAt(i*2+1),16);
        return decompressBytes(bytes);
    }
}
