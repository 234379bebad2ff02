-- Stand-in for the transport operator's network database: sample data of the downloaded file (a small network around Martigues, by the Etang de Berre).
-- One statement per ';'. The PhoneticString values are what Tools.getPhoneticWordsPattern gives for each name.
-- Line ids 1..5 match res/raw/colorline.csv. Place categories (CATIDENTIFIANT) : 10 administration, 11 sante, 12 enseignement, 13 culture, 14 sport, 15 loisirs
-- (1 to 5 and 20 are the app's special categories, res/values/config_map.xml: city, parking, park and ride, bike station, intersection, city event).

INSERT INTO DBINFO (NETWORK_ID, NETWORK_VERSION, NETWORK_FORMAT) VALUES ('BUSETANG', '1.0', '1');

INSERT INTO COMMUNE (COM_ID, COM_LIBELLE, COM_CODEINSEE, PhoneticString) VALUES
	(1, 'Martigues', '13056', ' MRTK '),
	(2, 'Port-de-Bouc', '13077', ' PRT T PK '),
	(3, 'Saint-Mitre-les-Remparts', '13098', ' SNT MTR LS RMPR '),
	(4, 'Châteauneuf-les-Martigues', '13026', ' XTNF LS MRTK ');

INSERT INTO MODETRANSPORT (MOTNO, MOTLIB, MOTDESIGNATION) VALUES
	(1, 'BUS', 'Bus'),
	(2, 'TRAM', 'Tramway'),
	(3, 'METRO', 'Métro'),
	(4, 'CAR', 'Car'),
	(5, 'SCOLAIRE', 'Scolaire'),
	(6, 'TRAIN', 'Train');

INSERT INTO TRANSPORTEUR (TRANO, TRANOM, TRAIDTRANSPORTEUR, PICTO) VALUES
	(1, 'Régie des Transports de l''Étang', 'RTE', NULL),
	(2, 'Tramway de l''Étang', 'TRE', NULL);

INSERT INTO RESEAU (RESNO, RESNOM, PICTO, RESIDENTTRANSPORTEUR) VALUES
	(1, 'Bus de l''Étang', NULL, 'BUSETANG');

INSERT INTO ARRETLOGIQUE (ALNO, ALNOM, PhoneticString) VALUES
	(1, 'Hôtel de Ville', ' ATL T FL '),
	(2, 'Gare Routière', ' KR RTR '),
	(3, 'Quai Brescon', ' K PRSK '),
	(4, 'Jonquières Église', ' JNKR AKLS '),
	(5, 'Ferrières Marché', ' FRRS MRX '),
	(6, 'Hôpital des Rayettes', ' APTL TS RTS '),
	(7, 'Croix-Sainte', ' KRKS SNT '),
	(8, 'Canto-Perdrix', ' KNT PRTR '),
	(9, 'Paradis Saint-Roch', ' PRTS SNT RK '),
	(10, 'Lavéra Port', ' LFR PRT '),
	(11, 'Port-de-Bouc Centre', ' PRT T PK SNTR '),
	(12, 'Saint-Mitre Remparts', ' SNT MTR RMPR '),
	(13, 'Lycée Langevin', ' LS LNJF '),
	(14, 'Plage de Ferrières', ' PLJ T FRRS '),
	(15, 'Stade Turcan', ' STT TRKN '),
	(16, 'Figuerolles', ' FKRL '),
	(17, 'La Mède', ' L MT '),
	(18, 'Châteauneuf Centre', ' XTNF SNTR ');

-- Cote du sens 1 (PTANO = ALNO * 10 + 1) ; le cote du sens 2 en est deduit juste apres
INSERT INTO POINTARRET (PTANO, COMIDENT, ALNO, TRANO, PTANOM, LATITUDE, LONGITUDE, PTAVIRTUEL) VALUES
	(11, 1, 1, 1, 'Hôtel de Ville', 43.40470, 5.04760, 0),
	(21, 1, 2, 1, 'Gare Routière', 43.40680, 5.04520, 0),
	(31, 1, 3, 1, 'Quai Brescon', 43.40520, 5.05200, 0),
	(41, 1, 4, 1, 'Jonquières Église', 43.40200, 5.04700, 0),
	(51, 1, 5, 1, 'Ferrières Marché', 43.40950, 5.05000, 0),
	(61, 1, 6, 1, 'Hôpital des Rayettes', 43.41650, 5.03650, 0),
	(71, 1, 7, 1, 'Croix-Sainte', 43.41950, 5.05800, 0),
	(81, 1, 8, 1, 'Canto-Perdrix', 43.39850, 5.05600, 0),
	(91, 1, 9, 1, 'Paradis Saint-Roch', 43.39300, 5.03900, 0),
	(101, 1, 10, 2, 'Lavéra Port', 43.38950, 5.00800, 0),
	(111, 2, 11, 2, 'Port-de-Bouc Centre', 43.40500, 4.98600, 0),
	(121, 3, 12, 1, 'Saint-Mitre Remparts', 43.45450, 5.01400, 0),
	(131, 1, 13, 1, 'Lycée Langevin', 43.41200, 5.06000, 0),
	(141, 1, 14, 1, 'Plage de Ferrières', 43.41100, 5.05550, 0),
	(151, 1, 15, 1, 'Stade Turcan', 43.40050, 5.04100, 0),
	(161, 1, 16, 1, 'Figuerolles', 43.43000, 5.03000, 0),
	(171, 4, 17, 1, 'La Mède', 43.39850, 5.11200, 0),
	(181, 4, 18, 1, 'Châteauneuf Centre', 43.38350, 5.16400, 0);

INSERT INTO POINTARRET (PTANO, COMIDENT, ALNO, TRANO, PTANOM, LATITUDE, LONGITUDE, PTAVIRTUEL)
	SELECT PTANO + 1, COMIDENT, ALNO, TRANO, PTANOM, LATITUDE + 0.00008, LONGITUDE + 0.00008, PTAVIRTUEL
	FROM POINTARRET WHERE PTANO % 10 = 1;

INSERT INTO LIGNE (LIGNO, RESNO, MOTNO, TRANO, LIGNOMCOMMERCIAL, LIGNUMCOMMERCIAL, PICTO, CAPIC, PLAN_URL) VALUES
	(1, 1, 1, 1, 'Hôpital des Rayettes - Canto-Perdrix', '1', NULL, NULL, ''),
	(2, 1, 1, 1, 'Croix-Sainte - Paradis Saint-Roch', '2', NULL, NULL, ''),
	(3, 1, 1, 1, 'Saint-Mitre Remparts - Hôtel de Ville', '3', NULL, NULL, ''),
	(4, 1, 2, 2, 'Port-de-Bouc Centre - Ferrières Marché', 'A', NULL, NULL, ''),
	(5, 1, 1, 1, 'Gare Routière - Châteauneuf Centre', 'B', NULL, NULL, '');

-- Parcours du sens 1 ; le sens 2 est le parcours inverse, sur l'autre cote de la voie
INSERT INTO LIGNEARRET (LIGNO, PTANO, ALIORDRE, SENS, ALITETELIGNE) VALUES
	(1, 61, 1, 1, 0), (1, 51, 2, 1, 0), (1, 21, 3, 1, 0), (1, 11, 4, 1, 0), (1, 41, 5, 1, 0), (1, 81, 6, 1, 0),
	(2, 71, 1, 1, 0), (2, 131, 2, 1, 0), (2, 141, 3, 1, 0), (2, 31, 4, 1, 0), (2, 11, 5, 1, 0), (2, 151, 6, 1, 0), (2, 91, 7, 1, 0),
	(3, 121, 1, 1, 0), (3, 161, 2, 1, 0), (3, 61, 3, 1, 0), (3, 21, 4, 1, 0), (3, 11, 5, 1, 0),
	(4, 111, 1, 1, 0), (4, 101, 2, 1, 0), (4, 91, 3, 1, 0), (4, 151, 4, 1, 0), (4, 41, 5, 1, 0), (4, 11, 6, 1, 0), (4, 31, 7, 1, 0), (4, 51, 8, 1, 0),
	(5, 21, 1, 1, 0), (5, 11, 2, 1, 0), (5, 31, 3, 1, 0), (5, 81, 4, 1, 0), (5, 171, 5, 1, 0), (5, 181, 6, 1, 0);

UPDATE LIGNEARRET SET ALITETELIGNE = 1 WHERE SENS = 1 AND ALIORDRE = 1;

UPDATE LIGNEARRET SET ALITETELIGNE = 2
	WHERE SENS = 1 AND ALIORDRE = (SELECT MAX(l.ALIORDRE) FROM LIGNEARRET l WHERE l.LIGNO = LIGNEARRET.LIGNO AND l.SENS = 1);

INSERT INTO LIGNEARRET (LIGNO, PTANO, ALIORDRE, SENS, ALITETELIGNE)
	SELECT a.LIGNO, a.PTANO + 1, m.n + 1 - a.ALIORDRE, 2, CASE a.ALITETELIGNE WHEN 1 THEN 2 WHEN 2 THEN 1 ELSE 0 END
	FROM LIGNEARRET a
	INNER JOIN (SELECT LIGNO, MAX(ALIORDRE) AS n FROM LIGNEARRET WHERE SENS = 1 GROUP BY LIGNO) m ON m.LIGNO = a.LIGNO
	WHERE a.SENS = 1;

-- Libelle d'un sens : le nom de son terminus
INSERT INTO LIGNE_SENS (LIGNO, SENS, LIBELLE)
	SELECT l.LIGNO, l.SENS, al.ALNOM
	FROM LIGNEARRET l
	INNER JOIN POINTARRET p ON p.PTANO = l.PTANO
	INNER JOIN ARRETLOGIQUE al ON al.ALNO = p.ALNO
	WHERE l.ALITETELIGNE = 2;

-- Les disponibilites (AvailabilityEndpoints) portent l'identifiant du lieu, que la carte lit par LP_ID et les favoris
-- par LP_IMPORT_ID : l'identifiant d'import d'un parking ou d'une station velo est celui de son lieu
INSERT INTO LIEUPUBLIC (LP_ID, LP_COM_ID, LP_LIBELLE, LATITUDE, LONGITUDE, LP_IMPORT_ID, PhoneticString) VALUES
	(1, 1, 'Mairie de Martigues', 43.40490, 5.04800, 1001, ' MR T MRTK '),
	(2, 1, 'Centre hospitalier', 43.41690, 5.03600, 1002, ' SNTR ASPT '),
	(3, 1, 'Lycée Paul Langevin', 43.41230, 5.06050, 1003, ' LS PL LNJF '),
	(4, 1, 'Musée Ziem', 43.40560, 5.05380, 1004, ' MS SM '),
	(5, 1, 'Stade Francis Turcan', 43.40010, 5.04050, 1005, ' STT FRNS TRKN '),
	(6, 1, 'Plage de Ferrières', 43.41150, 5.05500, 1006, ' PLJ T FRRS '),
	(7, 2, 'Mairie de Port-de-Bouc', 43.40530, 4.98700, 1007, ' MR T PRT T PK '),
	(8, 1, 'Théâtre des Salins', 43.40380, 5.05050, 1008, ' 0TR TS SLNS '),
	(9, 1, 'Médiathèque Louis Aragon', 43.40800, 5.04950, 1009, ' MT0K LS ARKN '),
	(10, 1, 'Parking de l''Hôtel de Ville', 43.40430, 5.04700, 10, ' PRKN T L ATL T FL '),
	(11, 1, 'Parking du Quai Brescon', 43.40560, 5.05150, 11, ' PRKN T K PRSK '),
	(12, 1, 'Parking de Ferrières', 43.40990, 5.05080, 12, ' PRKN T FRRS '),
	(13, 1, 'Parc relais Gare Routière', 43.40720, 5.04470, 13, ' PRK RL KR RTR '),
	(14, 4, 'Parc relais La Mède', 43.39880, 5.11150, 14, ' PRK RL L MT '),
	(15, 1, 'Vélo Hôtel de Ville', 43.40480, 5.04840, 15, ' FL ATL T FL '),
	(16, 1, 'Vélo Quai Brescon', 43.40540, 5.05250, 16, ' FL K PRSK '),
	(17, 1, 'Vélo Gare Routière', 43.40660, 5.04560, 17, ' FL KR RTR '),
	(18, 1, 'Vélo Ferrières Marché', 43.40920, 5.05030, 18, ' FL FRRS MRX '),
	(19, 1, 'Vélo Lycée Langevin', 43.41210, 5.05960, 19, ' FL LS LNJF ');

-- Parkings (2), parcs relais (3) et stations velo (4) : leurs disponibilites viennent de AvailabilityEndpoints
INSERT INTO LIEUPUBLIC_CATEGORIE (LP_ID, CATIDENTIFIANT) VALUES
	(1, 10), (2, 11), (3, 12), (4, 13), (5, 14), (6, 15), (7, 10), (8, 13), (9, 13),
	(10, 2), (11, 2), (12, 2), (13, 3), (14, 3), (15, 4), (16, 4), (17, 4), (18, 4), (19, 4);

INSERT INTO VOIRIE (VOIE_ID, VOIE_LIBELLE, VOIE_COM_ID, VOIE_BORNE_DEB, VOIE_BORNE_FIN, PhoneticString) VALUES
	(1, 'Quai Brescon', 1, 1, 40, ' K PRSK '),
	(2, 'Boulevard du 14 Juillet', 1, 1, 120, ' PLFR T  JLT '),
	(3, 'Avenue Frédéric Mistral', 1, 1, 85, ' AFN FRTR MSTR '),
	(4, 'Rue de la République', 1, 1, 60, ' R T L RPPL '),
	(5, 'Chemin de Paradis', 1, 1, 150, ' KMN T PRTS '),
	(6, 'Rue Jean Jaurès', 1, 1, 75, ' R JN JRS '),
	(7, 'Avenue Maurice Thorez', 2, 1, 90, ' AFN MRS 0RS '),
	(8, 'Cours Landrivon', 2, 1, 30, ' KRS LNTR '),
	(9, 'Rue des Remparts', 3, 1, 25, ' R TS RMPR '),
	(10, 'Avenue du Général de Gaulle', 4, 1, 110, ' AFN T JNRL T KL ');

-- Road links of the streets, road events on them, stop details (ids 200-299)
-- Chaque voie de VOIRIE a un troncon, entre des arrets ou des lieux du reseau
INSERT INTO TRONCON (TRONCON_ID, VOIE_ID, LATITUDE_DEB, LONGITUDE_DEB, LATITUDE_FIN, LONGITUDE_FIN, VITESSE) VALUES
	(201, 1, 43.40490, 5.04900, 43.40520, 5.05200, 30),
	(202, 2, 43.40470, 5.04760, 43.40680, 5.04520, 50),
	(203, 3, 43.40520, 5.05200, 43.40950, 5.05000, 50),
	(204, 4, 43.40470, 5.04760, 43.40200, 5.04700, 30),
	(205, 5, 43.40200, 5.04700, 43.39300, 5.03900, 50),
	(206, 6, 43.40680, 5.04520, 43.41650, 5.03650, 50),
	(207, 7, 43.40500, 4.98600, 43.40530, 4.99500, 50),
	(208, 8, 43.40480, 4.98450, 43.40530, 4.98700, 30),
	(209, 9, 43.45450, 5.01400, 43.45300, 5.01700, 30),
	(210, 10, 43.38350, 5.16400, 43.39850, 5.11200, 70);

-- Travaux avenue Frederic Mistral depuis hier et pour cinq jours, un accident boulevard du 14 Juillet depuis une heure,
-- un ralentissement rue Jean Jaures ; la chute d'arbre d'avant-hier, terminee, n'est plus servie
INSERT INTO EVENEMENT_ROUTIER (EVT_ID, TRONCON_ID, QUALIFICATION, SOUS_QUALIFICATION, COMMENTAIRE, DEBUT_HEURES, FIN_HEURES) VALUES
	(201, 203, 'MaintenanceWorks', 'roadworks', 'Travaux de voirie avenue Frédéric Mistral : circulation alternée', -24, 120),
	(202, 202, 'Accident', 'accident', 'Accident boulevard du 14 Juillet : une voie neutralisée', -1, 2),
	(203, 206, 'AbnormalTraffic', 'slowTraffic', 'Circulation ralentie rue Jean Jaurès', 0, 3),
	(204, 205, 'EnvironmentalObstruction', 'fallenTrees', 'Chute d''arbre chemin de Paradis', -48, -40);

-- Hotel de Ville (les deux cotes), Quai Brescon cote sens 1 et Gare Routiere cote sens 1 (accessibilite inconnue) ;
-- les autres points d'arret n'ont pas de details
INSERT INTO POINTARRET_SERVICES (PTANO, ACCES_AVEUGLE, ACCES_SOURD, ACCES_MENTAL, ACCES_FAUTEUIL, ABRI, TOILETTES, ARCEAUX_VELO, BANC) VALUES
	(11, 2, 1, 0, 2, 1, 0, 1, 1),
	(12, 2, 1, 0, 2, 1, 0, 0, 1),
	(21, NULL, NULL, NULL, NULL, 1, 1, 0, 1),
	(31, 0, 0, 0, 1, 0, 0, 0, 1);

-- Fares: traveller themes (THEME_TYPE 0), frequency themes (THEME_TYPE 1), the fares and the pairs they are offered to.
INSERT INTO TARIF_THEME (THEME_CODE, THEME_NOM, THEME_TYPE, THEME_ORDRE) VALUES
	('TOUTPUBLIC', 'Tout public', 0, 1),
	('JEUNE', 'Moins de 26 ans', 0, 2),
	('SENIOR', 'Plus de 65 ans', 0, 3),
	('OCCASIONNEL', 'Je voyage de temps en temps', 1, 1),
	('REGULIER', 'Je voyage tous les jours', 1, 2);

INSERT INTO TARIF (TARIF_ID, TARIF_NOM, PRIX, DESCRIPTION) VALUES
	(600, 'Ticket 1 voyage', '1,00', '<p>Valable 1 heure sur tout le réseau, correspondances comprises.</p>'),
	(601, 'Carte 10 voyages', '8,00', '<p>10 voyages d''une heure, correspondances comprises.</p>'),
	(602, 'Abonnement mensuel', '30,00', '<p>Voyages illimités pendant un mois calendaire.</p>'),
	(603, 'Abonnement annuel', '300,00', '<p>Voyages illimités pendant 12 mois.</p>'),
	(604, 'Carte 10 voyages Jeune', '5,00', '<p>10 voyages d''une heure, sur présentation d''une pièce d''identité.</p>'),
	(605, 'Abonnement mensuel Jeune', '15,00', '<p>Voyages illimités pendant un mois calendaire, pour les moins de 26 ans.</p>'),
	(606, 'Abonnement annuel Senior', '60,00', '<p>Voyages illimités pendant 12 mois, pour les plus de 65 ans.</p>');

INSERT INTO TARIF_PROFIL (TARIF_ID, THEME_VOYAGEUR, THEME_FREQUENCE) VALUES
	(600, 'TOUTPUBLIC', 'OCCASIONNEL'), (601, 'TOUTPUBLIC', 'OCCASIONNEL'),
	(602, 'TOUTPUBLIC', 'REGULIER'), (603, 'TOUTPUBLIC', 'REGULIER'),
	(600, 'JEUNE', 'OCCASIONNEL'), (604, 'JEUNE', 'OCCASIONNEL'),
	(605, 'JEUNE', 'REGULIER'), (603, 'JEUNE', 'REGULIER'),
	(600, 'SENIOR', 'OCCASIONNEL'), (601, 'SENIOR', 'OCCASIONNEL'),
	(606, 'SENIOR', 'REGULIER');

-- Train departures at a station: the SNCF network (R.string.specific_network_sncf, the name the timetables look up)
-- and its train line Miramas - Marseille Saint-Charles through Martigues' station; its passing times come from StationEndpoints.
-- A station has one stop point for both directions (PTANO = ALNO).
INSERT INTO COMMUNE (COM_ID, COM_LIBELLE, COM_CODEINSEE, PhoneticString) VALUES
	(600, 'Miramas', '13063', ' MRMS '),
	(601, 'Sausset-les-Pins', '13104', ' SST LS PNS '),
	(602, 'Marseille', '13055', ' MRSL ');

INSERT INTO TRANSPORTEUR (TRANO, TRANOM, TRAIDTRANSPORTEUR, PICTO) VALUES
	(600, 'SNCF', 'SNCF', NULL);

INSERT INTO RESEAU (RESNO, RESNOM, PICTO, RESIDENTTRANSPORTEUR) VALUES
	(600, 'SNCF', NULL, 'SNCF');

INSERT INTO ARRETLOGIQUE (ALNO, ALNOM, PhoneticString) VALUES
	(600, 'Gare de Miramas', ' KR T MRMS '),
	(601, 'Gare de Port-de-Bouc', ' KR T PRT T PK '),
	(602, 'Gare de Martigues', ' KR T MRTK '),
	(603, 'Gare de Sausset-les-Pins', ' KR T SST LS PNS '),
	(604, 'Gare de Marseille Saint-Charles', ' KR T MRSL SNT XRLS ');

INSERT INTO POINTARRET (PTANO, COMIDENT, ALNO, TRANO, PTANOM, LATITUDE, LONGITUDE, PTAVIRTUEL) VALUES
	(600, 600, 600, 600, 'Gare de Miramas', 43.58150, 5.00150, 0),
	(601, 2, 601, 600, 'Gare de Port-de-Bouc', 43.40450, 4.98950, 0),
	(602, 1, 602, 600, 'Gare de Martigues', 43.41850, 5.05950, 0),
	(603, 601, 603, 600, 'Gare de Sausset-les-Pins', 43.33250, 5.10850, 0),
	(604, 602, 604, 600, 'Gare de Marseille Saint-Charles', 43.30300, 5.38050, 0);

INSERT INTO LIGNE (LIGNO, RESNO, MOTNO, TRANO, LIGNOMCOMMERCIAL, LIGNUMCOMMERCIAL, PICTO, CAPIC, PLAN_URL) VALUES
	(600, 600, 6, 600, 'Miramas - Marseille Saint-Charles', 'TER', NULL, NULL, '');

INSERT INTO LIGNEARRET (LIGNO, PTANO, ALIORDRE, SENS, ALITETELIGNE) VALUES
	(600, 600, 1, 1, 1), (600, 601, 2, 1, 0), (600, 602, 3, 1, 0), (600, 603, 4, 1, 0), (600, 604, 5, 1, 2),
	(600, 604, 1, 2, 1), (600, 603, 2, 2, 0), (600, 602, 3, 2, 0), (600, 601, 4, 2, 0), (600, 600, 5, 2, 2);

INSERT INTO LIGNE_SENS (LIGNO, SENS, LIBELLE) VALUES
	(600, 1, 'Gare de Marseille Saint-Charles'),
	(600, 2, 'Gare de Miramas');

