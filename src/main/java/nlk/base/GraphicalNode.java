package nlk.base;

import core.util.ImageLoader;
import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.CMapComponent;
import nlk.util.EmptyEnumeration;
import nlk.util.nodeTextHandlers.DrawHandler;
import nlk.util.nodeTextHandlers.DrawHandlerFactory;
import nlk.util.nodeTextHandlers.ExtraTextAttributes;

public class GraphicalNode extends GraphicalEntity implements Cloneable, PositionalEntity
{
 /**
  * Creates a new instance of GraphicalNode.
  *
  * @param node    The Node that this GraphicalNode is a graphical
  * representation of.
  * @param iVersion      The version of the GraphicalNode.
  */
 protected GraphicalNode(Node node, int iVersion)
 {
  super(new ObjectId("ge:" + node.getId().toString()), 
	TRANSIENT_VARIABLE_COUNT + iVersion);

  this.setNodeRef(node);
  _x = DEFAULT_X;
  _y = DEFAULT_Y;

  this.put(X_KEY, Integer.valueOf(_x));
  this.put(Y_KEY, Integer.valueOf(_y));

  //On Mac OS X, records whether the OS is older than 10.4
  if (_dOSVer < 0. && SysUtils.OS_MAC_OS_X == SysUtils.currentOS())
  {
   try
   {
    String sOSVer = System.getProperties().getProperty("os.version");
    if (sOSVer.startsWith("10.3") || sOSVer.startsWith("10.2"))
    {
     _dOSVer = 10.3;
    } else
    {
     _dOSVer = 10.4;
    }
   } catch (Exception e)
   {
    _dOSVer = 10.3;
   }
  }  
 }

 protected static double _dOSVer = -1.;

 public static final int UNDERLINE = 4;

 /**
  * Creates a GraphicalNode with the given id.
  *
  * @param id The ObjectId for this GraphicalEntity
  * @param iVersion      The version of the GraphicalNode.
  */
 protected GraphicalNode(ObjectId id, int iVersion)
 {
  super(id, TRANSIENT_VARIABLE_COUNT + iVersion);
  if (_dOSVer < 0. && SysUtils.OS_MAC_OS_X == SysUtils.currentOS())
  {
   try
   {
    String sOSVer = System.getProperties().getProperty("os.version");
    if (sOSVer.startsWith("10.3") || sOSVer.startsWith("10.2"))
    {
     _dOSVer = 10.3;
    } else
    {
     _dOSVer = 10.4;
    }
   } catch (Exception e)
   {
    _dOSVer = 10.3;
   }
  }
 }

 public Vector getDefaultKeys()
 {
  Vector result = super.getDefaultKeys();
  result.add(HEIGHT_KEY);
  result.add(WIDTH_KEY);
  result.add(X_KEY);
  result.add(Y_KEY);
  result.add(IS_EXPANDED_KEY);
  result.add(LOCAL_STYLE_INOFS);
  return result;
 }


 public static final Integer UNDERLINE_OFF = Integer.valueOf(-1);

 public static final Integer SUPERSCRIPT_OFF = Integer.valueOf(-1);

 public static final int ALIGN_CENTER = 0,
	    			 ALIGN_TOP = 1,
	    			 ALIGN_TOP_RIGHT = 2,
	    			 ALIGN_RIGHT = 3,
	    			 ALIGN_BOTTOM_RIGHT = 4,
	    			 ALIGN_BOTTOM = 5,
	    			 ALIGN_BOTTOM_LEFT = 6,
	    			 ALIGN_LEFT = 7,
	    			 ALIGN_TOP_LEFT = 8;
 
 public static final int NUM_ALIGN_OPTIONS = 9;

 public static final int RG_ALIGN_INNER_TOP = 0,
	    			 RG_ALIGN_INNER_CENTER = 1,
	    			 RG_ALIGN_INNER_BOTTOM = 2,
	    			 RG_ALIGN_INNER_RIGHT = 3,
	    			 RG_ALIGN_INNER_LEFT = 4,
	    			 RG_ALIGN_OUTTER_TOP = 5,
	    			 RG_ALIGN_OUTTER_CENTER = 6,
	    			 RG_ALIGN_OUTTER_BOTTOM = 7,
	    			 RG_ALIGN_OUTTER_RIGHT = 8,
	    			 RG_ALIGN_OUTTER_LEFT = 9;

 static public ImageIcon _shrinkIcon = null,
					_expandIcon = null,
					_shortcutIcon = null;

 /**
  * The horizontal position of this node
  *
  * @return    The horizontal position of this node
  */
 public int getX()
 {
  return this._x;
 }

 /**
  * Sets the horizontal position of this node
  *
  * @param x    The horizontal position of this node
  */
 public void setX(int x) throws InvalidParameterXcp
 {
  if (x < 0)
	throw new InvalidParameterXcp("x value " + x);
  this._x = x;
  setModified();
 }

 /**
  * The vertical center of this node
  *
  * @return    The vertical center of this node
  */
 public int getY()
 {
  return this._y;
 }

 /**
  * Sets the vertical position of this node
  *
  * @param y The vertical position of this node
  */
 public void setY(int y) throws InvalidParameterXcp
 {
  if (y < 0)
	throw new InvalidParameterXcp("y value " + y);
  this._y = y;
  setModified();
 }

 /**
  * The calculated width of this GraphicalNode. May or may not be the source
  * of the style sheets value for the source nodes width. The ACTUAL width,
  * as displayed on the drawing canvas.
  *
  * @return    The actual width of this GraphicalNode
  */
 public int getWidth()
 {
  return this._CalcWidth;
 }

 /**
  * The calculated height of this GraphicalNode. May or may not be the source
  * of the style sheets value for the source nodes height. The ACTUAL height,
  * as displayed on the drawing canvas.
  *
  * @return    The actual height of this GraphicalNode
  */
 public int getHeight()
 {
  return this._CalcHeight;
 }

 /**
  * The Node that this is a graphical representation of.
  *
  * @return    The Node that this is a graphical representation of.
  */
 public Node getNodeRef()
 {
  return (Node)super.getEntityRef();
 }

 /**
  * Sets the Node that this is a graphical representation of.
  *
  * @param node The Node that this is a graphical representation of.
  */
 public void setNodeRef(Node node)
 {
  if (null == node)
   throw new NullPointerException("node");
  super.setEntityRef(node);
 }

 /**
  * The label of the node.
  *
  * @return    The label of the node.
  */
 public String getNodeLabel()
 {
  Node node;
  if (null == (node = getNodeRef()))
   return "";
  return node.getLabel();
 }

 /**
  * Sets the expanded status of a BigNode.
  *
  * @param isExpanded True if the BigNode is expanded, false if it is
  * collapsed.
  */
 public void setExpandedStatus(boolean isExpanded)
 {
  this._isExpanded = isExpanded;
 }
 
 /**
  * Returns the expanded status of a BigNode.
  *
  * @return    True if the BigNode is expanded, otherwise false.
  */
 public boolean isExpanded()
 {
  return _isExpanded;
 }

 /**
  * The GraphicalConceptMap that this GraphicalNode is on.
  *
  * @return    The GraphicalConceptMap containing this GraphicalNode.
  */
 public GraphicalConceptMap getGraphicalConceptMapRef()
 {
  return getGraphicalContainerRef();
 }

 /**
  * Sets the GraphicalConceptMap that contains this GraphicalNode.
  *
  * @param gcm The GraphicalConceptMap containing this GraphicalNode.
  */
 public void setGraphicalConceptMapRef(GraphicalConceptMap gcm)
 {
  if (null == gcm)
   throw new NullPointerException("gcm");
  setGraphicalContainerRef(gcm);
 }

 public void updateTransients() throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
 {
  if (_dOSVer < 0. && SysUtils.OS_MAC_OS_X == SysUtils.currentOS())
  {
   try
   {
    String sOSVer = System.getProperties().getProperty("os.version");
    if (sOSVer.startsWith("10.3") || sOSVer.startsWith("10.2"))
    {
     _dOSVer = 10.3;
    } else
    {
     _dOSVer = 10.4;
    }
   } catch (Exception e)
   {
    _dOSVer = 10.3;
   }
  }
  _bGraphicsComputed = false;
  boolean bUpdateMissing = false;
  super.updateTransients();
  try
  {
   Integer tmp;

   //Sets this._x
   if (null == (tmp = (Integer)get(X_KEY)))
   {
    this._x = DEFAULT_X;
    setModified();
    bUpdateMissing = true;
   } else
   {
    this._x = tmp;
   }

   //Sets this._y
   if (null == (tmp = (Integer)get(Y_KEY)))
   {
    this._y = DEFAULT_Y;
    setModified();
    bUpdateMissing = true;
   } else
   {
    this._y = tmp;
   }

   //Moves a stored width into the style sheet
   if (null != (tmp = (Integer)get(WIDTH_KEY)))
   {
	   StyleSheet ss = this.getStyleSheet();
	   
	   if(ss == null) {
		   ss = new StyleSheet();
		   setStyleSheet(ss);
	   }
	   
	   if(this instanceof GraphicalConcept)
		   ss.put("nlk.base.graphicalconcept.width", tmp);
	   else
		   ss.put("nlk.base.graphicallinkingphrase.width", tmp);
	   
   }

   //Moves a stored height into the style sheet
   if (null != (tmp = (Integer)get(HEIGHT_KEY)))
   {
	   StyleSheet ss = this.getStyleSheet();
	   
	   if(ss == null) {
		   ss = new StyleSheet();
		   setStyleSheet(ss);
	   }
	   
	   if(this instanceof GraphicalConcept)
		   ss.put("nlk.base.graphicalconcept.height", tmp);
	   else
		   ss.put("nlk.base.graphicallinkingphrase.height", tmp);	   
   }

   Boolean tmp2;
   if (null != (tmp2 = (Boolean)get(IS_EXPANDED_KEY)))
   {
    this._isExpanded = tmp2;
   }

   //This just gets rid of transient stuff from a previous version.
   if (null != (String)get(TEXT_LAYOUT_INFOS))
   {
    this.remove(TEXT_LAYOUT_INFOS);
   }

   try
   {
    //Converts LocalStyleInfos stored as strings
    this._vLocalStyles = (ExtVector)get(LOCAL_STYLE_INOFS);
    if(_vLocalStyles != null && _vLocalStyles.elementAt(0) instanceof String)
    {
	 ExtVector v = new ExtVector(_vLocalStyles.size());
	 Enumeration e = _vLocalStyles.elements();
	 LocalStyleInfo lsi = null;
	 while(e.hasMoreElements())
	 {
	  lsi = new LocalStyleInfo((String)e.nextElement());
	  if(lsi._attrib == null)
	   continue;
	  if(lsi._value == null)
	   continue;
	  v.addElement(lsi);
	 }
	 _vLocalStyles = v;
    }
   } catch (Exception e)
   {
    System.out.println("Unable to convert LocalStyles info.");
    e.printStackTrace();
	this._vLocalStyles = null;
   }
  } catch (ClassCastException cce)
  {
   //Flag for translator objects.
   throw new IncompatibleVersionXcp();
  }
  if (bUpdateMissing)
   throw new VersionMismatchXcp();
 }

 public void updateHashtable()
 {
  super.updateHashtable();
  this.put(X_KEY, Integer.valueOf(this._x));
  this.put(Y_KEY, Integer.valueOf(this._y));
  Node n = getNodeRef();
  if(null != n && n.isBigNode())
  {
   this.put(IS_EXPANDED_KEY, Boolean.valueOf(this._isExpanded));
  } else
  {
   this.remove(IS_EXPANDED_KEY);
  }

  if(_vLocalStyles != null && !_vLocalStyles.isEmpty())
  {
   ExtVector v = new ExtVector(_vLocalStyles.size());
   Enumeration e = _vLocalStyles.elements();
   while(e.hasMoreElements())
    v.addElement(((LocalStyleInfo)e.nextElement()).toString());
   this.put(LOCAL_STYLE_INOFS, v);
  } else
  {
   this.remove(LOCAL_STYLE_INOFS);
  }
 }

 public DrawHandler getDrawHandler()
 {
  return _tdh;
 }

 public boolean isPtInBigNodeExpandShrinkBtn(DrawingContext dc, int x, int y)
 {
  if(!isVisible())
   return false;
  if(null != _rBigNodeESBtn && _rBigNodeESBtn.contains(x, y))
   return true;
  return false;
 }

 public Rectangle getBigNodeExpandShrinkBtnBounds(DrawingContext dc)
 {
  if(!isVisible())
   return null;
  return _rBigNodeESBtn;
 }

 public boolean isPtInShortcutBtn(DrawingContext dc, int x, int y)
 {
  if(!isVisible())
   return false;
  if(null != _rShortcutBtn && _rShortcutBtn.contains(x, y))
   return true;
  return false;
 }

 public Rectangle getShortcutBounds(DrawingContext dc)
 {
  if(!isVisible())
   return null;
  return _rShortcutBtn;
 }



 public boolean isPtInSelectableArea(DrawingContext dc, int x, int y)
 {
  if(!isVisible())
   return false;
  if(null != _rBigNodeESBtn && _rBigNodeESBtn.contains(x, y))
   return true;

  if(null != _rShortcutBtn && _rShortcutBtn.contains(x, y))
   return true;
  if(_boundShape == null)
   return super.isPtInSelectableArea(dc, x, y);

  //Under the default selection a margin around the shape is selectable too.
  String SelName = null;
  if(null != (SelName=DrawingContext.findSelectionName(dc.htSelected, this)))
  {
   if(SelName == "__default.name__")
   {
    Rectangle r = _boundShape.getBounds();
    r.x -= 8;
    r.y -= 8;
    r.width += 16;
    r.height += 16;
    return r.contains((double)x, (double)y);
   } else
   {
    return _boundShape.contains(x, y);
   }
  } else
  {
   return _boundShape.contains(x, y);
  }  
 }
 
