/*
 * Builds a ConceptMap and its GraphicalConceptMap from a CXL document. getDecodedMap parses the
 * stream and hands the root element to a new importer, whose decode walks the map element in a
 * fixed order. As objects are made, their document id strings are registered in three tables
 * (entities, style sheets, images), and later steps look them up. So images must come before style
 * sheets, nodes before connections and parent links, and style sheets before appearances. The
 * static tables turn style attributes into style-sheet keys, parsing each value by its kind. Extra
 * properties come last, because the graphical ones go into graphical representations made earlier.
 */
package nlk.xml;

import java.awt.font.TextAttribute;
import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.ExtDate;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.LocalStyleInfo;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

import org.apache.axiom.om.util.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a concept map from CXL, the format CXLExporter writes: the resource's metadata, the
 * concepts, linking phrases, connections and resources, how each looks (positions, style sheets,
 * local text styles, control points), the style sheets, the extra properties and the images.
 */
public class CXLImporter {

  /** Node style attributes: attribute, style key after the type prefix, value kind. A kind
   * "E:a,b,c" gives the index of the value in that list. */
  private static final String[][] NODE_STYLES = {
      {"font-name", "text.font.name", "S"}, {"font-size", "text.font.size", "I"},
      {"font-style", "text.font.style", "T"}, {"font-leading", "text.font.leading", "F"},
      {"blank-line-height", "text.blank.line.height", "F"}, {"font-color", "text.color", "C"},
      {"text-margin", "insets", "M"}, {"background-color", "background.color", "C"},
      {"background-image-style", "background.bitmap.draw_mode", "E:,,tiled,scaled,cropped,full"},
      {"border-color", "line.color", "C"},
      {"border-style", "line.type", "E:,none,solid,dotted,dashed,dash-dot,dash-dot-dot"},
      {"border-thickness", "line.thickness", "I"},
      {"border-shape", "border.shape", "E:,rectangle,rounded-rectangle,oval"},
      {"border-shape-rrarc", "border.shape.rrarc", "F"}, {"min-width", "width", "I"},
      {"min-height", "height", "I"}, {"max-width", "text.max.width", "F"}};
  /**
   * Connection styles use the same kinds as NODE_STYLES. For arrowhead the list splits into an
   * empty item, yes, two empty items, no and the two if-to-concept values, so "yes" gives 1, "no"
   * gives 4 and "if-to-concept-and-slopes-up" gives 6.
   */
  private static final String[][] CONNECTION_STYLES = {
      {"color", "line.color", "C"},
      {"style", "line.type", "E:,none,solid,dotted,dashed,dash-dot,dash-dot-dot"},
      {"thickness", "line.thickness", "I"},
      {"type", "line.style", "E:,straight,bezier-3pt,bezier-4pt,vector,spline"},
      {"arrowhead", "direction", "E:,yes,,,no,if-to-concept,if-to-concept-and-slopes-up"}};
  /**
   * Resource links take only font and colour styles; callers write them under the
   * GraphicalResourceLink style prefix.
   */
  private static final String[][] RESOURCE_STYLES = {
      {"font-name", "text.font.name", "S"}, {"font-size", "text.font.size", "I"},
      {"font-style", "text.font.style", "T"}, {"font-color", "text.color", "C"},
      {"background-color", "background.color", "C"}};
  /**
   * Read from a style sheet's map-style element. For image-style, "not-drawn" gives draw mode 1,
   * "tiled" 2 and "full" 5, while an empty value gives 0.
   */
  private static final String[][] MAP_STYLES = {
      {"width", "width", "I"}, {"height", "height", "I"}, {"background-color", "background.color", "C"},
      {"image-style", "background.bitmap.draw_mode", "E:,not-drawn,tiled,,,full"}};
  /** The classes of the values an extra property may hold, as XMLEncoder names them. */
  private static final Pattern VALUE_CLASS = Pattern.compile("nlk\\.base\\.\\w+|boolean|char|byte|short|int|long|float|double"
      + "|java\\.lang\\.(String|Boolean|Character|Byte|Short|Integer|Long|Float|Double)"
      + "|java\\.util\\.(Hashtable|Vector|HashMap|ArrayList|Date)|java\\.awt\\.(Color|Font|Point|Dimension|Rectangle|Insets)");
  /** The XMLEncoder elements of such values. */
  private static final List VALUE_ELEMENTS = Arrays.asList(new String[] {"java", "object", "void", "array", "null",
      "string", "boolean", "char", "byte", "short", "int", "long", "float", "double"});
  /**
   * A connection end's position is its index here, from "center" at 0 to "top-left" at 8;
   * position() gives 0 for any other text.
   */
  private static final String[] POSITIONS =
      {"center", "top", "top-right", "right", "bottom-right", "bottom", "bottom-left", "left", "top-left"};
  /**
   * Maps a resource group's group-type to the icon name of its graphical group. A type not listed
   * keeps the "rg:x-unknown/x-unknown" icon that readResourceGroups sets first.
   */
  private static final String[][] GROUP_TYPES = {{"unknown", "rg:x-unknown/x-unknown"},
      {"image", "rg:image"}, {"soup", "rg:x-soup/x-storable"}, {"html", "rg:x-compositehtml/x-storable"},
      {"cmap", "rg:x-cmap/x-storable"}, {"text", "rg:text/plain"}, {"text-and-image", "rg:text/html"},
      {"audio", "rg:audio"}, {"video", "rg:video"}, {"executable", "rg:x-exec"},
      {"discussion-thread", "rg:x-cdt/x-mbx"}, {"organizer", "rg:x-org/x-storable"},
      {"email", "rg:x-orgemail/x-storable"}, {"webaddress", "rg:text/x-url"}};

