package fr.ixsator.android_v2.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;
import android.util.SparseArray;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.tool.CollectionsTool;
import fr.ixsator.android_v2.tool.QueryUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartmovesDB {

    private SQLiteDatabase DB;

    /**
     * Recupere le premier lineStop de la ligne portant l'id indique
     *
     * @param id L'identifiant de la ligne
     * @return l'objet oLineStop correspondant, null si la ligne n'a aucun lineStop
     */
    public Object getLineStop(int id) {
        // The cursor may hold several rows for the line. Only the first row, in whatever order
        // SQLite returns it, becomes the result.
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestoplineid = " + id, null, null, null, null);
        return cursorToLineStop(c);
    }

    /**
     * Recupere le lineStop desservant ce point d'arret
     *
     * @param stopid L'identifiant du point d'arret
     * @return l'objet oLineStop correspondant, null si le point d'arret n'est lie a aucun lineStop
     */
    public Object getLineStopForStop(int stopid) {
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestopstopid = " + stopid, null, null, null, null);
        return cursorToLineStop(c);
    }

    /**
     * Recupere la liste des lineStop desservant ce point d'arret
     *
     * @param stopid L'identifiant du point d'arret
     * @return List d'objets oLineStop
     */
    public List<oLineStop> getLineStopsForStop(int stopid) {
        // A distinct query, so rows that are identical in all five columns are returned only once.
        Cursor c = DB.query(true, "LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestopstopid = " + stopid, null, null, null, null, null);
        List<oLineStop> res = new ArrayList<oLineStop>();
        if (c.moveToFirst()) {
            do {
                oLineStop linestop = new oLineStop();
                linestop.setLineId(c.getInt(0));
                linestop.setStopId(c.getInt(1));
                linestop.setOrder(c.getInt(2));
                linestop.setDirection(c.getInt(3));
                linestop.setFirst(c.getInt(4));
                res.add(linestop);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Recupere les lineStop d'une ligne et d'un sens donne
     *
     * @param lineid L'identifiant de la ligne
     * @param sensid Le sens de la ligne
     * @return le Cursor correspondant a la liste des arrets
     */
    public Cursor getLineStopsBySens(int lineid, int sensid) {
        // The returned cursor stays open, and the caller must close it.
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestoplineid = " + lineid + " AND linestopdirection = " + sensid, null, null, null, null);
        return c;
    }


    /**
     * Recupere la direction (sens) d'une ligne a partir de deux points d'arret.
     *
     * @param requestPointId L'identifiant du point d'arret de la demande
     * @param currentPointId L'identifiant du point d'arret courant
     * @param lineId         L'identifiant de la ligne
     * @param isStart        indique si le point d'arret de la demande est le depart
     * @return la direction, null si les deux arrets ne donnent ni 2 ni 4 lineStop
     */
    public String getLineDirectionForStopsAndLine(int requestPointId, int currentPointId, int lineId, boolean isStart) {
        String direction = null;

        // Rows are sorted by linestopdirection, so with four rows, indexes 0 and 1 hold the two
        // stops on one direction and indexes 2 and 3 hold them on the other. The branches below
        // depend on that order.
        Cursor c = DB.query("LineStop", new String[]{"linestoplineid", "linestopstopid", "linestoporder", "linestopdirection", "linestopfirst"}, "linestoplineid = " + lineId + " AND (linestopstopid = " + requestPointId + " or linestopstopid = " + currentPointId + ") ", null, null, null, "linestopdirection");

        // Two rows mean both stops appear on a single direction, so that direction is the answer
        // whatever the stop order. Any count other than 2 or 4, including 0, leaves the result
        // null.
        if (c.getCount() == 2) { // les deux arrets sur un seul sens
            if (c.moveToFirst())
                direction = c.getString(3);
            c.close();
        } else if (c.getCount() == 4) { // les deux arrets sur les deux sens
            List<oLineStop> listLineStop = new ArrayList<oLineStop>();
            if (c.moveToFirst()) {
                do {
                    oLineStop lineStop = new oLineStop();
                    lineStop.setLineId(c.getInt(0));
                    lineStop.setStopId(c.getInt(1));
                    lineStop.setOrder(c.getInt(2));
                    lineStop.setDirection(c.getInt(3));
                    lineStop.setFirst(c.getInt(4));
                    listLineStop.add(lineStop);
                } while (c.moveToNext());
            }
            c.close();

            // When the request stop is the departure, the first direction fits only if the request
            // stop comes first in travel order. In that case its direction is read from the row
            // with the lower order; otherwise the other direction, at index 2, is used.
            if (isStart) {
                // Index 0 has the higher order, so index 0 is the later stop in this direction. If
                // index 0 is the request stop, the code takes its direction; otherwise it falls
                // back to index 2. Index 2 has the other direction value, and so does index 3.
                if (listLineStop.get(0).getOrder() > listLineStop.get(1).getOrder()) { // ordre decroissant
                    if (listLineStop.get(0).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(0).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                } else { // ordre croissant
                    // Index 1 has the higher order here. If the request stop is at index 1, the
                    // code takes that row's direction; otherwise it takes the direction at index
                    // 2.
                    if (listLineStop.get(1).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(1).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                }
            }
            else {
                // When the request stop is the arrival, the same comparison is made with the roles
                // of index 0 and index 1 swapped compared with the departure branch.
                if (listLineStop.get(0).getOrder() > listLineStop.get(1).getOrder()) {
                    if (listLineStop.get(1).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(1).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                } else {
                    if (listLineStop.get(0).getStopId() == requestPointId)
                        direction = Integer.toString(listLineStop.get(0).getDirection());
                    else
                        direction = Integer.toString(listLineStop.get(2).getDirection());
                }
            }
        } else {
            c.close();
        }
        return direction;
    }

    /**
     * Reads only the first row, then closes the cursor in both branches. Callers get a detached
     * object, or null when nothing matched.
     */
    private Object cursorToLineStop(Cursor c) {
        oLineStop linestop = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            linestop = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oLineStop a partir du curseur
            c.moveToFirst();
            linestop = new oLineStop();
            linestop.setLineId(c.getInt(0));
            linestop.setStopId(c.getInt(1));
            linestop.setOrder(c.getInt(2));
            linestop.setDirection(c.getInt(3));
            linestop.setFirst(c.getInt(4));

            c.close();
        }
        return linestop;
    }

    /**
     * Construit les valeurs a enregistrer a partir d'un objet oLineSens
     *
     * @param objLineSens Sens contenant les donnees a enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setLineSensValues(Object objLineSens) {
        // Keys must match the LineSens column names used by the queries in this class.
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'objet
        oLineSens linesens = (oLineSens) objLineSens;
        values.put("linesenslineid", linesens.getLineId());
        values.put("linesenssens", linesens.getSens());
        values.put("linesensname", linesens.getName());

        return values;
    }

    /**
     * Insere un nouveau sens de ligne dans la base de donnees à partir de l'objet oLineSens
     * passe en parametre.
     *
     * @param objLineSens l'object LineSens à inserer
     * @return l'id de la nouvelle ligne
     */
    public long insertLineSens(Object objLineSens) {
        return DB.insert("LineSens", null, setLineSensValues(objLineSens));
    }

    /**
     * Met a jour un sens de ligne
     *
     * @param objLineSens le sens a enregistrer
     * @return le nombre de lignes affectees
     */
    public int updateLineSens(Object objLineSens) {
        return DB.update("LineSens", setLineSensValues(objLineSens), null, null);
    }

    /**
     * Supprime les sens de la ligne indiquee de la base de donnees
     *
     * @param id l'identifiant de la ligne dont les sens sont a supprimer
     * @return le nombre de lignes supprimees
     */
    public int removeLineSens(int id) {
        return DB.delete("LineSens", "linesenslineid = " + id, null);
    }

    /**
     * Supprime tous les sens de lignes de la base de donnees
     *
     * @return le nombre de sens supprimes
     */
    public int removeAllLineSens() {
        // Deletes every row of LineSens and returns the count removed.
        return DB.delete("LineSens", null, null);
    }

    /**
     * Recupere les sens associes a la ligne portant l'id indique
     *
     * @param id L'identifiant de la ligne a recuperer
     * @return le cursor sur les sens de la ligne
     */
    public Cursor getLineSens(int id) {
        // The caller owns the returned cursor and must close it.
        Cursor c = DB.query("LineSens", new String[]{"linesenslineid", "linesenssens", "linesensname"}, "linesenslineid = " + id, null, null, null, null);
        return c;
    }

    /**
     * Rechercher les sens d'une ligne
     *
     * @param id L'identifiant de la ligne a recuperer
     * @return liste d'objets oLineSens remplis
     */
    public List<oLineSens> getLineSensAsList(int id) {
        List<oLineSens> list = new ArrayList<oLineSens>();

        //On requete la base de donnees pour recuperer les sens qui correspondent
        Cursor cLinesSens = getLineSens(id);

        // getCount() > 0 and moveToFirst() together skip the loop for an empty result, which then
        // yields an empty list.
        if (cLinesSens != null && cLinesSens.getCount() > 0 && cLinesSens.moveToFirst()) {
            do {
                oLineSens objLineSens = new oLineSens();
                objLineSens.setLineId(cLinesSens.getInt(0));
                objLineSens.setSens(cLinesSens.getInt(1));
                objLineSens.setName(cLinesSens.getString(2));

                list.add(objLineSens);
            } while (cLinesSens.moveToNext());
        }
        cLinesSens.close();
        return list;

    }

    /**
     * Recupere le sens d'une ligne et d'un sens donne
     *
     * @param lineid L'identifiant de la ligne
     * @param sensid Le sens de la ligne
     * @return l'objet oLineSens correspondant, null s'il n'existe pas
     */
    public Object getLineSensBySens(int lineid, int sensid) {
        Cursor c = DB.query("LineSens", new String[]{"linesenslineid", "linesenssens", "linesensname"}, "linesenslineid = " + lineid + " AND linesenssens = " + sensid, null, null, null, null);
        return cursorToLineSens(c);
    }

    /**
     * Cree un objet oLineSens a partir du Cursor specifie
     *
     * @param c le cursor contenant les donnees de l'objet a recuperer
     * @return l'objet oLineSens remplis, null si le cursor est vide
     */
    private Object cursorToLineSens(Cursor c) {
        oLineSens sens = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            sens = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oLineSens a partir du curseur
            c.moveToFirst();
            sens = buildLineSensFromCursor(c);
            c.close();
        }
        return sens;
    }

    //Construit un objet oLineSens a partir de la position courante du Cursor
    private oLineSens buildLineSensFromCursor(Cursor c) {
        oLineSens lineSens = new oLineSens();
        lineSens.setLineId(c.getInt(0));
        lineSens.setSens(c.getInt(1));
        lineSens.setName(c.getString(2));
        return lineSens;
    }

    /**
     * Retourne tous les sens de lignes rattaches au point d'arret logique portant l'id passe en parametre, au format liste d'objets oLineSens
     *
     * @param logicalStopId identifiant du point d'arret logique
     * @return liste des sens avec leur ligne renseignee
     */
    public ArrayList<oLineSens> getAllLineSensForStopLogicalIdAsList(int logicalStopId) {
        ArrayList<oLineSens> lineSensList = new ArrayList<>();
        // A negative id skips the query and returns an empty list rather than null.
        if (logicalStopId > -1) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // LineSens is joined only on the direction number. The where clause then ties each
            // sens to its own line through lineid=linesenslineid, without which every line's sens
            // with the same number would match.
            qb.setTables("Stop INNER JOIN LineStop ON linestopstopid=stopid INNER JOIN Line ON linestoplineid=lineid INNER JOIN LineSens ON linesenssens=linestopdirection");
            qb.setDistinct(true);

            // Columns 0 to 2 follow the layout buildLineSensFromCursor expects. The line fields
            // start at index 3, and stopid is at index 11.
            Cursor c = qb.query(DB,
                    new String[]{"linesenslineid", "linesenssens", "linesensname", "lineid", "linenetworkid", "linetransportmodeid", "linetransportid", "linename", "linenumber", "linepicture", "linemapurl", "stopid"},
                    "stoplogicalid=? AND lineid=linesenslineid",
                    new String[]{String.valueOf(logicalStopId)},
                    null,
                    null,
                    "linenumber");

            if (c.moveToFirst()) {
                do {
                    oLineSens lineSens = buildLineSensFromCursor(c);
                    lineSens.setStopid(c.getInt(11));
                    oLine line = new oLine();
                    line.setId(c.getInt(3));
                    line.setNetworkId(c.getInt(4));
                    line.setTransportModeId(c.getInt(5));
                    line.setTransportId(c.getInt(6));
                    line.setName(c.getString(7));
                    line.setNumber(c.getString(8));
                    // linepicture is read as a blob.
                    line.setPicture(c.getBlob(9));
                    line.setMapUrl(c.getString(10));
                    lineSens.setLine(line);
                    lineSensList.add(lineSens);
                } while (c.moveToNext());
            }
            c.close();
        }
        return lineSensList;
    }

    /**
     * Retourne les sens de la ligne indiquee desservant le point d'arret
     * correspondant a l'identifiant logique passe en parametre
     *
     * @param logicalStopId identifiant du point d'arret logique
     * @param lineId        identifiant de la ligne
     * @return le Cursor des sens, null si l'identifiant logique est negatif
     */
    public Cursor getAllLineSensForStopLogicalIdAndLineId(int logicalStopId, int lineId) {
        Cursor cursor = null;
        // Unlike the list variant, this method returns null rather than an empty result when the
        // id is negative. When a cursor is returned, the caller must close it.
        if (logicalStopId > -1) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The LineSens join here is on the line id. Restricting linestopdirection=linesenssens
            // in the where clause keeps only the sens that the stop actually serves.
            qb.setTables("Stop INNER JOIN LineStop ON linestopstopid=stopid INNER JOIN LineSens ON linesenslineid=linestoplineid");
            qb.setDistinct(true);

            cursor = qb.query(DB,
                    new String[]{"linesenslineid", "linesenssens", "linesensname"},
                    "stoplogicalid=? AND linestopdirection=linesenssens AND linestoplineid=?",
                    new String[]{String.valueOf(logicalStopId), String.valueOf(lineId)},
                    null,
                    null,
                    null);
        }
        return cursor;
    }

    /**
     * ******************
     * oTRANSPORTMODE *
     * ******************
     */

    /**
     * Construit les valeurs a enregistrer a partir d'un objet oTransportMode
     *
     * @param objTransportMode L'object oTransportMode contenant les donnees a enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setTransportModeValues(Object objTransportMode) {
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'oTransportMode
        oTransportMode transportmode = (oTransportMode) objTransportMode;
        values.put("transportmodeid", transportmode.getId());
        values.put("transportmodename", transportmode.getName());
        values.put("transportmodetext", transportmode.getText());

        return values;
    }

    /**
     * Insere un nouveau mode de transport dans la base de donnees a partir d'un objet oTransportMode
     *
     * @param objTransportMode Objet contenant les donnees a inserer
     * @return l'id du nouveau mode de transport
     */
    public long insertTransportMode(Object objTransportMode) {
        return DB.insert("TransportMode", null, setTransportModeValues(objTransportMode));
    }

    /**
     * Met a jour un mode de transport en base de donnees a partir d'un objet oTransportMode
     *
     * @param objTransportMode L'objet oTransportMode contenant les donnees a enregistrer
     * @return le nombre d'enregistrements affectes
     */
    public int updateTransportMode(Object objTransportMode) {
        return DB.update("TransportMode", setTransportModeValues(objTransportMode), null, null);
    }

    /**
     * Supprime un mode de transport de la base de donnees
     *
     * @param id identifiant du transportmode a supprimer
     * @return le nombre de lignes supprimees
     */
    public int removeTransportMode(int id) {
        return DB.delete("TransportMode", "transportmodeid = " + id, null);
    }

    /**
     * Supprime tous les modes de transport de la base de donnees
     *
     * @return le nombre de references supprimees
     */
    public int removeAllTransportModes() {
        // Deletes every row of TransportMode.
        return DB.delete("TransportMode", null, null);
    }

    /**
     * Retourne tous les modes de transport de la base de donnees au format Cursor
     *
     * @return Cursor contenant les modes de transport
     */
    public Cursor getAllTransportModes() {
        // The caller owns the returned cursor and must close it.
        return DB.query("TransportMode", new String[]{"transportmodeid", "transportmodename", "transportmodetext"}, null, null, null, null, null);
    }

    /**
     * Retourne le mode de transport portant l'id indique en parametre, au format objet oTransportMode
     *
     * @param id identifiant du mode de transport a recuperer
     * @return L'objet oTransportMode correspondant au mode de transport, null si son id n'a pas de correspondance dans la table des modes de transport
     */
    public Object getTransportMode(int id) {
        Cursor c = DB.query("TransportMode", new String[]{"transportmodeid", "transportmodename", "transportmodetext"}, "transportmodeid = " + id, null, null, null, null);
        return cursorToTransportMode(c);
    }

    /**
     * Recupere le mode de transport portant le nom indique
     *
     * @param name nom du mode de transport a recuperer
     * @return l'objet oTransportMode correspondant au mode de transport, null si son nom n'a pas de correspondance dans la table des modes de transport
     */
    public Object getTransportModeByName(String name) {
        // on remplace les ' par deux '
        String s = name.replace("'", "''");
        Cursor c = DB.query("TransportMode", new String[]{"transportmodeid", "transportmodename", "transportmodetext"}, "transportmodename = '" + s + "'", null, null, null, null);
        return cursorToTransportMode(c);
    }

    /**
     * Cree un objet oTransportMode a partir du Cursor specifie
     *
     * @param c le cursor contenant les donnees du mode de transport a recuperer
     * @return l'objet oTransportMode indiquee, null s'il n'existe pas
     */
    private Object cursorToTransportMode(Cursor c) {
        oTransportMode mode = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            mode = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oTransportMode a partir du Cursor
            c.moveToFirst();
            mode = buildTransportModeFromCursor(c);
            c.close();
        }
        return mode;
    }

    /**
     * Creer les objets TransportMode à partir de la base de SQLITE
     * @param c Cursor contenant les donnees de l'objet oTransportMode a recuperer
     * @return l'objet oTransportMode indiquee
     */
    public oTransportMode buildTransportModeFromCursor(Cursor c) {
        oTransportMode transportMode = new oTransportMode();
        transportMode.setId(c.getInt(0));
        transportMode.setName(c.getString(1));
        transportMode.setText(c.getString(2));
        return transportMode;
    }

    /**
     * ***************
     * oNETWORK *
     * ***************
     */

    /**
     * Construit les valeurs a enregistrer a partir d'un objet oNetwork
     *
     * @param objNetwork L'objet contenant les donnees a enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setNetworkValues(Object objNetwork) {
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'objet
        oNetwork network = (oNetwork) objNetwork;
        values.put("networkid", network.getId());
        values.put("networkname", network.getName());
        values.put("networkpicture", network.getPicture());

        return values;
    }

    /**
     * Insere un nouveau reseau en base de donnees a partir d'un object oNetwork contenant les donnees a inserer
     *
     * @param objNetwork Objet contenant les donnees a inserer
     * @return l'id du nouveau reseau
     */
    public long insertNetwork(Object objNetwork) {
        return DB.insert("Network", null, setNetworkValues(objNetwork));
    }

    /**
     * Met a jour un reseau en base de donnees a partir d'un object oNetwork
     *
     * @param objNetwork L'objet contenant les donnnees a enregistrer
     * @return le nombre d'enregistrements affectes
     */
    public int updateNetwork(Object objNetwork) {
        return DB.update("Network", setNetworkValues(objNetwork), null, null);
    }

    /**
     * Supprime un reseau specifique de la base de donnees
     *
     * @param id l'identifiant du reseau a supprimer
     * @return le nombre de lignes supprimees
     */
    public int removeNetwork(int id) {
        return DB.delete("Network", "networkid = " + id, null);
    }

    /**
     * Supprime tous les reseaux de la base de donnees
     *
     * @return le nombre de references supprimees
     */
    public int removeAllNetworks() {
        // Deletes every row of Network.
        return DB.delete("Network", null, null);
    }

    /**
     * Retourne tous les reseaux au format Cursor
     *
     * @return Cursor contenant les donnees des reseaux
     */
    public Cursor getAllNetworks() {
        // Four columns are selected here, so buildNetworkFromCursor takes its transport id branch
        // for this cursor.
        return DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, null, null, null, null, null);
    }

    /**
     * Retourne le reseau portant l'id indique en parametre, au format oNetwork
     *
     * @param id identifiant du reseau a recuperer
     * @return l'objet oNetwork remplis, null s'il n'existe pas
     */
    public Object getNetwork(int id) {
        Cursor c = DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, "networkid = " + id, null, null, null, null);
        return cursorToNetwork(c);
    }

    /**
     * Retourne le reseau portant le nom indique en parametre, au format objet oNetwork
     *
     * @param name nom du reseau a recuperer
     * @return L'objet oNetwork remplis, null s'il n'existe pas
     */
    public Object getNetworkByName(String name) {
        // on remplace les ' par deux '
        String s = name.replace("'", "''");
        Cursor c = DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, "networkname = '" + s + "'", null, null, null, null);
        return cursorToNetwork(c);
    }

    /**
     * Trouve le reseau contenant le plus grand nombre de lignes
     * @return L'objet oNetwork remplis ou null si aucun reseau ne correspond
     */
    public Object getNetworkContainingMaxLines() {
        // The inner query counts lines per network. SQLite returns linenetworkid from the row that
        // holds the MAX count, which gives the network with the most lines. Ties resolve to one of
        // the tied networks.
        String SQL_REQUEST = "select linenetworkid, MAX(number) as numberoflines from  (SELECT count(*) as number, linenetworkid FROM Line group by linenetworkid)";
        Cursor c = DB.rawQuery(SQL_REQUEST, null);

        // With no lines at all, the id stays 0, and getNetwork(0) then returns whatever network
        // has id 0, or null.
        int lineNetworkId = 0;
        if (c.moveToFirst()) {
            lineNetworkId = c.getInt(0);
        }

        c.close();
        return getNetwork(lineNetworkId);
    }

    /**
     * Retourne le(s) reseau(x) au format liste d'objets List<oNetwork>
     *
     * @return liste d'objets oNetwork remplis
     */
    public List<oNetwork> getAllNetworksAsList() {
        //Creation de la liste a retourner
        List<oNetwork> networks = new ArrayList<oNetwork>();

        //On requete la base de donnees pour recuperer les reseaux qui correspondent
        Cursor c = getAllWhatever("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"});

        if (c.moveToFirst()) {
            do {
                oNetwork network = buildNetworkFromCursor(c);
                networks.add(network);
            } while (c.moveToNext());
        }
        c.close();
        return networks;
    }

    public List<oNetwork> getAllNetworkWithDisruptedLinesFilteredAsList(String textfilter, String additionnalFilter) {
        Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", textfilter);
        // Two arguments are bound: the unaccented value goes against the linename expression, and
        // the raw filter goes against linenumber.
        return getAllNetworkWithDisruptedLinesAsList(columnValue.first + " like ? or " + "linenumber" + " like ?", new String[]{columnValue.second, textfilter}, additionnalFilter);
    }

    public List<oNetwork> getAllNetworkWithDisruptedLinesAsList(String additionnalFilter) {
        // Passing null for both the text filter and the arguments leaves only the additional
        // filter, or no WHERE clause at all.
        return getAllNetworkWithDisruptedLinesAsList(null, null, additionnalFilter);
    }

    /**
     * Retourne le(s) reseau(x) au format liste d'objets List<oNetwork> ceux ayant une disruption en cours
     *
     * @return liste d'objets oNetwork remplis
     */
    public List<oNetwork> getAllNetworkWithDisruptedLinesAsList(String textFilter, String[] selectionArgs, String additionnalFilter) {
        //Creation de la liste a retourner
        List<oNetwork> networks = new ArrayList<oNetwork>();

        // requete liee aux reseaux qui ont une ou plusieurs lignes disruptees
        // le filtre texte et le filtre supplementaire sont combines par AND s'ils sont tous deux presents
        String sSelection = "networkid IN (SELECT linenetworkid FROM Line INNER JOIN DisruptionLine ON lineid=disruptionlinelineid";
        // WHERE is added only if at least one filter is non-empty. For text "A" and additional
        // "B", the subquery ends with WHERE (A) AND B). With neither filter, it ends right after
        // the join.
        if ((textFilter != null && !textFilter.isEmpty()) || (additionnalFilter != null && !additionnalFilter.isEmpty()))
            sSelection += " WHERE ";

        if (textFilter != null && !textFilter.isEmpty()) {
            // The text filter is wrapped in parentheses so that its OR does not bind to the
            // additional filter joined by AND.
            sSelection += "(" + textFilter + ")";
            if (additionnalFilter != null && !additionnalFilter.isEmpty())
                sSelection += " AND ";
        }
        if (additionnalFilter != null && !additionnalFilter.isEmpty())
            sSelection += additionnalFilter;
        // Closes the IN subquery that was opened in the initial string.
        sSelection += ") ";
        //On requete la base de donnees pour recuperer les reseaux qui correspondent
        Cursor c = DB.query("Network", new String[]{"networkid", "networkname", "networktransportid", "networkpicture"}, sSelection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            do {
                oNetwork network = buildNetworkFromCursor(c);
                networks.add(network);
            }
            while (c.moveToNext());
        }
        c.close();
        return networks;
    }
    /**
     * Retourne le(s) reseau(x) contenu(s) en base de donnees, au format liste d'objets List<oNetwork>
     * filtre sur le nom des lignes
     *
     * @param likeFilter             text reduit aux alphanumeriques et aux caracteres accentues
     * @param networkIds             liste d'id de reseau
     * @param filteredTransportModes liste des noms de modes
     * @return liste d'objets oNetwork remplis avec Lignes remplies
     */
    public List<oNetwork> getAllNetworksAsListPopulatedWithFilteredLines(String likeFilter, int[] networkIds, ArrayList<String> filteredTransportModes) {
        Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", likeFilter);

        // Arrays.toString gives "[1, 2, 3]". Stripping the first and last characters leaves "1, 2,
        // 3" for the IN list. An empty array becomes "[]", which leaves an empty list.
        String networkIdsStr = Arrays.toString(networkIds);
        networkIdsStr = networkIdsStr.substring(1, networkIdsStr.length() - 1);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Network INNER JOIN Line ON networkid=linenetworkid INNER JOIN LineSens ON linesenslineid=lineid INNER JOIN TransportMode ON linetransportmodeid=transportmodeid");
        String[] projection = new String[]{"networkid", "networkname", "networkpicture", "lineid", "linetransportmodeid", "linetransportid", "linename", "linenumber", "linepicture", "linemapurl", "transportmodename"};
        // Transport mode names are joined by commas, each wrapped in double quotes, to form the IN
        // list. SQLite reads a double-quoted token as a string when no column has that name.
        String where = "linenetworkid in (" + networkIdsStr + ") and " + "transportmodename in (" + CollectionsTool.collectionToDelimitedString(filteredTransportModes, ",", "\"", "\"") + ") and " + "(" + columnValue.first + " like ? or " + "linenumber" + " like ?)";
        String[] whereArgs = new String[]{columnValue.second, likeFilter};
        // Grouping by lineid collapses the duplicate rows produced by the LineSens join, one per
        // sens, to a single row per line.
        Cursor c = qb.query(DB, projection, where, whereArgs, "lineid", null, null);

        List<oNetwork> networks = filteringNetworkLinesByMapping(c);

        return networks;
    }

    /**
     * Retourne le(s) reseau(x) contenu(s) en base de donnees, au format liste d'objets List<oNetwork> filtre sur le nom des lignes pour une ville
     *
     * @param cityId                 id ville courante
     * @param likeFilter             text reduit aux alphanumeriques et aux caracteres accentues
     * @param networkIds             liste d'id de reseau
     * @param filteredTransportModes liste des noms de modes
     * @return liste d'objets oNetwork remplis avec Ligne remplis
     */
    public List<oNetwork> getAllNetworksByCityAsListPopulatedWithFilteredLines(int cityId, String likeFilter, int[] networkIds, ArrayList<String> filteredTransportModes) {
        Pair<String, String> columnValue = QueryUtils.getUnaccentedSqliteColumnAndValue("linename", likeFilter);

        String networkIdsStr = Arrays.toString(networkIds);
        networkIdsStr = networkIdsStr.substring(1, networkIdsStr.length() - 1);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The LineStop and Stop joins exist only to filter on stopcityid. They multiply rows per
        // stop, which the lineid grouping collapses again.
        qb.setTables("Network INNER JOIN Line ON networkid=linenetworkid INNER JOIN LineStop ON linestoplineid=lineid INNER JOIN Stop ON stopid=linestopstopid INNER JOIN LineSens ON linesenslineid=lineid INNER JOIN TransportMode ON linetransportmodeid=transportmodeid");

        String[] projection = new String[]{"networkid", "networkname", "networkpicture", "lineid", "linetransportmodeid", "linetransportid", "linename", "linenumber", "linepicture", "linemapurl", "transportmodename"};
        String where = "stopcityid= ? and linenetworkid in (" + networkIdsStr + ") and " + "transportmodename in (" + CollectionsTool.collectionToDelimitedString(filteredTransportModes, ",", "\"", "\"") + ") and " + "(" + columnValue.first + " like ? or " + "linenumber" + " like ?)";
        // Argument order must match the placeholders: city first, then the linename value, then
        // linenumber.
        String[] whereArgs = new String[]{String.valueOf(cityId), columnValue.second, likeFilter};
        Cursor c = qb.query(DB, projection, where, whereArgs, "lineid", null, null);

        List<oNetwork> networks = filteringNetworkLinesByMapping(c);

        return networks;
    }

    /**
     * Prend le cursor en entree et construit la liste des reseaux, chacun rempli avec ses lignes
     * Utilise dans le cas de cursor avec jointure avec la table Line
     *
     * @param c Cursor de donnees
     * @return liste d'objets oNetwork remplis avec Ligne
     */
    private List<oNetwork> filteringNetworkLinesByMapping(Cursor c) {
        List<oNetwork> networks = new ArrayList<oNetwork>();

        SparseArray<ArrayList<oLine>> networkIdToLinesList = new SparseArray<ArrayList<oLine>>();
        SparseArray<oNetwork> networkIdToNetwork = new SparseArray<oNetwork>();

        if (c.moveToFirst()) {
            do {
                int networkId = c.getInt(0);
                // A line list is created the first time a network id is seen, so the add below
                // always finds a list.
                if (networkIdToLinesList.indexOfKey(networkId) < 0) {
                    networkIdToLinesList.append(networkId, new ArrayList<oLine>());
                }
                // Network fields are taken from the first row of each network only. Later rows of
                // the same network contribute only their line.
                if (networkIdToNetwork.indexOfKey(networkId) < 0) {
                    oNetwork network = new oNetwork();
                    network.setId(networkId);
                    network.setName(c.getString(1));
                    network.setPicture(c.getBlob(2));
                    networkIdToNetwork.put(networkId, network);
                }
                oLine line = new oLine();
                line.setId(c.getInt(3));
                line.setNetworkId(networkId);
                line.setTransportModeId(c.getInt(4));
                line.setTransportId(c.getInt(5));
                line.setName(c.getString(6));
                line.setNumber(c.getString(7));
                line.setPicture(c.getBlob(8));
                line.setMapUrl(c.getString(9));
                networkIdToLinesList.get(networkId).add(line);


            } while (c.moveToNext());
        }
        c.close();

        // SparseArray keeps keys sorted, so networks come back in ascending id order regardless of
        // row order. An empty cursor gives an empty list.
        for (int i = 0; i < networkIdToNetwork.size(); i++) {
            oNetwork network = networkIdToNetwork.valueAt(i);
            // Each network receives the list built for its own id during the loop.
            network.setLines(networkIdToLinesList.get(network.getId()));
            networks.add(network);
        }

        return networks;
    }

    /**
     * Handles both projections. With four columns, index 2 is networktransportid and index 3 is
     * the picture. With three columns, the picture is at index 2.
     */
    private oNetwork buildNetworkFromCursor(Cursor c) {

        oNetwork network = new oNetwork();
        network.setId(c.getInt(0));
        network.setName(c.getString(1));

        // la colonne networktransportid n'est presente que si le cursor a plus de trois colonnes
        if (c.getColumnCount() > 3) {
            network.setIdTransport(c.getString(2));
            network.setPicture(c.getBlob(3));
        } else {
            network.setPicture(c.getBlob(2));
        }
        return network;
    }

    /**
     * Same column handling as buildNetworkFromCursor, on the first row only. The cursor is always
     * closed before returning.
     */
    private Object cursorToNetwork(Cursor c) {
        oNetwork network = null;
        //Si aucun element ne correspond, on ferme le curseur et on retourne null
        if (c.getCount() == 0) {
            network = null;
            c.close();
        } else {
            //Sinon, on Cree un objet oNetwork remplis a partir du Cursor
            c.moveToFirst();
            network = new oNetwork();
            network.setId(c.getInt(0));
            network.setName(c.getString(1));

            if (c.getColumnCount() > 3) {
                network.setIdTransport(c.getString(2));
                network.setPicture(c.getBlob(3));
            } else {
                network.setPicture(c.getBlob(2));
            }
            c.close();
        }
        return network;
    }

    /**
     * ****************
     * oTRANSPORT *
     * ****************
     */

    /**
     * Construit les valeurs a enregistrer a partir d'un oTransport
     *
     * @param objTransport Le type de transport à enregistrer
     * @return les valeurs a enregistrer
     */
    private ContentValues setTransportValues(Object objTransport) {
        ContentValues values = new ContentValues();

        //Assignation des valeurs de l'oTransport
        oTransport transport = (oTransport) objTransport;
        values.put("transportid", transport.getId());
        values.put("transportname", transport.getName());
        values.put("transportpicture", transport.getPicture());

        return values;
    }

}