 protected boolean bRecomputeParent = true;
 
 protected boolean recomputeParent()
 {
  return bRecomputeParent;
 }
 
 protected void setRecomputeParent(boolean flag)
 {
  this.bRecomputeParent = flag;
 }

 public void prepareImagesForRendering(DrawingContext dc, Icon eI)
 {
  if(eI != null)
  {
   Image i = null;
   if(eI instanceof ExtImageIcon)
   {
    i = ((ExtImageIcon)eI).getImage();
   } else if(eI instanceof ExtIcon)
   {
    i = ((ExtIcon)eI).getImage();
   }
   dc.vUnfinishedImages.add(i);
   if(dc.graphics.drawImage(i, 0, 0, dc.imgObserver) || dc.imgObserver == null)
   {
    dc.vUnfinishedImages.remove(i);
   }
  }

  Vector v = new Vector(11);
  Enumeration e = this.getNodeRef().getResourceGroupRefs();
  while (e.hasMoreElements())
  {
    v.add(e.nextElement());
  }
  e = this.getNodeRef().getTransientResourceGroupRefs();
  while (e.hasMoreElements())
  {
    v.add(e.nextElement());
  }
  e = v.elements();

  ResourceGroup rg = null;
  GraphicalResourceGroup grg = null;
  ObjectId optionalOId = this.getGraphicalContainerId();
  while (e.hasMoreElements())
  {
    try
    {
      rg = (ResourceGroup)e.nextElement();
      grg = null;
      if (null != optionalOId)
      {
        grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(optionalOId);
      }
      else
      {
        grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
      }
      grg.prepareImagesForRendering(dc);
    }
    catch (Exception casting)
    {
      System.out.println("stack trace in GraphicalConceptMap::drawEntity");
      casting.printStackTrace();
    }
  }
 }


 public Vector getAllVisibleCons(ObjectId optionalOId)
 {
  return this.getAllVisibleCons(optionalOId, null);
 }

 public Vector getAllVisibleCons(ObjectId optionalOId, Vector cumulative)
 {
  if(cumulative == null)
   cumulative = new Vector(11);
  Connection con = null;
  GraphicalConnection gc = null;
  Enumeration e = this.getNodeRef().getOutgoingConnectionRefs();
  while(e.hasMoreElements())
  {
   con = (Connection)e.nextElement();
   try
   {
    if(optionalOId != null)
     gc = (GraphicalConnection)con.getGraphicalRepRef(optionalOId);
    else
     gc = (GraphicalConnection)con.getSelectedGraphicalRepRef();
   } catch(Exception xcp)
   {continue;}
   if(gc != null) cumulative.add(gc);
  }


  e = this.getNodeRef().getIncomingConnectionRefs();
  while(e.hasMoreElements())
  {
   con = (Connection)e.nextElement();
   try
   {
    if(optionalOId != null)
     gc = (GraphicalConnection)con.getGraphicalRepRef(optionalOId);
    else
     gc = (GraphicalConnection)con.getSelectedGraphicalRepRef();
   } catch(Exception xcp)
   {continue;}
   if(gc != null) cumulative.add(gc);
  }

  if(this.getNodeRef().isBigNode())
  {
   Node n = null;
   GraphicalNode gn = null;
   e = this.getNodeRef().getNodeWithinBigNodeRefs();
   while(e.hasMoreElements())
   {
    try
    {
     n = (Node)e.nextElement();
     gn = (GraphicalNode)n.getGraphicalRepRef(optionalOId);
     gn.getAllVisibleCons(optionalOId, cumulative);
    } catch(Exception xcp){}
   }
  }
  return cumulative;
 }

 protected class updateImageLater implements ImageObserver
 {
  public CMapComponent _cmc = null;
  public updateImageLater(CMapComponent cmc)
  {
   _cmc = cmc;
  }

  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
  {
   if(_cmc == null)
    return false;
   //Keep waiting until a frame or the whole image is available
   if( (infoflags & ImageObserver.FRAMEBITS) == 0 && (infoflags & ImageObserver.ALLBITS) == 0)
    return true;
   _cmc.redrawEntity(GraphicalNode.this);
   _cmc = null;
   return false;
  }

 }

