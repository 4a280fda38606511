package com.galvilio.utilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Reads a text file and returns the content, or an empty string if it could not be read.
     */
    public static String readFile(String path) {
        String ret = null;

        try {
            // The file is decoded as UTF-8 whatever the platform's default charset is.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path), "UTF-8"));

            try {
                StringBuilder sb = new StringBuilder();

                char[] buf = new char[4096];

                for (;;) {
                    int numRead = br.read(buf);

                    // read returns -1 at end of stream, which ends the loop.
                    if (numRead <= 0) {
                        break;
                    }

                    sb.append(buf, 0, numRead);
                }

                ret = sb.toString();
            }
            finally {
                // Closes the reader even when a read throws. If close itself throws, that
                // IOException is caught below.
                br.close();
            }
        }
        catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Any failure gives "", so callers cannot tell an unreadable file from an empty one.
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Splits a line into columns. Spaces and tabs separate the columns and are not
     * included in the resulting list. Splitting stops at the first line break.
     */
    public static List<String> splitColumns(String str) {

        // A null string gives an empty list, not an exception.
        List<String> tokens = new ArrayList<String>();

        if (str == null) {
            return tokens;
        }

        /*
         * prevSpace indicates whether a previous char is a white space.
         * beg is a current token beginning.
         */
        boolean prevSpace = true;
        int beg = 0;
        // add a past-end char so the last tokens is added
        int currentChar = 0;

        while (currentChar <= str.length()) {

            boolean isSpace = false;
            boolean exitLoop = false;

            // The virtual position at str.length() counts as a separator, so a final token is
            // still added. Example: "a b" gives ["a","b"].
            if (currentChar == str.length()) {
                exitLoop = true;
                isSpace = true;
            }
            else {
                char c = str.charAt(currentChar);

                switch (c) {
                    case '\r':
                    case '\n':
                        exitLoop = true;
                        isSpace = true;
                        break;
                    case '\t':
                    case ' ':
                        isSpace = true;
                        break;
                    default:
                        break;
                }
            }

            if (isSpace) {
                if (!prevSpace) {
                    // Runs of separators produce no empty tokens, because a token is added only
                    // when a word ends.
                    tokens.add(str.substring(beg, currentChar));
                    prevSpace = true;
                }

                if (exitLoop) {
                    break;
                }
            }
            else {
                if (prevSpace) {
                    beg = currentChar;
                    prevSpace = false;
                }
            }

            ++currentChar;
        }
        return tokens;

    }
}
