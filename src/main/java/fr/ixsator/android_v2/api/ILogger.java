/*
 * AppActivity implements it by passing itself and the message to G.log.
 */
package fr.ixsator.android_v2.api;

/**
 * Objet qui trace ses propres messages.
 */
public interface ILogger {

	void log(String msg);
}
