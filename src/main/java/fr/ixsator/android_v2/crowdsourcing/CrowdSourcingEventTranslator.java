/*
 * Keeps the CrowdSourcingDataParser given to its constructor in a final field; the class declares
 * no methods.
 */
package fr.ixsator.android_v2.crowdsourcing;

import fr.ixsator.android_v2.json.parser.CrowdSourcingDataParser;

public class CrowdSourcingEventTranslator {

	private final CrowdSourcingDataParser crowdSourcingDataParser;
	
	public CrowdSourcingEventTranslator(CrowdSourcingDataParser crowdSourcingDataParser)
	{
		this.crowdSourcingDataParser = crowdSourcingDataParser;
	}
}