 public Hashtable computeGraphicalData(DrawingContext dc, HashMap params)
 {
  Integer tmp = (Integer)params.get(GraphicalNode.NODE_TEXT_DRAWING_MODE);
  this._iDrawMode = (null == tmp?1:tmp.intValue());

  this._bkColor = (ExtColor)params.get(GraphicalNode.NODE_BACKGROUND_COLOR);

  this._ebkImage = (Icon)params.get(GraphicalNode.NODE_BACKGROUND_BITMAP);

  tmp = (Integer)params.get(GraphicalNode.NODE_BACKGROUND_BITMAP_DRAW_MODE);
  this._iBitmapDM = (null == tmp?5:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT);
  this._iBitmapHA = (null == tmp?1:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT);
  this._iBitmapVA = (null == tmp?1:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_BORDER_THICKNESS);
  this._iborderThickness = (null == tmp?1:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_BORDER_TYPE);
  this._iborderType = (null == tmp?1:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_BORDER_SHAPE);
  this._iborderShape = (null == tmp?1:tmp.intValue());
  
  Float tmpF = (Float)params.get(GraphicalNode.NODE_BORDER_SHAPE_RRARC);
  this._fRoundedArcSize = (null == tmpF?15:tmpF.floatValue());
 
  tmp = (Integer)params.get(GraphicalNode.NODE_WIDTH);
  this._width = (null == tmp?-1:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_HEIGHT);
  this._height = (null == tmp?-1:tmp.intValue());

  this._bdColor = (ExtColor)params.get(GraphicalNode.NODE_BORDER_COLOR);

  this._insets = (ExtInsets)params.get(GraphicalNode.NODE_INSETS);
  if(this._insets == null)
   this._insets = new ExtInsets(2,2,2,2);

  this._txtColor = (ExtColor)params.get(GraphicalNode.NODE_TEXT_COLOR);

  this._sfontName = (String)params.get(GraphicalNode.NODE_TEXT_FONT_NAME);

  tmp = (Integer)params.get(GraphicalNode.NODE_TEXT_FONT_SIZE);
  this._ifontSize = (null == tmp?12:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_TEXT_FONT_STYLE);
  this._ifontStyle = (null == tmp?Font.PLAIN:tmp.intValue());

  tmpF = (Float)params.get(GraphicalNode.NODE_TEXT_FONT_LEADING);
  this._fFontLeading = (null == tmpF?Float.NaN:tmpF.floatValue());

  tmpF = (Float)params.get(GraphicalNode.NODE_TEXT_BLANK_LINE_HEIGHT);
  this._fBlankLineHeight = (null == tmpF?Float.NaN:tmpF.floatValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_TEXT_HORIZONTAL_ALIGNMENT);
  this._iHorAlign = (null == tmp?1:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_TEXT_VERTICAL_ALIGNMENT);
  this._iVerAlign = (null == tmp?1:tmp.intValue());

  tmpF = (Float)params.get(GraphicalNode.NODE_TEXT_MAX_WIDTH);
  this._fTextMaxWidth = (null==tmpF?-1:tmpF.floatValue());
  
  Boolean tmpB = (Boolean)params.get(GraphicalNode.NODE_BORDER_HAS_SHADOW);
  this._bHasShadow = (null == tmpB?false:tmpB.booleanValue());

  this._shadowColor = (ExtColor)params.get(GraphicalNode.NODE_BORDER_SHADOW_COLOR);
  
  tmp = (Integer)params.get(GraphicalNode.NODE_RESOURCE_GROUP_LEFT_ALIGNMENT);
  this._iResGrpLeftAlign = (null == tmp?RG_ALIGN_OUTTER_CENTER:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_RESOURCE_GROUP_RIGHT_ALIGNMENT);
  this._iResGrpRightAlign = (null == tmp?RG_ALIGN_OUTTER_CENTER:tmp.intValue());

  tmp = (Integer)params.get(GraphicalNode.NODE_RESOURCE_GROUP_BOTTOM_ALIGNMENT);
  this._iResGrpBottomAlign = (null == tmp?RG_ALIGN_OUTTER_CENTER:tmp.intValue());

  if(_shrinkIcon == null)
  {
   try
   {
    EmptyEnumeration eE =  new EmptyEnumeration();
    _shrinkIcon = ImageLoader.getImageAsImageIcon(eE, "minibar/shrinkBigNode.gif");
    _expandIcon = ImageLoader.getImageAsImageIcon(eE, "minibar/expandBigNode.gif");
    _shortcutIcon = ImageLoader.getImageAsImageIcon(eE, "minibar/shortcut.gif");
   } catch (Exception e)
   {e.printStackTrace();}
  }

  //**************************************************************
  // End of Stylesheet computations
  //**************************************************************
  Node n = getNodeRef();

 /*
  * Enclosure of the text plus its insets.
  */
  Rectangle2D.Float rIn = null;

 /*
  * Rectangle which represents the maximum space that this graphical node might
  * possibly use.
  */
  Rectangle2D.Float rMaxBnds = new Rectangle2D.Float(this._x, this._y, 0.0f, 0.0f);

 /*
  * The frame of the node's own contents.
  */
  Rectangle2D.Float t2 = new Rectangle2D.Float();

 /*
  * Area which has to be repainted when this node changes.
  */
  Rectangle2D.Float rRepaint = new Rectangle2D.Float();

 /*
  * Snapshot of the maximum bounds before buttons, resource groups and the
  * shadow are added, and a scratch rectangle for those additions.
  */
  Rectangle2D.Float rMaxBase = new Rectangle2D.Float();
  Rectangle2D.Float rTmp = new Rectangle2D.Float();

 /*
  * Repaint bounds of the nodes within this BigNode.
  */
  Rectangle2D.Float rChildRepaint = new Rectangle2D.Float();

  boolean bUseChildFrame = false;

  if(_sfontName == null || _sfontName.length() == 0)
   _sfontName = "Verdana";
  Font f = new Font(_sfontName, (_ifontStyle & Font.BOLD) | (_ifontStyle & Font.ITALIC), _ifontSize);
  Map fontAttributes = f.getAttributes();
  if(0 != (_ifontStyle & UNDERLINE))
   fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
  Object oKeys[] = fontAttributes.keySet().toArray();
  LocalStyleInfo lsi = null;
  Vector vLocalStyles = new Vector(oKeys.length
                                   + (_vLocalStyles==null?0:_vLocalStyles.size())
								   +1);
  Object tmpO;
  for(int i=0; i < oKeys.length; i++)
  {
   tmpO = fontAttributes.get(oKeys[i]);
   if(oKeys[i] == null || tmpO == null)
	continue;
   lsi = new LocalStyleInfo();
   lsi._attrib = (AttributedCharacterIterator.Attribute)oKeys[i];
   lsi._value = tmpO;
   vLocalStyles.add(lsi);
  }
  lsi = new LocalStyleInfo();
  lsi._attrib = TextAttribute.FOREGROUND;
  lsi._value = this._txtColor;
  vLocalStyles.add(lsi);
  if(this._vLocalStyles != null)
   vLocalStyles.addAll(this._vLocalStyles.getVector());
  
  if(this._fTextMaxWidth >= 0 && this._fTextMaxWidth < this._width)
   this._width = (int)(this._fTextMaxWidth + 0.5);

  //Implements text wrapping.
  //Adds the maximum text width, less the insets, to vLocalStyles
  int ins = _insets.left;
  int tmpInsets = 0;
  if(_iborderShape == 2) //rounded rect
  {
   if( ins < -4 )
    tmpInsets = 0;
   else if( ins < 0 )
    tmpInsets = 4 + ins;
   else
    tmpInsets = 4;
   this._fTextMaxWidth -= 2 * tmpInsets;
   this._width -= 8;
  } 
  if( ins < 0 )
   ins = 0;
  if( (this._fTextMaxWidth - (ins*2)) >= 0 )
  {
   lsi = new LocalStyleInfo();
   lsi._attrib = ExtraTextAttributes.MAX_WIDTH;
   lsi._value = new Float(this._fTextMaxWidth - (ins*2));
   vLocalStyles.insertElementAt(lsi, 0);
  }
 
  if ( !Double.isNaN(_fFontLeading) )
  {
   lsi = new LocalStyleInfo();
   lsi._attrib = ExtraTextAttributes.FONT_LEADING;
   lsi._value = new Float(_fFontLeading);
   vLocalStyles.insertElementAt(lsi, 0);
  }
  if ( !Double.isNaN(_fBlankLineHeight) )
  {
   lsi = new LocalStyleInfo();
   lsi._attrib = ExtraTextAttributes.PARAGRAPH_BLANKLINE_HEIGHT;
   lsi._value = new Float(_fBlankLineHeight);
   vLocalStyles.insertElementAt(lsi, 0);   
  }

  _tdh = DrawHandlerFactory.getDrawHandler(this.getNodeLabel() ,
                                           vLocalStyles ,
										   this._iHorAlign);

  if(this._iDrawMode != 3)
  {
   rIn = new Rectangle2D.Float();
   rIn.setFrame( _tdh.getBounds2D() ); 
   rIn.width += ins*2;
   rIn.height += ins*2;
  }

  Rectangle2D.Float t1 = new Rectangle2D.Float(0f,0f,0f,0f);
  if(_width > 0)
   t1.width = _width;
  if(_height > 0)
   t1.height = _height;
  Rectangle2D.Float t4 = computeChildBounds(dc, rChildRepaint, rMaxBnds); //childbounds

  if(t4 != null)
  {//Compensation for resource groups and shortcuts ...
   t4.width += 20;
   t4.height += 20;
   t4.x -= 10;
   t4.y -= 10;
   double dX = t4.getCenterX();
   double dY = t4.getCenterY();
   if(dX < 0)
   {
    dX = 0;
   }
   if(dY < 0)
   {
    dY = 0;
   }
   if(rChildRepaint != null)
   {
    Rectangle2D.union(rChildRepaint, t4, rChildRepaint);
   }
  }
  if(rMaxBnds != null)
  {
   rMaxBnds.width += 20;
   rMaxBnds.height += 20;
   rMaxBnds.x -= 10;
   rMaxBnds.y -= 10;
  }

  t2.setFrame(0,0, t1.width, t1.height);
  float fSize;
  if(_iBitmapDM == 5 && _ebkImage != null)
  {
   fSize = _ebkImage.getIconWidth();
   if (fSize > t2.width)
   {
    t2.width = fSize;
   }
   fSize = _ebkImage.getIconHeight();
   if (fSize > t2.height) 
   {
    t2.height = fSize;
   }
  }
  if(rIn != null)
  {
   fSize = (float)rIn.getWidth();
   if (fSize > t2.width)
   {
    t2.width = fSize;
   }
   fSize = (float)rIn.getHeight();
   if (fSize > t2.height) 
   {
    t2.height = fSize;
   }
  }
  if (t2.width <= 0)
   t2.width = 5;
  if (t2.height <= 0)
   t2.height = 5;    

  if(n.isBigNode() && this.isExpanded() && null != t4)
  {
   t1.setFrame(t4);
   bUseChildFrame = true;
   if(rChildRepaint != null && rChildRepaint.width > 0)
   {
    rRepaint.setFrame(rChildRepaint);
   }
  } else
  {
   t1.setFrame(t2);
  }

  switch(this._iborderShape)
  {
   case 2: //Rounded Rectangle
    t2.width += 2*tmpInsets;
    t2.height += 2*tmpInsets;

    if(t4 != null)
    {
     t4.x -= 4;
     t4.y -= 4;
     t4.width += 8;
     t4.height += 8;
    }
    if(rMaxBnds != null)
    {
     rMaxBnds.x -= 4; 
     rMaxBnds.y -= 4; 
     rMaxBnds.width += 8;
     rMaxBnds.height += 8;
    }    
   break;

   case 3: //Circle 
    t2.setFrame(CoreGraphicsUtils.getBoundingOval(t2));

    if(t4 != null)
     t4.setFrame(CoreGraphicsUtils.getBoundingOval(t4));
    if(rMaxBnds != null)
     rMaxBnds.setFrame(CoreGraphicsUtils.getBoundingOval(rMaxBnds));
   break;
  }

  if(this._iborderThickness > 1)
  {
   //If thickness > 1 make the border outside of (requested max bounds) in order to protect the text.
   t2.width += this._iborderThickness;
   t2.height += this._iborderThickness;

   if(t4 != null)
   {
    t4.x -= 1.f * this._iborderThickness / 2.f;
    t4.y -= 1.f * this._iborderThickness / 2.f;
    t4.width += this._iborderThickness;
    t4.height += this._iborderThickness;
   }
   if(rMaxBnds != null)
   {
    rMaxBnds.x -= 1.f * this._iborderThickness / 2.f;
    rMaxBnds.y -= 1.f * this._iborderThickness / 2.f;
    rMaxBnds.width += this._iborderThickness;
    rMaxBnds.height += this._iborderThickness;
   }
  }
  t2.x = this._x - t2.width / 2;
  t2.y = this._y - t2.height / 2;

 /*
  * Rectangle bounds of the connection points for this node.
  */
  Rectangle2D.Float rFrm = new Rectangle2D.Float();
  if(bUseChildFrame)
  {
   rFrm.setFrame(t4);
  } else
  {    
   rFrm.setFrame(t2);
  }

  //Maximum bounds
  Rectangle2D.union(rMaxBnds, t2, rMaxBnds);
  if(null != t4)
   Rectangle2D.union(rMaxBnds, t4, rMaxBnds);

  rMaxBnds.x -= 1.f * this._iborderThickness / 2.f;
  rMaxBnds.y -= 1.f * this._iborderThickness / 2.f;
  rMaxBnds.width += this._iborderThickness;
  rMaxBnds.height += this._iborderThickness;
  rMaxBase.setFrame(rMaxBnds);

  t1.x = (float)rFrm.getCenterX() - t1.width / 2;
  t1.y = (float)rFrm.getCenterY() - t1.height / 2;
  Point2D.Double txtOrigin = new Point2D.Double(ins,ins);

  if(rIn != null)
  {
   switch(_iHorAlign)
   {
    case 1:
     txtOrigin.x += (t1.width - rIn.getWidth()) / 2;
    break;

    case 3:
     txtOrigin.x += (t1.width - rIn.getWidth());
    break;
   }
   
   switch(_iVerAlign)
   {
    case 1:
     txtOrigin.y += (t1.height - rIn.getHeight()) / 2;
    break;

    case 5:
     txtOrigin.y += (t1.height - rIn.getHeight());
    break;
   }
  }

  _vCtPts = this.computeConnectionPoints(rFrm, this._iborderShape);
  _vResizePts = computeResizePoints(t1);
  _vActiveCtrlPts = _vCtPts;
  
  Rectangle2D.Float []rgBnds = computeResourceGroupInfo(dc, rFrm, t1, this._iResGrpLeftAlign, this._iResGrpRightAlign, this._iResGrpBottomAlign);

  //Extends the maximum bounds by the space all resource groups could use
  if(rgBnds[1] != null)
  {
   float fExtra;
   rTmp.setFrame(rMaxBase);
   if(rgBnds[1].x < rFrm.x)
   {
    fExtra = rFrm.x - rgBnds[1].x;
    rTmp.x -= fExtra;
    rTmp.width += fExtra;
   }
   if(rgBnds[1].x + rgBnds[1].width > rFrm.x + rFrm.width)
   {
    fExtra = (rgBnds[1].x + rgBnds[1].width) - (rFrm.x + rFrm.width);
    rTmp.width += fExtra;
   }
   if(rgBnds[1].y + rgBnds[1].height > rFrm.y + rFrm.height)
   {
    fExtra = (rgBnds[1].y + rgBnds[1].height) - (rFrm.y + rFrm.height);
    rTmp.height += fExtra + 4;
   }
   Rectangle2D.union(rMaxBnds, rTmp, rMaxBnds);
  }

  Shape t5;
  switch(this._iborderShape)
  {
   case 2: //Rounded Rectangle
    t5 = new RoundRectangle2D.Float(rFrm.x,rFrm.y,rFrm.width,rFrm.height,_fRoundedArcSize, _fRoundedArcSize);
   break;

   case 3: //Circle 
    t5 = new Ellipse2D.Float(rFrm.x,rFrm.y,rFrm.width,rFrm.height);
   break;

   default:
    t5 = new Rectangle2D.Float(rFrm.x,rFrm.y,rFrm.width,rFrm.height);
   break;
  }

  Rectangle rBigNodeBtn = null;
  if(n.isBigNode())
  {
   ImageIcon eI;
   if(this.isExpanded())
    eI = _shrinkIcon;
   else
    eI = _expandIcon;
   if(eI != null)
   {
    rBigNodeBtn = new Rectangle((int)(rFrm.x + rFrm.width - 2),
                                (int)(rFrm.y + rFrm.height / 2 - eI.getIconHeight() / 2),
                                eI.getIconWidth(),
                                eI.getIconHeight());
    rTmp.setFrame(rMaxBase);
    rTmp.width += rBigNodeBtn.width -2;
    Rectangle2D.union(rMaxBnds, rTmp, rMaxBnds);
   }
  }

  Rectangle rShortcutBtn = null;
  if(n.hasShortCut() && _shortcutIcon != null)
  {
   rShortcutBtn = new Rectangle((int)(rFrm.x + rFrm.width - _shortcutIcon.getIconWidth() / 2),
                                (int)(rFrm.y + rFrm.height - _shortcutIcon.getIconHeight() / 2),
                                _shortcutIcon.getIconWidth(),
                                _shortcutIcon.getIconHeight());
   if(rgBnds[0] != null && rShortcutBtn.x <= rgBnds[0].x + rgBnds[0].width)
   {
    rShortcutBtn.x += (rgBnds[0].x + rgBnds[0].width - rShortcutBtn.x + 1);
   }
   rTmp.setFrame(rMaxBase);
   rTmp.width += 1.f * rShortcutBtn.width / 2.f;
   rTmp.height += 1.f * rShortcutBtn.height / 2.f;
   Rectangle2D.union(rMaxBnds, rTmp, rMaxBnds);
  }

 /*
  * Rectangle which a complete enclosure of everything that this graphical node
  * represents
  */
  Rectangle2D.Float r = new Rectangle2D.Float();
  r.setFrame(rFrm);

 /*
  * Area for the shadow of the node.
  */
  Area aShadow = new Area(t5);
  
  if(rRepaint.width <= 0)
  {
   rRepaint.setFrame(r);
  } else
  {
   Rectangle2D.union(rRepaint, r, rRepaint);
  }
  if(rBigNodeBtn != null)
  {
   Rectangle2D.union(rRepaint, rBigNodeBtn, rRepaint);
   Rectangle2D.union(r, rBigNodeBtn, r);
  }
  if(rShortcutBtn != null)
  {
   Rectangle2D.union(rRepaint, rShortcutBtn, rRepaint);
   Rectangle2D.union(r, rShortcutBtn, r);
  }
  if(rgBnds[0] != null)
  {
   Rectangle2D.union(rRepaint, rgBnds[0], rRepaint);
   Rectangle2D.union(r, rgBnds[0], r);
  }

  AffineTransform at = new AffineTransform();
  at.translate(4.,4.);  
  aShadow.transform(at);
  aShadow.subtract(new Area(t5));
  if(this._bHasShadow)
  {
   Rectangle2D.union(r, aShadow.getBounds2D(), r);
   rTmp.setFrame(rMaxBase);
   rTmp.width += 4;
   rTmp.height += 4;
   Rectangle2D.union(rMaxBnds, rTmp, rMaxBnds);
  }

  //The selection area is a margin around the shape (and shadow), kept
  //centred on the original bounds.
  Area aBnds = new Area(t5);
  if(this._bHasShadow)  
   aBnds.add(aShadow);

  Rectangle2D rB2D = aBnds.getBounds2D();
  at = new AffineTransform();
  double dBorder = 6.5 + _iborderThickness;
  at.scale((rB2D.getWidth() + dBorder) / rB2D.getWidth(),
           (rB2D.getHeight() + dBorder) / rB2D.getHeight());
  aBnds.transform(at);
  Rectangle2D rScaled = aBnds.getBounds2D();
  at = new AffineTransform();
  at.translate(rB2D.getCenterX()-rScaled.getCenterX(), rB2D.getCenterY()-rScaled.getCenterY());
  aBnds.transform(at);
  aBnds.subtract(new Area(t5));
  if(this._bHasShadow)
  {
   aBnds.subtract(aShadow);
  }

  BufferedImage biBg = null;

  //Pre-renders the background image clipped to the node's shape
  if(null != this._ebkImage && _dOSVer < 10.4)
  {
   Image img = null;
   if(null != _ebkImage)
   {
    if(_ebkImage instanceof ExtImageIcon)
     img = ((ExtImageIcon)_ebkImage).getImage();
    else if(_ebkImage instanceof ExtIcon)
     img = ((ExtIcon)_ebkImage).getImage();
   }
   biBg = new BufferedImage( t5.getBounds().width,
                             t5.getBounds().height,
							 BufferedImage.TYPE_INT_ARGB);
   Graphics2D gBg = biBg.createGraphics();
   gBg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
   gBg.translate(-t5.getBounds().x, -t5.getBounds().y);
   gBg.setClip(t5);
   updateImageLater lateOut = null;
   if(dc.imgObserver instanceof CMapComponent)
    lateOut = new updateImageLater((CMapComponent)dc.imgObserver);
   if( CoreGraphicsUtils.
    drawImage(gBg,
			  (int)(rFrm.x),
              (int)(rFrm.y),
			  (int)(rFrm.width),
              (int)(rFrm.height),
              img,
              _ebkImage.getIconWidth(),
			  _ebkImage.getIconHeight(),
			  _iBitmapDM,
			  1,
			  1,
			  lateOut) && lateOut != null)
   {
    lateOut._cmc = null;
   }
   gBg.dispose();
  }
  _CalcWidth = (int)(r.width + 0.5) ;
  _CalcHeight = (int)(r.height + 0.5);
  
  this._r = r;
  this._rFrm = rFrm;
  this._rIn = t1;
  this._aShadow = aShadow;
  this._aSelection = aBnds;
  this._rBigNodeESBtn = rBigNodeBtn;
  this._rShortcutBtn = rShortcutBtn;
  this._boundShape = t5;
  this._bi = biBg;
  this._ptTxtOrigin = txtOrigin;
  this._rMaxBnds = rMaxBnds;
  this._rBigNodeBnds = t4;
  this._rgBnds = rgBnds[0];

  Hashtable trans = (Hashtable)getTrans(dc);
  if(trans == null)
  {
   trans = new Hashtable(11);
   putTrans(dc, trans);
  }
  trans.clear();
    
  trans.put(GraphicalNode.BOUNDING_RECT, this._r);
  trans.put(GraphicalNode.BOUNDING_FRAME, this._rFrm);
  trans.put(GraphicalNode.INNER_RECT, this._rIn);
  if(this._aShadow != null)
   trans.put(GraphicalNode.SHADOW_AREA, this._aShadow);
  trans.put(GraphicalNode.SELECTION_AREA, this._aSelection);
  if(this._rBigNodeESBtn != null)
   trans.put(GraphicalNode.BIG_NODE_BTN_BNDS, this._rBigNodeESBtn);
  if(this._rShortcutBtn != null)
   trans.put(GraphicalNode.SHORTCUT_BTN_BNDS, this._rShortcutBtn);
  trans.put(GraphicalNode.BOUNDING_SHAPE, this._boundShape);
  if(this._bi != null)
   trans.put(GraphicalNode.IMAGE, this._bi);
  trans.put(GraphicalNode.TEXT_IMAGE_ORIGIN, this._ptTxtOrigin);
  trans.put(GraphicalNode.MAX_BOUNDING_RECT, this._rMaxBnds);
  if(this._rBigNodeBnds != null)
   trans.put(GraphicalNode.BIG_NODE_BOUNDS, this._rBigNodeBnds);
  if(this._rgBnds != null)
   trans.put(GraphicalNode.RG_BOUNDING_RECT, this._rgBnds);

 /*
  * Parent BigNode
  */
  ObjectId optID = this.getGraphicalContainerId();
  if(!dc.bFirstPass && bRecomputeParent && n.getParentBigNodeRef() != null)
  {   
   try
   {
    GraphicalNode bn = null;
	if(optID != null)
     bn = (GraphicalNode)
		(n.getParentBigNodeRef().getGraphicalRepRef(optID));
	else
     bn = (GraphicalNode)
		(n.getParentBigNodeRef().getSelectedGraphicalRepRef());
    
    //Recomputing the parent BigNode also recomputes its other children.
    bn.computeGraphicalData(dc);
    Rectangle2D.Float rBig = bn.getRepaintBounds(dc);
    if(rBig != null)
     Rectangle2D.union(rRepaint, rBig, rRepaint);
   } catch(Exception itemNotFound)
   {
    System.out.println("Stacktrace from :GraphicalNode::computeGraphicalData");
    itemNotFound.printStackTrace();    
   }
  }
  rRepaint.x -= 40;
  rRepaint.y -= 40;
  rRepaint.width += 80;
  rRepaint.height += 80;
  this._rRepaint = rRepaint;
  trans.put(GraphicalNode.REPAINT_RECT, this._rRepaint  );
  this._bGraphicsComputed = true;

 /*
  * On the first pass the children's repaint bounds are grown to include
  * this node's repaint bounds.
  */
  if(dc.bFirstPass)
  { 
   GraphicalNode childG = null;
   Rectangle2D.Float r2D = null;
   Entity child = null;
   Enumeration e = this.getNodeRef().getNodeWithinBigNodeRefs();
   while(e.hasMoreElements())
   {
    try
    {
     child = (Entity)e.nextElement();
     childG = null;
     if(optID != null)
      childG = (GraphicalNode)child.getGraphicalRepRef(optID);
     else
      childG = (GraphicalNode)child.getSelectedGraphicalRepRef();
     if(childG != null)
     {
      if((r2D = childG.getRepaintBounds(dc))!= null)
      {
       if(_rRepaint != null)
       {
        Rectangle2D.union(r2D, _rRepaint, r2D);
       }
      }
     }
    }catch(Exception enumMyEnum)
	{
     System.out.println("Stacktrace from :GraphicalNode::ComputeGraphicalData");
     enumMyEnum.printStackTrace();
    }
   }
  }
  return trans;
 }
 
