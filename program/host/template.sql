-- Host database template (host/template.db3), copied for each host by Operations.hostCreate and
-- attached as host. Statistic holds the MPD stats keys that Library compares with the server.
DROP VIEW IF EXISTS favRating;
DROP VIEW IF EXISTS favSongs;
DROP VIEW IF EXISTS favArtist;
DROP VIEW IF EXISTS favAlbum;
DROP VIEW IF EXISTS favGenre;
DROP VIEW IF EXISTS Decades;
DROP TABLE IF EXISTS PlaylistSong;
DROP TABLE IF EXISTS Playlist;
DROP TABLE IF EXISTS Audit;
DROP TABLE IF EXISTS Statistic;
DROP TABLE IF EXISTS Song;

CREATE TABLE Song (File        TEXT    NOT NULL, Artist      TEXT, Album       TEXT, Title       TEXT    NOT NULL, Genre       TEXT, Time        NUMBER  NOT NULL, Track       TEXT, Date        NUMBER, Rating      NUMBER, Art         TEXT, CONSTRAINT pkHost_Song PRIMARY KEY (File));
CREATE TABLE Statistic (Key TEXT NOT NULL PRIMARY KEY, Value TEXT);
CREATE TABLE Playlist (Name TEXT NOT NULL PRIMARY KEY);
CREATE TABLE PlaylistSong (Name TEXT NOT NULL REFERENCES Playlist(Name) ON DELETE CASCADE, File TEXT);
CREATE TABLE Audit (File TEXT, Action TEXT, Stamp TEXT);

INSERT INTO Statistic (Key, Value) VALUES ('program_version', '1.0.2');
INSERT INTO Statistic (Key, Value) VALUES ('artists', '0');
INSERT INTO Statistic (Key, Value) VALUES ('albums', '0');
INSERT INTO Statistic (Key, Value) VALUES ('songs', '0');
INSERT INTO Statistic (Key, Value) VALUES ('db_playtime', '0');
INSERT INTO Statistic (Key, Value) VALUES ('db_update', '0');

-- One row per song; the decade of a date such as 1994 or 1994-05-03 is 1990, NULL when unknown.
CREATE VIEW Decades AS SELECT CASE WHEN CAST(SUBSTR(Date, 1, 4) AS INTEGER) > 0 THEN CAST(SUBSTR(Date, 1, 4) AS INTEGER) / 10 * 10 END AS Decade, File AS File FROM Song;
-- Favourites are the most played, counted from the play rows that Audit writes.
CREATE VIEW favSongs AS SELECT a.File AS File FROM Audit a JOIN Song s ON s.File = a.File WHERE a.Action = 'play' GROUP BY a.File ORDER BY COUNT(*) DESC LIMIT 150;
CREATE VIEW favArtist AS SELECT s.Artist AS Artist FROM Audit a JOIN Song s ON s.File = a.File WHERE a.Action = 'play' AND s.Artist IS NOT NULL GROUP BY s.Artist ORDER BY COUNT(*) DESC LIMIT 10;
CREATE VIEW favAlbum AS SELECT s.Album AS Album FROM Audit a JOIN Song s ON s.File = a.File WHERE a.Action = 'play' AND s.Album IS NOT NULL GROUP BY s.Album ORDER BY COUNT(*) DESC LIMIT 10;
CREATE VIEW favGenre AS SELECT s.Genre AS Genre FROM Audit a JOIN Song s ON s.File = a.File WHERE a.Action = 'play' AND s.Genre IS NOT NULL GROUP BY s.Genre ORDER BY COUNT(*) DESC LIMIT 10;
CREATE VIEW favRating AS SELECT File AS File, Rating AS Rating FROM Song WHERE Rating IS NOT NULL AND Rating > 0 ORDER BY Rating DESC LIMIT 150 ;
