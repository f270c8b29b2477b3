/*
 * Represents a query-update literal that can carry up to three embedded predicates, named C, R and
 * D, each with its own complement flag. The constructor builds each embedded predicate only when
 * its name is non-null and non-empty. Predicate C gets arity 2, and R and D get arity 3. Each new
 * instance also takes the next number from a class-wide counter, which getTableRenameCounter
 * returns. getEmbeddedPredicates collects only the embedded predicates that exist.
 */
package edu.pelvolix.ps.onto;

import edu.pelvolix.ps.datalog.ITerm;
import edu.pelvolix.ps.datalog.Predicate;

import java.util.ArrayList;

public class OntoQueryUpdateLiteral extends OntoQueryLiteral {
  /**
   * Complement flags for C, R and D come straight from the constructor; they are boxed, so a
   * caller can pass null.
   */
  protected Boolean     m_isComplementC = false;
  protected Boolean     m_isComplementR = false;
  protected Boolean     m_isComplementD = false;
  /**
   * Holds the value the static counter had when this instance was built, so each instance keeps
   * its own number.
   */
  protected int         m_tableRenameCounter = 1; //for avoiding duplications of rename the table
  
  /**
   * Each embedded predicate stays null when its name was null or empty.
   */
  protected Predicate m_EmbeddedPreciateC;
  protected Predicate m_EmbeddedPreciateR;
  protected Predicate m_EmbeddedPreciateD;
  
  /**
   * Shared by every instance and advanced once per construction.
   */
  protected static int TABLE_RENAME_COUNTER = 1;

  public OntoQueryUpdateLiteral(Predicate predicate, boolean isPositive,
      ITerm[] terms, String queryURI,
      //for query update
      String predTypeName,
      Boolean isComplementC, String embeddedPredNameC,
      Boolean isComplementR, String embeddedPredNameR,
      Boolean isComplementD, String embeddedPredNameD) {
    super(predicate, isPositive, terms, queryURI);
    m_isComplementC = isComplementC;
    m_isComplementR = isComplementR;
    m_isComplementD = isComplementD;
    if (embeddedPredNameC!=null&&embeddedPredNameC.length()>0){
      m_EmbeddedPreciateC = new Predicate(true, embeddedPredNameC, 2);
    }
    if (embeddedPredNameR!=null&&embeddedPredNameR.length()>0){
      m_EmbeddedPreciateR = new Predicate(true, embeddedPredNameR, 3);
    }
    if (embeddedPredNameD!=null&&embeddedPredNameD.length()>0){
      m_EmbeddedPreciateD = new Predicate(true, embeddedPredNameD, 3);
    }
    
    // The instance takes the current value before the counter is advanced, so the first literal
    // gets 1 and the second gets 2.
    m_tableRenameCounter = TABLE_RENAME_COUNTER;
    TABLE_RENAME_COUNTER++;
  }
  
  @Override
  public Predicate[] getEmbeddedPredicates(){
    // Builds the result in the fixed order C, R, D and skips absent predicates, so the array holds
    // zero to three entries.
    ArrayList<Predicate> preds1 = new ArrayList<Predicate>();
    if (m_EmbeddedPreciateC!=null) preds1.add(m_EmbeddedPreciateC);
    if (m_EmbeddedPreciateR!=null) preds1.add(m_EmbeddedPreciateR);
    if (m_EmbeddedPreciateD!=null) preds1.add(m_EmbeddedPreciateD);
    Predicate[] preds = new Predicate[preds1.size()];
    preds1.toArray(preds);
    return preds;
  }

  public Predicate getEmbeddedPredicateC() {
    return m_EmbeddedPreciateC;
  }

  public Boolean isComplementC() {
    return m_isComplementC;
  }
  
  public Predicate getEmbeddedPredicateR() {
    return m_EmbeddedPreciateR;
  }

  public Boolean isComplementR() {
    return m_isComplementR;
  }
  
  public Predicate getEmbeddedPredicateD() {
    return m_EmbeddedPreciateD;
  }

  public Boolean isComplementD() {
    return m_isComplementD;
  }

  /**
   * @return the tableRenameCounter
   */
  public int getTableRenameCounter() {
    return m_tableRenameCounter;
  }
  
  

}