 public Rectangle2D.Float getInnerRect()
 {
  return this._rIn;
 }


 /*
  * Forces the undefining of all graphical elements related to this node.
  */
 public void clearComputedData(DrawingContext dc)
 {
  Vector v = new Vector(11);
  Enumeration e2 = this.getNodeRef().getResourceGroupRefs();
  while(e2.hasMoreElements())
   v.add(e2.nextElement());
  e2 = this.getNodeRef().getTransientResourceGroupRefs();
  while(e2.hasMoreElements())
   v.add(e2.nextElement());
  e2 = v.elements();

  if(e2.hasMoreElements())
  {
   ResourceGroup rg = null;
   GraphicalResourceGroup grg = null;
   ObjectId optionalOId = this.getGraphicalContainerId();
   while(e2.hasMoreElements())
   {
    try
    {
     rg = (ResourceGroup)e2.nextElement();
     grg = null;
     if(null != optionalOId)
      grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(optionalOId);
     else
      grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
     grg.clearComputedData(dc);
    }catch(Exception casting)
    {
     System.out.println("stack trace in GraphicalNode::clearComputedData");
     casting.printStackTrace();
    }
   }
  }
  super.clearComputedData(dc);
 }

 public void moveBy(DrawingContext dc, int x, int y)
 {
  Hashtable t = (Hashtable)getTrans(dc);

  this._x += x;
  this._y += y;
  setModified();
 /*
  * Without computed data everything is computed again, otherwise the
  * computed shapes are moved along.
  */
  if(t == null)
  {
   this.computeGraphicalData(dc);
  } else
  {
    this._rRepaint.x += x;
    this._rRepaint.y += y;
	this._r.x += x;
    this._r.y += y;

	this._rFrm.x += x;
    this._rFrm.y += y;

    this._rMaxBnds.x += x;
    this._rMaxBnds.y += y;

	if(null != this._rgBnds)
	{
     this._rgBnds.x += x;
     this._rgBnds.y += y;
	}

    this._rIn.x += x;
    this._rIn.y += y;

    if ( _boundShape instanceof Ellipse2D.Float  )
    {
     Ellipse2D.Float theShape = (Ellipse2D.Float)_boundShape;
     theShape.x += x;
     theShape.y += y;
    } else if ( _boundShape instanceof RoundRectangle2D.Float )
    {
     RoundRectangle2D.Float theShape = (RoundRectangle2D.Float)_boundShape;
     theShape.x += x;
     theShape.y += y;
    } else if ( _boundShape instanceof Rectangle2D.Float )
    {
     Rectangle2D.Float theShape = (Rectangle2D.Float)_boundShape ;
     theShape.x += x;
     theShape.y += y;
    }

    if(null != this._vCtPts && !_vCtPts.isEmpty())
    {
     Enumeration myVector = _vCtPts.elements();
     Point p = null;
     while ( myVector.hasMoreElements() )
     {
      p = (Point)myVector.nextElement();
      p.x += x;
      p.y += y;
     }
    }

    if(null != this._vResizePts && !_vResizePts.isEmpty())
    {
     Enumeration myVector = _vResizePts.elements();
     Point p = null;
     while ( myVector.hasMoreElements() )
     {
      p = (Point)myVector.nextElement();
      p.x += x;
      p.y += y;
     }
    }

    if(_rBigNodeESBtn != null)
    {
     _rBigNodeESBtn.x += x;
     _rBigNodeESBtn.y += y;
    }

    if(_aShadow != null)
    {
     AffineTransform transTmp = new AffineTransform();
     transTmp.translate(x,y);
     _aShadow.transform(transTmp);
    }

    if(_aSelection != null)
    {
     AffineTransform transTmp = new AffineTransform();
     transTmp.translate(x,y);
     _aSelection.transform(transTmp);
    }

    if(_rShortcutBtn != null)
    {
     _rShortcutBtn.x += x;
     _rShortcutBtn.y += y;
    }

    Vector v = new Vector(11);
    Enumeration e = this.getNodeRef().getResourceGroupRefs();
    while(e.hasMoreElements())
     v.add(e.nextElement());
    e = this.getNodeRef().getTransientResourceGroupRefs();
    while(e.hasMoreElements())
     v.add(e.nextElement());
    e = v.elements();

    if(e.hasMoreElements())
    {
     ResourceGroup rg = null;
     GraphicalResourceGroup grg = null;
     ObjectId optionalOId = this.getGraphicalContainerId();
     while(e.hasMoreElements())
     {
      try
      {
	   rg = (ResourceGroup)e.nextElement();
       grg = null;
       if(null != optionalOId)
        grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(optionalOId);
       else
        grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
       if(grg != null)
        grg.moveBy(dc,x, y);
      }catch(Exception casting)
      {
       casting.printStackTrace();
      }
     }
    }
   }
 }


/*
 * Computes the bounds of the visible nodes within this BigNode. The combined
 * repaint bounds of those nodes are written to repaintBnds and the combined
 * possible bounds of all of them to maxBnds.
 */
 public Rectangle2D.Float computeChildBounds(DrawingContext dc, Rectangle2D repaintBnds, Rectangle2D maxBnds)
 {
  Rectangle2D.Float r1 = null;
  Rectangle2D.Float tempRect = null;
  Rectangle2D.Float myRepaintRect = null;
  Rectangle2D.Float myMaxBnds = null;

  ObjectId optionalOId = this.getGraphicalContainerId();

  Enumeration eChildren = this.getNodeRef().getNodeWithinBigNodeRefs();
  Entity child = null;
  GraphicalNode gn2 = null;
  while(eChildren.hasMoreElements())
  {
   try
   {
	child = (Entity)eChildren.nextElement();
    gn2 = null;
    if(optionalOId != null)
     gn2 = (GraphicalNode)child.getGraphicalRepRef(optionalOId);
    else
     gn2 = (GraphicalNode)child.getSelectedGraphicalRepRef();
    if(!dc.bFirstPass)
    {
	 //The child must not recompute this node in turn.
	 gn2.setRecomputeParent(false);
     gn2.computeGraphicalData(dc);
	 gn2.setRecomputeParent(true);
	}
    Rectangle2D rPrntBnd = null;
    if((rPrntBnd = gn2.getAllPossibleBounds2D(dc)) != null)
    {
     if(myMaxBnds == null)
     {
	  myMaxBnds = new Rectangle2D.Float();
      myMaxBnds.setFrame(rPrntBnd);
     } else
     {
      Rectangle2D.union(myMaxBnds, rPrntBnd, myMaxBnds);
     }
    }

    if((tempRect = gn2.getBounds2D(dc)) != null &&
    	gn2.isVisible())
    {
     if(r1 == null)
     {
      r1 = new Rectangle2D.Float();
      r1.setFrame(tempRect);
     } else
     {
      Rectangle2D.union(r1, tempRect, r1);
     }

     if((tempRect = gn2.getRepaintBounds(dc)) != null)
     {
      if(myRepaintRect == null)
      {
       myRepaintRect = new Rectangle2D.Float();
       myRepaintRect.setFrame(tempRect);
      } else
      {
       Rectangle2D.union(myRepaintRect, tempRect, myRepaintRect);
      }
     }
    }
   } catch(Exception itemNotFound)
   {
    System.out.println("Stacktrace from :GraphicalNode::ComputeChildBounds");
    itemNotFound.printStackTrace();
   }
  }

  //Fill Repainting Bounds Rectangle
  if(myRepaintRect != null)
  {
   repaintBnds.setFrame(myRepaintRect);
  } 
  //Fill Potential Rectangle
  if(myMaxBnds != null)
  {
   maxBnds.setFrame(myMaxBnds);
  }
  return r1;
 }

/*
 * Lays out the resource groups of this node on its left, right and bottom.
 * Returns the combined bounds of the visible resource groups in [0] and of all
 * resource groups in [1]; each is null when there are none.
 */
 public Rectangle2D.Float []computeResourceGroupInfo(DrawingContext dc,
                                                     Rectangle2D.Float nodeBounds,
                                                     Rectangle2D.Float textBnds,
													 int iPlacementLeft,
													 int iPlacementRight,
													 int iPlacementBottom)
 {
   Rectangle2D.Float[] toReturn = new Rectangle2D.Float[2];

   //[0] = visible resource groups, [1] = all resource groups
   Rectangle2D.Float []rV = new Rectangle2D.Float[2]; //left vertical
   rV[0] = new Rectangle2D.Float();
   rV[1] = new Rectangle2D.Float();

   Rectangle2D.Float []rVRight = new Rectangle2D.Float[2]; //right vertical
   rVRight[0] = new Rectangle2D.Float();
   rVRight[1] = new Rectangle2D.Float();

   Rectangle2D.Float []rHBot = new Rectangle2D.Float[2];  //horizontal Bottom 
   rHBot[0] = new Rectangle2D.Float();
   rHBot[1] = new Rectangle2D.Float();
   
   int iNumRG2 = 0;
   int iNumRG3 = 0;
   int iNumRGBot = 0;
   
   int iNumRG2All = 0;
   int iNumRG3All = 0;
   int iNumRGBotAll = 0;
   
   Vector v = new Vector(11);
   Enumeration e = this.getNodeRef().getResourceGroupRefs();
   while(e.hasMoreElements())
    v.add(e.nextElement());
   e = this.getNodeRef().getTransientResourceGroupRefs();
   while(e.hasMoreElements())
    v.add(e.nextElement());
   e = v.elements();   
   
   if(e.hasMoreElements())
   {
    ObjectId optionalOId = this.getGraphicalContainerId();
    //Visible resource groups, ordered by icon name
    Vector tempV = new Vector(11);
    Rectangle2D.Float tempRectMax = new Rectangle2D.Float();
    Rectangle2D.Float tempRect = new Rectangle2D.Float();
    ResourceGroup rg = null;
    GraphicalResourceGroup grg = null;
    boolean bVisn;
    Integer iPlace;
    while(e.hasMoreElements())
    {
     try
     {
      rg = (ResourceGroup)e.nextElement();
      grg = null;
      if(null != optionalOId)
       grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(optionalOId);
      else
       grg = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
      bVisn = grg.isVisible();
      grg.computeGraphicalData(dc);
      tempRect.setFrame(grg.getAllPossibleBounds2D(dc));
      if(bVisn)
      {
       tempRectMax.setFrame(grg.getPrintBounds2D(dc));

	   int iOrd = 0;
	   String sName = grg.getIconName();
	   MIMEType mType = grg.getMIMETypeRef();
       if(sName == null)
	   {
  	    if(mType != null)
         sName = mType.toString();
	    else
	     sName = "x-unknown/x-unknown";
       }

	   GraphicalResourceGroup g = null;
       for(iOrd = 0; iOrd < tempV.size(); iOrd++)
	   {
	    g = (GraphicalResourceGroup)tempV.elementAt(iOrd);

	    String sName2 = g.getIconName();
        MIMEType mType2 = g.getMIMETypeRef();

        if(sName2 == null)
        {
 	     if(mType2 != null)
          sName2 = mType2.toString();
	     else
	      sName2 = "x-unknown/x-unknown";
        }
        if(sName2.compareTo(sName) > 0)
	     break;
	   }
       tempV.insertElementAt(grg,iOrd);
      }

      //Placement 2 is left, 3 is right, anything else is bottom
      iPlace = (Integer)dc.get("nlk.base.graphicalresourcegroup.placement",
                               grg.getStyleSheet());
      if(iPlace == null || (iPlace.intValue() != 5 && iPlace.intValue() != 3 && iPlace.intValue() != 2))
       iPlace = Integer.valueOf(5);
      switch (iPlace.intValue())
      {
	   case 2: //Left
		if(bVisn)
		{
		 if (rV[0].width < tempRectMax.width)
		  rV[0].width = tempRectMax.width;
		 if (rV[0].height < tempRectMax.height)
		  rV[0].height = tempRectMax.height;
		 iNumRG2++;
		}
		if (rV[1].width < tempRect.width)
	     rV[1].width = tempRect.width;
		if (rV[1].height < tempRect.height)
		 rV[1].height = tempRect.height;
		iNumRG2All++;
	   break;
	   
	   case 3: //Right
		if(bVisn)
		{
		 if (rVRight[0].width < tempRectMax.width)
		  rVRight[0].width = tempRectMax.width;
		 if (rVRight[0].height < tempRectMax.height)
		  rVRight[0].height = tempRectMax.height;
		 iNumRG3++;
		}
		if (rVRight[1].width < tempRect.width)
		 rVRight[1].width = tempRect.width;
		if (rVRight[1].height < tempRect.height)
		 rVRight[1].height = tempRect.height;
		iNumRG3All++;
	   break;
		
       default: //Bottom
        if(bVisn)
        {
		 if (rHBot[0].width < tempRectMax.width)
		  rHBot[0].width = tempRectMax.width;
		 if (rHBot[0].height < tempRectMax.height)
		  rHBot[0].height = tempRectMax.height;
		 iNumRGBot++;
        }
		if (rHBot[1].width < tempRect.width)
		 rHBot[1].width = tempRect.width;	 
		if (rHBot[1].height < tempRect.height)
		 rHBot[1].height = tempRect.height;
		iNumRGBotAll++;
	   break;
      }
     }catch(Exception casting)
     {
      System.out.println("stack trace in GraphicalNode::ComputeResourceGroupInfo");
      casting.printStackTrace();
     }
	}

    //Stacked resource groups overlap by one pixel
    float fStackHeight = (rV[0].height - 1.f) * iNumRG2 + 1.f;
    float fStackHeightAll = (rV[1].height - 1.f) * iNumRG2All + 1.f;
    switch (iPlacementLeft)
    {
	 case RG_ALIGN_INNER_TOP:
	  rV[0].x = textBnds.x - rV[0].width;
	  rV[0].y = textBnds.y;
	  rV[1].x = textBnds.x - rV[1].width;
	  rV[1].y = textBnds.y;
	 break;
	 
	 case RG_ALIGN_INNER_CENTER:
	  rV[0].x = textBnds.x - rV[0].width;
	  rV[0].y = textBnds.y + (textBnds.height - fStackHeight) / 2.f;
	  rV[1].x = textBnds.x - rV[1].width;
	  rV[1].y = textBnds.y + (textBnds.height - fStackHeightAll) / 2.f;
	 break;
	 
	 case RG_ALIGN_INNER_BOTTOM:
	  rV[0].x = textBnds.x - rV[0].width;
	  rV[0].y = textBnds.y + textBnds.height - fStackHeight;
	  rV[1].x = textBnds.x - rV[1].width;
	  rV[1].y = textBnds.y + textBnds.height - fStackHeightAll;
	 break;
	 
	 case RG_ALIGN_OUTTER_TOP:
	  rV[0].x = nodeBounds.x - rV[0].width;
	  rV[0].y = nodeBounds.y;
	  rV[1].x = nodeBounds.x - rV[1].width;
	  rV[1].y = nodeBounds.y;
	 break;
	 
	 case RG_ALIGN_OUTTER_BOTTOM:
	  rV[0].x = nodeBounds.x - rV[0].width;
	  rV[0].y = nodeBounds.y + nodeBounds.height - fStackHeight;
	  rV[1].x = nodeBounds.x - rV[1].width;
	  rV[1].y = nodeBounds.y + nodeBounds.height - fStackHeightAll;
	 break;  

	 default:
	  rV[0].x = nodeBounds.x - rV[0].width;
	  rV[0].y = nodeBounds.y + (nodeBounds.height - fStackHeight) / 2.f;
	  rV[1].x = nodeBounds.x - rV[1].width;
	  rV[1].y = nodeBounds.y + (nodeBounds.height - fStackHeightAll) / 2.f;
	 break;
    }

    float fStackHeightRight = (rVRight[0].height - 1.f) * iNumRG3 + 1.f;
    float fStackHeightRightAll = (rVRight[1].height - 1.f) * iNumRG3All + 1.f;
    switch (iPlacementRight)
    {
	 case RG_ALIGN_INNER_TOP:
	  rVRight[0].x = textBnds.x + textBnds.width;
	  rVRight[0].y = textBnds.y;
	  rVRight[1].x = textBnds.x + textBnds.width;
	  rVRight[1].y = textBnds.y;
	 break;
	 
	 case RG_ALIGN_INNER_CENTER:
	  rVRight[0].x = textBnds.x + textBnds.width;
	  rVRight[0].y = textBnds.y + (textBnds.height - fStackHeightRight) / 2.f;
	  rVRight[1].x = textBnds.x + textBnds.width;
	  rVRight[1].y = textBnds.y + (textBnds.height - fStackHeightRightAll) / 2.f;
	 break;
	 
	 case RG_ALIGN_INNER_BOTTOM:
	  rVRight[0].x = textBnds.x + textBnds.width;
	  rVRight[0].y = textBnds.y + textBnds.height - fStackHeightRight;
	  rVRight[1].x = textBnds.x + textBnds.width;
	  rVRight[1].y = textBnds.y + textBnds.height - fStackHeightRightAll;
	 break;
	 
	 case RG_ALIGN_OUTTER_TOP:
	  rVRight[0].x = nodeBounds.x + nodeBounds.width;
	  rVRight[0].y = nodeBounds.y;
	  rVRight[1].x = nodeBounds.x + nodeBounds.width;
	  rVRight[1].y = nodeBounds.y;
	 break;

	 case RG_ALIGN_OUTTER_BOTTOM:
	  rVRight[0].x = nodeBounds.x + nodeBounds.width;
	  rVRight[0].y = nodeBounds.y + nodeBounds.height - fStackHeightRight;
	  rVRight[1].x = nodeBounds.x + nodeBounds.width;
	  rVRight[1].y = nodeBounds.y + nodeBounds.height - fStackHeightRightAll;
	 break;
	 
	 default:
	  rVRight[0].x = nodeBounds.x + nodeBounds.width;
	  rVRight[0].y = nodeBounds.y + (nodeBounds.height - fStackHeightRight) / 2.f;
	  rVRight[1].x = nodeBounds.x + nodeBounds.width;
	  rVRight[1].y = nodeBounds.y + (nodeBounds.height - fStackHeightRightAll) / 2.f;
	 break;
    }

    float fStackWidth = (rHBot[0].width - 1.f) * iNumRGBot + 1.f;
    float fStackWidthAll = (rHBot[1].width - 1.f) * iNumRGBotAll + 1.f;
    switch (iPlacementBottom)
    {
	 case RG_ALIGN_INNER_CENTER:
	  rHBot[0].x = textBnds.x + (textBnds.width - fStackWidth) / 2.f;
	  rHBot[0].y = textBnds.y + textBnds.height;
	  rHBot[1].x = textBnds.x + (textBnds.width - fStackWidthAll) / 2.f;
	  rHBot[1].y = textBnds.y + textBnds.height;
	  //Grows the node frame to make room for the resource groups
	  nodeBounds.height += 4;
	 break;
	 
	 case RG_ALIGN_INNER_RIGHT:
	  rHBot[0].x = textBnds.x + textBnds.width - fStackWidth;
	  rHBot[0].y = textBnds.y + textBnds.height;
	  rHBot[1].x = textBnds.x + textBnds.width - fStackWidthAll;
	  rHBot[1].y = textBnds.y + textBnds.height;
	  nodeBounds.height += 4;
	 break;
	 
	 case RG_ALIGN_INNER_LEFT:
	  rHBot[0].x = textBnds.x;
	  rHBot[0].y = textBnds.y + textBnds.height;
	  rHBot[1].x = textBnds.x;
	  rHBot[1].y = textBnds.y + textBnds.height;
	  nodeBounds.height += 4;
	 break;

	 case RG_ALIGN_OUTTER_RIGHT:
	  rHBot[0].x = nodeBounds.x + nodeBounds.width - fStackWidth;
	  rHBot[0].y = nodeBounds.y + nodeBounds.height;
	  rHBot[1].x = nodeBounds.x + nodeBounds.width - fStackWidthAll;
	  rHBot[1].y = nodeBounds.y + nodeBounds.height;
	 break;

	 case RG_ALIGN_OUTTER_LEFT:
	  rHBot[0].x = nodeBounds.x;
	  rHBot[0].y = nodeBounds.y + nodeBounds.height;
	  rHBot[1].x = nodeBounds.x;
	  rHBot[1].y = nodeBounds.y + nodeBounds.height;
	 break;

	 default:
	  rHBot[0].x = nodeBounds.x + (nodeBounds.width - fStackWidth) / 2.f;
	  rHBot[0].y = nodeBounds.y + nodeBounds.height;
	  rHBot[1].x = nodeBounds.x + (nodeBounds.width - fStackWidthAll) / 2.f;
	  rHBot[1].y = nodeBounds.y + nodeBounds.height;
	 break;
	}

    //Places the visible resource groups one after the other
    float fLeftY = rV[0].y;
    float fRightY = rVRight[0].y;
    float fBotX = rHBot[0].x;
    Enumeration eSorted = tempV.elements();
    while(eSorted.hasMoreElements())
    {
     grg = (GraphicalResourceGroup)eSorted.nextElement();
     iPlace = (Integer)dc.get("nlk.base.graphicalresourcegroup.placement",
                              grg.getStyleSheet());
     if(iPlace == null || (iPlace.intValue() != 5 && iPlace.intValue() != 3 && iPlace.intValue() != 2))
      iPlace = Integer.valueOf(5);
     switch(iPlace.intValue())
     {
	  case 2: //Left
	   tempRectMax.setFrame(rV[0].x, fLeftY, rV[0].width, rV[0].height);
	   grg.setBounds(dc, tempRectMax);
	   fLeftY += rV[0].height - 1;
	  break;

	  case 3: //Right
	   tempRectMax.setFrame(rVRight[0].x, fRightY, rVRight[0].width, rVRight[0].height);
	   grg.setBounds(dc, tempRectMax);
	   fRightY += rVRight[0].height - 1;
	  break;

	  default: //Bottom
	   tempRectMax.setFrame(fBotX, rHBot[0].y, rHBot[0].width, rHBot[0].height);
	   grg.setBounds(dc, tempRectMax);
	   fBotX += rHBot[0].width - 1;
	  break;
	 }
    }

	rV[0].height = fStackHeight;
	rVRight[0].height = fStackHeightRight;
	rHBot[0].width = fStackWidth;

	if(iNumRG2 > 0)
	{
	 if(toReturn[0] == null)
	  toReturn[0] = rV[0];
	 else
	  Rectangle2D.union(toReturn[0],rV[0],toReturn[0]);
	}
	if(iNumRG3 > 0)
	{
	 if(toReturn[0] == null)
	  toReturn[0] = rVRight[0];
	 else
	  Rectangle2D.union(toReturn[0],rVRight[0],toReturn[0]);   
	}
	if(iNumRGBot > 0)
	{
	 if(toReturn[0] == null)
	  toReturn[0] = rHBot[0];
	 else
	  Rectangle2D.union(toReturn[0],rHBot[0],toReturn[0]);
	}

	rV[1].height = fStackHeightAll;
	rVRight[1].height = fStackHeightRightAll;
	rHBot[1].width = fStackWidthAll;

	if(iNumRG2All > 0)
	{
	 if(toReturn[1] == null)
	  toReturn[1] = rV[1];
	 else
	  Rectangle2D.union(toReturn[1],rV[1],toReturn[1]);
	}
	if(iNumRG3All > 0)
	{
	 if(toReturn[1] == null)
	  toReturn[1] = rVRight[1];
	 else
	  Rectangle2D.union(toReturn[1],rVRight[1],toReturn[1]);
	}
	if(iNumRGBotAll > 0)
	{
	 if(toReturn[1] == null)
	  toReturn[1] = rHBot[1];
	 else
	  Rectangle2D.union(toReturn[1],rHBot[1],toReturn[1]);
	}
   }
   return toReturn;
 }

