/*
 * Parses the text of an ontology query or query-update literal. It first strips the negation
 * prefix and the trailing period with the base-class helpers. It picks the predicate name from the
 * atom keyword found in the raw text. It builds the predicate from the terms in parentheses, then
 * reads the bracketed parameter list. The first parameter is the query URI. For updates, the
 * remaining parameters come in pairs of a complement marker and a predicate name, for C, R and D
 * in that order. The result is either an OntoQueryLiteral or an OntoQueryUpdateLiteral.
 */
package edu.pelvolix.ps.onto;

import edu.pelvolix.ps.ConstantsDSR;
import edu.pelvolix.ps.datalog.ILiteral;
import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Predicate;
import edu.pelvolix.ps.datalog.parser.SimpleLiteralParser;

public class SimpleOntoLiteralParser extends SimpleLiteralParser {
  /**
   * Holds the keyword found in the raw text; it serves as the predicate name and is passed on as
   * the update's type name.
   */
  String m_prediacteName;

  public SimpleOntoLiteralParser(String text) {
    super(text);
  }

  @Override
  public ILiteral parse() {
    String text;
    int pEnd, pStart;
    
    String sQueryURI = null;
    ITerm[] termObjs = null;
    
    // Both polarity flags are reset on every call, so a parser reused for another text starts out
    // positive.
    m_IsNAFPos = true;
    m_IsClassicalPos = true;

    // 1. hanldle not_
    text = m_text;
    text = handleNAF(text);
    
    //2. handle periods "(tb2(a5),)."
    text = handleDot(text);
    
    //for querySat and queryUpdate
    if (m_text.contains(OntoPlugin.ONTO_ATOM_QUERY)){
      m_prediacteName = OntoPlugin.ONTO_ATOM_QUERY;
    } else if (m_text.contains(OntoPlugin.ONTO_ATOM_QUERY_UPDATE)){
      m_prediacteName = OntoPlugin.ONTO_ATOM_QUERY_UPDATE;
    }

    // 3. handle predicate name
    pStart = text.indexOf("(");
    pEnd = text.indexOf(")");
    if (pStart >= 0) {
      // The terms are read between the first "(" and the first ")", and the arity equals the
      // number of terms created.
      termObjs = createTerms(text.substring(pStart + 1, pEnd));
      m_Pred = new Predicate(m_IsClassicalPos, m_prediacteName,
          termObjs.length);
    } else {
      // Without parentheses, the remaining text becomes the name with arity 0, and termObjs stays
      // null.
      m_Pred = new Predicate(m_IsClassicalPos, text, 0);
    }

    //4. handle the parameter array in square brackets
    pStart = text.indexOf("[");
    pEnd = text.indexOf("]");
    if (pStart<0&&pEnd<0){
      throw new RuntimeException(text+" is not recoginzed!");
    } else {
      // The parameter list is split on commas with no quoting rules, so no entry may contain a
      // comma.
      text = text.substring(pStart+1, pEnd);
      String[] predParam = text.split(",");
      // The URI entry is not trimmed, so its first character must be the opening delimiter itself;
      // for example, 'u' gives u.
      sQueryURI = predParam[0].substring(1,predParam[0].length()-1); //strip the enclosing first and last characters

      if (m_text.contains(OntoPlugin.ONTO_ATOM_QUERY)){
        return new OntoQueryLiteral(m_Pred, m_IsNAFPos, termObjs, sQueryURI);
      } else {
        Boolean isComplementC=false; 
        Boolean isComplementR=false; 
        Boolean isComplementD=false; 
        String inputPredNameC=null; 
        String inputPredNameR=null; 
        String inputPredNameD=null; 
        // The C pair at entries 1 and 2 is always read, so an update needs at least three
        // parameters. A marker sets the flag only when it equals ONTO_COMPLEMENT exactly after
        // trimming.
        if (predParam[1].trim().equals (ConstantsDSR.ONTO_COMPLEMENT)) isComplementC = true;
        inputPredNameC = predParam[2].trim();
        // The R pair is read only with at least five entries, and the D pair only with at least
        // seven.
        if (predParam.length > 4) {
          if (predParam[3].trim().equals(ConstantsDSR.ONTO_COMPLEMENT)) isComplementR=true;
          inputPredNameR = predParam[4].trim();
        }
        if (predParam.length > 6) {
          if (predParam[5].trim().equals(ConstantsDSR.ONTO_COMPLEMENT)) isComplementD=true;
          inputPredNameD = predParam[6].trim();
        }
        return new OntoQueryUpdateLiteral(m_Pred,
            m_IsNAFPos,
            termObjs,
            sQueryURI,
            m_prediacteName,
            isComplementC, 
            inputPredNameC,
            isComplementR, 
            inputPredNameR,
            isComplementD, 
            inputPredNameD);
      }
    }

  }
}
