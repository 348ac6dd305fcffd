package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * An element of a MathML expression. The label is read as tokens, each the text after a '<' up
 * to the next '<' (such as "mfrac beveled=\"true\" > " or "mtext> a "); parse builds a new item
 * from its start token, taking its content and end tag from the tokenizer.
 */
public interface AbstractMLItem extends DrawHandler {

  AbstractMLItem parse(String sMLTag, StringTokenizer st, AbstractMLItem parent);

  /** The element name, such as "mfrac". */
  String getMLTag();
}
