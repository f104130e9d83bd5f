/*
 * Static helpers that read a stream into a UTF-8 string and cut a string to a byte budget. The
 * cutting works by walking UTF-8 lead bytes and counting only characters whose whole encoding
 * fits. A private instance method splits text into fixed-size pieces.
 */
package com.lanvifen.pdfreader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Utils {

    private ArrayList<String> strings;
    /**
     * Reads 4096-byte blocks until read returns 0 or less, then decodes the collected bytes as
     * UTF-8 in one go, so a character split across two blocks is still decoded whole. The stream
     * is not closed here.
     */
    public static String loadTextFile(InputStream is) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[4096];

        while ((nRead = is.read(data, 0, data.length)) > 0)
            buffer.write(data, 0, nRead);

        String utf8 = new String(buffer.toByteArray(), "UTF8");
        return utf8;
    }

    /**
     * Returns the longest prefix whose encoded bytes fit within length. The lead-byte masks give
     * sequences of 1 to 4 bytes, and a character counts only if its whole sequence fits. For "aé"
     * (bytes 61 C3 A9) with length 2: 'a' counts, then C3 needs 2 bytes, which would end at 3 > 2,
     * so the result is "a". getBytes() uses the platform charset but is read as UTF-8.
     */
    public static String cut(String inputString, int length)
    {

        byte[] bytes = inputString.getBytes();
        int len = 0;
        int j = 0;
        if (bytes.length < length)
        {
            j = bytes.length;
        }
        else
        {
            j = length;
        }
        int i = 0;
        while (i < j)
        {
            if ((bytes[i] & 128) == 0x0)
            {
                i++;
                len++;
            }
            else if ((bytes[i] & 224) == 192)
            {
                i += 2;
                if (i <= j)
                {
                    len++;
                }
            }
            else if ((bytes[i] & 240) == 224)
            {
                i += 3;
                if (i <= j)
                {
                    len++;
                }
            }
            else
            {
                // Four-byte sequences take two UTF-16 chars
                i += 4;
                if (i <= j)
                {
                    len += 2;
                }
            }
        }
        return inputString.substring(0, len);

    }

    /**
     * Same idea as cut, but it encodes as UTF-8 explicitly and returns text unchanged when it
     * already fits. If encoding fails, utf8 stays empty and text is returned as is.
     */
    public static String cutBy(String text, int maxBytes) {

        byte[] utf8 = new byte[0];
        try {
            utf8 = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (utf8.length > maxBytes) {

            int newLength = 0;
            int i = 0;
            while(i < maxBytes) {
                int byteLength = 0;
                // A lead byte with its top four bits set starts a 4-byte sequence. That is one
                // supplementary character, which takes two UTF-16 chars in the substring.
                boolean extraLenChar = (utf8[i] & 240) == 240;
                if ((utf8[i] & 128) == 0) {
                    byteLength = 1;
                } else {
                    // Sequence length is the count of leading one bits
                    int b = utf8[i];

                    while((b & 128) > 0) {
                        b <<= 1;
                        byteLength++;
                    }
                }

                i += byteLength;
                // Counts the character only if its last byte is within maxBytes. For "a" followed
                // by a 4-byte emoji with maxBytes 3, i reaches 5 and the result is "a".
                if(i <= maxBytes){
                    newLength += (extraLenChar)? 2 : 1;
                }

            }

            text = text.substring(0, newLength);

        }

        return text;
    }

    /**
     * Takes input[from, to) and then further 100-char windows, up to 21 pieces, stopping early
     * when from reaches the end of input. The list is kept in the strings field as well as
     * returned.
     */
    private ArrayList<String> getTextFromMain(String input, int from, int to) {
        strings = new ArrayList<String>();

        for (int i=0;i<=20;i++) {
            if (from == input.length())break;
            String text = input.substring(from, to);
            strings.add(text);
            from = to;
            to = from + 100;
        }

        return strings;
    }
}
