package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import fr.ixsator.android_v2.log.Logger;

import java.util.Locale;

/**
 * Synthèse vocale partagée par toute l'application (instance unique) : les messages sont lus
 * les uns après les autres.
 */
public class TextToSpeechManager {

	private static final String TAG = TextToSpeechManager.class.getSimpleName();

	private static TextToSpeechManager instance;

	private TextToSpeech tts;
	private volatile boolean initialized = false;

	private TextToSpeechManager() {
	}

	public static synchronized TextToSpeechManager getInstance() {
		if (instance == null) {
			instance = new TextToSpeechManager();
		}
		return instance;
	}

	/**
	 * @return true une fois le moteur de synthèse prêt
	 */
	public boolean isTTSInitialized() {
		return initialized;
	}

	/**
	 * Démarre le moteur de synthèse, dans la langue de l'appareil. Le moteur n'est prêt qu'après
	 * son initialisation, qui est asynchrone.
	 */
	public void initializeTTS(Context context) {
		if (tts != null) {
			return;
		}
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = tts.setLanguage(Locale.getDefault());
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Logger.getLogger().d(TAG, "Langue non disponible : " + Locale.getDefault());
					}
					initialized = true;
				} else {
					Logger.getLogger().d(TAG, "Initialisation de la synthèse vocale impossible : " + status);
					tts = null;
				}
			}
		});
	}

	/**
	 * Ajoute le message à la file de lecture. Sans moteur prêt, le message est ignoré.
	 */
	public void addQueue(String message) {
		if (initialized && tts != null && message != null) {
			tts.speak(message, TextToSpeech.QUEUE_ADD, null);
		} else {
			Logger.getLogger().d(TAG, "Synthèse vocale non prête, message ignoré : " + message);
		}
	}
}
