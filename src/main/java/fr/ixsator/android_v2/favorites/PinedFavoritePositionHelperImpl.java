/*
 * Keeps the pinned-favourite table in the database in step with the "MyFavorites" section of an
 * applet panel. Once constructed, it listens to the AppletsManager. Insertions create a database
 * row, deletions remove it and renumber the rest, and moves reorder the rows and rewrite their
 * positions; applets in other sections are ignored. The pinedFavorites field holds the latest list
 * read from the database, and updatePositionList writes its order back. refreshAppletPosition
 * works the other way, adding to the panel an applet for each stored favourite the section lacks.
 */
package fr.ixsator.android_v2.favorites;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletTypeFactory;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.applet.panel.BaseAppletsPanel;
import fr.ixsator.android_v2.applet.panel.DefaultAppletsPanel;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

public class PinedFavoritePositionHelperImpl implements PinedFavoritePositionHelper, AppletsManager.ChangeListener {

    private final static String TAG = PinedFavoritePositionHelperImpl.class.getSimpleName();
    /**
     * Step applied to the stored position for each display position a favourite is moved.
     */
    private static final int ALTER_CURSOR_POSITION_ = 1;

    private final DefaultAppletsPanel appletsPanel;
    private final SmartmovesDB smartmovesDB;
    private AppletsManager appletsManager;
    /**
     * Working copy of the stored favourites, replaced by a fresh database read before each
     * renumbering; updatePositionList writes its order back as positions.
     */
    private List<oPinedFavorite> pinedFavorites;

    public PinedFavoritePositionHelperImpl(DefaultAppletsPanel appletsPanel, AppletsManager appletsManager) {
        this.pinedFavorites = new ArrayList<>();
        this.appletsPanel = appletsPanel;
        this.smartmovesDB = G.app.getDB();
        this.appletsManager = appletsManager;
        // Registration happens in the constructor, so change callbacks can arrive as soon as the
        // object exists.
        this.appletsManager.addChangeListener(this);
    }

    @Override
    public List<oPinedFavorite> getPinedFavorites() {
        // Reads the database on every call rather than returning the pinedFavorites field.
        return smartmovesDB.getAllPinedFavoriteAsListOrderedByPosition();
    }

    @Override
    public void updatePositionList() {
        // Positions are 1-based and follow list order: a list of three gets 1, 2 and 3, and every
        // row is written back, even rows whose position did not change.
        for (int i = 0; i <  pinedFavorites.size(); i++) {
            pinedFavorites.get(i).setPinedFavoritePosition(i + 1);
            smartmovesDB.updatePinedFavorite(pinedFavorites.get(i));
        }
    }

    //==============================
    // implements ChangeListener
    //==============================

    @Override
    public void onAppletChange(AppletsManager source, IApplet applet, int pos) {
        // do nothing
    }

    @Override
    public DataPosition dataPosition() {
        return DataPosition.Consumer;
    }

    @Override
    public void onAppletInsertion(AppletsManager source, IApplet applet, int pos) {
        String sectionid = (String) applet.getCustomData().get("panelSectionId");
        Logger.getLogger().d(TAG, "sectionid : " + sectionid);
        // Only applets tagged with the MyFavorites section id are stored; the insertion index pos
        // is not used.
        if((sectionid != null) && (sectionid.equals("MyFavorites"))) {
            oPinedFavorite insertedPinedFavorite = getPinedFavoriteBy(applet);

            //si == null, on peut inserer le favori
            if(insertedPinedFavorite == null) {
                int appletId = applet.getType().getId();
                // Type id 1003 also gets a public transit favourite record written before the
                // pinned row; createPtTransitFavorite casts to PTTransitApplet, so applets with
                // this id must be of that class.
                if(appletId == 1003) {
                    createPtTransitFavorite(applet);
                }
                // Public transit favourites are keyed by stop, line and direction from the
                // signature; others by the favourite id the factory extracts.
                if(applet.getSignature() instanceof PTTransitSignature) {
                    insertedPinedFavorite = getPinedFavorite(applet);
                    insertedPinedFavorite.setPinedFavoriteType(applet.getType().getId());
                }else{
                    insertedPinedFavorite = createPinedFavorite(appletId, applet);
                }
                smartmovesDB.insertPinedFavorite(insertedPinedFavorite);
            }else{
                //the favorite already exists
                Logger.getLogger().d(TAG, "Le favoris inséré existe déjà en base");
            }
        }
    }

