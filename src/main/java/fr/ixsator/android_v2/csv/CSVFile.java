/*
 * Turns a stream of semicolon-separated text lines into a list of LineMacaroon objects. The
 * constructor only stores the stream. read() splits each line, passes the fields to
 * LineMacaroon.fromCSV and keeps the non-null results, then closes the stream, so a second call
 * would work on a closed stream.
 */
package fr.ixsator.android_v2.csv;

import fr.ixsator.android_v2.lineMacaroon.LineMacaroon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVFile {
    private final InputStream inputStream ;

    public CSVFile(InputStream inputStream){
        this.inputStream = inputStream;
    }

    public List<LineMacaroon> read(){
        List<LineMacaroon> resultList = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String csvLine;
            while ((csvLine = reader.readLine()) != null) {
                // String.split drops trailing empty fields, so "a;b;;" gives two elements, not
                // four, and fromCSV can receive rows of varying length.
                String[] row = csvLine.split(";");
                LineMacaroon tcLineMacaroon = LineMacaroon.fromCSV(row);
                // Lines for which fromCSV returns null are skipped silently.
                if (tcLineMacaroon != null) {
                    resultList.add(tcLineMacaroon);
                }
            }
        }
        catch (IOException ex) {
            // I/O failures are rethrown unchecked so callers need no throws clause; the finally
            // block still closes the stream.
            throw new RuntimeException("Error in reading CSV file: "+ex);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: "+e);
            }
        }
        return resultList;
    }
}