 public void drawEntity(DrawingContext dc)
 {
  if(!this._bGraphicsComputed)
   computeGraphicalData(dc);
  if(!isVisible())
   return;

  boolean bDrawNodeContents = dc.bDrawNodeContents;

  Shape s = this._boundShape;
  Rectangle rBounding = s.getBounds();
  if(bDrawNodeContents && ((rBounding.width * dc.dScaleFactor) <= 5 ||
                           (rBounding.height * dc.dScaleFactor) <= 5))
  {
   bDrawNodeContents = false;
  }
 /*
  * An expanded BigNode draws no text of its own.
 */
  if(getNodeRef().isBigNode() && isExpanded())
  {
   this._iDrawMode = 3;
  }

  // if I'm selected I want to be drawn with a fuzzy outline of my shape.
  String colorSelectionName = DrawingContext.findSelectionName(dc.htSelected, this);
  if(bDrawNodeContents && !dc.bDrawSimple && colorSelectionName != null)
  {
   Color c = DrawingContext.getSelectionColor(colorSelectionName,
                                              dc.htSelected);
   if(null != c && this._aSelection != null)
   {
    dc.graphics.setColor(c);
    dc.graphics.fill(this._aSelection);
    if(colorSelectionName != "__default.name__")
    {
     Font fD = new Font("Arial",
	  				    Font.PLAIN, 10);
     dc.graphics.setFont(fD);
     TextLayout t = new TextLayout(colorSelectionName,
                                   dc.graphics.getFont(),
	                               dc.graphics.getFontRenderContext());
     t.draw(dc.graphics,
	 (float)this._r.x+this._r.width+fSelBorder/2 + 2,
     (float)this._r.y);
    }
   }
  }
  
  if(bDrawNodeContents &&
   !dc.bDrawSimple &&
   this._bHasShadow &&
   (!this._shadowColor.isTransparent()) &&
   this._aShadow != null)
  {
   dc.graphics.setColor(this._shadowColor);
   dc.graphics.fill(this._aShadow);
  }
  
  AlphaComposite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getTransparencyLevel());
  dc.graphics.setComposite(alphaComp);