  /** The map the CXL document describes, with its graphical representation; null if the
   * document cannot be read. */
  public static ConceptMap getDecodedMap(InputStream is) {
    // Any failure while parsing or decoding, such as a missing map element or a number that does
    // not parse, is printed and turned into a null result.
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // External general and parameter entities, external DTD loading and XInclude are all
      // switched off, so the parse reads only the given stream.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setXIncludeAware(false);
      Element root = dbf.newDocumentBuilder().parse(is).getDocumentElement();
      // Each call uses a new importer because its id tables are filled per document.
      return new CXLImporter().decode(root);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The map being built and its one graphical view; every graphical representation below is
   * registered under _gcm.
   */
  private final ConceptMap _cm = new ConceptMap();
  private final GraphicalConceptMap _gcm = new GraphicalConceptMap(_cm);
  /**
   * Maps a document id string to its Concept, LinkingPhrase, Connection or ResourceLink. It is
   * filled as each is created and read by every later cross-reference.
   */
  private final Hashtable _htEntities = new Hashtable();
  /**
   * Maps a style sheet id to its StyleSheet, including the map's own default and latest-changes
   * sheets under _Default_ and _LatestChanges_.
   */
  private final Hashtable _htSheets = new Hashtable();
  /**
   * Maps an image id to its decoded ExtIcon, used for the background images of style sheets and
   * node styles.
   */
  private final Hashtable _htImages = new Hashtable();

  private ConceptMap decode(Element root) throws Exception {
    // res-meta is optional; without it the map has no resource info, which readProperties allows
    // for.
    Element meta = child(root, "res-meta");
    if (meta != null) _cm.setResourceInfoRef(readMetaData(meta));
    Element map = child(root, "map");
    // attr gives null for an absent header or footer rather than the DOM's empty string.
    _cm.setHeaderText(attr(map, "header"));
    _cm.setFooterText(attr(map, "footer"));

    // Images are read first because style sheets and node styles look them up by id.
    Vector v = children(child(map, "image-list"), "image");
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      try {
        _htImages.put(e.getAttribute("id"), new ExtIcon(Base64.decode(e.getAttribute("bytes"))));
      } catch (RuntimeException x) {
        // an image kept in a file beside the document: not read from a stream
      }
    }

    // Concepts and then linking phrases are created and registered. Parent links wait for the loop
    // below, because a parent may be listed after its child.
    readNodes(children(child(map, "concept-list"), "concept"), true);
    readNodes(children(child(map, "linking-phrase-list"), "linking-phrase"), false);
    // v collects the concept-list and linking-phrase-list elements themselves, and children with a
    // null name takes every node element inside each one.
    v = children(map, "concept-list");
    v.addAll(children(map, "linking-phrase-list"));
    for (int i = 0; i < v.size(); i++) {
      Vector nodes = children((Element) v.elementAt(i), null);
      for (int j = 0; j < nodes.size(); j++) {
        Element e = (Element) nodes.elementAt(j);
        if (e.hasAttribute("parent-id"))
          ((Node) _htEntities.get(e.getAttribute("id"))).setParentBigNodeRef((Node) _htEntities.get(e.getAttribute("parent-id")));
      }
    }
    // The root concept is looked up in the entity table, so it must be one of the concepts just
    // read.
    if (map.hasAttribute("root-id")) _cm.setRootConceptRef((Concept) _htEntities.get(map.getAttribute("root-id")));

    v = children(child(map, "connection-list"), "connection");
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      // Both ends must already be in _htEntities; a from-id or to-id that names no node gives a
      // null end.
      Connection c = new Connection((Node) _htEntities.get(e.getAttribute("from-id")),
          (Node) _htEntities.get(e.getAttribute("to-id")));
      c.setIdToNewId(new ObjectId(e.getAttribute("id")));
      // Only the exact text "true" makes a connection bidirectional; a missing attribute reads as
      // the empty string.
      c.setBidirectional("true".equals(e.getAttribute("isBidirectional")));
      _cm.addEntity(c);
      _htEntities.put(e.getAttribute("id"), c);
    }
    // Resource groups need their parent nodes. They also register every ResourceLink together with
    // its graphical representation.
    readResourceGroups(children(child(map, "resource-group-list"), "resource-group"));
    // The sheets must exist before the default is chosen here and before any appearance's newSheet
    // looks up its parent.
    readStyleSheets(children(child(map, "style-sheet-list"), "style-sheet"));
    if (map.hasAttribute("default-stylesheet-id"))
      _gcm.setDefaultNamedStyleSheet((StyleSheet) _htSheets.get(map.getAttribute("default-stylesheet-id")));