    @Override
    public void onAppletDeletion(AppletsManager source, IApplet applet, int pos) {
        String sectionid = (String) applet.getCustomData().get("panelSectionId");
        if((sectionid != null) && (sectionid.equals("MyFavorites"))) {
            oPinedFavorite removedPinedFavorite = getPinedFavoriteBy(applet);
            if (removedPinedFavorite != null) {

                // The removal call differs by kind, matching how getPinedFavoriteBy looked the row
                // up.
                if(applet.getSignature() instanceof PTTransitSignature) {
                    smartmovesDB.removePinedFavoritePTTransit(removedPinedFavorite);
                }else{
                    smartmovesDB.removePinedFavorite(removedPinedFavorite);
                }

                // Reloading and renumbering closes the gap: stored positions 1, 2 and 3 with 2
                // removed become 1 and 2.
                pinedFavorites.clear();
                pinedFavorites = getPinedFavorites();
                updatePositionList();
            }else{
                //pb de favoris, inexistant
                Logger.getLogger().d(TAG, "Il y a un pb de favoris en base, introuvable");
            }
        }
    }

    @Override
    public void onAppletMove(AppletsManager source, IApplet applet, int moveFrom, int moveTo) {
        String sectionid = (String) applet.getCustomData().get("panelSectionId");
        if((sectionid != null) && (sectionid.equals("MyFavorites"))) {
            oPinedFavorite movedPinedFavorite = getPinedFavoriteBy(applet);
            // A favourite missing from the database is created as for an insertion.
            if (movedPinedFavorite == null) {
                //a voir ce qu'il se passe
                onAppletInsertion(source, applet, moveTo);
            } else {
                // The stored position identifies the row in a fresh list read from the database,
                // copied into an ArrayList so remove and add are allowed whatever list type is
                // returned.
                int positionOfFavorite = movedPinedFavorite.getPinedFavoritePosition();
                // Moving up in the display raises the stored position, moving down lowers it; the
                // favourites in between shift by one and positions are renumbered.
                pinedFavorites = new ArrayList<>(getPinedFavorites());
                int index = -1;
                for (int i = 0; i < pinedFavorites.size(); i++) {
                    if (pinedFavorites.get(i).getPinedFavoritePosition() == positionOfFavorite) {
                        index = i;
                        break;
                    }
                }
                // If no row carries that position, the move is dropped and nothing is written.
                if (index != -1) {
                    oPinedFavorite moved = pinedFavorites.remove(index);
                    // Shifts by moveFrom minus moveTo. With rows A, B, C, D and B at index 1, a
                    // move from 3 to 1 gives target 1 + 2 = 3; after removal the list is A, C, D,
                    // so B is appended and renumbering gives it position 4.
                    int target = index + (moveFrom - moveTo) * ALTER_CURSOR_POSITION_;
                    // Clamped to 0..size so add never throws; for example, a target of 5 on a
                    // three-element list becomes 3.
                    target = Math.max(0, Math.min(pinedFavorites.size(), target));
                    pinedFavorites.add(target, moved);
                    updatePositionList();
                }
            }
        }
    }

    //==============================
    // implements PinedFavoritePositionHelper
    //==============================

