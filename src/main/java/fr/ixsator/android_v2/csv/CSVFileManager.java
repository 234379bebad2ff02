/*
 * Loads the bundled raw resource colorline and parses it through CSVFile into a list of
 * LineMacaroon.
 */
package fr.ixsator.android_v2.csv;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroon;

import java.io.InputStream;
import java.util.List;

public class CSVFileManager {
    private final Context context ;

    public CSVFileManager(){
        // The context is read from G.app.context once, at construction.
        this.context = G.app.context ;
    }

    public List<LineMacaroon> getColorFromCsvFile(){
        // Each call opens a fresh stream, which CSVFile.read closes, so every call re-parses the
        // whole resource.
        InputStream inputStream = context.getResources().openRawResource(R.raw.colorline);
        CSVFile csvFile = new CSVFile(inputStream);
        List<LineMacaroon> colorLineList = csvFile.read();
        return colorLineList ;
    }
}