  if(null != _bkColor && !_bkColor.isTransparent())
  {
   drawBKColor(dc,
               this._bkColor,
               s);
  }

  boolean bDrawing = false;
  if(bDrawNodeContents && !dc.bDrawSimple && this._iBitmapDM != 1 && 
     this._iDrawMode == 1)
  {
   if(_dOSVer >= 10.4 && null != this._ebkImage)
   {
	Shape oldClip = dc.graphics.getClip();	
	Area bounds = new Area(this._boundShape);
	if(null != oldClip)
     bounds.intersect(new Area(oldClip));	
    dc.graphics.setClip(bounds);
	Image img = null;
    if(null != _ebkImage)
    {
     if(_ebkImage instanceof ExtImageIcon)
      img = ((ExtImageIcon)_ebkImage).getImage();
     else if(_ebkImage instanceof ExtIcon)
      img = ((ExtIcon)_ebkImage).getImage();
    }
    CoreGraphicsUtils.drawImage(dc.graphics,
                      (int)(_rFrm.x),
                      (int)(_rFrm.y),
                      (int)(_rFrm.width),
                      (int)(_rFrm.height),
                      img,
                      _ebkImage.getIconWidth(),
                      _ebkImage.getIconHeight(),
                      _iBitmapDM,
                      1,
                      1,
					  null);
    dc.graphics.setClip(oldClip);				 
   } else if(this._bi != null)
   {
    dc.graphics.drawImage(this._bi,
	                (int)(_rFrm.x),
                    (int)(_rFrm.y),
					null);
   }
   bDrawing = true;
  }

  // Draw the text
  if(this._iDrawMode != 3)
  {
   int iX = (int)(this._rIn.x+this._ptTxtOrigin.x+0.5);
   int iY = (int)(this._rIn.y+this._ptTxtOrigin.y+0.5);

   dc.graphics.translate(iX,iY);
   if(bDrawNodeContents &&
      !dc.bDrawSimple)
   {	   
	if (_tdh != null)	
     _tdh.draw( dc.graphics );	
   } else
   {
    dc.graphics.setColor(Color.gray);
    dc.graphics.fill(_tdh.getBounds2D());
   }
   dc.graphics.translate(-iX,-iY);
  }

  if(bDrawNodeContents &&
   	 !dc.bDrawSimple &&
     this._iBitmapDM != 1 &&
     this._iDrawMode == 2)
  {
   if(_dOSVer >= 10.4 && null != this._ebkImage)
   {
	Shape oldClip = dc.graphics.getClip();	
	Area bounds = new Area(this._boundShape);
	if(null != oldClip)
     bounds.intersect(new Area(oldClip));
	Image img = null;
    if(null != _ebkImage)
    {
     if(_ebkImage instanceof ExtImageIcon)
      img = ((ExtImageIcon)_ebkImage).getImage();
     else if(_ebkImage instanceof ExtIcon)
      img = ((ExtIcon)_ebkImage).getImage();
    }
    CoreGraphicsUtils.drawImage(dc.graphics,
                      (int)(_rFrm.x),
                      (int)(_rFrm.y),
                      (int)(_rFrm.width),
                      (int)(_rFrm.height),
                      img,
                      _ebkImage.getIconWidth(),
                      _ebkImage.getIconHeight(),
                      _iBitmapDM,
                      1,
                      1,
					  null);
    dc.graphics.setClip(oldClip);					  
   } else if(this._bi != null)
   {
    dc.graphics.drawImage(this._bi,
	                (int)(_rFrm.x),
                    (int)(_rFrm.y),
					null);
   }
   bDrawing = true;
  }

  if(this._iborderType != 1 && !this._bdColor.isTransparent())
  {
   drawBorder(dc,
			  this._iborderThickness,
			  this._iborderType,
			  s,
			  this._bdColor);
  }
 /*
  * Draw the BigNode buttons if necessary
  */
  if(bDrawNodeContents && !dc.bDrawSimple)
  {
   if(_rBigNodeESBtn != null)
   {
    ImageIcon eI = null;
    if(isExpanded())
     eI = _shrinkIcon;
    else
     eI = _expandIcon;
    if(eI != null )
     dc.graphics.drawImage(eI.getImage(), _rBigNodeESBtn.x,_rBigNodeESBtn.y, null);
   }
/*
  * Draw the short cut button if necessary
  */  
   if(_rShortcutBtn != null && _shortcutIcon != null)
   {
    dc.graphics.drawImage(_shortcutIcon.getImage(), _rShortcutBtn.x,_rShortcutBtn.y, null);
   }
  }

