package nlk.spellChecker;

import java.util.Locale;
import java.util.Vector;

import nlk.base.GraphicalNode;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

import org.dts.spell.finder.StringBuilderWordFinder;
import org.dts.spell.finder.Word;

/**
 * The words of a map's concepts and linking phrases, from the top of the map down. A change is
 * written into the node's label and the node is drawn again; the node in check is selected.
 * Labels written in MathML are left out.
 */
public class ConceptMapSpellCheckable implements SpellCheckable
{
   protected CMapComponent _cmapComponent;
   protected Vector _nodes;
   protected int _nodeIndex;
   protected StringBuilder _label;
   protected StringBuilderWordFinder _finder;

   public ConceptMapSpellCheckable(CMapComponent cmapComponent, SpellCheckerMod mod)
      {
      _cmapComponent = cmapComponent;
      }

   public void startChecking()
      {
      _cmapComponent.endTextEdit();
      Vector all = _cmapComponent.getGraphicalConceptMapRef().getDrawOrderListOfGEs(_cmapComponent.getDrawingContext());
      Vector nodes = new Vector();
      for( int i = 0; i < all.size(); i++ )
         if( all.elementAt(i) instanceof GraphicalNode && !((GraphicalNode)all.elementAt(i)).getNodeLabel().startsWith("<math") )
            nodes.addElement(all.elementAt(i));
      _nodes = GeneralUtils.sortEntitysByCoords(nodes, true, 1, _cmapComponent.getDrawingContext());
      _nodeIndex = -1;
      _finder = null;
      }

   public void endChecking()
      {
      }

   public boolean hasNext()
      {
      while( _finder == null || !_finder.hasNext() )
         {
         if( _nodeIndex >= _nodes.size() - 1 )
            return false;
         _nodeIndex++;
         _label = new StringBuilder(currentNode().getNodeLabel());
         _finder = new StringBuilderWordFinder(_label);
         }
      return true;
      }

   public Word next()
      {
      return _finder.next();
      }

   public Word current()
      {
      return _finder.current();
      }

   public void replace(String newWord)
      {
      // the word chosen goes in as it is, at the start of a label too
      _finder.current().setStartStartOfSentence(false);
      _finder.replace(newWord);
      currentNode().getNodeRef().setLabel(_label.toString());
      _cmapComponent.redrawEntity(currentNode());
      }

   public void ignore()
      {
      }

   public void ignoreAll()
      {
      }

   public void highlightCurrent()
      {
      Vector selection = new Vector(1);
      selection.addElement(currentNode());
      _cmapComponent.setSelection(selection);
      }

   public String getCurrentWord()
      {
      return _finder.current().getText();
      }

   public String getCurrentWordContext()
      {
      return _label.toString();
      }

   public Locale getLocale()
      {
      return null;
      }

   protected GraphicalNode currentNode()
      {
      return (GraphicalNode)_nodes.elementAt(_nodeIndex);
      }
}
