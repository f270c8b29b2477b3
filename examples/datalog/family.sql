-- The tables of the predicates of family.dl: each has the name of its predicate and the
-- columns att1..attN. SEQ also fills the tables of the derived predicates.
DROP TABLE IF EXISTS person, parent, age, student, another, ancestor, descendant, adult, nonstudent CASCADE;
CREATE TABLE person (att1 text);
CREATE TABLE parent (att1 text, att2 text);
CREATE TABLE age (att1 text, att2 integer);
CREATE TABLE student (att1 text);
CREATE TABLE another (att1 text);
CREATE TABLE ancestor (att1 text, att2 text);
CREATE TABLE descendant (att1 text, att2 text);
CREATE TABLE adult (att1 text);
CREATE TABLE nonstudent (att1 text);