    // Appearances create the graphical representations of nodes and connections, each with its own
    // sheet; entities left without one get a default in addMissingGraphicalReps.
    readNodeAppearances(children(child(map, "concept-appearance-list"), "concept-appearance"));
    readNodeAppearances(children(child(map, "linking-phrase-appearance-list"), "linking-phrase-appearance"));
    readConnectionAppearances(children(child(map, "connection-appearance-list"), "connection-appearance"));
    v = children(child(map, "resource-appearance-list"), "resource-appearance");
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      // The graphical link was already added in readResourceGroups, so this only replaces its
      // sheet and applies the resource styles.
      ResourceLink rl = (ResourceLink) _htEntities.get(e.getAttribute("id"));
      GraphicalEntity grl = rl.getGraphicalRepRef(_gcm.getId());
      grl.setStyleSheet(newSheet(e));
      applyStyles(e, grl.getStyleSheet(), GraphicalResourceLink.getEntityStyleType() + ".", RESOURCE_STYLES);
    }
    addMissingGraphicalReps();
    // Properties come last: graphical ones are put into each entity's selected graphical
    // representation, which must exist by now.
    readProperties(children(child(map, "extra-properties-list"), "properties-list"), false);
    readProperties(children(child(map, "extra-graphical-properties-list"), "properties-list"), true);
    return _cm;
  }

  private ResourceInfo readMetaData(Element meta) throws Exception {
    // Title and description are the only constructor values; every other field is set below only
    // when its element is present.
    ResourceInfo ri = new ResourceInfo(text(meta, "dc:title"), text(meta, "dc:description"), null, null, null);
    // Each row holds the Dublin Core element, then the keys for the person's name, email and
    // organization, read from its vcard children.
    String[][] people = {{"dc:creator", ResourceInfo.CREATOR_KEY, ResourceInfo.CREATOR_EMAIL_KEY,
        ResourceInfo.CREATOR_ORGANIZATION_KEY}, {"dc:contributor", ResourceInfo.AUTHOR_KEY,
        ResourceInfo.AUTHOR_EMAIL_KEY, ResourceInfo.AUTHOR_ORGANIZATION_KEY}, {"dcterms:rightsHolder",
        ResourceInfo.OWNER_KEY, ResourceInfo.OWNER_EMAIL_KEY, ResourceInfo.OWNER_ORGANIZATION_KEY}};
    for (int i = 0; i < people.length; i++) {
      Element p = child(meta, people[i][0]);
      if (p == null) continue;
      ri.put(people[i][1], text(p, "vcard:FN"));
      ri.put(people[i][2], text(p, "vcard:EMAIL"));
      Element org = child(p, "vcard:ORG");
      if (org != null) ri.put(people[i][3], text(org, "vcard:Orgname"));
    }
    // Keywords are split on commas with no trimming, so "maps, learning" gives "maps" and "
    // learning".
    String s = text(meta, "dc:subject");
    if (s != null) {
      ExtVector kw = new ExtVector(3);
      String[] words = s.split(",");
      for (int i = 0; i < words.length; i++) kw.addElement(words[i]);
      ri.setKeywords(kw);
    }
    // The pattern's Z needs an offset without a colon, so the colon is cut out: an ending "+01:00"
    // becomes "+0100" before parsing. Strings of three characters or fewer are ignored.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    String[][] dates = {{"dcterms:created", ResourceInfo.TIME_ADDED_KEY}, {"dcterms:modified", ResourceInfo.TIME_MODIFIED_KEY}};
    for (int i = 0; i < dates.length; i++) {
      s = text(meta, dates[i][0]);
      if (s != null && s.length() > 3)
        ri.put(dates[i][1], new ExtDate(df.parse(s.substring(0, s.length() - 3) + s.substring(s.length() - 2)).getTime()));
    }
    if ((s = text(meta, "dc:language")) != null) {
      // A tag like "en-US" gives a language and a country, "fr" gives the language only, and any
      // parts after the second are ignored.
      String[] lc = s.split("-");
      ri.setLocale(lc.length > 1 ? new Locale(lc[0], lc[1]) : new Locale(lc[0]));
    }
    if ((s = text(meta, "dc:format")) != null) ri.setResourceMIMETypeRef(new MIMEType(s));
    ri.setResourceOtherTypeInfo(text(meta, "dc:type"));
    // Only the number before the first space is kept, so "2048 bytes" gives 2048.
    if ((s = text(meta, "dc:extent")) != null) ri.setResourceSize(Integer.parseInt(s.split(" ")[0]));
    if ((s = text(meta, "dc:source")) != null) {
      // A source of exactly four colon-separated parts carries the server, folder and resource ids
      // in parts 1 to 3. The ?SID?, ?FID? and ?RID? markers leave that id unset, and any other
      // count of parts is ignored.
      String[] ids = s.split(":");
      if (ids.length == 4) {
        if (!ids[1].equals("?SID?")) ri.cacheServerId(new ObjectId(ids[1]));
        if (!ids[2].equals("?FID?")) ri.cacheProjectId(new ObjectId(ids[2]));
        if (!ids[3].equals("?RID?")) ri.setNewResourceId(new ObjectId(ids[3]));
      }
    }
    return ri;
  }

  private void readNodes(Vector v, boolean bConcepts) {
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      // The cast on the concept branch gives the conditional a single Node type.
      Node n = bConcepts ? (Node) new Concept(e.getAttribute("label")) : new LinkingPhrase(e.getAttribute("label"));
      n.setIdToNewId(new ObjectId(e.getAttribute("id")));
      n.put("COMMENT_DISPLAY", attr(e, "short-comment"));
      n.put("COMMENT_NOT_DISPLAY", attr(e, "long-comment"));
      n.setURI(attr(e, "uri"));
      // state is parsed as a double weight. state-is-changeable becomes a Boolean, which is true
      // only for "true" in any case.
      if (e.hasAttribute("state")) n.put("_weight", Double.valueOf(e.getAttribute("state")));
      if (e.hasAttribute("state-is-changeable"))
        n.put("_weightIsChangable", Boolean.valueOf(e.getAttribute("state-is-changeable")));
      // Each if-rule becomes one string: "IfRule" followed by its five attributes, each after a
      // colon, in the order of names. StringBuffer appends an absent attribute as the text "null".
      Vector rules = children(e, "if-rule");
      if (!rules.isEmpty()) {
        ExtVector ev = new ExtVector(rules.size());
        String[] names = {"condition-check", "condition-value", "result-true", "result-false", "reverse-nodes"};
        for (int j = 0; j < rules.size(); j++) {
          StringBuffer sb = new StringBuffer("IfRule");
          for (int k = 0; k < names.length; k++) sb.append(':').append(attr((Element) rules.elementAt(j), names[k]));
          ev.addElement(sb.toString());
        }
        n.put("_rulesVector", ev);
      }
      // Registered under its document id so that parents, connections, groups and appearances can
      // find it.
      _cm.addEntity(n);
      _htEntities.put(e.getAttribute("id"), n);
    }
  }

  private void readResourceGroups(Vector v) throws Exception {
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      // The group belongs to the node named by parent-id, which must already be in _htEntities.
      Node n = (Node) _htEntities.get(e.getAttribute("parent-id"));
      String type = e.getAttribute("group-type");
      ResourceGroup rg = new ResourceGroup();
      Vector links = children(e, "resource");
      for (int j = 0; j < links.size(); j++) {
        Element r = (Element) links.elementAt(j);
        String s = attr(r, "resource-mimetype");
        // The reference's server, folder and resource ids come from their attributes, each null
        // when absent; the MIME type is null when resource-mimetype is missing.
        ResourceLink rl = new ResourceLink(new ResourceReference(id(r, "resource-server-id"),
            id(r, "resource-folder-id"), id(r, "resource-id")), attr(r, "label"), attr(r, "description"),
            attr(r, "resource-name"), s == null ? null : new MIMEType(s), null);
        rl.setIdToNewId(new ObjectId(r.getAttribute("id")));
        // The text UNKNOWN leaves the URL unset; when the attribute is absent, attr passes null
        // instead.
        if (!"UNKNOWN".equals(r.getAttribute("resource-url"))) rl.setURLString(attr(r, "resource-url"));
        // focus-entity-id is kept under _positionalClue as an ObjectId, or null when it is absent.
        rl.put("_positionalClue", id(r, "focus-entity-id"));
        _htEntities.put(r.getAttribute("id"), rl);
        // A shortcut group gives its node a shortcut instead of a group entry; each link still
        // gets its graphical representation and is registered.
        if (type.equals("shortcut")) n.setShortcut(rl);
        else rg.addResourceLinkRef(rl);
        rl.addGraphicalRepRef(_gcm, new GraphicalResourceLink(rl, rl.getCachedResourceMIMEType()));
      }
      // A shortcut group adds no ResourceGroup to the node and makes no graphical group.
      if (type.equals("shortcut")) continue;
      n.addResourceGroupRef(rg);
      GraphicalResourceGroup grg = new GraphicalResourceGroup(new ObjectId());
      grg.setIconName("rg:x-unknown/x-unknown");
      // There is no break, so the last matching row wins; since every name in GROUP_TYPES differs,
      // at most one row matches.
      for (int j = 0; j < GROUP_TYPES.length; j++)
        if (GROUP_TYPES[j][0].equals(type)) grg.setIconName(GROUP_TYPES[j][1]);
      rg.addGraphicalRepRef(_gcm, grg);
    }
  }

  private void readStyleSheets(Vector v) {
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      // _Default_ and _LatestChanges_ reuse the map's existing sheets, which keep their own id and
      // name; any other id makes a new named sheet.
      String id = e.getAttribute("id");
      StyleSheet ss = id.equals("_Default_") ? _gcm.getStyleSheet()
          : id.equals("_LatestChanges_") ? _gcm.getLatestChangesStyleSheet() : new StyleSheet();
      if (ss != _gcm.getStyleSheet() && ss != _gcm.getLatestChangesStyleSheet()) {
        ss.setIdToNewId(new ObjectId(id));
        ss.setName(attr(e, "name"));
      }
      _htSheets.put(id, ss);
    }
    // In this second pass every sheet is already registered, so a parent-id may name a sheet
    // listed later. A sheet without a parent-id inherits from the map's default sheet, and the
    // default sheet itself gets no parent.
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      StyleSheet ss = (StyleSheet) _htSheets.get(e.getAttribute("id"));
      if (ss != _gcm.getStyleSheet())
        ss.setParent(e.hasAttribute("parent-id") ? (StyleSheet) _htSheets.get(e.getAttribute("parent-id")) : _gcm.getStyleSheet());
      Element s = child(e, "map-style");
      if (s != null) {
        String p = GraphicalConceptMap.getEntityStyleType() + ".";
        applyStyles(s, ss, p, MAP_STYLES);
        if (s.hasAttribute("background-image")) ss.put(p + "background.bitmap", _htImages.get(s.getAttribute("background-image")));
        // Corners are "x,y" pairs with optional spaces: "10, 20" on image-top-left sets x1 to 10
        // and y1 to 20.
        String[][] corners = {{"image-top-left", "x1", "y1"}, {"image-bottom-right", "x2", "y2"}};
        for (int j = 0; j < corners.length; j++) {
          if (!s.hasAttribute(corners[j][0])) continue;
          String[] xy = s.getAttribute(corners[j][0]).split(",");
          ss.put(p + "background.bitmap." + corners[j][1], Integer.valueOf(xy[0].trim()));
          ss.put(p + "background.bitmap." + corners[j][2], Integer.valueOf(xy[1].trim()));
        }
      }
      // Each entity kind's styles go under its own prefix, so one sheet holds concept,
      // linking-phrase, connection and resource keys side by side.
      applyNodeStyles(child(e, "concept-style"), ss, GraphicalConcept.getEntityStyleType() + ".");
      applyNodeStyles(child(e, "linking-phrase-style"), ss, GraphicalLinkingPhrase.getEntityStyleType() + ".");
      if ((s = child(e, "connection-style")) != null)
        applyStyles(s, ss, GraphicalConnection.getEntityStyleType() + ".", CONNECTION_STYLES);
      if ((s = child(e, "resource-style")) != null)
        applyStyles(s, ss, GraphicalResourceLink.getEntityStyleType() + ".", RESOURCE_STYLES);
    }
  }

  private void readNodeAppearances(Vector v) throws Exception {
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      Node n = (Node) _htEntities.get(e.getAttribute("id"));
      // The node's type decides both the graphical class and the style prefix below.
      GraphicalNode gn = n instanceof Concept ? (GraphicalNode) new GraphicalConcept((Concept) n)
          : new GraphicalLinkingPhrase((LinkingPhrase) n);
      // The sheet is set before the styles are applied, because applyNodeStyles writes into
      // gn.getStyleSheet().
      gn.setStyleSheet(newSheet(e));
      applyNodeStyles(e, gn.getStyleSheet(), (n instanceof Concept ? GraphicalConcept.getEntityStyleType()
          : GraphicalLinkingPhrase.getEntityStyleType()) + ".");
      n.addGraphicalRepRef(_gcm, gn);
      // x and y are set only when present; otherwise the graphical node keeps its own values.
      if (e.hasAttribute("x")) gn.setX(Integer.parseInt(e.getAttribute("x")));
      if (e.hasAttribute("y")) gn.setY(Integer.parseInt(e.getAttribute("y")));
      gn.setExpandedStatus("true".equals(e.getAttribute("expanded")));
      // Local text styles whose attribute readLocalStyle did not recognise are dropped; if none
      // are left, the node's local styles are left untouched.
      Vector ls = children(e, "localized-style"), styles = new Vector(ls.size());
      for (int j = 0; j < ls.size(); j++) {
        LocalStyleInfo lsi = readLocalStyle((Element) ls.elementAt(j));
        if (lsi._attrib != null) styles.addElement(lsi);
      }
      if (!styles.isEmpty()) gn.setLocalStyles(styles);
    }
  }

  private void readConnectionAppearances(Vector v) throws Exception {
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      Connection c = (Connection) _htEntities.get(e.getAttribute("id"));
      GraphicalConnection gc = new GraphicalConnection(c);
      // The connection ends map through position(), so "bottom-left" gives 6 and unknown text
      // gives 0.
      gc.setConnectionPointPos(position(e.getAttribute("from-pos")), position(e.getAttribute("to-pos")));
      gc.setStyleSheet(newSheet(e));
      applyStyles(e, gc.getStyleSheet(), GraphicalConnection.getEntityStyleType() + ".", CONNECTION_STYLES);
      Vector cps = children(e, "control-point");
      // Control points are added in document order; the x and y attributes must both parse as
      // integers.
      for (int j = 0; j < cps.size(); j++) {
        Element p = (Element) cps.elementAt(j);
        gc.addControlPoint(new ExtPoint(Integer.parseInt(p.getAttribute("x")), Integer.parseInt(p.getAttribute("y"))));
      }
      c.addGraphicalRepRef(_gcm, gc);
    }
  }

  /** Nodes and connections the document gives no appearance get the default one. */
  private void addMissingGraphicalReps() throws Exception {
    // Resource links also pass through this loop, but they already have representations from
    // readResourceGroups. Any entity that is not a node or a connection gets none, because ge
    // stays null.
    for (Enumeration e = _htEntities.elements(); e.hasMoreElements(); ) {
      Entity en = (Entity) e.nextElement();
      if (en.getSelectedGraphicalRepRef() != null) continue;
      GraphicalEntity ge = en instanceof Concept ? new GraphicalConcept((Concept) en)
          : en instanceof LinkingPhrase ? new GraphicalLinkingPhrase((LinkingPhrase) en)
          : en instanceof Connection ? (GraphicalEntity) new GraphicalConnection((Connection) en) : null;
      if (ge == null) continue;
      StyleSheet ss = new StyleSheet();
      // The new sheet only inherits from the map's default sheet, so these entities get the
      // default look.
      ss.setParent(_gcm.getStyleSheet());
      ge.setStyleSheet(ss);
      en.addGraphicalRepRef(_gcm, ge);
    }
  }

  private void readProperties(Vector v, boolean bGraphical) throws Exception {
    ResourceInfo ri = _cm.getResourceInfoRef();
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element) v.elementAt(i);
      String id = e.getAttribute("id");
      // The map itself matches either its own id or the metadata's resource id. Any other id must
      // name a registered entity; unknown ids are skipped.
      boolean bMap = id.equals(_cm.getId().toString()) || (ri != null && id.equals(String.valueOf(ri.getResourceId())));
      Entity en = bMap ? _cm : (Entity) _htEntities.get(id);
      if (en == null) continue;
      // Graphical properties go into the selected graphical representation, read as a Hashtable;
      // the others go into the entity itself.
      Hashtable target = bGraphical ? (Hashtable) en.getSelectedGraphicalRepRef() : en;
      Vector props = children(e, "property");
      for (int j = 0; j < props.size(); j++) {
        String key = ((Element) props.elementAt(j)).getAttribute("key");
        String value = ((Element) props.elementAt(j)).getAttribute("value");
        // A map StyleSheetGroup_ property holds a name followed by sheet ids, all colon-separated:
        // "g:a:b" makes group g with sheets a and b. Ids not in _htSheets are skipped, and the
        // value is not stored as a property.
        if (bGraphical && bMap && key.startsWith("StyleSheetGroup_")) {
          String[] parts = value.split(":");
          StyleSheetGroup ssg = new StyleSheetGroup(parts[0]);
          for (int k = 1; k < parts.length; k++)
            if (_htSheets.get(parts[k]) != null) ssg.addStyleSheet((StyleSheet) _htSheets.get(parts[k]));
          _gcm.addStyleSheetGroup(ssg);
        } else {
          target.put(key, decodeValue(value));
        }
      }
    }
  }

  /**
   * A property value XMLEncoder wrote, decoded when it builds only values (VALUE_CLASS) and calls
   * no method on them but put and add; any other value is kept as its text.
   */
  private static Object decodeValue(String value) throws Exception {
    // Only text starting with an XML declaration is treated as an XMLEncoder document; anything
    // else stays a string.
    if (!value.startsWith("<?xml")) return value;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // A DOCTYPE declaration makes the parse fail, and the value is then returned as text.
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    NodeList all;
    try {
      all = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getElementsByTagName("*");
    } catch (SAXException xcp) {
      return value;
    }
    // Every element must pass four checks: an XMLEncoder tag, no property attribute whose value is
    // class, a method attribute only of put or add, and a class attribute that matches VALUE_CLASS
    // (or XMLDecoder on the java root). If any one element fails, the whole value is kept as text.
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      String c = e.getAttribute("class"), m = e.getAttribute("method");
      if (!VALUE_ELEMENTS.contains(e.getTagName()) || e.getAttribute("property").equals("class")
          || (m.length() > 0 && !m.equals("put") && !m.equals("add"))
          || (c.length() > 0 && !(e.getTagName().equals("java") ? c.equals("java.beans.XMLDecoder") : VALUE_CLASS.matcher(c).matches())))
        return value;
    }
    // Reached only after every element has passed; the first object written is returned.
    return new XMLDecoder(new ByteArrayInputStream(bytes)).readObject();
  }

  /** A sheet for an appearance: its parent the one named by stylesheet-id, else the map's. */
  private StyleSheet newSheet(Element e) {
    // A stylesheet-id that is missing or unknown to _htSheets falls back to the map's default
    // sheet as the parent.
    StyleSheet ss = new StyleSheet();
    StyleSheet parent = (StyleSheet) _htSheets.get(e.getAttribute("stylesheet-id"));
    ss.setParent(parent == null ? _gcm.getStyleSheet() : parent);
    return ss;
  }

  private void applyNodeStyles(Element e, StyleSheet ss, String prefix) {
    if (e == null) return;
    applyStyles(e, ss, prefix, NODE_STYLES);
    String s = e.getAttribute("background-image");
    // background-image "none" sets draw mode 1 instead of an image; an image id puts the image
    // decoded earlier.
    if (s.equals("none")) ss.put(prefix + "background.bitmap.draw_mode", Integer.valueOf(1));
    else if (s.length() > 0) ss.put(prefix + "background.bitmap", _htImages.get(s));
    if ((s = e.getAttribute("text-alignment")).length() > 0) {
      // The alignment comes from the start and end of the value: "top-left" gives vertical 4 and
      // horizontal 2, "bottom-right" gives 5 and 3, and "center" gives 1 and 1.
      ss.put(prefix + "text.vertical_alignment", Integer.valueOf(s.startsWith("top") ? 4 : s.startsWith("bottom") ? 5 : 1));
      ss.put(prefix + "text.horizontal_alignment", Integer.valueOf(s.endsWith("left") ? 2 : s.endsWith("right") ? 3 : 1));
    }
    if ((s = e.getAttribute("shadow-color")).length() > 0) {
      // A value starting with if-stylesheet-has-shadow leaves the shadow flag to the sheet; "none"
      // turns it off and any other value turns it on.
      if (!s.startsWith("if-stylesheet-has-shadow"))
        ss.put(prefix + "border.has.shadow", Boolean.valueOf(!s.equals("none")));
      // When a comma appears after the first character, the colour is the text after the last
      // space, read as r,g,b,a.
      if (s.indexOf(',') > 0) ss.put(prefix + "border.shadow.color", color(s.substring(s.lastIndexOf(' ') + 1)));
    }
  }

  /** Puts the value of each listed attribute the element has under prefix + its key. */
  private static void applyStyles(Element e, StyleSheet ss, String prefix, String[][] table) {
    for (int i = 0; i < table.length; i++) {
      if (!e.hasAttribute(table[i][0])) continue;
      String v = e.getAttribute(table[i][0]), kind = table[i][2];
      Object o;
      if (kind.equals("S")) o = v;
      else if (kind.equals("I")) o = Integer.valueOf((int) Float.parseFloat(v));
      else if (kind.equals("F")) o = Float.valueOf(v);
      else if (kind.equals("C")) o = color(v);
      else if (kind.equals("M")) {
        int n = Integer.parseInt(v);
        o = new ExtInsets(n, n, n, n);
      } else if (kind.equals("T")) {
        int style = 0;
        if (v.indexOf("bold") >= 0) style |= 1;
        if (v.indexOf("italic") >= 0) style |= 2;
        if (v.indexOf("underlined") >= 0) style |= 4;
        o = Integer.valueOf(style);
      } else {
        // Splitting with limit -1 keeps trailing empty items, so the indexes stay aligned. For
        // "E:,none,solid,dotted" the list is "", none, solid, dotted, so "solid" gives 2. An empty
        // value gives 0, and an unknown one gives -1 and is skipped.
        o = Integer.valueOf(java.util.Arrays.asList(kind.substring(2).split(",", -1)).indexOf(v));
        if (((Integer) o).intValue() < 0) continue;
      }
      ss.put(prefix + table[i][1], o);
    }
  }

  private static LocalStyleInfo readLocalStyle(Element e) {
    LocalStyleInfo lsi = new LocalStyleInfo();
    // begin and end bound the styled run of text; when absent, LocalStyleInfo's defaults are kept.
    if (e.hasAttribute("begin")) lsi._startIndex = Integer.parseInt(e.getAttribute("begin"));
    if (e.hasAttribute("end")) lsi._endIndex = Integer.parseInt(e.getAttribute("end"));
    String s;
    // Only the first attribute present, in this order, is used: font-name, font-size, font-color,
    // font-back-color, font-style.
    if ((s = attr(e, "font-name")) != null) {
      lsi._attrib = TextAttribute.FAMILY;
      lsi._value = s;
    } else if ((s = attr(e, "font-size")) != null) {
      lsi._attrib = TextAttribute.SIZE;
      lsi._value = Float.valueOf(s);
    } else if ((s = attr(e, "font-color")) != null) {
      lsi._attrib = TextAttribute.FOREGROUND;
      lsi._value = color(s);
    } else if ((s = attr(e, "font-back-color")) != null) {
      lsi._attrib = TextAttribute.BACKGROUND;
      lsi._value = color(s);
    } else if ((s = attr(e, "font-style")) != null) {
      // A font-style word not in this table leaves _attrib null, so readNodeAppearances drops the
      // entry.
      Object[][] styles = {{"bold", TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD},
          {"not-bold", TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR},
          {"italic", TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE},
          {"not-italic", TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR},
          {"underlined", TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON},
          {"not-underlined", TextAttribute.UNDERLINE, GraphicalNode.UNDERLINE_OFF},
          {"subscript", TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB},
          {"superscript", TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER},
          {"not-supersubscript", TextAttribute.SUPERSCRIPT, Integer.valueOf(0)}};
      for (int i = 0; i < styles.length; i++) {
        if (styles[i][0].equals(s)) {
          lsi._attrib = (TextAttribute) styles[i][1];
          lsi._value = styles[i][2];
        }
      }
    }
    return lsi;
  }

  /** "r,g,b,a": transparent when a is 0. */
  private static ExtColor color(String s) {
    // Each part is trimmed. "255, 0, 0, 0" is red and transparent, while a three-part "255,0,0" or
    // any nonzero alpha is not marked transparent.
    String[] c = s.split(",");
    ExtColor ec = new ExtColor(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
    ec.setTransparent(c.length > 3 && Integer.parseInt(c[3].trim()) == 0);
    return ec;
  }

  private static int position(String s) {
    int i = java.util.Arrays.asList(POSITIONS).indexOf(s);
    return i < 0 ? 0 : i;
  }

  private static String attr(Element e, String name) {
    // DOM getAttribute returns an empty string for a missing attribute; this returns null instead,
    // so callers can tell an absent attribute from an empty one.
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  private static ObjectId id(Element e, String name) {
    // Like attr, but wraps the text in an ObjectId.
    return e.hasAttribute(name) ? new ObjectId(e.getAttribute(name)) : null;
  }

  /** The text of the first child element of that name, or null. */
  private static String text(Element e, String name) {
    Element c = child(e, name);
    // getTextContent also includes the text of any nested elements.
    return c == null ? null : c.getTextContent();
  }

  private static Element child(Element e, String name) {
    Vector v = children(e, name);
    // Only direct children are searched, and the first one in document order is returned.
    return v.isEmpty() ? null : (Element) v.firstElement();
  }

  /** The child elements with that name (any name for null); none for a null parent. */
  private static Vector children(Element e, String name) {
    Vector v = new Vector(5);
    // A null parent gives an empty result, so callers can chain child() and children() on optional
    // elements, such as a map with no image-list, without checks.
    if (e == null) return v;
    NodeList nl = e.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
      if (nl.item(i) instanceof Element && (name == null || name.equals(((Element) nl.item(i)).getTagName())))
        v.addElement(nl.item(i));
    return v;
  }
}
