-- Stand-in for the transport operator's network database: schema of the downloaded file (names from sqlite/DBupSqlLite.java, read by sqlite/UpdateDBAsync.java).
-- One statement per ';' ; built by standin.backend.BackendStandIn at start, then gzipped and served.

CREATE TABLE DBINFO (
	NETWORK_ID TEXT,
	NETWORK_VERSION TEXT,
	NETWORK_FORMAT TEXT
);

CREATE TABLE COMMUNE (
	COM_ID INTEGER PRIMARY KEY,
	COM_LIBELLE TEXT,
	COM_CODEINSEE TEXT,
	PhoneticString TEXT
);

CREATE TABLE ARRETLOGIQUE (
	ALNO INTEGER PRIMARY KEY,
	ALNOM TEXT,
	PhoneticString TEXT
);

-- Un point d'arret par cote de voie : PTANO = ALNO * 10 + SENS
CREATE TABLE POINTARRET (
	PTANO INTEGER PRIMARY KEY,
	COMIDENT INTEGER,
	ALNO INTEGER,
	TRANO INTEGER,
	PTANOM TEXT,
	LATITUDE REAL,
	LONGITUDE REAL,
	PTAVIRTUEL INTEGER DEFAULT 0
);

CREATE TABLE LIEUPUBLIC (
	LP_ID INTEGER PRIMARY KEY,
	LP_COM_ID INTEGER,
	LP_LIBELLE TEXT,
	LATITUDE REAL,
	LONGITUDE REAL,
	LP_IMPORT_ID INTEGER,
	PhoneticString TEXT
);

-- Une seule categorie par lieu (la copie joint les deux tables et placeid est une cle primaire)
CREATE TABLE LIEUPUBLIC_CATEGORIE (
	LP_ID INTEGER,
	CATIDENTIFIANT INTEGER
);

CREATE TABLE RESEAU (
	RESNO INTEGER PRIMARY KEY,
	RESNOM TEXT,
	PICTO BLOB,
	RESIDENTTRANSPORTEUR TEXT
);

CREATE TABLE TRANSPORTEUR (
	TRANO INTEGER PRIMARY KEY,
	TRANOM TEXT,
	TRAIDTRANSPORTEUR TEXT,
	PICTO BLOB
);

CREATE TABLE MODETRANSPORT (
	MOTNO INTEGER PRIMARY KEY,
	MOTLIB TEXT,
	MOTDESIGNATION TEXT
);

CREATE TABLE LIGNE (
	LIGNO INTEGER PRIMARY KEY,
	RESNO INTEGER,
	MOTNO INTEGER,
	TRANO INTEGER,
	LIGNOMCOMMERCIAL TEXT,
	LIGNUMCOMMERCIAL TEXT,
	PICTO BLOB,
	CAPIC TEXT,
	PLAN_URL TEXT
);

-- SENS 1 ou 2 ; ALITETELIGNE : 1 premier arret, 2 terminus, 0 sinon
CREATE TABLE LIGNEARRET (
	LIGNO INTEGER,
	PTANO INTEGER,
	ALIORDRE INTEGER,
	SENS INTEGER,
	ALITETELIGNE INTEGER
);

-- LIBELLE : la destination du sens
CREATE TABLE LIGNE_SENS (
	LIGNO INTEGER,
	SENS INTEGER,
	LIBELLE TEXT
);

CREATE TABLE VOIRIE (
	VOIE_ID INTEGER PRIMARY KEY,
	VOIE_LIBELLE TEXT,
	VOIE_COM_ID INTEGER,
	VOIE_BORNE_DEB INTEGER,
	VOIE_BORNE_FIN INTEGER,
	PhoneticString TEXT
);

-- Road events, the street nearest to a point, a stop's details (served by RoadEndpoints, not read by the app from this file)
-- Un troncon de voie (road link) : un segment droit d'une voie de VOIRIE, sa vitesse par defaut en km/h ; les troncons sont
-- la seule geometrie des voies (JourneyEndpoints y place une adresse, CrowdSourcingEndpoints y rattache un signalement)
CREATE TABLE TRONCON (
	TRONCON_ID INTEGER PRIMARY KEY,
	VOIE_ID INTEGER,
	LATITUDE_DEB REAL,
	LONGITUDE_DEB REAL,
	LATITUDE_FIN REAL,
	LONGITUDE_FIN REAL,
	VITESSE INTEGER
);

-- Un evenement routier sur un troncon : qualification et sous-qualification DATEX (arrays_disruptions.xml
-- disruption_event_type_*), periode en heures par rapport a la date de la requete
CREATE TABLE EVENEMENT_ROUTIER (
	EVT_ID INTEGER PRIMARY KEY,
	TRONCON_ID INTEGER,
	QUALIFICATION TEXT,
	SOUS_QUALIFICATION TEXT,
	COMMENTAIRE TEXT,
	DEBUT_HEURES INTEGER,
	FIN_HEURES INTEGER
);

-- Accessibilite d'un point d'arret (0 aucune aide, 1 sur demande, 2 toujours) et ses equipements (0 non, 1 oui)
CREATE TABLE POINTARRET_SERVICES (
	PTANO INTEGER PRIMARY KEY,
	ACCES_AVEUGLE INTEGER,
	ACCES_SOURD INTEGER,
	ACCES_MENTAL INTEGER,
	ACCES_FAUTEUIL INTEGER,
	ABRI INTEGER,
	TOILETTES INTEGER,
	ARCEAUX_VELO INTEGER,
	BANC INTEGER
);

-- Fares: the fare themes and fares that FareEndpoints serves; not read by the app's database copy.
-- THEME_TYPE : 0 un profil de voyageur, 1 une frequence de voyage
CREATE TABLE TARIF_THEME (
	THEME_CODE TEXT PRIMARY KEY,
	THEME_NOM TEXT,
	THEME_TYPE INTEGER,
	THEME_ORDRE INTEGER
);

-- PRIX tel que l'ecran l'affiche (suivi de la devise) ; DESCRIPTION en HTML
CREATE TABLE TARIF (
	TARIF_ID INTEGER PRIMARY KEY,
	TARIF_NOM TEXT,
	PRIX TEXT,
	DESCRIPTION TEXT
);

-- Les tarifs proposes a un couple (profil de voyageur, frequence)
CREATE TABLE TARIF_PROFIL (
	TARIF_ID INTEGER,
	THEME_VOYAGEUR TEXT,
	THEME_FREQUENCE TEXT
);