    @Override
    public void refreshAppletPosition() {
        // Assumes the panel has a MyFavorites section; with no stored favourites, the section is
        // left untouched.
        BaseAppletsPanel.Section favoriteSectionId = appletsPanel.getSection("MyFavorites");
        pinedFavorites.clear();
        pinedFavorites = getPinedFavorites();
        if((pinedFavorites.size() > 0)) {
            // Insertions are batched between startBulkInsertions and commitBulkInsertions.
            favoriteSectionId.startBulkInsertions();
            for (oPinedFavorite pinedFavorite : pinedFavorites) {
                // A null applet from the factory is skipped.
                IApplet applet = AppletTypeFactory.createAppletFrom(pinedFavorite.getPinedFavoriteType(), pinedFavorite);
                if(applet != null) {
                    // Applets already present by signature are not added again, so repeated
                    // refreshes do not duplicate them; missing ones go in at index 1 while the
                    // favourites are walked in ascending position.
                    int index = favoriteSectionId.indexOfApplet(applet.getSignature());
                    if (index == -1) {
                        // If applet doesn't exists.
                        favoriteSectionId.insertApplet(applet, 1, false);
                    }
                }
            }
            favoriteSectionId.commitBulkInsertions(true);
        }
    }

    //==============================
    //utilities methods
    //==============================

    /**
     * return the pined favorite in database corresponding to the @applet
     * @param applet
     * @return
     */
    private oPinedFavorite getPinedFavoriteBy(IApplet applet) {
        int appletId = applet.getType().getId();
        int idFavoris = AppletTypeFactory.getFavoriteIdFrom(appletId, applet);
        oPinedFavorite pinedFavorite;

        // Transit favourites are matched on stop, line and direction from the signature, others on
        // favourite id and applet type id; callers treat a null result as not stored.
        if(applet.getSignature() instanceof  PTTransitSignature) {
            oPinedFavorite pinedFavoriteApplet = getPinedFavorite(applet);
            pinedFavorite = smartmovesDB.getPinedFavoriteForPTTransit(pinedFavoriteApplet.getPinedFavoriteTrippointid(),
                                                                      pinedFavoriteApplet.getPinedFavoriteLineid(),
                                                                      pinedFavoriteApplet.getPinedFavoriteSensid());
        }else{
            pinedFavorite = smartmovesDB.getPinedFavoriteByType(idFavoris, appletId);
        }
        return pinedFavorite;
    }

    /**
     * create and insert in database a public transit favorite
     * @param applet must be a public transit applet
     */
    private void createPtTransitFavorite(IApplet applet) {
        // Throws ClassCastException for any other applet class; the stop id is stored as the
        // favourite id.
        PTTransitApplet ptTransitApplet = (PTTransitApplet) applet;
        PTTransitSignature ptTransitSignature = ptTransitApplet.getSignature();
        int favoriteId = ptTransitSignature.getStopId();
        int lineId = ptTransitSignature.getLineId();
        int directionId = ptTransitSignature.getDirectionId();
        oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(favoriteId, lineId, directionId);
        smartmovesDB.insertPublicTransitFavorite(favoritePtTransit);
    }

    /**
     * create a pined favorite
     * @param appletId
     * @param applet
     */
    private oPinedFavorite createPinedFavorite(int appletId, IApplet applet) {
        oPinedFavorite insertedPinedFavorite = new oPinedFavorite();
        insertedPinedFavorite.setPinedFavoriteType(appletId);
        // For non-transit favourites, the trippoint id field holds the factory's favourite id, the
        // same value getPinedFavoriteBy queries with.
        insertedPinedFavorite.setPinedFavoriteTrippointid(AppletTypeFactory.getFavoriteIdFrom(appletId, applet));
        return insertedPinedFavorite;
    }

    /**
     * Builds an unsaved row from the transit signature, used both as the lookup key in
     * getPinedFavoriteBy and as the row onAppletInsertion inserts; the cast fails for non-transit
     * signatures, so callers test instanceof first.
     */
    private oPinedFavorite getPinedFavorite(IApplet applet) {
        PTTransitSignature ptTransitSignature = (PTTransitSignature) applet.getSignature();
        oPinedFavorite pinedFavorite = new oPinedFavorite();
        pinedFavorite.setPinedFavoriteTrippointid(ptTransitSignature.getStopId());
        pinedFavorite.setPinedFavoriteLineid(ptTransitSignature.getLineId());
        pinedFavorite.setPinedFavoriteSensid(ptTransitSignature.getDirectionId());
        return pinedFavorite;
    }
}
