-- Run after LoadOntology.java: the tables of the Datalog facts of the programs here, and the
-- sequence from which &dlQU takes the ids of new individuals, above those in individual_name.
DROP TABLE IF EXISTS office, c CASCADE;
CREATE TABLE office (att1 text, att2 text);
CREATE TABLE c (att1 text, att2 text);
DROP SEQUENCE IF EXISTS mor_seq1;
CREATE SEQUENCE mor_seq1;
SELECT setval('mor_seq1', (SELECT max(id) FROM individual_name));
