package fr.ixsator.android_v2.applet.data;

/**
 * Interface that must be implemented by all entities that can be used as key
 * to fetch IApplet data.
 */
public interface ISignature {
	
}
