package fr.ixsator.android_v2.tool;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Toolkit for sorting something.
 */
public class Sort {

	/**
	 * Sort oLine by name, then group them by transport mode
	 *
	 * @param lines : List to sort
	 * @return sorted List
	 */
	public static List<oLine> getSortedLines(List<oLine> lines) {
		// The network is ignored by the grouping, so null is passed.
		return getSortedLines(null, lines);
	}

	/**
	 * Sort oLine by name, then group them by transport mode.
	 *
	 * @param network : not used
	 * @param lines : List to sort
	 * @return sorted List
	 */
	public static List<oLine> getSortedLines(oNetwork network, List<oLine> lines) {
		// Check transport mode IDs
		oTransportMode metro = (oTransportMode) G.app.getDB().getTransportModeByName("METRO");
		// Each mode lookup is dereferenced below, so a mode name missing from the database makes
		// the grouping throw.
		oTransportMode tram = (oTransportMode) G.app.getDB().getTransportModeByName("TRAM");
		oTransportMode bus = (oTransportMode) G.app.getDB().getTransportModeByName("BUS");
		oTransportMode coach = (oTransportMode) G.app.getDB().getTransportModeByName("CAR");
		oTransportMode school = (oTransportMode) G.app.getDB().getTransportModeByName("SCOLAIRE");
		oTransportMode train = (oTransportMode) G.app.getDB().getTransportModeByName("TRAIN");

		// Sort line by their name for each transport mode
		Collections.sort(lines, new NaturalOrderComparator(true));

		// Prepare returned list
		List<oLine> sortedLines = new ArrayList<oLine>();
		// First order all metro lines
		for (oLine line : lines) {
			// Lines were name-sorted first, so each pass keeps natural name order inside its mode
			// group.
			if (line.getTransportModeId() == metro.getId()) {
				sortedLines.add(line);
			}
		}
		// Then tram
		for (oLine line : lines) {
			if (line.getTransportModeId() == tram.getId()) {
				sortedLines.add(line);
			}
		}
		// Bus
		for (oLine line : lines) {
			if (line.getTransportModeId() == bus.getId()) {
				sortedLines.add(line);
			}
		}
		// Coaches
		for (oLine line : lines) {
			if (line.getTransportModeId() == coach.getId()) {
				sortedLines.add(line);
			}
		}
		// school bus
		for (oLine line : lines) {
			if (line.getTransportModeId() == school.getId()) {
				sortedLines.add(line);
			}
		}
		// and train
		for (oLine line : lines) {
			if (line.getTransportModeId() == train.getId()) {
				sortedLines.add(line);
			}
		}
		// And other modes
		for (oLine line : lines) {
			// Any line whose mode is not one of the six named ones is appended last, still in name
			// order; contains() makes this pass quadratic in the number of lines.
			if (!sortedLines.contains(line)) {
				sortedLines.add(line);
			}
		}

		// The input list itself is also left sorted by name as a side effect.
		return sortedLines;
	}

	/**
	 * Sort oLine by name
	 *
	 * @param lines : List to sort
	 * @return sorted ArrayList
	 */
	public static ArrayList<oLine> getSortedLinesDisruptions(List<oLine> lines) {

		// Sorts the caller's list in place, then returns a new list with the same order.
		Collections.sort(lines, new NaturalOrderComparator(true));
		ArrayList<oLine> sortedLines = new ArrayList<>();
		sortedLines.addAll(lines);
		return sortedLines;
	}

}
