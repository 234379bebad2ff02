/*
 * Custom-data keys and bit flags that BaseAppletsPanel writes on applets to record their section
 * id, section size and place within the section.
 */
package fr.ixsator.android_v2.applet.panel;

public class AppletPanelSituation {
    /**
     * Used as DataMap key, applied on each IApplet.
     */
    public final static String PANEL_SITUATION_KEY = "panelSituation";
    public final static String PANEL_SECTION_ID_KEY = "panelSectionId";
    public final static String PANEL_SECTION_COUNT_KEY = "panelSectionCount";

    public enum PositionInSection {
        TOP_OF_SECTION(1),
        MIDDLE_OF_SECTION(2),
        BOTTOM_OF_SECTION(4),
        SINGLE(8),
        /**
         * 15 is the OR of the four flags above.
         */
        ANY(15);

        private final int id;
        PositionInSection(int id) { this.id = id; }
        public int getValue() { return id; }
    }
}