 if( bDrawNodeContents && !dc.bDrawSimple)
 {
  int iX = (int)(this._rIn.x+this._ptTxtOrigin.x+0.5);
  int iY = (int)(this._rIn.y+this._ptTxtOrigin.y+0.5);   
  dc.graphics.translate(iX,iY);
  if (_tdh != null)
   _tdh.drawCursor( dc.graphics );
  dc.graphics.translate(-iX,-iY);	
 }

/*
 * Draw the resource groups; the one under the rollover focus is drawn last.
 */
  if(!dc.bDrawSimple)
  {
   GraphicalResourceGroup gr = null;
   Vector v = new Vector(11);
   Enumeration e = this.getNodeRef().getResourceGroupRefs();
   while(e.hasMoreElements())
    v.add(e.nextElement());
   e = this.getNodeRef().getTransientResourceGroupRefs();
   while(e.hasMoreElements())
    v.add(e.nextElement());
   e = v.elements();

   ResourceGroup rg = null;
   ObjectId optionalOId = this.getGraphicalContainerId();
   GraphicalResourceGroup recordedCollision = null;
   while(e.hasMoreElements())
   {
    try
    {
     rg = (ResourceGroup)e.nextElement();
     gr = null;
     if(null != optionalOId)
      gr = (GraphicalResourceGroup)rg.getGraphicalRepRef(optionalOId);
     else
      gr = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
     if(gr == dc.geRolloverFocus)
	  recordedCollision = gr;
     else
      gr.drawEntity(dc);
    }catch(Exception casting)
    {
     System.out.println("stack trace in GraphicalConceptMap::drawEntity");
     casting.printStackTrace();
    }
   }
   if(recordedCollision != null)
    recordedCollision.drawEntity(dc);
  }
  alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F);
  dc.graphics.setComposite(alphaComp);
 }

 /**
  * When bigNodes are nested, that is one big node has another big node in it,
  * the node may be hidden by any of its collapsed parent BigNodes. This method
  * ascends the tree to find the outermost collapsed BigNode containing the
  * specified node.
  *
  * @param g The GraphicalNode whose collapsed parent BigNode is wanted.
  * @return    The outermost collapsed GraphicalNode containing the
  * specified GraphicalNode, or null if there is none.
  */
 public static GraphicalNode getRootCollapsedBigNode(GraphicalNode g)
 {
  GraphicalNode tmpG = null;
  try
  {
   if(g == null)
    return null;
   Node n = g.getNodeRef();
   n = n.getParentBigNodeRef();
   if(n == null)
    return null;
   ObjectId optID = g.getGraphicalContainerId();
   if(optID != null)
    tmpG = (GraphicalNode)n.getGraphicalRepRef(optID);
   else
    tmpG = (GraphicalNode)n.getSelectedGraphicalRepRef();
   g = getRootCollapsedBigNode(tmpG);
   if(g != null)
    return g;
   if(tmpG.isExpanded())
    return null;
   return tmpG;
  }catch(ItemNotFoundXcp infx)
  {
   System.err.println("Missing graphical representation of a BigNode.");
   infx.printStackTrace();
  }
  return null;
 }

 /**
  * When bigNodes are nested, that is one big node has another big node in it,
  * then the root BigNode may really be any of the many parents of a particular
  * bigNode. This method ascends the tree to find the outermost BigNode in the
  * Node parent tree.
  *
  * @param g The GraphicalNode whose outermost parent BigNode is wanted.
  * @return    The outermost GraphicalNode that is the parent of the
  * specified GraphicalNode, or null if there is none.
  */
 public static GraphicalNode getRootBigNode(GraphicalNode g)
 {
  if(g == null)
   return null;
  if(g.getNodeRef().getParentBigNodeRef() == null)
   return null;
  GraphicalNode tmpG = null;
  try
  {
   ObjectId optID = g.getGraphicalContainerId();
   if(optID != null)
    tmpG = (GraphicalNode)
		(g.getNodeRef().getParentBigNodeRef().
		getGraphicalRepRef(optID));
   else
    tmpG = (GraphicalNode)g.getNodeRef().
		  getParentBigNodeRef().getSelectedGraphicalRepRef();
   g = getRootBigNode(tmpG);
   if(g != null)
    return g;
   return tmpG;
  }catch(ItemNotFoundXcp infx)
  {
   System.err.println("Missing graphical representation of a BigNode.");
   infx.printStackTrace();
  }
  return null;
 }

 protected static float fSelBorder = 10.0F;

 public static final String WHITE_SPACE = " ";
 public static final char EOLN = '\n';
 public static final char SOFT_EOLN = '\u000b';
 public static final String TAB = "    ";
 
 protected void drawBKColor(DrawingContext dc, ExtColor c, Shape toFill)
 {
  dc.graphics.setColor(c);
  dc.graphics.fill(toFill);
 }

 protected void drawBorder(DrawingContext dc, int size, int type, Shape s, ExtColor c)
 {
  if(c != null && !c.isTransparent())
  {
   dc.graphics.setColor(c);
   CoreGraphicsUtils.drawShape(dc.graphics,s,size,type);
  }
 }
 
 public void drawResizeNobs(DrawingContext dc)
 {
  double dInverse = 1.;
 //fairly small unless they are zooming down
  if(dc.dScaleFactor < 1.)
   dInverse /= dc.dScaleFactor;		
  int iSize = (int)(5. * dInverse);

  Point p = null;
  if(_vResizePts == null)
  {
   CoreGraphicsUtils.drawNub(dc.graphics, iSize, _x, _y);
   return;
  }
  p = ((Point)_vResizePts.elementAt(4));

  if(p == null)
  {
   CoreGraphicsUtils.drawNub(dc.graphics, iSize, _x, _y);
   return;
  }
  
  Rectangle r = new Rectangle(p.x - 5, p.y - 5, 9, 9);
  dc.graphics.setColor(Color.white);
  dc.graphics.fill(r);
  dc.graphics.setColor(Color.BLACK);
  dc.graphics.draw(r);

  dc.graphics.translate(r.x,r.y);
  int[] x = new int[3];
  int[] y = new int[3];
  x[0] = 2;  y[0] = 5;
  x[1] = 2;  y[1] = 2;
  x[2] = 5;  y[2] = 2;
  dc.graphics.drawPolyline(x, y, 3);

  x[0] = 7;  y[0] = 4;
  x[1] = 7;  y[1] = 7;
  x[2] = 4;  y[2] = 7;
  dc.graphics.drawPolyline(x, y, 3);

  dc.graphics.drawLine(3,3,6,6);
  dc.graphics.translate(-r.x,-r.y);  
  
  _vActiveCtrlPts = _vResizePts;

 }

 public void drawCtrlPoints(DrawingContext dc)
 {
  double dInverse = 1.;
  //fairly small unless they are zooming down
  if(dc.dScaleFactor < 1.)
   dInverse /= dc.dScaleFactor;		
  int iSize = (int)(4. * dInverse);
  int iHalfSize = (int)(iSize / 2. + 0.5);

  if(_vCtPts == null)
   return;
   
   Point p;
   for(int i = 1; i < _vCtPts.size(); i++)
    {
     p = (Point)(_vCtPts.elementAt(i));
     dc.graphics.setColor(Color.white);
     dc.graphics.fillOval(p.x - iHalfSize,
                        p.y - iHalfSize,
                        iSize,
                        iSize);

	 dc.graphics.setColor(Color.black);
	 dc.graphics.drawOval(p.x - iHalfSize,
                        p.y - iHalfSize,
                        iSize,
                        iSize);
    }
	_vActiveCtrlPts = _vCtPts;
 }

 public boolean isVisible()
 {
  return (null == getRootCollapsedBigNode(this)) && super.isVisible();
 }

 public Rectangle getBigNodeBounds(DrawingContext dc)
 {
  if(_rBigNodeBnds == null)
   return null;
  return new Rectangle(_rBigNodeBnds.getBounds());
 }

 public Rectangle getBounds(DrawingContext dc)
 {
  if(!this._bGraphicsComputed)
   computeGraphicalData(dc);
  if(this._rFrm == null)
   return null;
  Rectangle rTo = new Rectangle();
  rTo.setFrame(_rFrm);
  return rTo;
 }

 public Shape getShape(DrawingContext dc)
 {
  if(_boundShape == null)
  {
   return new Rectangle(_x, _y, 0, 0);
  }
  return _boundShape;
 }

 public Rectangle2D.Float getBounds2D(DrawingContext dc)
 {
  Rectangle2D.Float r = new Rectangle2D.Float();
  r.setFrame(_rFrm);
  return r;
 }

 public Rectangle2D.Float getRepaintBounds(DrawingContext dc)
 {
  if(!isVisible())
   return null;
  return _rRepaint;
 }

 public Rectangle2D getPrintBounds2D(DrawingContext dc)
 {
  if(!isVisible())
   return null;
  return _r;
 }

 public Rectangle2D getAllPossibleBounds2D(DrawingContext dc)
 {
  return _rMaxBnds;
 }

 public int isPtSelectingCtrlPoint( DrawingContext dc, int iX, int iY )
 {
  if(!isVisible())
   return -1;

  int iTolerance = 4;
  if(dc.dScaleFactor < 1)
   iTolerance = (int)(iTolerance / dc.dScaleFactor);

  if(_vActiveCtrlPts == null)
  {
   return -1;
  }
  Point pWorkingPoint;
  for(int i = 0; i < _vActiveCtrlPts.size(); i++)
  {
   pWorkingPoint = (Point)(_vActiveCtrlPts.elementAt(i));
   if ( Math.abs(pWorkingPoint.x - iX) < iTolerance &&
        Math.abs(pWorkingPoint.y - iY) < iTolerance )
   {
    return i;
   }
  }
  return -1;
 }

 public Point getConnectionPoint(DrawingContext dc, int iPoint)
 {
  if(_vCtPts != null && _vCtPts.size() > iPoint)
   return (Point)((Point)(_vCtPts.elementAt(iPoint))).clone();
  else
   return new Point(_x,_y);
 }

 public Enumeration getConnectionPoints(DrawingContext dc)
 {
  if(_vCtPts != null &&
     _vCtPts.size() > 0)
  {
   return _vCtPts.elements();
  } else
   return new EmptyEnumeration();
 }

 /*
  * Only the bottom right resize point is in use; the others are moved far
  * off the node.
  */
 public Vector computeResizePoints(Rectangle2D.Float rFrame)
 {
  Vector v = new Vector(9);

  //Center Center
  Rectangle2D.Float r = new Rectangle2D.Float();
  r.setFrame(rFrame);
  r.x -= 5;
  r.y -= 4;
  r.width += 9;
  r.height += 8;
  double dX = r.getCenterX();
  double dY = r.getCenterY();

  double dXOff = r.width / 2.0;
  double dYOff = r.height / 2.0;

  Point p = null;

  for(int i = 0; i < 9; i++)
  {
   p = new Point((int)(dX + 0.5),(int)(dY + 0.5));
   switch(i)
   {
    case 1: //TopCenter
     p.x -= 5000;
     p.y -= 5000;
    break;

    case 2: //TopRight
     p.x -= 5000;
     p.y -= 5000;
    break;

    case 3: //RightCenter
     p.x -= 5000;
     p.y -= 5000;
    break;

    case 4: //BottomRight
     p.x = (int)(dX + dXOff + 0.5);
     p.y = (int)(dY + dYOff + 0.5);
    break;

    case 5: //BottomCenter
     p.x -= 5000;
     p.y -= 5000;
    break;

    case 6: //BottomLeft
     p.x -= 5000;
     p.y -= 5000;
    break;

    case 7: //LeftCenter
     p.x -= 5000;
     p.y -= 5000;
    break;

    case 8: //TopLeft
     p.x -= 5000;
     p.y -= 5000;
    break;

    default: //Center
     p.x -= 5000;
     p.y -= 5000;
    break;
   }
   v.insertElementAt(p, i);
  }
  return v;
 }

 public Point getResizePoint(DrawingContext dc, int iPoint)
 {
  if(_vResizePts != null && _vResizePts.size() > iPoint)
   return (Point)((Point)(_vResizePts.elementAt(iPoint))).clone();
  else
   return new Point(_x,_y);
 }

 public Vector computeConnectionPoints(Rectangle2D.Float r, int iBorderShape)
 {
  Vector v = new Vector(9);
  Point p;
  Rectangle myRect = new Rectangle();

  Rectangle2D.Float  insideRect = new Rectangle2D.Float();
  insideRect.setFrame(r);

  switch(iBorderShape)
  {
   case 2: //Rounded Rectangle
    insideRect.x += 2;
    insideRect.y += 2;
    insideRect.width -= 4;
    insideRect.height -= 4;
   break;

   case 3: //Circle
    myRect.setFrame(r);
    insideRect.setFrame(CoreGraphicsUtils.getInscribedRectOfOval(myRect));
   break;

   default:
   break;
  }

  int iX = (int)r.getCenterX();
  int iY = (int)r.getCenterY();

  for(int i = 0; i < 9; i++)
  {
   p = new Point(iX,iY);
   switch(i)
   {
    case 0: //Center
    break;

    case 1: //TopCenter
     p.y = (int)r.y;
    break;

    case 2: //TopRight
     p.x = (int)(insideRect.x + insideRect.width);
     p.y = (int)(insideRect.y);
    break;

    case 3: //RightCenter
     p.x = (int)(r.x + r.width);
    break;

    case 4: //BottomRight
     p.x = (int)(insideRect.x + insideRect.width);
     p.y = (int)(insideRect.y + insideRect.height);
    break;

    case 5: //BottomCenter
     p.y = (int)(r.y + r.height);
    break;

    case 6: //BottomLeft
     p.x = (int)insideRect.x;
     p.y = (int)(insideRect.y + insideRect.height);
    break;

    case 7: //LeftCenter
     p.x = (int)r.x;
    break;

    case 8: //TopLeft
     p.x = (int)insideRect.x;
     p.y = (int)insideRect.y;
    break;

    default:
    break;
   }
   v.insertElementAt(p,i);
  }
  return v;
 }

 public void setLocalStyles(Vector v)
 {
  if(v == null)
  {
   _vLocalStyles = null;
   return;
  }
  this._vLocalStyles = new ExtVector(v.size());
  Enumeration e = v.elements();
  LocalStyleInfo lsi = null;
  Object o = null;
  while(e.hasMoreElements())
  {
   o = e.nextElement();
   if(o instanceof String)
   {
    lsi = new LocalStyleInfo((String)o);
	if(lsi._endIndex >= 0)
     this._vLocalStyles.addElement(lsi);
   } else if(o instanceof LocalStyleInfo &&
             ((LocalStyleInfo)o)._endIndex >= 0)
   {
    this._vLocalStyles.addElement(o);    
   }
  }
  setModified();
 }

 public Enumeration getLocalStyles()
 {
  if(_vLocalStyles == null)
   return new EmptyEnumeration();
  return _vLocalStyles.elements();
 }
 
 /*
  * Adjusts the local styles for removed text and returns the styles (or parts
  * of them) that covered the removed text.
  */
 private Vector localStylesRemoveText(int iStartIndex, int iLen)
 {
  if(_vLocalStyles == null)
   return null;
  Object[] tmp = _vLocalStyles.toArray();
  Vector vRent = new Vector(5);
  LocalStyleInfo lsi = null, lsi2 = null;
  
  int iEndIndex = iStartIndex + iLen;
  
  for(int i=0; i<tmp.length; i++)
  {
   lsi = (LocalStyleInfo)tmp[i];
   if(iStartIndex <= lsi._startIndex &&
	  lsi._endIndex <= iEndIndex) //Entirely within the removed text
   {
	_vLocalStyles.removeElement(lsi);
 	lsi._startIndex -= iStartIndex;
    lsi._endIndex -= iStartIndex;
	vRent.add(lsi);
   } else if(iEndIndex <= lsi._startIndex) //After the removed text
   {
 	lsi._startIndex -= iLen;
    lsi._endIndex -= iLen;
   } else if(iStartIndex < lsi._endIndex) //Overlaps the removed text
   {
    lsi2 = new LocalStyleInfo(lsi);
    if(iEndIndex < lsi._endIndex)
    {
     if(lsi2._startIndex <= iStartIndex)
      lsi2._startIndex = 0;
     else
     {
      lsi2._startIndex -= iStartIndex;
      lsi._startIndex = iStartIndex;
     }
	 lsi2._endIndex = iLen;
 	 lsi._endIndex -= iLen;
    } else
	{
	 lsi2._startIndex = 0;
	 lsi2._endIndex -= iStartIndex;
	 lsi._endIndex = iStartIndex;
    }
	vRent.add(lsi2);
   }
  }
  return vRent;
 }
 
 /*
  * Adjusts the local styles for iRun characters inserted at iStartIndex.
  */
 private void localStylesAddText(int iStartIndex, int iRun)
 {
  if(_vLocalStyles == null)
   return ;
  Enumeration e = _vLocalStyles.elements();
  LocalStyleInfo lsi = null;

  int iEndIndex = iStartIndex + iRun;
  while(e.hasMoreElements())
  {
   lsi = (LocalStyleInfo)e.nextElement();
   if(lsi._startIndex >= iEndIndex)
   {
    lsi._startIndex += iRun;
    lsi._endIndex += iRun;      
   } else if(lsi._startIndex > iStartIndex)
   {
    int i = lsi._endIndex - lsi._startIndex;
    lsi._startIndex = iEndIndex + (lsi._startIndex - iStartIndex);
    lsi._endIndex = lsi._startIndex + i;
   } else if(lsi._endIndex > iStartIndex)
   {
    lsi._endIndex += iRun;
   }
  }
 }

 public void localStylesRemoveStyleInfo(String sStyleInfo)
 {
  Enumeration e = _vLocalStyles.elements();
  LocalStyleInfo lsi = null;
  while(e.hasMoreElements())
  {
   lsi = (LocalStyleInfo)e.nextElement();
   if(lsi.toString().equals(sStyleInfo))
    break;
   lsi = null;
  }
  if(lsi != null)
   _vLocalStyles.removeElement(lsi);
 }

 public void localStylesRemoveStyleInfo(LocalStyleInfo lsi)
 {
  this.localStylesRemoveStyleInfo(lsi.toString()); 
 }

 public void localStylesAddStyleInfo(AttributedCharacterIterator.Attribute attrib,
									 Object value,
									 int iStartIndex,
									 int iEndIndex)
 {
  LocalStyleInfo lsi2 = new LocalStyleInfo();
  lsi2._attrib = attrib;
  lsi2._value = value;
  lsi2._startIndex = iStartIndex;
  lsi2._endIndex = iEndIndex;
  
  if(lsi2._startIndex > lsi2._endIndex)
  {
   lsi2._startIndex = iEndIndex;
   lsi2._endIndex = iStartIndex;
  }
  
  int iNodeLength = getNodeLabel().length();
  if(lsi2._startIndex < 0 ||
     lsi2._startIndex >= iNodeLength)
   lsi2._startIndex = 0;
  if(lsi2._endIndex < 0 ||
     lsi2._endIndex > iNodeLength)
   lsi2._endIndex = iNodeLength;
  if(_vLocalStyles == null)
   _vLocalStyles = new ExtVector(11);
  setModified();
  
  //Styles of the same attribute that overlap the new one are trimmed,
  //split or removed.
  LocalStyleInfo lsi;
  Vector vTrash = new Vector(5);
  Vector vSplit = new Vector(5);
  vSplit.add(lsi2);
  Enumeration e = _vLocalStyles.elements();
  while(e.hasMoreElements())
  {
   lsi = (LocalStyleInfo)e.nextElement();
   if(lsi2._attrib == lsi._attrib)
   {
    if(lsi2._startIndex <= lsi._startIndex)
    {
     if(lsi2._endIndex >= lsi._endIndex)
     {//1
      vTrash.add(lsi);
     } else if(lsi2._endIndex > lsi._startIndex)
     {//2
      lsi._startIndex = lsi2._endIndex;
     }
    } else if(lsi2._startIndex > lsi._startIndex)
    {
     if(lsi2._startIndex <= lsi._endIndex)
     {
      if(lsi2._endIndex < lsi._endIndex)
      {//3
       LocalStyleInfo lsiTmp = new LocalStyleInfo();
       lsiTmp._attrib = lsi._attrib;
       lsiTmp._value = lsi._value;
       lsiTmp._startIndex = lsi2._endIndex;
       lsiTmp._endIndex = lsi._endIndex;
       lsi._endIndex = lsi2._startIndex;
       vSplit.add(lsiTmp);
      } else
      {//4
       lsi._endIndex = lsi2._startIndex;
      }
     }
    }
   }
  }
  e=vTrash.elements();
  while(e.hasMoreElements())
  {
   _vLocalStyles.removeElement(e.nextElement());
  }
  
  e = vSplit.elements();
  while(e.hasMoreElements())
  {
   _vLocalStyles.addElement(e.nextElement());
  }
 }
  
 public Object copyForGUICutCopyPaste(Hashtable duplicateTracker)
 throws CloneXcp
 {
  if(duplicateTracker == null)
   duplicateTracker = new Hashtable(5);
  if(duplicateTracker.containsKey(this))
   return duplicateTracker.get(this);
  GraphicalNode gn = (GraphicalNode)super.copyForGUICutCopyPaste(duplicateTracker);
  gn._vLocalStyles = null;
  gn._tdh = null;
  gn._bGraphicsComputed = false;
  if(_vLocalStyles != null && !_vLocalStyles.isEmpty())
  {
   Enumeration e = this._vLocalStyles.elements();
   gn._vLocalStyles = new ExtVector(this._vLocalStyles.size());
   while(e.hasMoreElements())
    gn._vLocalStyles.addElement(new LocalStyleInfo(e.nextElement().toString()));    
  }
  gn.updateHashtable();
  return gn;
 }

 /**
  * Translates old GraphicalEntity objects to the current structure.
  */
 public void ConvertIDsToRefs(Hashtable ntV, Vector v) throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
 {
  if(v == null)
   v = new Vector(11);

  if(v.contains(this))
   return;

  super.ConvertIDsToRefs(ntV, v);
  boolean bVerProb = false;
  try
  {
   Integer tmp;

   //Sets this._x
   if (null == (tmp = (Integer)get(X_KEY)))
   {
    this._x = DEFAULT_X;
    setModified();
    bVerProb = true;
   } else
   {
    this._x = tmp;
   }

   //Sets this._y
   if (null == (tmp = (Integer)get(Y_KEY)))
   {
    this._y = DEFAULT_Y;
    setModified();
    bVerProb = true;
   } else
   {
    this._y = tmp;
   }

   //Moves a stored width into the style sheet
   if (null != (tmp = (Integer)get(WIDTH_KEY)))
   {
	   StyleSheet ss = this.getStyleSheet();
	   
	   if(ss == null) {
		   ss = new StyleSheet();
		   setStyleSheet(ss);
	   }
	   
	   if(this instanceof GraphicalConcept)
		   ss.put("nlk.base.graphicalconcept.width", tmp);
	   else
		   ss.put("nlk.base.graphicallinkingphrase.width", tmp);
	   
   }

   //Moves a stored height into the style sheet
   if (null != (tmp = (Integer)get(HEIGHT_KEY)))
   {
	   StyleSheet ss = this.getStyleSheet();
	   
	   if(ss == null) {
		   ss = new StyleSheet();
		   setStyleSheet(ss);
	   }
	   
	   if(this instanceof GraphicalConcept)
		   ss.put("nlk.base.graphicalconcept.height", tmp);
	   else
		   ss.put("nlk.base.graphicallinkingphrase.height", tmp);	   
   }

   Boolean tmp2;
   if (null != (tmp2 = (Boolean)get(IS_EXPANDED_KEY)))
   {
    this._isExpanded = tmp2;
   }

  } catch(ClassCastException cce)
  {
   //Flag for translator objects.
   throw new IncompatibleVersionXcp();
  }
  if(bVerProb)
   throw new VersionMismatchXcp();
 }

 /**
  * Gets the top left corner of the start of the text (no insets).
  * This is basically the place where drawing color codes, highlighting,
  * and the the cursor should get their position referenced from.
  *
  * @return    The place where drawing color codes, highlighting, and the
  * the cursor should get their position referenced from.
  */
 public Point2D getTextLocation()
 {
  int iX = (int)(this._rIn.x + this._ptTxtOrigin.x + 0.5);
  int iY = (int)(this._rIn.y + this._ptTxtOrigin.y + 0.5);
  return new Point(iX, iY);
 }

 /**
  * Turns on and and off antiAliasing globally to all nodes.
  *
  * @param bAntialias True to turn antiAliasing on otherwise False to turn it 
  * off.
  */
 public static void setAntiAlias(boolean bAntialias)
 {
  GraphicalNode.bAntialias = bAntialias;
 }
 
 protected static boolean bAntialias = false;

  private transient int _height = -1;
  private transient int _width = -1;

  private transient int _x;
  private transient int _y;
  private transient boolean _isExpanded;
  private transient ExtVector _vLocalStyles = null;

 private static final String HEIGHT_KEY = "_height";
 private static final String WIDTH_KEY = "_width";
 private static final String X_KEY = "_x";
 private static final String Y_KEY = "_y";
 private static final String IS_EXPANDED_KEY = "_isExpanded";
 private static final String LOCAL_STYLE_INOFS = "_local_style_infos";


 private static final int TRANSIENT_VARIABLE_COUNT = 5;//The number of new transients this class introduced
 private static final int DEFAULT_X = 10;
 private static final int DEFAULT_Y = 10;


 private transient int _CalcWidth = 20;
 private transient int _CalcHeight = 10;
 private static final float ShadowTranslation = 4.0f;

 protected transient boolean _bGraphicsComputed = false;

 //**************************************************************
 // Start of Stylesheet values
 //**************************************************************
 protected transient int _iDrawMode = 1;
 protected transient ExtColor _bkColor = null;
 protected transient Icon _ebkImage = null;
 protected transient int _iBitmapDM = 3;
 protected transient int _iBitmapHA = 1;
 protected transient int _iBitmapVA = 1;
 protected transient int _iborderThickness = 1;
 protected transient int _iborderType = 1;
 protected transient int _iborderShape = 1;
 protected transient float _fRoundedArcSize = 15;
 protected transient ExtColor _bdColor = null;
 protected transient ExtInsets _insets = null;
 protected transient ExtColor _txtColor = null;
 protected transient String _sfontName = null;
 protected transient int _ifontSize = 12;
 protected transient int _ifontStyle = Font.PLAIN;
 protected transient float _fFontLeading = Float.NaN;
 protected transient float _fBlankLineHeight = Float.NaN;
 protected transient int _iHorAlign = 1;
 protected transient int _iVerAlign = 1;
 protected transient float _fTextMaxWidth = -1;
 protected transient boolean _bHasShadow = false;
 protected transient ExtColor _shadowColor = null;

 //Resource group alignment.
 protected transient int _iResGrpLeftAlign = RG_ALIGN_OUTTER_CENTER, 
	 					 _iResGrpRightAlign = RG_ALIGN_OUTTER_CENTER, 
	 					 _iResGrpBottomAlign = RG_ALIGN_OUTTER_CENTER;

 //**************************************************************
 // End of Stylesheet values
 //**************************************************************

 protected transient Vector _vCtPts = null;
 protected transient Vector _vResizePts = null;
 //Either the connection points or the resize points, whichever were drawn last.
 protected transient Vector _vActiveCtrlPts = null; 

  /*
  * Rectangle which represents the current space (trans dependant) this
  * graphical node uses.
  */
  protected transient Rectangle2D.Float _rRepaint = null;

 /*
  * Rectangle which a complete enclosure of everything that this graphical node
  * represents
  */
  protected transient Rectangle2D.Float _r = null;

 /*
  * Rectangle bounds of the connection points for this node.
  */
  protected transient Rectangle2D.Float _rFrm = null;

 /*
  * Rectangle which represents the maximum space that this graphical node might
  * possibly use.
  */
  protected transient Rectangle2D.Float _rMaxBnds = null;

 /*
  * Enclosure of only the inner contents of this.
  */
 protected transient Rectangle2D.Float _rIn = null;

 /*
  * Area for the shadow of the node.
  */
 protected transient Area _aShadow = null;

 /*
  * The selection area.
  */
 protected transient Area _aSelection = null;
 
 /*
  * This has to be null for nodes which are not big nodes, and set to the actual
  * bounds of the children of this node otherwise.
  */
 protected transient Rectangle2D.Float _rBigNodeBnds = null;

 /*
  * Combined bounds for the resource groups
  */
 protected transient Rectangle2D.Float _rgBnds = null;

 /*
  * A small rectangle which holds the bounds of the Expand/Shrink Big node
  * button
  */
 protected transient Rectangle _rBigNodeESBtn = null;

 /*
  * A small rectangle which holds the bounds of the ShortCut button
  */
 protected transient Rectangle _rShortcutBtn = null;

 /*
  * The shape of the node's frame.
  */
 protected transient Shape _boundShape = null;

 /*
  * The pre-rendered background image to draw.
  */
 protected transient BufferedImage _bi = null;

 /*
  * The origin from which text is meant to be drawn, relative to _rIn.
  */
 protected transient Point2D.Double _ptTxtOrigin = null;

 protected transient DrawHandler _tdh = null;

 public static final String CONNECTION_PTS = "connection_points";
 public static final String RESIZE_PTS = "resize_points";
 public static final String BOUNDING_RECT = "bounding_rect";
 public static final String MAX_BOUNDING_RECT = "max_bounding_rect";
 public static final String BOUNDING_FRAME = "bounding_frame";
 public static final String BOUNDING_SHAPE = "bounding_shape";
 public static final String SHADOW_AREA = "shadow_area";
 public static final String SELECTION_AREA = "selection_area";
 public static final String BIG_NODE_BOUNDS = "big_node_bounds";
 public static final String REPAINT_RECT = "repaint_rect";
 public static final String INNER_RECT = "text_rect";
 public static final String RG_BOUNDING_RECT = "rg_bounding_rect";
 public static final String BIG_NODE_BTN_BNDS = "big_node_btn_bnds";
 public static final String SHORTCUT_BTN_BNDS = "shortcut_btn_bnds";
 public static final String TEXT_DIMS = "text_dimensions";
 public static final String TEXT_HOR_ALIGN = "text_horizonatal_alignment";
 public static final String TEXT_VER_ALIGN = "text_vertical_alignment";
 public static final String TEXT_INSETS = "text_insets";
 public static final String TEXT_LAYOUT_INFOS = "text_layout_infos";
 public static final String TEXT_LAYOUT_INFOS_ZOOM = "text_layout_infos_zoomed";
 public static final String IMAGE = "image";
 public static final String TEXT_SHAPE_100_PERCENT = "text_shape_100_percent";
 public static final String TEXT_IMAGE_ZOOM_PERCENT = "zoom_percent_text_image";
 public static final String TEXT_IMAGE_ORIGIN = "text_image_origin";

 public static final String
	NODE_BACKGROUND_COLOR = "background.color",
	NODE_BACKGROUND_BITMAP = "background.bitmap",
	NODE_BACKGROUND_BITMAP_DRAW_MODE = "background.bitmap.draw_mode",
	NODE_BACKGROUND_BITMAP_HORIZONTAL_ALIGNMENT =
	 "background.bitmap.horizontal_alignment",
	NODE_BACKGROUND_BITMAP_VERTICAL_ALIGNMENT =
	 "background.bitmap.vertical_alignment",
	NODE_BORDER_COLOR = "line.color",
	NODE_BORDER_THICKNESS = "line.thickness",
	NODE_BORDER_TYPE = "line.type",
	NODE_BORDER_SHAPE = "border.shape",
	NODE_BORDER_SHAPE_RRARC = "border.shape.rrarc",
	NODE_BORDER_HAS_SHADOW = "border.has.shadow",
	NODE_BORDER_SHADOW_COLOR = "border.shadow.color",
	NODE_WIDTH = "width",
	NODE_HEIGHT = "height",
	NODE_INSETS = "insets",
	NODE_TEXT_COLOR = "text.color",
	NODE_TEXT_FONT_NAME = "text.font.name",
	NODE_TEXT_FONT_SIZE = "text.font.size",
	NODE_TEXT_FONT_STYLE = "text.font.style",
	NODE_TEXT_FONT_LEADING = "text.font.leading",
	NODE_TEXT_BLANK_LINE_HEIGHT = "text.blank.line.height",
	NODE_TEXT_HORIZONTAL_ALIGNMENT = "text.horizontal_alignment",
	NODE_TEXT_VERTICAL_ALIGNMENT = "text.vertical_alignment",
	NODE_TEXT_DRAWING_MODE = "text.drawing_mode",
	NODE_TEXT_MAX_WIDTH = "text.max.width",
	NODE_ICON_LAYOUT = "icon.layout",
	NODE_RESOURCE_GROUP_LEFT_ALIGNMENT = "resource_group.left.alignment",
	NODE_RESOURCE_GROUP_RIGHT_ALIGNMENT = "resource_group.right.alignment",
	NODE_RESOURCE_GROUP_BOTTOM_ALIGNMENT = "resource_group.bottom.alignment";

  private static final long serialVersionUID = 1371830190785669911L;
}
